/*
 * Picture event carrying a cell name and its new value.
 */
package ludo.model.base;

public class ChangeCell {
  public String cell;
  public int value;

  public ChangeCell(String c, int v) {
    cell = c;
    value = v;
  }
}
