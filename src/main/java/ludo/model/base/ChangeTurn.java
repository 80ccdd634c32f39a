/*
 * Picture event for a turn change, with whether the new owner is local.
 */
package ludo.model.base;

public class ChangeTurn {
  public int turnOwner;
  public boolean isLocal;

  public ChangeTurn(int to, boolean il) {
    turnOwner = to;
    isLocal = il;
  }
}
