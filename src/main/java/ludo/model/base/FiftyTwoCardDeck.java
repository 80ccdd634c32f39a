/*
 * Passes a thirteen-character rank string and the seed to SpanishCardDeck.
 */
package ludo.model.base;

class FiftyTwoCardDeck extends SpanishCardDeck
{
  FiftyTwoCardDeck(int freeseed)
  {
    super("A23456789TJQK", freeseed);
  } 
}
