/*
 * Runs a four-player, two-team trick game with a bidding round before the tricks. startDealing
 * opens the bidding, and performCard takes one bid per player until the last bidder speaks or a
 * Quintola closes it. It then moves the hand of the bidder's partner to the pack, and after a
 * Contrasolo also the hand of the Solo player's partner. From then on rightPlayer skips those idle
 * seats, continueTricks stops a Cuatrola or Quintola hand once it is decided, and
 * updateOverallScores awards points scaled by the bet. betType, betPlayer and betSolo are shared
 * by turn order, trick counting, scoring and the score table.
 */
package ludo.model.games;

import java.util.Properties;

import ludo.model.base.Card;
import ludo.model.base.CardAction;
import ludo.model.base.CardDeck;
import ludo.model.base.ExtraValue;
import ludo.model.base.Kit;
import ludo.model.base.ScoreValue;
import ludo.model.base.SpanishCardDeck;
import ludo.model.base.TrickCardGameModel;

public class CuatrolaModel02 extends TrickCardGameModel {

	/**
	 * The bet constants equal their indexes in bets, so betType doubles as an index there, with 0
	 * meaning no bet.
	 */
	private static final int CUATROLA = 3;
	private static final int QUINTOLA = 4;
	private static final int CONTRASOLO = 2;
	private static final int SOLO = 1;

	public int betType;
	public int betPlayer;
	public int betSolo; // player whose Solo was answered with a Contrasolo
	public boolean betPhase;

	private boolean useContraSolo = false;
	private boolean useCarbunco = false;
	private boolean useTwoDifference = false;
	private boolean useCantaOne = false;
	

	@Override
	public void getOptions(Properties prop) {
		playerCount = 4;
		scoreToReach = Kit.zb(prop, "score", 21);
	}

	/**
	 * Automatic bid: sums the five cards in hand, an ace counting 10, a three 5 and any other card
	 * its picture minus 10, and a trump counting 10 plus twice that, so a trump ace gives 30. A
	 * total of 80 asks Quintola, 70 Cuatrola, and 60 Contrasolo if a Solo stands or Solo
	 * otherwise; a bid that isValidCommand rejects becomes pass.
	 */
	public String getBlind(boolean isTimeOut) {
		if (!betPhase)
			return super.getBlind(isTimeOut);
		if (isTimeOut)
			return "pass";
		int value = 0, cardValue;
		Card card, cards[] = hand(turnOwner).getCards();
		for (int i = 0; i < 5; i++) {
			card = cards[i];
			cardValue = card.picture == 1 ? 10 : card.picture == 3 ? 5
					: card.picture - 10;

			value += (card.suit == trumpCard.suit ? 10 + 2 * cardValue
					: cardValue);
		}
		String bet = bets[(value >= 80 ? 4 : (value >= 70 ? 3
				: (value >= 60 ? (betType == 1 ? 2 : 1) : 0)))];
		return isValidCommand(bet, 2) ? bet : "pass";
	}

	public void setInitialState() {
		canticles = new int[4];
		aheadCanticles = new int[4];
		trickCant = new int[4];
		super.setInitialState();
	}

	public CardDeck createDeck() {
		return new SpanishCardDeck("A3JQK", 0);
	}

	public void startDealing() {
		betType = 0;
		betPlayer = -1;
		betSolo = -1;
		super.startDealing();
		betPhase = true;
	}

	public boolean mustStock() {
		return false;
	}

	public int getTeamCount() {
		return 2;
	}

	public String availableCommands() {
		return "cant0 cant1 cant2 cant3 pass " + "Solo Contrasolo Cuatrola Quintola";
	}

	public boolean mayCant(int player, int suit) {
		// Singing is closed during bidding, in Cuatrola and Quintola hands, and after the player
		// has already sung.
		if (betPhase || betType >= CUATROLA || !super.mayCant(player, suit)
				|| alreadyCant[player])
			return false;
		return true;
	}

