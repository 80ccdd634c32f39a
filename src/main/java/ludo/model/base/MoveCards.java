/*
 * Holds a batch of card moves as parallel arrays, where index i pairs a card with its destination
 * set and position.
 */
package ludo.model.base;

public class MoveCards
{
public int type;
/**
 * Codes for the type field.
 */
public static int DEALING=1, PACKING=2, TAKING=3;
public Card[] cards;
public CardSet[] dst;
public int[] position;

public MoveCards(int amount, int ty){cards=new Card[amount]; dst=new CardSet[amount];
	position=new int[amount]; type=ty;}

public void put(int index, Card c, CardSet cs, int p)
{cards[index]=c; dst[index]=cs; position[index]=p;}
}
