/*
 * Per-player game clock. play starts a thread that wakes every SLEEPLAP ms and charges the elapsed
 * time first to the turn allowance and then to the total. Updates go to the view, and the
 * controller's timeout is raised once both run out for a local player. stop ends the thread and
 * charges the last lap.
 */
package ludo.model.base;

public class Chrono implements Runnable {
  public TimeLimit limit;
  public long remainTotal, remainTurn, timeThisTurn;
  long lastLap;
  private static long SLEEPLAP = 20;
  public boolean running;
  GameController controller;
  private Thread th;
  private int player;

  public Chrono (GameController gc, int py, TimeLimit tl) {
    controller = gc;
    player = py;
    limit = tl;
  }

  void play (boolean isContinue) {
    lastLap = Kit.time();
    // lastLap is reset before this check, so resuming a running clock does not charge the gap.
    if (running) return;
    if (!isContinue) {
      remainTotal += limit.timeAdd;
      // Allowance = timeTurn × timeFactor (× timedOutFactor on a local turn) / 100: 10000 × 100 ×
      // 1 / 100 gives 10000.
      remainTurn = timeThisTurn = Math.round(limit.timeTurn * controller.game.timeFactor()
                  * (controller.isLocalTurn() ? controller.timedOutFactor() : 1) / 100.0);
    }
    running = true;
    viewTimes(true, true);
    (th = new Thread(this, "crono")).start();
  }

  void stop() {
    running = false;
    if (th != null) GameController.notify(th);
    calcTimes();
    th = null;
  }

  void calcTimes () {
    // Each lap charges between 1 and 40 ms. Pressure at 100 multiplies that by 3, or by 5 under
    // bigPressure (100^1.69 ≈ 2399, divided by 1200 or 600).
    long now = Kit.time(), subTot = Math.max(1, Math.min(now-lastLap, 2*SLEEPLAP));
      if (controller.pressure > 1) subTot *= (int) (Math.round(1.0 + Math.pow(Math.min(controller.pressure,100),1.69) /
                                                               (controller.game.bigPressure() ? 600 : 1200)));
    lastLap = now;
    // In phase 5 time passes without any deduction.
    if (controller.phase == 5) return;
    // Turn time is spent first; only the excess is taken from the total, which never drops below
    // zero.
    long subTurn = Math.min(remainTurn, subTot);
    remainTurn -= subTurn;
    remainTotal -= Math.min(remainTotal, subTot-subTurn);
    viewTimes(subTurn > 0, subTot-subTurn > 0);
  }

  private void viewTimes (boolean tur, boolean tot) {
    if (controller.view != null) controller.view.updateChrono(this, tur, tot);
  }

  public void run () {
    while (running && th == Thread.currentThread() && controller.performer != null) {
      Kit.waith(th, SLEEPLAP);
      if (!running) return;
      calcTimes();
      if (remainTurn <= 0 && remainTotal <= 0 && isLocal())
        controller.timeOutReached();
    }
  }

  public boolean isLocal () {
    return controller.isLocal(player);
  }

  public String mmss () {
    return Kit.mmss(remainTotal);
  }

  /**
   * Adding 500 rounds to the nearest second.
   */
  public String secs () {
    long millis = remainTotal+500;
    return String.valueOf(millis/1000);
  }

}
