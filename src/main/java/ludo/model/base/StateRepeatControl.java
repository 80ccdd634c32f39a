/*
 * Keeps a history of board states to count how often a state repeats. Each state is stored
 * compressed when the game can compress it. putState checks the new state against the history
 * before adding it. It then drops the oldest entries while maxLength is positive and exceeded.
 */
package ludo.model.base;

import java.util.Vector;

public class StateRepeatControl
{
private int topRepeat, maxLength;
private Vector<Object> stateHistory;

public StateRepeatControl(int top, int ml)
{topRepeat=top; maxLength=ml; stateHistory=new Vector<Object>();}

public void reset(BoardGameState bgs)
{
stateHistory.removeAllElements();
if(bgs != null) add(bgs);
}

public boolean isMaxRepeated(BoardGameState bsg)
{if(countRepeated(bsg) >= topRepeat) return true; return false;}

public boolean putState(BoardGameState bsg)
{
// The check runs before adding, so the state never matches itself; the result is true once it
// already occurred topRepeat times.
boolean ret=isMaxRepeated(bsg);
add(bsg);
while(maxLength > 0 && length() > maxLength) stateHistory.removeElementAt(0);
return ret;
}

private void add(BoardGameState bsg)
{
byte[] cmp=bsg.game.stateCompress(bsg);
if(cmp != null) stateHistory.addElement(cmp);
else stateHistory.addElement(bsg);
}

private int countRepeated(BoardGameState bsg)
{
byte[] cmp=bsg.game.stateCompress(bsg);
int r=0;
for(int i=0; i < stateHistory.size(); ++i)
  if(cmp == null? bsg.isRepeated((BoardGameState)stateHistory.elementAt(i)):
			Kit.areSame(cmp,(byte[])stateHistory.elementAt(i))) ++r;
return r;
}

public int length()
{return stateHistory.size();}
}
