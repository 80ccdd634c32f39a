/*
 * Runs a bluffing dice game: five PokerDice move between an inner set (dicesIn) and an outer set
 * (dicesOut), get thrown, and each player announces a combination into told that the next player
 * either accepts ("true") or challenges ("false"). Every command string is checked by
 * validate/validAction and then applied by perform, while getBlind produces the same commands for
 * an automatic player by random sampling of outcomes. Combinations are compared through the
 * group-count strings of combinationValue. lost scores a round, eliminates players who reach
 * scoreToReach and calls begin again until one player is left. init must run before
 * setInitialState and begin.
 */
package ludo.model.games;

import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import ludo.model.base.ChangeTurn;
import ludo.model.base.GameModel;
import ludo.model.base.Kit;
import ludo.model.base.PokerDice;
import ludo.model.base.ScoreValue;
import ludo.model.base.ShowTalk;

public class LyingDicesModel01 extends GameModel {
	/**
	 * -3 means no winner yet; isOver and setInitialState rely on this value.
	 */
	int winner;
	int turnOwner;
	int playerCount;

	private int scoreToReach;
	private int[] score;
	/**
	 * Player who lost the last challenge, or -1; shown under the "turn" score heading.
	 */
	private int lastLoser;
	
	/**
	 * Five announced digits per player; a zero digit means nothing announced, and such digits are
	 * ignored by combinationValue.
	 */
	public int[][] told;
	public Vector<PokerDice> dicesIn;
	public Vector<PokerDice> dicesOut;

	/**
	 * Indexed by dice index; moveDice replaces an entry with the copy it adds, so this array
	 * always points at the copy held in a set.
	 */
	private PokerDice[] dices;
	public boolean believe;
	public int secretLevel;	// 0 all hidden, 1 all visible , 2 all hidden, no quick look
	/**
	 * Player whose last announcement came from a "blind" command, otherwise -1.
	 */
	public int blindThrown;
	
	public void init(Properties prop) {
		playerCount = Kit.zb(prop, "players", 2);
		scoreToReach = Kit.zb(prop, "score", 3);
		score = new int[playerCount];
		clasify = new int[playerCount];
		dicesIn = new Vector<PokerDice>();
		dicesOut = new Vector<PokerDice>();
		dices = new PokerDice[5];
		for (int i=0 ; i<5 ; i++)
			dicesOut.addElement(dices[i] = new PokerDice(i));
		told = new int[playerCount][5];
		blindThrown = -1;
		lastLoser = -1;
	}

	public boolean playsBlind() {
		return true;
	}
	
	public boolean usesCoord() {
		return false;
	}

