/*
 * Runs a four-player, two-team trick game with six-card hands. Games are counted in cotos, and a
 * coto goes to the team that first wins three hands. If neither team reaches 101 points in a hand,
 * the partials are carried into a "second hand". In that second hand, the team that took the last
 * trick may claim "get101" to close it early. performCard, updateOverallScores,
 * checkReachScoreFinal and pauseScore run in that order at the end of each hand. startDealing then
 * resets the per-hand state and records whether the new hand is a second hand.
 */
package ludo.model.games;

import java.util.Properties;

import ludo.model.base.Canticle;
import ludo.model.base.Card;
import ludo.model.base.CardAction;
import ludo.model.base.Kit;
import ludo.model.base.ScoreValue;
import ludo.model.base.TrickCardGameModel;

public class GuinoteModel01 extends TrickCardGameModel {
	
	int cotosToReach;
	/**
	 * Partial points carried over from a first hand in which no team reached 101; a non-zero sum
	 * is what marks a second hand.
	 */
	int[] previousPartial;
	
	/**
	 * Team that claimed "get101" in this hand, or -1 if none.
	 */
	int team101;
	private boolean secondDealed;
	private int teamHandWinner;
	private boolean newCoto;
	/**
	 * Cotos won per team; pauseScore zeroes overallScore each time one is added.
	 */
	private int[] cotoScore;
	/**
	 * Per-team history of the hand counts for each finished coto, joined with "-", for example
	 * "3-1".
	 */
	private String[] scoreStr;

	@Override
	public void setInitialState() {
		playerCount=4;
		team101 = -1;
		canticles=new int[4];
		aheadCanticles=new int[4];
		trickCant=new int[4];
		previousPartial = new int[2];
		cotoScore=new int[2];
		scoreStr = new String[] {"",""};
		newCoto=false;
		super.setInitialState();
	}

	@Override
	public int getDealingCards() { return 6; } 

	@Override
	public String availableCommands() {
		return "cant0 cant1 cant2 cant3 get101";
	}
	
	@Override
	public void getOptions(Properties prop) {
		playerCount=4;
		cotosToReach = Kit.zb(prop,"cotos", 2);
	}

	@Override
	public int getTeamCount() { return 2; }
	
	@Override
	public int cardValue(Card card, String heading) {
		// For every heading except "pisar", pictures 10 and 11 swap places before the base
		// valuation, so a 10 is valued as an 11 and an 11 as a 10.
		return super.cardValue( 
				!heading.equals("pisar") && (card.picture==10 || card.picture==11)? 
				getCard(card.suit,card.picture+(card.picture==10?1:-1)): //swap pictures 10 and 11
				card, heading);	
	}
	
	@Override
	public int pictureCant(int x) { return 10+x*2; }

	@Override
	public String getBlind(boolean isTimeOut) {
		// Claims 101 automatically when carried points, plus both partners' table cards, plus
		// their canticles exceed 100. For example, 60 carried + 30 + 5 + 20 = 115 claims it.
		return !isTimeOut && isValidCommand("get101", 0)  && 
				   previousPartial[turnOwner%2] +
				   sumCardValues(table(turnOwner),"score") +
				   sumCardValues(table((turnOwner+2)%4),"score") +
				   sumCanticles(getTeam(turnOwner))>100? "get101" : 
					super.getBlind(isTimeOut);
	}

	@Override	
	public boolean isForced() { return pack().isEmpty(); }
	
	@Override
	public String forceLevel(int mode) {
		// Mode 1, or the partner currently winning the trick, only requires following the led
		// suit; otherwise the player must beat the card.
		return mode==1 || trickWinner==(turnOwner+2)%4? "asistirSalida" : "pisar"; 
	}

	@Override
	public boolean cantWithRob() { return true;	}

	@Override
	public boolean mayBeTrumpChanged(Card c) {
		//mejorar: que tenga otra sota
		if (cardValue(c, "score")>0)  return true;
		return false;
	}

	@Override
	public boolean mayCant(int player, int suit) {
		//puede cantar mientras no haya hecho otro canticu
		if (suit<4 && !hideCanticles[suit] &&  super.mayCant(player, suit))
			return true;
		return false;
	}

	@Override
	public boolean isValidCommand(String command, int mode) {	
		if (command.startsWith("w_cant"))		
			return hasCardsCant(controller.localPlayer(), Kit.zb(command, 6));
		if (command.startsWith("twenty")) {
			int suitCant=Kit.zb(command, 6);
			// A "twenty" needs a canticle in that suit that is still hidden and a mode of 0.
			if (hideCanticles[suitCant] && canticles[suitCant]==(turnOwner+2)%2 && 
				mode==0)
				return true;
			return false;
		}
		if (command.equals("get101"))
			if (isSecondHand() && secondDealed && mode==0 && trickWinner%2==turnOwner%2)
				return true;
			else 
				return false;
		return false;
	}
	
	@Override
	public void performCard(CardAction ca) {
		if (ca.command!=null && ca.command.startsWith("twenty")) {
			int suitCant=Kit.zb(ca.command, 6); //+20
			// Reveals the hidden canticle and shows it without scoring anything here.
			hideCanticles[suitCant]=false;
			controller.picture(new Canticle(canticles[suitCant], suitCant, false));
			return;
		}
		if (ca.command!=null && ca.command.equals("get101")) {
			talk(turnOwner, "+100", false, true, false);
			team101 = turnOwner%2;
			controller.pause(2);
			getPartialScores();
			for (int i=0; i<2; i++) {
				partialScore[i] += previousPartial[i];
				previousPartial[i] = 0;
			}			
			// The claim wins only if the team really passes 100 once carried points are added;
			// otherwise the hand goes to the other team.
			teamHandWinner = partialScore[team101]>100? team101 : 1-team101;		
			updateOverallScores();
			// checkReachScoreFinal must run before pauseScore, because pauseScore consumes the
			// newCoto flag that it sets.
			boolean dealAgain = !checkReachScoreFinal();
			pauseScore(); //salta eres... si completado score
			if (dealAgain)
				startDealing();
			return;
		}
		super.performCard(ca);
	}

