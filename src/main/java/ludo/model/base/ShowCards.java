/*
 * Holds an array of cards, built from an array, one card or a vector's contents.
 */
package ludo.model.base;

import java.util.Vector;

public class ShowCards
{
public Card[] cards;

public ShowCards(Card[] c){cards=c;}
public ShowCards(Card c){this(new Card[]{c});}
public ShowCards(Vector<Card> v){cards=v.toArray(new Card[v.size()]);}
}