	/**
	 * Returns one command per call; while throwing, the plan kept in toThrow makes repeated calls
	 * carry out the same choice through moves and throws.
	 */
	public String getBlind(boolean isTimeOut) {
		String prev = told(previous(turnOwner));
		String real = realCombination();
		if (isTimeOut && believe) return "false";
		if (believe) {
			// on blind, if they try to check for repoker, they will say false (and lose)
			if (isRepoker(prev)) return "false";
			
			// how many tries to get a possible result
			int trustCount = trying(prev, getOutCombination(), true, 50);
			
			// is it true?
			boolean isTrue = !isBetter(prev, realCombination());
			
			// risk = weighted counts of the two largest groups of the claimed combination
			String cv = combinationValue(prev);
			// For a claim "66655", cv is "3265", so the size of the largest group weighs eight
			// times the size of the second.
			int risk = 8 * Kit.zb(cv.substring(0, 1)) + Kit.zb(cv.substring(1, 2));
			
			int roll = freeRndInt(40);
			// A true claim gets a bonus of 30 and a false one 25; more successes in the 50 samples
			// and a weaker claim both make believing more likely.
			return trustCount + (isTrue ? 30 : 25) > roll + risk ? "true" : "false";
		}

		// try to see if can resign
		if (validAction("resign")) return "resign";
		
		// decide which dices to throw
		if (toThrow == null) {
			// check zero
			int[] zeroes = new int[2];
			// Index of an outer dice that has never been thrown; it is thrown on its own.
			int zout = -1;
			for (int i=0 ; i<5 ; i++)
				if (dices[i].value == 0) {
					zeroes[dicesIn.contains(dices[i]) ? 1 : 0]++;
					if (dicesOut.contains(dices[i])) zout = i;
				}
			// More than one unthrown dice outside the inner set means a whole outer throw is due.
			if (zeroes[0] > 1) return "throwout";
			if (zout > -1) return "throw" + zout;
			if (zeroes[1] > 0) return "throwin";
			
			// pass if the real combination already beats the previous one
			boolean mayPass = prev == null || isBetter(real, prev);
			if (mayPass) return "next" + real;

			// Rows are face value minus one, columns clean or already thrown; every value is
			// nonzero here because any zero returned above.
			int[][] counts = new int[6][2];
			for (int i=0 ; i<5 ; i++)
				counts[dices[i].value - 1][dices[i].dirty ? 1 : 0]++;
			// Clean singles get 1..6, clean pairs 16..21, a clean single beside a thrown one
			// 31..36, clean triples 46..51.
			int[] priThrow = new int[6];	// get lower priority by dices with lower count. 0 = not to throw
			int minPri = 100;
			// for repoker priority is high with count 1, this is for repoker
			if (isRepoker(prev) && cleanAll()) {
				for (int i=0 ; i<6 ; i++) priThrow[i] = 1;
			} else {
				for (int i=0 ; i<6 ; i++) {
					if (counts[i][0] == 1 && counts[i][1] == 0)
						priThrow[i] = 1 + i;	// single new
					if (counts[i][0] == 2 && counts[i][1] == 0) {
						priThrow[i] = 16 + i;	// pair new
					}
					if (counts[i][0] == 1 && counts[i][1] == 1) {
						priThrow[i] = 31 + i;	// single old
					}
					if (counts[i][0] == 3 && counts[i][1] == 0)
						priThrow[i] = 5 + 41 + i;	// tris new
					if (priThrow[i] > 0) minPri = Math.min(minPri, priThrow[i]);
				}
			}
			// may Throw up to this priority
			int decide = Math.max(minPri, (int) Math.round(Math.pow(freeRandom.nextDouble(), 3) * 52));
			toThrow = new boolean[6];
			String bp = "";
			for (int i=0 ; i<5 ; i++) {
				// bp gathers the values that stay, which serve as the fixed part when estimating
				// what a throw can reach.
				if (!dices[i].dirty && priThrow[dices[i].value - 1] > 0 && priThrow[dices[i].value - 1] <= decide) {
					toThrow[i] = true;
				} else
					bp = bp + dices[i].value;
			}
			// if throwing can't give a better combination, don't ever throw				
			boolean maySuper = isBetter(getBestPossible(bp), prev);
			// throw if no dice was thrown yet or if its highly probable to surpass previous.
			boolean isWorth = minPri < 100 && !isTimeOut && maySuper &&
				(cleanAll() || trying(prev, bp, false, 10) > 1 + freeRndInt(4));
			if (!isWorth) {
				toThrow = null;
				// don't throw, told other player something that may lose
				maySuper = isBetter(getBestPossible(getOutCombination()), prev);
				// Falls back to a lie: three samples built on the outer dice when they can still
				// win, otherwise one sample shaped like the previous claim.
				return "next" + minRandomLie(prev, maySuper ? getOutCombination() : "", maySuper ? 3 : 1);
			}
		}
		// move out unsuitable dices
		if (dicesIn.size() > 0 && dicein(0).value > 0) {
			int tomove = -1;
			boolean moveOut = true;
			for (int i=0 ; i<dicesIn.size() ; i++)
				if (toThrow[dicein(i).index])
					moveOut = false;
				else
					tomove = dicein(i).index;
			if (moveOut) return "moveout";
			if (tomove > -1) return "move" + tomove;
		}
		for (int i=0 ; i<dicesOut.size() ; i++)
			if (toThrow[diceout(i).index])
				return "move" + diceout(i).index;
		// on a previous poker, throw the last dice blind claiming a better poker
		if (isPoker(prev) && 6 - Kit.zb(prev, 4) + (prev.charAt(0) < prev.charAt(4) ? 1 : 0) <
			playerCount && dicesIn.size() == 1) {
			int firstValue = Kit.zb(prev.substring(0, 1));
			int lastValue = Kit.zb(prev, 4);
			// The new fifth digit is lastValue plus one, or plus two to skip firstValue; with no
			// higher value left it becomes firstValue. For "44443" this gives "44445".
			return "blind" + prev.substring(0, 4) +
				(lastValue == 6 || (lastValue == 5 && firstValue == 6) ?
				firstValue : lastValue + (firstValue == lastValue + 1 ? 2 : 1));
		}
		return "throwin";
	}
	
