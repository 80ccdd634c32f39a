/*
 * Wraps a single cell name string set at construction.
 */
package ludo.model.base;

public class RemoveCell
{
public String cell;

public RemoveCell(String c) {cell=c;}
}
