/*
 * Passes a ten-character rank string and the seed to SpanishCardDeck.
 */
package ludo.model.base;

class FortyCardDeck extends SpanishCardDeck
{
  FortyCardDeck(int freeseed)
  {
    super("A234567JQK", freeseed);
  } 
}
