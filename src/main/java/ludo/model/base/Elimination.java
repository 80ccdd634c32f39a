/*
 * Pairs a player number with an entrant number, both public fields.
 */
package ludo.model.base;

public class Elimination
{
  public int player;
  public int entrant;
  
  public Elimination(int player, int entrant)
  {
    this.player = player;
    this.entrant = entrant;
  }
}