	private boolean isRepoker(String s) {
		// A value beginning with "5" means one group of five equal dice.
		if (s.length() == 5 && combinationValue(s).startsWith("5")) return true;
		return false;
	}

	private boolean isPoker(String s) {
		if (s.length() == 5 && combinationValue(s).startsWith("4")) return true;
		return false;
	}

	/**
	 * Draws random combinations until `goals` of them beat `was` and returns the weakest of those.
	 */
	private String minRandomLie(String was, String fixed, int goals) {
		if (isRepoker(was)) {
			int v = Kit.zb(was, 4) + 1;
			return "" + v + v + v + v + v;
		}
		String ret = null;
		int goalCount = 0;
		int repeat = 0;
		// With no fixed dice, repeat becomes one less than the size of the leading group of `was`;
		// for "33321" it is 2, so each sample starts with two equal random digits.
		if (fixed.length() == 0) {
			String s = orderedCombination(was);
			// search which amount must have all dices to form less possible combination
			for (int i=0 ; i<5 ; i++)
				if (s.charAt(0) == s.charAt(i)) repeat = i;
		}
		while (goalCount < goals) {
			String got;
			if (repeat > 0) {
				int v = freeRndInt(6) + 1;
				String rep = "";
				for (int i = 0 ; i < repeat ; i++)	rep += v;
				got = rndCombination(rep);
			} else
				got = rndCombination(fixed);
			if (isBetter(got, was)) {
				goalCount++;
				if (ret == null || isBetter(ret, got))
					ret = got;
			}
		}
		return ret;
	}

	private String rndCombination(String fix) {
		String got = fix;
		while (got.length() < 5) got += freeRndInt(6) + 1;
		return got;
	}

	// calculate probabilty
	private int trying(String was, String fixed, boolean sameIsOk, int tries) {
		int ret = 0;
		for (int i = 0 ; i < tries ; i++) {
			ret += (sameIsOk ? !isBetter(was, rndCombination(fixed)) : isBetter(rndCombination(fixed), was)) ? 1 : 0;
		}
		return ret;
	}

	public String getForced(boolean isUserRequired) {
		// Nothing can beat "66666", so the next player is made to challenge.
		return "66666".equals(told(previous(turnOwner))) ? "false" : null;
	}
	
	public int getPlayerCount() {
		return playerCount;
	}

	public int turnOwner() {
		return turnOwner;
	}

	public boolean isAnimated() {
		return false;
	}

	public void setInitialState() {
		winner = -3;
		for (int i=0 ; i<playerCount ; i++) clasify[i] = score[i] = 0;
	}

	public void begin() {
		begin(0);
	}

	/**
	 * Resets every value to zero, moves dice 0..2 to the outer set and dice 3 and 4 to the inner
	 * one; doMoves then drops the replaced copies.
	 */
	private void begin(int who) {
		lastLoser = -1;
		turnTo(who);
		for (int i=0 ; i<5 ; i++) {
			dices[i].dirty = false;
			dices[i].value = 0;
			Vector<PokerDice> back = i < 3 ? dicesIn : dicesOut;
			if (back.contains(dices[i]))
				moveDice(dices[i]);
		}
		doMoves();
		for (int i=0 ; i<playerCount ; i++) {
			told[i] = new int[5];
			controller.picture("tell" + i);
		}
		controller.picture("begin");
		secret(0);
		for (int i=0 ; i<5 ; i++)
			dices[i].dirty = false;
		believe = false;
		blindThrown = -1;
	}
	
