/*
 * Domino tile with two ends that starts hidden; flip swaps the ends, and id names them in either
 * order.
 */
package ludo.model.base;

public class DominoPiece
{
	public int upLeft;
  public int downRight;
  public boolean hidden;
  
  public DominoPiece(int upLeft, int downRight)
  {
    this.upLeft = upLeft;
    this.downRight = downRight;
    this.hidden = true;
  }
  
  public void flip()
  {
  	int aux = upLeft;
  	upLeft = downRight;
  	downRight = aux;
  }
  
  public boolean isDouble()
  {
  	if (upLeft == downRight) return true;
  	return false;
  }
  
  /**
   * With left true, upLeft comes first, so a 3|5 tile gives "35"; otherwise it gives "53".
   */
  public String id(boolean left)
  {
  	return "" + (left ? upLeft : downRight) + (left ? downRight : upLeft);
  }
}
