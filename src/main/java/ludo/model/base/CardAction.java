package ludo.model.base;

import java.util.StringTokenizer;
import java.util.Vector;

public class CardAction
{
 public String command;
 public Card[] cards;
  
/**
 *    deck: if deck is null, no token is taken as a card; tokens that are not card keys set the command
*/ 
 public CardAction(String chain, CardDeck deck)
 {
  StringTokenizer stok = new StringTokenizer(chain);
  command = null;
  cards = null;
  Vector<Card> v = new Vector<Card>();
  int ct = stok.countTokens();
  for(int i = 0; i < ct; i ++)
  {
   String token = stok.nextToken();
   Card oneCard;
   if(deck != null && (oneCard = deck.getCard(token)) != null)
    {
     v.addElement(oneCard);
     continue;
    }
   // Each non-card token overwrites command, so only the last one is kept.
   command = token;
  }
  // cards stays null, not empty, when no token names a card.
  if(v.size() == 0)return;
  cards = v.toArray(new Card[v.size()]);
 }
}
