/*
 * Pairs a hole string with an int get value.
 */
package ludo.model.base;

public class CaptureHole
{
 public String hole;
 public int get;

 public CaptureHole(String h, int g)
 {
  hole = h;
  get = g;
 }
}