	public int whoTells() {
		// While a claim waits for an answer, the talking player is the one who made it.
		return believe ? previous(turnOwner) : turnOwner;
	}

	private void turnTo(int player) {
		turnOwner = player;
		touched = false;
		toThrow = null;
		controller.picture(new ChangeTurn(player, controller.isLocal(player)));
	}
	
	// used for handling flipping
	public void checkFromLocal(String command) {
		if (command.startsWith("flip")) {
			int player = Kit.zb(command.substring(4, 5));
			int position = Kit.zb(command, 5);
			// Cycles the shown digit 1..6, with 6 wrapping to 1 and an unset 0 becoming 1.
			told[player][position] = (told[player][position] % 6) + 1;
			controller.picture("tell" + player, true);
			// Marks the announcement as edited so tellMe no longer overwrites it with the real
			// dice.
			touched = true;
		} else
			super.checkFromLocal(command);
	}

	public int validate(String command) {
		return validAction(command) ? 1 : -1;
	}
	
	private PokerDice dicein(int x) {
		return dicesIn.elementAt(x);
	}
	
	private PokerDice diceout(int x) {
		return dicesOut.elementAt(x);
	}

	private boolean dirtyIn() {
		for (PokerDice pd : dicesIn)
			if (pd.dirty) return true;
		return false;
	}
	
	private boolean cleanAll() {
		for (int i=0 ; i<5 ; i++)
			if (dices[i].dirty) return false;
		return true;
	}
	
	private boolean valuesIn() {
		for (PokerDice pd : dicesIn)
			if (pd.value > 0) return true;
		return false;
	}
	
	private int cleanOut() {
		int ret = 0;
		for (int i=0 ; i<dicesOut.size() ; i++)
			ret += diceout(i).dirty ? 0 : 1;
		return ret;
	}

	private boolean validAction(String command) {
		// While a claim is pending only "true" and "false" are accepted.
		if (believe)
			if (command.equals("false") || command.equals("true"))
				return true;
			else
				return false;
		if (command.startsWith("flip"))
			if (Kit.zb(command.substring(4, 5)) == turnOwner)
				return true;
			else
				return false;
		if (command.startsWith("throw") && Character.isDigit(command.charAt(5))) {
			PokerDice d;
			if (!(d = dices[Kit.zb(command, 5)]).dirty && dicesOut.contains(d))
				return true;
			else
				return false;
		}
		if (command.equals("throwin"))
			if (!dirtyIn() && !dicesIn.isEmpty())
				return true;
			else
				return false;
		if (command.equals("throwout"))
			if (cleanOut() > 1)
				return true;
			else
				return false;
		if (command.startsWith("moveout"))
			if (secretLevel < 2 && valuesIn())
				return true;
			else
				return false;
		if (command.startsWith("move") && Character.isDigit(command.charAt(4))) {
			PokerDice d;
			// Moving an inner dice out needs inner values; moving an outer dice in needs no thrown
			// inner dice and a clean dice.
			if (secretLevel < 2 && (dicesIn.contains(d = dices[Kit.zb(command, 4)]) ? 
					valuesIn() : (!dirtyIn() && !d.dirty)))
				return true;
			else
				return false;
		}
		if (command.startsWith("next")) {
			for (int i=0 ; i<5 ; i++)
				if (dices[i].value == 0) return false;
			// An announcement needs every dice thrown at least once and must beat the previous
			// claim.
			return isBetter(command.substring(4));
		}
		if (command.startsWith("blind"))
			if (!dirtyIn() && !dicesIn.isEmpty() && isBetter(command.substring(5)))
				return true;
			else
				return false;
		if (command.equals("resign")) {
			String was = told(previous(turnOwner()));
			// Resigning is allowed only when even the best reachable combination cannot beat the
			// previous claim.
			if (was != null && !isBetter(getBestPossible(), was))
				return true;
			else
				return false;
		}
		return false;
	}

