/*
 * Holds a player, a suit and a hide flag as plain fields.
 */
package ludo.model.base;

public class Canticle
{
 public int player, suit;
 public boolean hide;
 
 public Canticle(int p, int s, boolean h)
 {
  player = p;
  suit = s;
  hide = h;
 }
}
