/*
 * Pairs source and destination cell names; the single-name constructor wraps each in an array.
 */
package ludo.model.base;

public class MoveCell
{
public String[] src, dst;
public MoveCell(String s,String d) {src=new String[]{s}; dst=new String[]{d};}
public MoveCell(String[] s,String[] d) {src=s; dst=d;}
}
