/*
 * Passes a twelve-character rank string and the seed to SpanishCardDeck.
 */
package ludo.model.base;

class FortyEightCardDeck extends SpanishCardDeck
{
  FortyEightCardDeck(int freeseed)
  {
    super("A23456789JQK", freeseed);
  } 
}
