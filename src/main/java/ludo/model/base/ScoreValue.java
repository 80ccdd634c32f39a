/*
 * Holds one score cell's text and display flags, plus a zero-to-empty helper.
 */
package ludo.model.base;

public class ScoreValue
{
public String value;
public boolean pointed, translate;

static public String zeroEmpty(int val)
{return val!=0? ""+val : "";} //zero => empty
}
