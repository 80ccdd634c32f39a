/*
 * Holds a player's message with flags for translation, tapping and logging.
 */
package ludo.model.base;

public class ShowTalk
{
public int player;
public String message;
public boolean translate;
public boolean log, tap;

/**
 * Tap defaults to true here.
 */
public ShowTalk(int p, String m, boolean t, boolean l)
{this(p,m,t,true,l);}

public ShowTalk(int p, String m, boolean t, boolean tp, boolean l)
{
player=p; message=m; translate=t;
tap=tp;
log=l;
}
}