	public void perform(String command) {
		int to = turnOwner;
		if (command.equals("false")) {
			secret(0);
			tellBelieve("false");
			int tprev = previous(turnOwner);
			// The claimer loses if the claim beats the real dice; otherwise the challenger loses.
			int wholost = isBetter(told(previous(turnOwner)), realCombination()) ? tprev : turnOwner;
			// The second argument is the other of the two; with tprev 1, turnOwner 2 and wholost 1
			// it gives 2.
			lost(wholost, tprev + turnOwner - wholost);
			toThrow = null;
		}
		if (controller.eliminated[to] == 0)
			controller.picture(new ShowTalk(to, " ", false, false));
		
		if (command.startsWith("throw") && Character.isDigit(command.charAt(5))) {
			throwDice(dices[Kit.zb(command, 5)]);
			tellMe();
		}
		if (command.equals("throwin")) {
			controller.continueTurn = true;
			throwin();
			secret(1);
			tellMe();
		}
		if (command.equals("throwout")) {
			throwout(false);
			tellMe();
		}
		
		if (command.startsWith("move") && Character.isDigit(command.charAt(4))) {
			moveDice(dices[Kit.zb(command, 4)]);
			doMoves();
		}
		if (command.startsWith("moveout")) {
			for (int i=0 ; i<5 ; i++) {
				if (dicesIn.contains(dices[i])) moveDice(dices[i]);
			}
			doMoves();
		}
		
		if (command.equals("true")) {
			toThrow = null;
			believe = false;
			blindThrown = -1;
			tellBelieve("true");
			for (int i=0 ; i<5 ; i++) dices[i].dirty = false;
			secret(1);
			tellMe();
		}
		if (command.startsWith("next")) {
			// Announcements are stored in ordered form so they compare and display the same
			// whatever digit order was typed.
			told[turnOwner] = toInt(orderedCombination(command.substring(4)));
			if (!dicesIn.isEmpty())
				secret(2);
			controller.picture("tell" + turnOwner);
			believe = true;
			turnTo(next(turnOwner));
		}
		if (command.startsWith("blind")) {
			told[turnOwner] = toInt(orderedCombination(command.substring(5)));
			throwout(true);
			throwin();
			controller.pause(2, false);
			controller.picture("tell" + turnOwner);

			believe = true;
			blindThrown = turnOwner;
			turnTo(next(turnOwner));
		}
		
		if (command.equals("resign"))
			lost(turnOwner, -1);

		// Throws, moves and accepting keep the turn with the same player; announcing, challenging
		// and resigning end it.
		controller.continueTurn = command.startsWith("throw") || command.startsWith("move") || command.equals("true");
	}
	
	private void throwin() {
		Vector<PokerDice> vd = new Vector<PokerDice>(dicesIn);
		secret(2);
		throwDices(vd);
	}

	private void throwout(boolean onlyZeroValue) {
		Vector<PokerDice> vd = new Vector<PokerDice>();
		for (PokerDice pd : dicesOut)
			if (onlyZeroValue ? pd.value == 0 : !pd.dirty) vd.addElement(pd);		
		if (vd.size() > 0)
			throwDices(vd);
	}

	/**
	 * Fills the announcement with the real dice unless the local player has flipped digits.
	 */
	private void tellMe() {
		if (!touched && controller.isLocalTurn()) {
			told[turnOwner] = toInt(realCombination());
			controller.picture("tell" + turnOwner);		
		}
	}
	
	public boolean red(int x) {
		if (x == 2 || x > 4) return true; else return false;
	}
	
	public boolean isWatching() {
		if (secretLevel == 1 && dicesIn.size() > 0 && dicein(0).value > 0) return true;
		else return false;
	}
	
	/**
	 * Scores a loss; `saved` is the other player of the challenge, or -1 when nobody is shown as
	 * saved.
	 */
	void lost(int player, int saved) {
		lastLoser = player;
		controller.picture("lost" + player);
		if (saved > -1)
			controller.picture("save" + saved);
		controller.pause(3, false);
		controller.picture("clean");
		score[player]++;
		if (score[player] == scoreToReach) eliminate(player);
		int mayBeWinner = -1;
		for (int i=0 ; i<playerCount ;i++)
			if (controller.eliminated[i] == 0)
				mayBeWinner = mayBeWinner < 0 && mayBeWinner > -2 ? i : -2;
		if (mayBeWinner > -1) {
			winner = mayBeWinner;
			lastLoser = -1;
		} else
			begin(next(player));
	}
	
