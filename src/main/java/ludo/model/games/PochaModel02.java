/*
 * Runs a trick-taking card game in which each player bids the exact number of tricks they expect,
 * then plays the deal through the base trick model. A schedule built at setup sets how many cards
 * each deal uses. startDealing opens a bidding round, and performCard records bids, passing the
 * turn to rightPlayer until it returns to the deal leader; ordinary card play then takes over.
 * Scores reward exact bids and penalise misses, and a tie after the last scheduled deal adds
 * one-card deals.
 */
package ludo.model.games;

import java.util.Properties;

import ludo.model.base.Card;
import ludo.model.base.CardAction;
import ludo.model.base.ExtraValue;
import ludo.model.base.Kit;
import ludo.model.base.ScoreValue;
import ludo.model.base.TrickCardGameModel;

/**
 * Pocha 02 Model: players bid their tricks; the deal size may go up and down.
 */

public class PochaModel02 extends TrickCardGameModel {
	
	// Predefined values
	static final int GUESS_POINTS = 10;
	static final int TRICK_POINTS = 5;

	// Declarations
	int[] tryTricks;
	boolean doUp;
	boolean doDown;
	int[] schedule;
	boolean tellingTry;

	// Model

	public void getOptions(Properties prop) {
		// Defaults to four players; the up and down options are on unless set to anything other
		// than "yes".
		playerCount = Kit.zb(prop, "players", 4);
		doUp = prop.getProperty("up", "yes").equals("yes");
		doDown = prop.getProperty("down", "yes").equals("yes");
	}
	
	public void setInitialState() {
		int maxDeal = (deck.cards.length) / playerCount;  // max # of cards to deal
		tryTricks = new int[playerCount];
		// One entry per scheduled deal: playerCount deals at full size plus maxDeal-1 rising
		// and/or falling deals. With 40 cards and 4 players, maxDeal is 10 and the schedule has
		// 4+2*9=22 entries: 1..9, four deals of 10, then 9..1.
		schedule = new int[playerCount+((doUp?1:0)+(doDown?1:0))*(maxDeal-1)];
		for (int i=0; i<schedule.length; i++) schedule[i] = maxDeal;
		for (int i=0; i<maxDeal-1; i++) {
			if (doUp) schedule[i] = i+1;
			if (doDown) schedule[schedule.length-i-1] = i+1;
		}
		super.setInitialState();
	}

	public int timeFactor () {
		// Bidding gets extra time, 10 per card in the deal, on top of the base factor of 100.
		return 100 + (tellingTry? 10*getDealingCards() : 0);
	}

	public String getBlind (boolean isTimeOut) {
		if (tellingTry) {
			// Rough hand strength: eight per trump held, plus the hand's score values, plus a
			// random bonus of up to four per dealt card.
			int aprox =
				hand(turnOwner).suitAmount(trumpCard.suit)*8 +
				sumCardValues(hand(turnOwner), "score") +
				freeRndInt(getDealingCards()*4+1);
			// Integer form of rounding aprox/(7*playerCount) to the nearest whole number: with
			// aprox 50 and 4 players, (100+28)/56 gives 2.
			aprox = (2*aprox+7*playerCount)/(14*playerCount);
			// Clamped to the range 0 to the cards dealt.
			int x = Math.min(getDealingCards(), Math.max(0, Math.round(aprox)));
			if (isValidCommand("try"+x, 2)) 
				return "try"+x;
			// If the estimate is refused, for example as the last bidder's forbidden total, tries
			// one step to either side in random order before falling back to the base choice.
			int inc = (freeRndInt(2)==0)? 1 : -1;
			for (int i=-1; i<2; i+=2) {
				int y = x+i*inc;
				if (isValidCommand("try"+y, 2)) 
					return "try"+y;
			}
		}
		return super.getBlind(isTimeOut);
	}
	
	public boolean mayBeTrumpChanged (Card c) {
		return false;
	}

	public String getForced(boolean isUserRequired) {
		// Returning null while bids are open means no bid is ever made automatically.
		return tellingTry? null : super.getForced(isUserRequired);
	}

	public int getDealingCards() {
		// Deals past the schedule are tie-break deals of one card each.
		return dealCount<schedule.length? schedule[dealCount] : 1; // breakthrough deals use one card
	}
	
	public void startDealing() {
		for (int i=0; i<playerCount; i++) {
			// Clears the last deal's bids; super.cleanTalk is called directly because this class
			// overrides cleanTalk to do nothing.
			tryTricks[i]=0;
			super.cleanTalk(i);
		}
		aheadCommand = null;
		tellingTry = true;
		super.startDealing();
	}
	
	// Rules

	public String availableCommands() {
		String ret = "";
		// Lists every bid from 0 up to the largest possible deal; isCommandVisible then hides bids
		// above the current deal size.
		for (int i=0; i<=deck.cards.length/playerCount; i++)
			ret += (i==0? "" : " ") + "try"+i;
		return ret;
	}
	
	public boolean isCommandVisible(String command, int mode) {
		if (!controller.isWatching() && tellingTry && command.startsWith("try"))
			if (getDealingCards()>=Kit.zb(command, 3))
				return true;
		return false;
	}
	
