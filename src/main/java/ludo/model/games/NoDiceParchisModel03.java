/*
 * Plays parchis without dice: each player picks an advance from its own set of seven roll values,
 * 0 to 6, and the set is refilled once every value is spent. stateRolls holds one state per player
 * and value; a choice moves it from free to "this" (selected) to used, and checkRolls refills the
 * set when nothing free is left. A roll command is checked by validate, selected in
 * checkFromLocal, and completed through doMove or perform, which both mark the value used. The
 * visibleDice, freeDice and thisDice queries expose these states by colour.
 */
package ludo.model.games;

import java.util.Properties;
import java.util.Vector;

import ludo.model.base.Kit;
import ludo.model.base.Step;

/**
 * Parchis game without dice: each player picks the advance from a set of roll
 * values that is refilled once all of them are used
 */
public class NoDiceParchisModel03 extends ParchisGameModel04 {
  private int[] rollTurns;
  // state of each roll for each player
  public int[][] stateRolls; // roll values 0..6
  // hide, free, this, used
  private boolean rollSelected;
  private static int ROLL_FREE = 1;
  private static int ROLL_HIDE = 0;
  private static int ROLL_USED = -1;
  private static int ROLL_THIS = 3;
  private boolean advanced;

  @Override
  public void init(Properties prop) {
    super.init(prop);
    rollTurns = new int[playerCount];
    stateRolls = new int[playerCount][7];
    advanced = prop.getProperty("advanced", "no").equals("yes");
  }

  /**
   * Wraps a track position into 1..colorCount*17 rather than 0-based; with 4 colours, 68 stays 68
   * and 69 becomes 1.
   */
  private int cellNo(int n) {
    int ret = n % (colorCount * 17);
    return (ret == 0 ? colorCount * 17 : ret);
  }

  // initial placement of the counters
  @Override
  public void setInitialState() {
    super.setInitialState();
    // Counters below startOut start on the step after home, counter startOut sits 12 (or 29 when
    // advanced) cells into its colour's segment, the next one 17 (or 51), and the rest stay at
    // home.
    for (int i = 0; i < colorCount; i++)
      for (int j = 0; j < counterCount; j++)
        moveCounter(counters[i][j], new Step[] { j < startOut ? nextStep(home(i), i) : //
            j == startOut ? getStep("track" + cellNo((i * 17) + (advanced ? 29 : 12)))
                : j == startOut + 1 ? getStep("track" + cellNo((i * 17) + (advanced ? 51 : 17))) //
                    : home(i) });
    for (int i = 0; i < playerCount; i++) {
      rollTurns[i] = 0;
      for (int j = 0; j < 7; j++)
        stateRolls[i][j] = ROLL_HIDE;
    }
  }

  // initialize turn_owner
  @Override
  public void begin() {
    getBeginner();
    // Every player gets its first set of values here, so turns can begin with options available.
    for (int i = 0; i < playerCount; i++)
      checkRolls(i);
    nextTurn(true);
  }

  @Override
  boolean clickByStep() {
    return true;
  }

  /**
   * Turns the selected value into used, then refills only when no free or selected value remains.
   * On refill, 1 to 6 become free and 0 is free only for one player per round: with 4 players and
   * beginner 1, player 2 gets 0 when its rollTurns is 1, since (1+1)%4 = 2.
   */
  private void checkRolls(int player) {
    for (int i = 0; i < 7; i++)
      if (stateRolls[player][i] == ROLL_THIS)
        stateRolls[player][i] = ROLL_USED;
    if (freeRolls(player).length > 0)
      return;
    // all rolls used: refill, roll 0 only for the player whose round it is
    for (int i = 0; i < 7; i++)
      stateRolls[player][i] = (i > 0 || player == (rollTurns[player] + beginner) % playerCount) ? ROLL_FREE
          : ROLL_HIDE;
    rollTurns[player]++;
  }

