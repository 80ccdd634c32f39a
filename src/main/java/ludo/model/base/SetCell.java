/*
 * Pairs a destination cell name with an integer value.
 */
package ludo.model.base;

public class SetCell
{
public String dst;
public int value;

public SetCell(String d, int v) {dst=d; value=v;}
}
