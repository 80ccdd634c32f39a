/*
 * Holds one die's index, value and flags; the copy constructor leaves born and dead false.
 */
package ludo.model.base;

public class PokerDice
{
public int index;
public boolean dirty;
public int value;
public boolean born, dead;

public PokerDice(int x) {index=x;}
public PokerDice(PokerDice d) {index=d.index; dirty=d.dirty; value=d.value;}
}