	public int countCanticles(int player) {
		// With useCantaOne, the count is the number of suits whose canticle is held by the player
		// or the partner at (player + 2) % 4.
		if(!useCantaOne){
			return super.countCanticles(player);
		}
		int count = 0;
		if (canticles != null)
			for (int i = 0; i < 4; i++)
				if (canticles[i] == player || canticles[i] == (player + 2) % 4)
					count++;
		return count;
	}

	public boolean mayBeTrumpChanged(Card c) {
		return false;
	}

	/**
	 * Check if the player has the four cards. Used to know if you can say what
	 * do you have when asked for the blind cantabile. So, this method does not
	 * test if the player already says cantabiles or not.
	 */
	public boolean hasCardsCant(int player, int suit) {
		int i, j;
		// Suit 4 is only possible while no suit canticle has been sung, and holds when the player
		// has the pictureCant(i) card of all four suits for i equal to 0 or 1.
		if (suit == 4) {
			for (i = 0; i < 4; i++)
				if (canticles[i] > -1)
					return false;
			for (i = 0; i < 2; i++) {
				boolean has = true;
				for (j = 0; j < 4; j++)
					has = has
							&& getCard(j, pictureCant(i)).set == hand(player);
				if (has)
					return true;
			}
			return false;
		}
		return super.hasCardsCant(player, suit);
	}

	public boolean isValidCard(Card c, int mode) {
		if (!betPhase && super.isValidCard(c, mode))
			return true;
		else
			return false;
	}

	public boolean isValidCommand(String command, int mode) {
		int pMax;
		if (betPhase) {
			// pMax is the points the bidder's team still needs, or unlimited with useTwoDifference
			// when the rivals are one point from the target. A bid passes only if its worth fits
			// in pMax: with target 21 and own score 18, pMax is 3, so Solo (2) is allowed but
			// Cuatrola (4) is not.
			pMax = (overallScore[1 - turnOwner % 2] >= scoreToReach - 1 && useTwoDifference ?  Integer.MAX_VALUE : scoreToReach
							- overallScore[turnOwner % 2]);
			if (mode == 1)
				return false;
			// Cuatrola must top any lower bet, Solo needs no earlier bet, and Contrasolo only
			// answers a Solo from the other team when useContraSolo is on.
			if (       (command.equals("Quintola") && pMax >= 5)
					|| (command.equals("Cuatrola") && betType < 3 && pMax >= 4) 
					|| (command.equals("Solo") && betType < 1 && pMax >= 2)
					|| (command.equals("Contrasolo") && betType == 1
							&& pMax >= 4 && useContraSolo && getTeam(turnOwner) != getTeam(betPlayer))
					|| command.equals("pass"))
				return true;
			else
				return false;
		} else if (command.startsWith("w_cant")
				&& hasCardsCant(controller.localPlayer(), Kit.zb(command, 6)))
			return true;
		else
			return false;
	}

	public int rightPlayer(int index) {
		do
			index = super.rightPlayer(index);
		// Skips the bidder's partner once play starts, and after a Contrasolo also the Solo
		// player's partner; && binds tighter than ||, so each three-part clause is tested whole.
		while (betType > 0 && !betPhase
                && index == (betPlayer + 2) % 4 || betType == 2 && !betPhase
                && index == (betSolo + 2) % 4);
		return index;
	}

	public boolean continueTricks() {
        // A Cuatrola ends once the rivals take two tricks or the bidders take four, and a Quintola
        // once the rivals take one or the bidders take five.
        if (betType >= CUATROLA
                && (tricksTeam(1 - getTeam(betPlayer)) > (betType == CUATROLA ? 1
                : 0) || tricksTeam(getTeam(betPlayer)) == (betType == CUATROLA ? 4
                : 5)))
            return false;
		return super.continueTricks();
	}

