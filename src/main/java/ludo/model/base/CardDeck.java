/*
 * Lays out cards suit by suit, one per picture value, with the jokers at the end of the array. A
 * key is the picture key then the suit key; a joker's key is the joker key then its picture value.
 * getCard looks cards up by key, and cardInSuit relies on this layout.
 */
package ludo.model.base;

import java.util.Vector;

public abstract class CardDeck
{
 public Card[] cards;
 public char[] suitKeys;
 public char[] pictureKeys;
 char jokerKey;
 public int[] pictureValues;
 
 public CardDeck(String suitk, int[] pics, String picK, int numberOfJokers, String jKey)
 {
  suitKeys = suitk.toCharArray();
  pictureKeys = picK.toCharArray();
  pictureValues = pics;
  jokerKey = jKey.charAt(0);
  // For example, 4 suits, 13 pictures and 2 jokers give 54 slots: suit 1, picture 3 sits at 16,
  // and the jokers at 53 and 52. There may be no more jokers than pictures.
  cards = new Card[pics.length * suitKeys.length + numberOfJokers];
  for(int suit = 0; suit < suitKeys.length; suit ++)
    for(int pic = 0; pic < pictureValues.length; pic ++)
      createCard(suit, pic, suit * pictureValues.length + pic);
  for(int i = 0; i < numberOfJokers; i ++)
      createCard(-1, i, cards.length - 1 - i);
 }
     
 public CardDeck repeat(int amount)
 {
  Card[] newcards = new Card[cards.length * amount];
  for(int d = 0; d < amount; d ++)
    for(int i = 0; i < cards.length; i ++)
      newcards[i + d * cards.length] = new Card(this, cards[i].suit, cards[i].picture, d * cards.length + i, cards[i].key + d);
  cards = newcards;
  return this;
 }
   
 public Card getCard(String key)
 {
  for(int i = 0; i < cards.length; i ++)
    if(cards[i].key.equals(key))
       return cards[i];
    return null;
 }
  
 public char keyPictureByIndex(int x)
 {
  for(int i = 0; i < pictureValues.length; i ++)
    if(x == pictureValues[i])
     return pictureKeys[i];
  return 0;
 }
  
 public int pictureByKey(char x)
 {
  for(int i = 0; i < pictureValues.length; i ++)
    if(x == pictureKeys[i])
      return pictureValues[i];
  return -1;
 }
 
 String key(int suit, int pic)
 {
  char charPic = suit < 0 ? jokerKey : keyPictureByIndex(pic);
  return suit < 0 ? jokerKey + "" + pic : charPic + "" + suitKeys[suit];
 }
 
 private void createCard(int suit, int picIndex, int index)
 {
  int pic = pictureValues[picIndex];
  Card c = new Card(this, suit, pic, index, key(suit, pic));
  cards[index] = c;
 }
  
 public Vector<Card> getPicture(int pic)
 {
  Vector<Card> v = new Vector<Card>();
  for(int i = 0; i < cards.length; i ++)
    if(cards[i].picture == pic && cards[i].suit >= 0)
      v.addElement(cards[i]);
  return v;
 }
  
 public Card cardInSuit(Card c, int distance)
 {
  int x = c.index + distance;
  // Null when the step leaves the array or the suit: from 16, a step of -4 reaches 12, which is in
  // suit 0.
  return x >= 0 && x < cards.length &&	cards[x].suit == c.suit ? cards[x] : null;
 }
}