  /**
   * Collects the values that are free or currently selected, in ascending order, as the advances a
   * player may use.
   */
  private int[] freeRolls(int player) {
    int[] values = new int[7];
    int count = 0;
    for (int i = 0; i < 7; i++)
      if (stateRolls[player][i] == ROLL_FREE || stateRolls[player][i] == ROLL_THIS)
        values[count++] = i;
    int[] ret = new int[count];
    for (int i = 0; i < count; i++)
      ret[i] = values[i];
    return ret;
  }

  @Override
  public boolean mayRequireForced() {
    return false;
  }

  // complete a move by advance
  @Override
  void doMove(Move move) {
    // Marks the value as selected before moving, so the display shows it during the move. Advances
    // of 7 or more leave the roll state untouched.
    if (move.advance < 7)
      stateRolls[turnOwner][lastRoll = move.advance] = ROLL_THIS;
    if (move != null)
      moveCounter(move.counter, move.path);
    if (move.advance < 7)
      stateRolls[turnOwner][move.advance] = ROLL_USED;
  }

  @Override
  String getKeyMove(Move move) {
    return move.advance + (move.counter == null ? "" : move.counter.key);
  }

  @Override
  public int validate(String command) {
    if (command.startsWith("roll")) {
      // Expects "roll", one player digit, then the value from index 5.
      int player = Kit.zb(command.substring(4, 5));
      int roll = Kit.zb(command, 5);
      // rollSelected blocks choosing a second value until perform clears it.
      return player == turnOwner && roll >= 0 && roll < 7 && stateRolls[turnOwner][roll] == ROLL_FREE && !rollSelected
          ? 1 : -1;
    }
    return super.validate(command);
  }

  @Override
  public void checkFromLocal(String command) {
    if (command.startsWith("roll")) {
      if (extraAdvance == 0 && !rollSelected) {
        int roll = Kit.zb(command, 5);
        stateRolls[turnOwner][roll] = ROLL_THIS;
        getOptions(roll);
        String forced = getForced(true);
        // A single forced move is played at once. Otherwise the flag waits for the player to pick
        // a counter for this value.
        if (forced != null) {
          Move m = getMoveByKey(forced);
          if (m != null)
            controller.fireFromGame(
                m.counter != null ? m.counter.key + "-" + m.path[m.path.length - 1].key : m.advance + "", false,
                false);
        } else
          rollSelected = true;
      }
    } else
      super.checkFromLocal(command);
  }

  @Override
  public void perform(String command) {
    rollSelected = false;
    // A one-character command is a value spent with no counter moved.
    if (command.length() > 1) {
      super.perform(command);
      return;
    }
    // roll 0 is shown before it is marked as used
    lastRoll = Kit.zb(command);
    // Value 0 is shown as selected with a pause before it is marked used.
    if (lastRoll == 0) {
      stateRolls[turnOwner][lastRoll] = ROLL_THIS;
      controller.picture("dices");
      controller.pause(1);
    }
    stateRolls[turnOwner][lastRoll = Kit.zb(command)] = ROLL_USED;
    nextTurn(false);
  }

  @Override
  void nextPlayer() {
    checkRolls(turnOwner);
    turnOwner = rightPlayer(turnOwner);
  }

  @Override
  void getNormalOptions() {
    checkRolls(turnOwner);
    getOptions(freeRolls(turnOwner));
  }

  @Override
  void addNoMove(Vector<Move> v, int advance) {
    if (advance < 7)
      v.addElement(new Move(null, null, advance));
  }

  @Override
  void markForced() {
  }

  public boolean visibleDice(int colour, int value) {
    // Colours beyond playerCount share the state of player colour % playerCount.
    return stateRolls[colour % playerCount][value] != ROLL_HIDE;
  }

  public boolean freeDice(int colour, int value) {
    return stateRolls[colour % playerCount][value] == ROLL_FREE;
  }

  public boolean thisDice(int colour, int value) {
    return stateRolls[colour % playerCount][value] == ROLL_THIS;
  }
}
