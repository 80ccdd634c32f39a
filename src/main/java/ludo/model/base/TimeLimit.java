/*
 * Takes seconds in the order start, add, turn and stores them as milliseconds.
 */
package ludo.model.base;

public class TimeLimit 
{
public long timeStart, timeTurn, timeAdd;

public TimeLimit(int secSt, int secAdd, int setTu) {timeStart=secSt*1000; timeAdd=secAdd*1000; timeTurn=setTu*1000;}
}
