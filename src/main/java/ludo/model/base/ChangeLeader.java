/*
 * Picture event announcing the new deal leader.
 */
package ludo.model.base;

public class ChangeLeader {
  public int leader;

  public ChangeLeader(int lead) {
    leader = lead;
  }
}
