/*
 * A package-private SpanishCardDeck built from a fixed character string and zero.
 */
package ludo.model.base;

class TakeTwoAwayCardDeck extends SpanishCardDeck
{
TakeTwoAwayCardDeck() {super("A34567JQK",0);}
}
