/*
 * Picture event carrying a new trump suit.
 */
package ludo.model.base;

public class ChangeTrumpSuit {
  public int suit;

  public ChangeTrumpSuit(int s) {
    suit = s;
  }
}