	public void performCard(CardAction action) {
		boolean endPhase;
		if (!betPhase) {
			super.performCard(action);
			return;
		}
		if (action.command == null)
			return;
		if (!action.command.equals("pass")) {
			betType = (action.command.equals("Quintola") ? QUINTOLA
					: (action.command.equals("Cuatrola") ? CUATROLA
							: (action.command.equals("Contrasolo") ? CONTRASOLO
									: SOLO)));
			// The answered Solo is remembered before betPlayer moves to the Contrasolo bidder.
			if(betType == CONTRASOLO)
				betSolo = betPlayer;
			betPlayer = turnOwner;
		}		
		// Bidding ends on a Quintola, which nothing can top, or after the player left of the
		// dealer has spoken.
		endPhase = betType == QUINTOLA || turnOwner == leftPlayer(dealLeader);
		talk(turnOwner, action.command, action.command.equals("pass"), !action
				.command.equals("pass"), endPhase);
		if (endPhase) {
			
			if(betType >= SOLO)
				moveCards(hand((betPlayer+2)%4).getCards(), pack());
			if(betType == CONTRASOLO)
				moveCards(hand((betSolo+2)%4).getCards(), pack());
			betPhase = false;
			trickLeader = turnOwner = rightPlayer(leftPlayer(dealLeader));
			cleanTalk(); // to don't clean before talk
		} else
			turnOwner = rightPlayer(turnOwner);
	}

	public int tricksAchieved(int player) {
		// Three cards make a trick when a partner sits out after a bid, four otherwise.
		return (table(player).cardAmount() / (betType > 0 ? 3 : 4));
	}

	private int winQ() {
		int betTeam = getTeam(betPlayer);
		// The bidders win a Cuatrola with four tricks and a Quintola with five; otherwise the
		// rivals win.
		return (tricksTeam(betTeam) >= (betType == CUATROLA ? 4 : 5) ? betTeam
				: 1 - betTeam);
	}

	public void updateOverallScores() {
		if (betType >= CUATROLA) {
			overallScore[winQ()] += (betType == CUATROLA ? 4 : 5);
			return;
		}
		// Other hands go to the team with the higher partial score, or on a tie to trickWinner %
		// 2. Contrasolo pays 4 and Solo 2; otherwise the hand pays 1, or 2 with useCarbunco when
		// the losing team scored nothing.
		int[] handWin = Kit.maxValuePositions(partialScore);
		overallScore[handWin.length == 1 ? handWin[0] : trickWinner % 2] += 
				(betType == CONTRASOLO ? 4 : (betType == SOLO ? 2 : (useCarbunco && partialScore[1 - handWin[0]] == 0 ? 2 : 1 )));
	}
	
	@Override
	public boolean checkReachScoreFinal() {
		// With useTwoDifference the game goes on while the scores are within one point of each
		// other.
		if(useTwoDifference && (Math.abs(overallScore[0] - overallScore[1]) <= 1) || !super.checkReachScoreFinal())
			return false;

		return true;
	}

	public String getScoreHeadings() {
		return "tricksget partial overall";
	}

	public String getExtraHeadings() {
		return "bet";
	}

	public String[] bets = { "pass", "Solo", "Contrasolo", "Cuatrola", "Quintola" };

	public void getExtraValue(ExtraValue ev, boolean wp) {
		if (ev.heading.equals("bet")) {
			// Shows the bet with its multiplier, for example Cuatrola (x4); only pass is
			// translated.
			ev.value = ( bets[betType] + (betType == 0 ? "" : 
				(" (x"+(betType == QUINTOLA ? 5 : (betType == CUATROLA || betType == CONTRASOLO ? 4 : (betType == SOLO ? 2 : 1)) ) + ")" )));
			ev.pointed = betType > 0;
			ev.translate = betType == 0;
		}
	}

	public boolean showHeading(String heading, boolean wp) {
		// partial and tricksget appear only when wp is set: partial for pass, Solo and Contrasolo
		// hands, and tricksget for Cuatrola and Quintola hands.
		return !((heading.equals("partial") || heading.equals("tricksget")))
				|| (wp && heading.equals("partial") == betType < CUATROLA);
	}

	public void getScoreValue(ScoreValue sv, String heading, int team,
			boolean wp) {
		super.getScoreValue(sv, heading, team, wp);
		if (heading.equals("tricksget")) {
			sv.pointed = team == winQ();
			sv.value = ScoreValue.zeroEmpty(tricksTeam(team));
		}
	}

}
