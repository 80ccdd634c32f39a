/*
 * Two-player trick card game on TrickCardGameModel that deals eight cards and can end a deal early
 * through a "capote" or a "get101" claim. When neither side reaches 101 points, the deal's totals
 * are kept in previousPartial and a second deal follows. isSecondHand detects that deal by a
 * nonzero carried sum. startDealing then gives the lead to the last trick winner and shows the
 * carried points. updateOverallScores turns each finished deal into one overall point and clears
 * the carried points. performCard runs the same scoring steps at once when get101 is claimed.
 */
package ludo.model.games;

import java.util.Properties;

import ludo.model.base.CardAction;
import ludo.model.base.ExtraValue;
import ludo.model.base.Kit;
import ludo.model.base.ScoreValue;
import ludo.model.base.TrickCardGameModel;

public class HabaneroModel01 extends TrickCardGameModel {

	/*variables de cyclo*/
	/**jugador que ha declarado capote, en otro caso -1*/
	int capotePlayer;
	/**jugador que ha reclamado los 101 puntos, en otro caso -1*/
	int who101;
	/**ultimo jugador mano ejercido (sirve para empezar nuevo ciclo despues de
	 * secondhand)*/
	private int lastDealLeader;
	/**mientras se juega, indica si es capote fallido, en otro caso false*/
	boolean capoteFailed;
	/**true cuando el reparto es segunda mano*/
	private boolean secondDealed;
	/**puntuacion a tranportar a partir de la primera mano;
	 * solo es diferente de 0 en la segunda mano*/
	int[] previousPartial; 
	
	/*opciones*/
	
	@Override
	public void getOptions(Properties prop) {
		playerCount=2;
		scoreToReach = Kit.zb(prop, "score", 3);
	}
	
	@Override
	public void setInitialState() {
		capotePlayer = -1;
		lastDealLeader = -1;
		who101 = -1;
		// Arrays are allocated before super.setInitialState runs; the four-slot arrays match the
		// four cant commands.
		canticles = new int[4];
		aheadCanticles = new int[2];
		trickCant = new int[4];
		previousPartial = new int[2];
		super.setInitialState();
	}

	@Override
	public int getDealingCards() { return 8; }

	@Override
    public String availableCommands() {
		return "cant0 cant1 cant2 cant3 capote get101";
	}

	@Override
	public boolean mayCant(int player, int palo) {
		// Adds one more condition to the base rule: the player must not already have sung.
		if (super.mayCant(player, palo) && !alreadyCant[player]) return true;
		return false;
	}

	@Override
	public boolean isValidCommand(String command, int mode) {
		int indexPlayer = (mode==2) ? turnOwner : controller.localPlayer();
		if (command.startsWith("w_cant")) {
			int palo = Kit.zb(command, 6);
			return hasCardsCant(controller.localPlayer(), palo);
		} else if (command.equals("capote")) {
			// Capote can be declared only with an empty pack, while the player still holds all
			// eight cards, and only if nobody has declared it yet in this deal.
			if (pack().isEmpty()&&hand(indexPlayer).cardAmount()==8&&
					capotePlayer<0) return true;
			return false;
		} else if (command.equals("get101")) {
			// 101 can be claimed only in a deal that started as a second deal, by the player who
			// won the last trick and now holds the turn.
			if (isSecondHand()&&secondDealed&&indexPlayer==trickWinner&&
					indexPlayer==turnOwner) return true;
			return false;
		} else return false;
	}
	
	@Override
	public void performCard(CardAction ca) {
		if (ca.command!=null&&ca.command.equals("capote")) {
			capotePlayer = turnOwner;
			talk(capotePlayer, "capote", true, true, false);
		} else if (ca.command!=null&&ca.command.equals("get101")) {
			// who101 must be set before scoring so the last ten points are skipped and the claim
			// decides the point; it is cleared before a new deal starts.
			talk(turnOwner, "+100", false, true, false);
			who101 = turnOwner;
			controller.pause(2);
			getPartialScores();
			updateOverallScores();
			checkReachScoreFinal();
			pauseScore();
			who101 = -1;
			if (!isOver()) startDealing();
		} else super.performCard(ca);	
	}

    @Override
    public String getBlind(boolean isTimeOut) {
		// Automatic play claims 101 only when no timeout occurred, the claim is valid, and carried
		// points plus table card score exceed 100, e.g. 60 carried plus 45 gives 105.
		return (!isTimeOut&&isValidCommand("get101", 2))&&
				previousPartial[turnOwner]+sumCardValues(table(turnOwner), "score")>100 ?
					"get101" : super.getBlind(isTimeOut);
	}

