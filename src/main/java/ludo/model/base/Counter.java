/*
 * Counter with a colour, a step and a key; colour 1, count 2 gives key "bc".
 */
package ludo.model.base;

public class Counter
{
	public int color;
  public String key;
  public Step step;
  
  public Counter(int color, int count)
  {
    this.color = color;
    key = (char)('a' + color)+""+(char)('a' + count);
  }
}
