/*
 * Parses a script line after its first character: the first word splits on a dot into action and
 * optional checkpoint, and the rest becomes params.
 */
package ludo.model.base;

public class TeachAction
{
int sequence;
String action;
String params;
String checkpoint;

public TeachAction(int seq,String s)
{
sequence=seq;
String[] ss=Kit.split(s.substring(1));
if(ss.length > 0)
  {
  String[] sac=Kit.split(ss[0],".");
  action=sac[0];
  checkpoint=sac.length > 1? sac[1]: null;
  }
params=s.substring(1+(ss.length > 0? ss[0].length(): 0)).trim();
}

/**
 * Scales the number read from params by 1000 and rounds.
 */
long millis()
{return Math.round(Kit.zbd(params)*1000);}
}
