/*
 * Drives a dice-rolled parchis turn: getNormalOptions rolls, updates the run of sixes, predicts
 * the local player's coming roll, reports six runs and offers the moves for that roll.
 */
package ludo.model.games;

public class DiceParchisModel04 extends ParchisGameModel04 {

	public boolean mayRequireForced() {
		return true;
	}

	boolean clickByStep() {
		return false;
	}

	public void begin() {
		getBeginner();
		nextTurn(true);
	}

	String getKeyMove(Move move) {
		return move.counter.key;
	}

	/**
	 * Walks nextRolls from the current six run, where a new turn starts after a non-six or a third
	 * six, and keeps the roll that opens the local player's turn crolls turns ahead. For example,
	 * rolledSixes 1, crolls 1 and rolls 2 then 5 give 5.
	 */
	private void getYourNextRoll() {
		yourNextRoll = 0;
		int index;
		int me = controller.localPlayer();
		int crolls = (me + playerCount - turnOwner) % playerCount;
		if (me < 0 || me == turnOwner || crolls >= playerCount / playersByTeam)
			return;
		index = -1;
		int sixRun = rolledSixes, p;
		// a new turn starts only after a roll that is not a six or after three sixes
		for (p = 0; p < crolls;) {
			if (sixRun == 3)
				sixRun = 0;
			if (sixRun == 0)
				p++;
			index++;
			if (nextRolls[index] == 6)
				sixRun++;
			else
				sixRun = 0;
		}

		yourNextRoll = nextRolls[index];
	}

	void getNormalOptions() {
		lastRoll = getRoll();

		int sixRun = rolledSixes;
		rolledSixes = (lastRoll == 6 ? ++rolledSixes : 0);

		getYourNextRoll();

		if (controller.hasRndc())
			if (lastRoll != 6 || rolledSixes == 3) {
				controller.rndc("parc666", rolledSixes == 3);
				controller.rndc("parc66", sixRun == 2);
				controller.rndc("parc6", sixRun > 0);
			}

		for (int i = 0; i < owneredColors[turnOwner].length; i++)
			diceValues[owneredColors[turnOwner][i]] = lastRoll;

		controller.picture("dices");
		getOptions(lastRoll);
	}



}
