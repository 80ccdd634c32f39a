/*
 * Pairs a player with a count, both held in public fields.
 */
package ludo.model.base;

public class EscobaCount
{
	public int player;
  public int count;
  
  public EscobaCount(int player, int count)
  {
    this.player = player;
    this.count = count;
  }
}