	void tellBelieve(String msg) {
		controller.picture(new ShowTalk(turnOwner, msg, true, false));
		controller.pause(0);
	}
	
	/**
	 * Returns the first non-eliminated player after x, or -1 if there is none; x itself is never
	 * returned.
	 */
	int next(int x) {
		for (int i=1 ; i<playerCount ; i++) {
			int r;
			if (controller.eliminated[r = (x + i) % playerCount] == 0) return r;
		}
		return -1;
	}
	
	int previous(int x) {
		// Starting at playerCount-1 checks x-1 first; i = 0 falls back to x itself.
		for (int i=playerCount - 1 ; i>=0 ; i--) {
			int r;
			if (controller.eliminated[r = (x + i) % playerCount] == 0) return r;
		}
		return -1;
	}

	private void eliminate(int player) {
		controller.eliminate(player);
		controller.picture(new ShowTalk(player, "eliminated", true, false));
	}

	public String realCombination() {
		String r = "";
		for (int i=0 ; i<5 ; i++)
			r += dices[i].value;
		return orderedCombination(r);
	}

	private String orderedCombination(String s) {
		return manageCombination(s, true);
	}
	
	// group counts followed by their values, comparable in lexicographic order
	private String combinationValue(String s) {
		return manageCombination(s, false);
	}
	
	/**
	 * For "35353" the ordered form is "33355" and the value form is "3235": group sizes from
	 * largest to smallest, then their faces, higher faces first among equal sizes.
	 */
	private String manageCombination(String s, boolean order) {
		String r = "";
		String z = "";
		int[] aux = new int[7];
		for (int i=0 ; i<s.length() ; i++)
			aux[Kit.zb(s.substring(i, i+1))]++;
		for (int i=5 ; i>0 ; i--) {
			for (int j=6 ; j>0 ; j--)
				if (aux[j] == i) {
					if (order)
						for (int p=0 ; p<i ; p++) r += j;
					else {
						r += i;
						z += j;
					}
				}
		}
		// Because sizes come before faces, a larger group always beats any face values in a plain
		// string comparison.
		return order ? r : r + z;
	}

	private String getOutCombination() {
		String ret = "";
		for (int i=0 ; i<5 ; i++)
			if (dicesOut.contains(dices[i])) ret += dices[i].value;
		return ret;
	}

	/**
	 * Only outer dice already thrown are taken as fixed.
	 */
	private String getBestPossible() {
		String fixed = "";
		for (int i=0 ; i<5 ; i++)
			if (dices[i].dirty && dicesOut.contains(dices[i]))
				fixed = fixed + dices[i].value;
		return getBestPossible(fixed);
	}

	/**
	 * Fills the rest with copies of the strongest kept value, or with sixes when nothing is kept;
	 * "52" becomes "55552".
	 */
	private String getBestPossible(String fixed) {
		fixed = orderedCombination(fixed);
		int bestValue = fixed.length() == 0 ? 6 : Kit.zb(fixed.substring(0, 1));
		while (fixed.length() < 5) fixed = bestValue + fixed;
		return fixed;
	}
	
	// on identical, the later combination is not better.
	private boolean isBetter(String comba, String combb) {
		if (combinationValue(comba).compareTo(combinationValue(combb)) > 0)
			return true;
		else
			return false;
	}
	
	public boolean isBetter(String comb) {
		String pre = told(previous(turnOwner));
		// A player without an announcement has zero digits, which give an empty value, so any
		// five-digit claim beats it.
		if (comb == null || comb.length() != 5 || (pre != null && !isBetter(comb, pre)))
			return false;
		else
			return true;
	}

	private String told(int player) {
		String ret = "";
		for (int i=0 ; i<5 ; i++) ret = ret + told[player][i];
		return ret;
	}
	