	int sumCanticles(int team) {
		int ret=0;
		for (int i=0;i<4;i++)
			if (canticles[i]>-1) {
				// Owner is a player index mapped to a team; the trump suit's canticle is worth 40,
				// any other suit 20.
				if (getTeam(canticles[i])==team)
					ret+=(i==trumpCard.suit?40:20);
			}
		return ret;
	}
	
	@Override
	public void updateOverallScores() {
		// teamHandWinner is -1 unless a get101 claim has already decided the hand.
		if (teamHandWinner<0) {
			for (int i=0; i<2; i++) {
				partialScore[i] += previousPartial[i];
				previousPartial[i] = 0;
			}			
			// Neither team reached 101, so the points are parked in previousPartial and no hand is
			// awarded.
			if (partialScore[0]<101 && partialScore[1]<101) {
				talk(-1, "secondhand", true, true, false);
				pauseScore(); //salta eres...
				for (int i=0; i<2; i++) {
					previousPartial[i] = partialScore[i];
					partialScore[i] = 0;
				}	
				return;			
			}
			if (partialScore[0]>=101 && partialScore[1]>=101) {
				int[] noChantScore = new int[2];
				for (int i=0; i<2; i++)
					noChantScore[i]=partialScore[i] - sumCanticles(i);
				for (int i=0;i<2; i++)
					if (noChantScore[i]<30)
						teamHandWinner = 1-i;
				if (teamHandWinner<0)
					teamHandWinner = trickWinner%2;
			} else
				teamHandWinner = partialScore[0]>100? 0 : 1;
		}
		overallScore[teamHandWinner]++;
	}
	
	@Override
	public double surelyWinner(int team) {
		int[] values = new int[2];
		for (int i=0; i<2;i++)
			values[i] = overallScore[i] + cotoScore[i]*3;
		return enoughDifference(team, cotosToReach*3, values);
	}
	
	@Override
	public boolean checkReachScoreFinal() {
		newCoto = false;
		for (int i=0;i<2;i++)
			if (overallScore[i] == 3) {
				cotoScore[i]++;
				newCoto = true;
				if (cotoScore[i]==cotosToReach) {
					winners = new boolean[4];
					// Partners sit at i and i+2, so both players of the team are marked as
					// winners.
					winners[i+2] = true;
					winners[i] = true;					
					return true;
				}
			}
		return false;
	}
	
	@Override
	public void pauseScore() {
		// Scores are not shown while a second hand is pending.
		if (isSecondHand()) return;
		super.pauseScore();
		if (newCoto) {
			for (int i=0;i<2;i++) {
				// Appends this coto's hand counts before resetting them. For example, the first
				// coto 3:1 gives "3" and "1", and the next coto 2:3 gives "3-2" and "1-3".
				scoreStr[i] = scoreStr[i] + ((scoreStr[i].length()==0)?"":"-") + overallScore[i];
				overallScore[i] = 0;
			}			 
			newCoto = false;
		}
		team101 = -1;
	}
	
	@Override
	public String[] getFinalScores() {
		String[] ret = new String[4];
		for (int i=0; i<4; i++)
			ret[i] = scoreStr[i%2];
		return ret;
	}
	
	@Override
	public boolean isCommandVisible(String command, int mode) {
		if (!controller.isWatching() &&  
			(command.equals("get101")? isSecondHand() && secondDealed : 
			super.isCommandVisible(command, mode)))
			return true;
		return false;
	}
	
	@Override
	public boolean countLastTen() { return team101<0; }
	
	@Override
	public void startDealing() {
		// The last trick winner leads the next deal.
		dealLeader = trickWinner;
		teamHandWinner=-1;
		super.startDealing();
		team101=-1;
		// Must be read after super.startDealing, so this reflects whether the hand now dealt is a
		// second hand.
		secondDealed = isSecondHand();
		if (secondDealed) 
			for (int i=0; i<2; i++)
				appendDetail(i, previousPartial[i]);
	}
	
	@Override
	public boolean hideCant(int suit) { 
		// Once the pack is empty, only the trump-suit canticle stays visible.
		if (suit!=trumpCard.suit && pack().cardAmount()==0)
			return true;
		return false;
	}
	
	@Override
	public String getScoreHeadings() { return super.getScoreHeadings()+" cotos"; }
	
	@Override
	public boolean showHeading(String heading, boolean wp) {
		if (heading.equals("cotos") || 
			(heading.equals("partial") && isSecondHand()) || super.showHeading(heading, wp))
			return true;
		return false;
	}
	
	@Override	
	public void getScoreValue(ScoreValue sv, String heading, int team, boolean wp) {
		super.getScoreValue(sv, heading, team, wp);
		if (heading.equals("partial")) {
			// Outside the final view, the partial column shows the points carried from the first
			// hand.
			if (!wp) sv.value = previousPartial[team] + "";
			else sv.pointed = team == teamHandWinner;
		}
		if (heading.equals("overall")) sv.pointed = overallScore[team]==3;
		if (heading.equals("cotos")) {
			sv.value = cotoScore[team] + "";
			sv.pointed = cotoScore[team]==cotosToReach;
		}
	}
	
	public boolean  isSecondHand() {
		if (previousPartial!=null && previousPartial[0]+previousPartial[1]>0)
			return true;
		return false;
	}


}