	public boolean isValidCommand(String command, int mode) {
		// Mode 2 checks on behalf of the player whose turn it is; other modes check for the local
		// player.
		int indexPlayer = mode==2? turnOwner : controller.localPlayer();
		if (tellingTry && command.startsWith("try"))
			if (!isBefore(indexPlayer, turnOwner, dealLeader)) {
				int amount = Kit.zb(command, 3);
				// For the player left of the deal leader, in deals of more than one card, the bids
				// may not add up to the cards dealt. With 5 cards and earlier bids of 1, 2 and 1,
				// a bid of 1 is refused. Mode 1 skips this rule.
				if (mode!=1 && indexPlayer==leftPlayer(dealLeader) && getDealingCards()>1) {
					int sumTry = 0;
					for (int i=0; i<playerCount; i++)
						sumTry += tryTricks[i];
					if (getDealingCards()==sumTry+amount)
						return false;
				}
				if (amount<0 || amount>getDealingCards()) return false;
				return true;
			}
		return false;
	}

	public void checkCard(Card c) {
		if (tellingTry) checkAheadCard(c);
		else super.checkCard(c);
	}

	public boolean mayBeTrumpChanged() {
		return false;
	}

	public void performCard(CardAction ca) {
		if (ca.command!=null && ca.command.startsWith("try")) {
			// Once the turn is back at the deal leader, every player has bid, so bidding closes
			// and all bids are shown.
			tryTricks[turnOwner] = Kit.zb(ca.command, 3);
			talkTricks(turnOwner);
			turnOwner = rightPlayer(turnOwner);
			if (turnOwner==dealLeader) {
				tellingTry = false;
				for (int i=0; i<playerCount; i++) talkTricks(i);
				return;
			}
		}
		else super.performCard(ca);
	}

	public boolean continueTricks() {
		// Refreshes the trick winner's label with tricks taken and the bid before the base decides
		// whether play goes on.
		talkTricks(trickWinner);
		return super.continueTricks();
	}
	
	public boolean mustStock() {
		return false;
	}
	
	public void getPartialScores() {
		// An exact bid scores 10 plus 5 per trick, so bidding 3 and taking 3 scores 25; otherwise
		// 5 points are lost per trick of difference, so bidding 2 and taking 4 scores -10.
		for (int i=0; i<playerCount; i++)
			partialScore[i] = tryTricks[i]==tricksAchieved(i)? GUESS_POINTS+TRICK_POINTS*tryTricks[i] : -Math.abs(tryTricks[i]-tricksAchieved(i))*TRICK_POINTS;
	}

	public void updateOverallScores() {
		for (int i=0; i<playerCount; i++)
			overallScore[i] += partialScore[i];
	}
	
	public boolean checkReachScoreFinal() {
		// Checked only from the last scheduled deal on. A shared top score announces a tie-break
		// and keeps dealing, with getDealingCards giving one card per extra deal.
		if (dealCount<schedule.length-1) return false;
		int[] reach = Kit.maxValuePositions(overallScore);
		if (reach.length>1) {
			talk(-1, "mustbreakthrough", true, true, false);
			return false;
		}
		winners = new boolean[playerCount];
		winners[reach[0]] = true;
		return true;
	}
	
	public String getScoreHeadings() {
		return "trickstry tricksget partial overall";
	}

	public boolean showHeading (String heading, boolean wp) {
		return heading.equals("partial")? wp : heading.equals("turn")? !isOver() : true;
	}

	public void getScoreValue (ScoreValue sv, String heading, int player, boolean wp) {
		super.getScoreValue(sv, heading, player, wp);
		if (heading.equals("partial")) sv.value = ""+partialScore[player];
		if (heading.equals("overall")) {
			sv.value = ""+overallScore[player];
			sv.pointed = winners!=null && winners[player];
		}
		if (heading.equals("trickstry")) {
			// While bids are open, a bid is shown only for players that isBefore places before the
			// current bidder, counting from the deal leader.
			sv.value = tellingTry && !isBefore(player, turnOwner, dealLeader)? "" : ""+tryTricks[player];
			sv.pointed = tellingTry;
		}
		if (heading.equals("tricksget"))
			sv.value = tellingTry? "" : ""+tricksAchieved(player);
	}

	public String getExtraHeadings() {
		return "dealing cardamount";
	}

	public void getExtraValue(ExtraValue ev, boolean wp) {
		if (ev.heading.equals("dealing")) {
			// Shows "k/n" for scheduled deals, such as 3/22, and a translated key for tie-break
			// deals; null before the first deal.
			ev.value = dealCount<0? null : dealCount<schedule.length?
					(dealCount+1)+"/"+schedule.length : "breakthroughdeal";
			ev.translate = dealCount>=schedule.length;
		}
		if (ev.heading.equals("cardamount")) {
			ev.value = dealCount<0? null : ""+getDealingCards();
		}
	}

	// Support
	
	private void talkTricks (int player) {
		// During bidding the label is "(bid)"; afterwards it is "taken (bid)", such as "2 (3)".
		talk (player, tellingTry? "("+tryTricks[player]+")" : tricksAchieved(player)+" ("+tryTricks[player]+")", false, false, false);
	}
		
	/**
	 * Does nothing; startDealing clears labels through super.cleanTalk instead.
	 */
	public void cleanTalk (int indexPlayer) {
	}

}
