/*
 * A named step holding the counters currently on it, in the order they were added. isEmpty is true
 * when none remain.
 */
package ludo.model.base;

import java.util.Vector;

public class Step
{
private Vector<Counter> counters= new Vector<Counter>();
public String key;

public Step(String k) {key=k;}

public boolean isEmpty()
{if(counterAmount() == 0) return true; return false;}

public int counterAmount()
{return counters.size();}

public Counter getCounter(int index)
{return counters.elementAt(index);}

/**
 * Removes only the first matching occurrence, found by equals.
 */
public void removeCounter(Counter c)
{counters.removeElement(c);}

public void addCounter(Counter c)
{counters.addElement(c);}
}
