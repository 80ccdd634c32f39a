/*
 * Records a card's suit, picture, index and key; a negative suit marks a joker.
 */
package ludo.model.base;

public class Card
{
 public int suit, picture, index;
 CardDeck deck;
 public CardSet set;
 public String key;
 public boolean ahead, marked,
 faceUp;
 public Card(CardDeck cd, int s, int p, int i, String k)
 { 
  deck = cd;
  suit = s;
  picture = p;
  index = i;
  key = k;
 }
 public boolean isJoker() { if(suit < 0)return true; return false; }
}