	/**
	 * Missing positions are padded with 0, which counts as no announced digit.
	 */
	private int[] toInt(String s) {
		int[] ret = new int[5];
		for (int i=0 ; i<5 ; i++)
			ret[i] = i < s.length() ? Kit.zb(s.substring(i, i+1)) : 0;
		return ret;
	}

	private boolean[] toThrow;
	private boolean touched;

	/**
	 * Only notifies the controller when the level actually changes.
	 */
	private void secret(int value) {
		if (secretLevel != value) {
			secretLevel = value;
			controller.picture("secret");
		}
	}

	private void throwDice(PokerDice d) {
		throwDices(Collections.singletonList(d));
	}

	/**
	 * Throwing clears the plan, so getBlind decides again from the new values.
	 */
	private void throwDices(List<PokerDice> vdices) {
		toThrow = null;
		String sthrow = "";
		for (PokerDice d : vdices) {
			d.dirty = true;
			d.value = 1 + controlledRndInt(6);
			sthrow = sthrow + d.index;
		}
		controller.picture("throw" + sthrow);
	}
	
	/**
	 * The old dice stays in its set marked dead until doMoves removes it; moving a dice inward
	 * resets the values of the live inner dice.
	 */
	private void moveDice(PokerDice d) {
		Vector<PokerDice> vto = dicesIn.contains(d) ? dicesOut : dicesIn;
		d.dead = true;
		vto.addElement(dices[d.index] = new PokerDice(d));
		boolean inAlive = false;
		boolean dropValues = vto == dicesIn;
		for (int i=0 ; i<dicesIn.size() ; i++) {
			PokerDice pd;
			if (!(pd = dicesIn.elementAt(i)).dead) {
				inAlive = true;
				if (dropValues) pd.value = 0;
				 }
		}
		if (!inAlive) secret(0);
		dices[d.index].born = true;
	}
	
	/**
	 * Rebuilds both sets without dead dice and clears the born flag, after the "moved"
	 * notification.
	 */
	private void doMoves() {
		controller.picture("moved");
		for (int i=0 ; i<2 ; i++) {
			Vector<PokerDice> vnew = new Vector<PokerDice>();
			Vector<PokerDice> v = i == 0 ? dicesIn : dicesOut;
			for (PokerDice d : v) {
				d.born = false;
				if (!d.dead) vnew.addElement(d);
			}
			if (i == 0)
				dicesIn = vnew;
			else
				dicesOut = vnew;
	}}

	/**
	 * The winner gets 1; with more than two players, an eliminated player gets playerCount + 1
	 * minus their elimination value.
	 */
	public int[] getResults() {
		int[] ret = new int[playerCount];
		for (int i=0 ; i<playerCount ; i++)
			ret[i] = winner == i ? 1 : 0;
		if (playerCount > 2) {
			for (int i=0 ; i<playerCount ; i++)
				if (ret[i] == 0 && controller.eliminated[i] > 0)
					ret[i] = playerCount + 1 - controller.eliminated[i];
			return ret;
		} else
			return ret;
	}
	
	public boolean isOver() {
		if (winner != -3)
			return true;
		else
			return false;
	}
	
	public double surelyWinner(int player) {
		// remaining points
		int[] values = new int[playerCount];
		// Points each player can still lose before reaching scoreToReach.
		for (int i=0 ; i<playerCount ; i++) values[i] = scoreToReach - score[i];
		return enoughDifference(player, scoreToReach, values);
	}
	
	private int[] clasify;
	
	public String getScoreHeadings() {
		return "overall";
	}

	public void getScoreValue(ScoreValue sv, String heading, int player, boolean wp) {
		// Marks the latest loser under the "turn" heading.
		if (heading.equals("turn") && player == lastLoser) {
			sv.value = "lost";
			sv.pointed = true;
			sv.translate = true;
		}
		if (heading.equals("overall")) {
			sv.value = controller.eliminated[player] > 0 ? "eliminated" : "" + score[player];
			sv.pointed = player == winner;
			sv.translate = controller.eliminated[player] > 0;
		}
	}
}