	@Override
	public String forceLevel(int mode) {
		return (pack().isEmpty()) ? "pisar" : "asistirTriunfo"; 
	}

	@Override
	public boolean continueTricks() {
		// Once capote is declared, the first trick won by the other player marks it failed and
		// stops trick play.
		if (capotePlayer>-1&&trickWinner!=capotePlayer) {
			capoteFailed = true;
			return false;
		} else return super.continueTricks();
	}
	
	@Override
	public boolean isCommandVisible(String command, int mode) {
		if (!controller.isWatching())
			return command.equals("get101")? 
						isSecondHand()&&secondDealed : 
						super.isCommandVisible(command, mode);
		else return false;
	}
	
	@Override
	public boolean countLastTen() {
		if (who101<0) return true; else return false;
	}
	
	@Override
	public void getPartialScores() {
		if (capotePlayer<0) super.getPartialScores();
	}
	
	@Override
	public void updateOverallScores() {
		if (capotePlayer>-1) {
			// With capote the outcome ignores card points: the declarer scores unless it failed,
			// and any carried points are dropped.
			overallScore[capoteFailed ? 1-capotePlayer : capotePlayer]++;
			for (int i=0; i<2; i++) previousPartial[i]=0;
		} else {
			for (int i=0; i<2; i++) {
				// Carried points from the first deal are added before any comparison, then
				// cleared.
				partialScore[i]+=previousPartial[i];
				previousPartial[i]=0;
			}
			// A claim scores for the claimer only if the total really exceeds 100, e.g. 104 gives
			// the claimer the point, 98 gives it to the opponent; if neither total reaches 101,
			// the totals are carried into a second deal.
			if (who101>=0) 
					overallScore[partialScore[who101]>100 ? who101 : 1-who101]++;
			else if (partialScore[0]<101&&partialScore[1]<101) {
				/*continua, pero ya no juega mano sino secondhand*/
				for (int i=0; i<2; i++) previousPartial[i] = partialScore[i];
				talk(-1, "secondhand", true, true, false);
			} else {
				// At least one side has 101 or more: the higher total scores, and a tie such as
				// 110 to 110 goes to the last trick winner.
				int[] handWin = Kit.maxValuePositions(partialScore);
				if (handWin.length==1) overallScore[handWin[0]]++;
				else overallScore[trickWinner]++;
			}
		}	
	}

	@Override
	public void startDealing() {
		capotePlayer = -1;
		capoteFailed = false;
		// A second deal is led by the last trick winner; otherwise the lead returns to the last
		// ordinary deal's leader.
		dealLeader = isSecondHand() ? trickWinner : lastDealLeader;
		super.startDealing();
		secondDealed = isSecondHand();
		// For a second deal the carried points are shown as details; otherwise the leader in
		// effect after the base deal is remembered.
		if (isSecondHand()) for (int i=0; i<2; i++) 
									appendDetail(i, previousPartial[i]);
		else lastDealLeader = dealLeader;
	}
	
	@Override
    public void getScoreValue(ScoreValue sv, String heading, int player, boolean wp) {
		super.getScoreValue(sv, heading, player, wp);
		if (heading.equals("partial")) {
			// In capote the declarer's cell shows "capoteyes" or "capoteno" and the other cell
			// stays empty. Otherwise the claimer is pointed, or a player above 100 who is ahead of
			// the opponent.
			if (capotePlayer>-1) {
				sv.value = player==capotePlayer ? "capote"+
										(capoteFailed ? "no" : "yes") : "";
				sv.pointed = true;
				sv.translate = true;
			} else sv.pointed = who101>=0 ? 
									player==who101 : 
									(partialScore[player]>100&&
											partialScore[player]>partialScore[1-player]);
		}
	}
	
	@Override
    public String getExtraHeadings() { return "capote"; }
	
	@Override
    public void getExtraValue(ExtraValue ev, boolean wp) {
		if (!wp&&ev.heading.equals("capote")) {
			// The capote column shows the declarer's name only when wp is false and capote has
			// been declared.
			if (capotePlayer>=0) ev.value = controller.getName(capotePlayer);
		}
	}
	
	/** true cuando se juega la segunda mano, con puntos parciales arrastrados de la anterior*/
	public boolean isSecondHand() {
		// The null check covers calls before setInitialState; any positive carried sum means a
		// second deal.
		if (previousPartial!=null&&(previousPartial[0]+previousPartial[1]>0))
			return true;
		else return false;
	}

}
