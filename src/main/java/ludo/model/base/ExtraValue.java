/*
 * Only the heading is set; value stays null and flags false.
 */
package ludo.model.base;

public class ExtraValue
{

  public String heading;
  public String value;
  public boolean translate;
  public boolean pointed;
  
  public ExtraValue(String heading)
  {
    this.heading = heading;
  }
}
