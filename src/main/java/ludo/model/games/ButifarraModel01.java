/*
 * Rules for a four-player, two-team trick game with a 48-card deck. Each deal opens with a
 * trump-choosing round (phase 0), then a doubling round of yes/no answers (phase 1 and up), and
 * only then card play (phase -1). performCard carries the commands of the first two rounds, moving
 * turnOwner and the phase, and getBlind picks those same commands automatically. cardValue
 * supplies card strength, hand sorting and card points. A team scores its points above 36,
 * multiplied by betValue, which grows with the doubling level kept in dealBet.
 */
package ludo.model.games;

import java.util.Properties;

import ludo.model.base.Card;
import ludo.model.base.CardAction;
import ludo.model.base.CardDeck;
import ludo.model.base.CardSet;
import ludo.model.base.ChangeTrumpSuit;
import ludo.model.base.ExtraValue;
import ludo.model.base.Kit;
import ludo.model.base.ScoreValue;
import ludo.model.base.ShowOrderSet;
import ludo.model.base.TrickCardGameModel;

public class ButifarraModel01 extends TrickCardGameModel {

	public int phase;
	private int dealBet;
	/**
	 * butifarra is set when suit 4 is chosen, which leaves trumpCard null; force enables the extra
	 * card restriction in compliesRestrictions.
	 */
	private boolean butifarra, force;

	/**
	 * Per player, the four cards of the last trick that player won; the partner's entry is emptied
	 * whenever a trick is stored.
	 */
	public Card[][] lastTrick;

	public void getOptions(Properties prop) {
		phase= -1;
		playerCount= 4;
		// Kept one above the configured target, so the default of 100 gives 101.
		scoreToReach= Kit.zb(prop,"score",100)+1;
		force= prop.getProperty("force","no").equals("yes");
	}

	public void setInitialState() {
		lastTrick= new Card[4][0];
		super.setInitialState();
	}

	public CardDeck createDeck() { return createDeck(48,0); }
	public int getTeamCount() { return 2; }
	public boolean isAlwaysTrump() { return false; }
	public boolean countLastTen() { return false; }

	public String availableCommands() {
		String suits= "";
		// Appends suit0 to suit4, where suit4 chooses butifarra, with no trump suit.
		for (int i= 0; i < 5; i++)
			suits+= " suit"+i;
		return "no yes pass"+suits;
	}

	public void startDealing() {
		butifarra= false;
		super.startDealing();
		lastTrick= new Card[4][0];
		dealBet= 0;
		setPhase(0);
		// The player left of dealLeader opens the trump choice.
		turnOwner= leftPlayer(dealLeader);
	}

	public int getTrumpSuit() { return butifarra? 4: trumpCard==null? -1: trumpCard.suit; }
	public boolean mayCant(int player, int suit) { return false; }
	public boolean mayBeTrumpChanged(Card c) { return false; }

	private void setPhase(int ph) {
		phase= ph;
		controller.picture("phase");
	}

	public String getBlind(boolean isTimeOut) {
		if (phase < 0) return super.getBlind(isTimeOut);

		if (isTimeOut)
			return phase > 0? "no": turnOwner == leftPlayer(dealLeader)? "pass": "suit"+freeRndInt(5);

		double[] vs= suitValues(hand(turnOwner));
		double sum= 0, vMax= 0;
		int suitMax= -1;

		for (int i= 0; i < 4; i++) {
			sum+= vs[i];
			if (vs[i] > vMax) {
				vMax= vs[i];
				suitMax= i;
			}
		}
		// A hand worth over 125 in total goes butifarra; the opener passes if no suit reaches 50,
		// otherwise the strongest suit is named.
		if (phase == 0)
			return sum > 125? "suit4": vMax < 50 && turnOwner == leftPlayer(dealLeader)? "pass": "suit"+suitMax;
		else
			return (trumpCard == null? sum*1.5: sum+vs[trumpCard.suit]*2) > 180? "yes": "no";
	}

	private double[] suitValues(CardSet set) {
		double[] ret= new double[4];

		for (int i= 0; i < set.cardAmount(); i++) {
			Card c= set.getCard(i);
			// Pictures above 8 score 5 plus the square of their score value, so a 9 gives 30 and a
			// 12 gives 14; lower pictures give half their number, so a 7 gives 3.5. Each suit then
			// gets up to 5 of random noise.
			ret[c.suit]+= c.picture > 8? 5+Math.pow(cardValue(c,"score"),2): c.picture/2.0;
		}
		for (int i= 0; i < 4; i++)
			ret[i]+= freeRandom.nextDouble()*5;
		return ret;
	}

	public boolean isValidCard(Card c, int mode) {
		if (phase < 0 && super.isValidCard(c,mode)) return true;
		else return false;
	}

	public boolean isCommandVisible(String command, int mode) {
		if (!controller.isWatching() && controller.isLocalTurn() && isValidCommand(command,mode)) return true;
		else return false;
	}

	public boolean isValidCommand(String command, int mode) {
		if (phase < 0 || mode == 1) return false;

		if (phase == 0) {
			if (command.equals("pass") && turnOwner == leftPlayer(dealLeader) ||
				command.startsWith("suit") && Kit.zb(command,4) > -1 && Kit.zb(command,4) < 5)
					return true;
			else return false;
		}
		else {
			if (command.equals("yes") || command.equals("no")) return true;
			else return false;
		}
	}

	static String[] suitxt= {"golds","cups","swords","sticks","buti"};

	public void performCard(CardAction ca) {
		super.performCard(ca);
		// An empty thrown pile for the trick winner after the move means the trick has just been
		// gathered onto that player's table, whose last four cards are the trick.
		if (ca.command == null && trickWinner > -1 && thrown(trickWinner).isEmpty()) {
			lastTrick[(trickWinner+2)%4]= new Card[0];
			lastTrick[trickWinner]= new Card[4];
			Card[] cc= table(trickWinner).getCards();
			for (int i= 0; i < 4; i++)
				lastTrick[trickWinner][i]= cc[cc.length-4+i];
		}
		if (ca.command != null && ca.command.startsWith("suit")) {
			int suit= Kit.zb(ca.command,4);
			talk(turnOwner,suitxt[suit],true,true,false);
			cleanTalk();
			// Only the suit of trumpCard matters here; butifarra leaves it null.
			trumpCard= suit < 4? getCard(suit,2): null;
			butifarra= suit == 4;
			controller.picture(new ChangeTrumpSuit(getTrumpSuit()));
			if (trumpCard != null)
				for (int i= 0; i < 4; i++) {
					CardSet h= hand(i);
					sort(h,"view");
					controller.picture(new ShowOrderSet(h));
				}
			setPhase(1);
			dealBet= 0;
			turnOwner= dealLeader;
		}
		if (ca.command != null && ca.command.equals("pass")) {
			talk(turnOwner,ca.command,true,true,false);
			turnOwner= rightPlayer(dealLeader);
		}
		if (ca.command != null && ca.command.equals("no")) {
			// The two players who answer first may refuse and pass the turn to their partner; a
			// refusal from either partner ends the doubling and card play starts with dealLeader.
			boolean first= turnOwner == dealLeader || turnOwner == leftPlayer(dealLeader);
			talk(turnOwner,"no",true,false,!first);
			if (first) turnOwner= (turnOwner+2)%4;
			else {
				setPhase(-1);
				turnOwner= dealLeader;
				cleanTalk();
			}
		}
		if (ca.command != null && ca.command.equals("yes")) {
			talk(turnOwner,bets[phase-1],false,true,false);
			talk(turnOwner,"yes",true,false,true);
			dealBet= phase;
			// Doubling stops after level 2 in butifarra and after level 3 with a trump suit, then
			// play begins.
			setPhase(phase==(trumpCard==null? 2: 3)? -1: phase+1);
				cleanTalk();
			// Odd phases are answered by dealLeader's side and even phases by the side of the
			// player on dealLeader's left.
			turnOwner= phase < 0 || phase%2 == 1? dealLeader: leftPlayer(dealLeader);
		}
	}

	public int cardValue(Card card, String heading) {
		// Trumps add 40 and the led suit adds 20. A 9 ranks 16 and a 1 ranks 15, above 12, 11 and
		// 10, so a trump 9 scores 56.
		if (heading.equals("trick"))
			return (trumpCard != null && card.suit == trumpCard.suit? 40:
				card.suit == trickTrump? 20: 0) +
				(card.picture == 9? 16: card.picture == 1? 15: card.picture);
		if (heading.equals("view"))
			return (trumpCard != null && card.suit == trumpCard.suit? 100: (4-card.suit)*20) +
				(card.picture == 9? 16: card.picture == 1? 15: card.picture);
		if (heading.equals("score"))
			return card.picture == 9? 5: card.picture == 1? 4: card.picture == 12? 3: card.picture == 11? 2: card.picture == 10? 1: 0;
		return super.cardValue(card,heading);
	}

	public String forceLevel(int mode) {
		// In mode 1, or when the partner is winning the trick, only following the led suit is
		// required; otherwise the player must beat the trick.
		return mode == 1 || trickWinner == (turnOwner+2)%4? "asistirSalida": "pisar";
	}

	public boolean compliesRestrictions(Card card, int mode) {
		boolean ret= super.compliesRestrictions(card, mode);
		// Applies only when the chosen card cannot beat the card now winning the trick.
		if (force && ret && trickWinner >= 0 && !thrown(trickWinner).isEmpty() &&
			cardValue(card,"trick") <= cardValue(thrown(trickWinner).firstCard(),"trick")) {
			// 2 means the partner is winning, 1 means the partner has not played yet, and 0 means
			// neither.
			int winnable= trickWinner == (turnOwner+2)%4? 2: thrown((turnOwner+2)%4).isEmpty()? 1: 0;
			// Unless the partner is winning, or may still win and the card is off the led suit, a
			// card that cannot win, and any card worth no points, must be the lowest of its suit
			// in the hand.
			if (!(winnable == 2 || winnable == 1 && card.suit != trickTrump) || cardValue(card,"score") <= 0) {
				Card[ ] c= hand(turnOwner).getCards();
				for (int i= 0; i < c.length; i++)
					if (c[i].suit == card.suit && cardValue(c[i],"trick") < cardValue(card,"trick"))
						return false;
				return true;
			}
			else return true;
		}
		else return ret;
	}

	// partial scores

	public void getPartialScores() {
		super.getPartialScores();
		for (int i= 0; i < 2; i++) {
			// One point per trick won by the team's two players (i and i+2).
			int tri= tricksAchieved(i)+tricksAchieved(i+2);
			appendDetail(i, tri);
			partialScore[i]+= tri;
		}
	}

	public void updateOverallScores() {
		for (int i= 0; i < 2; i++)
			overallScore[i]+= sumPartial(i);
	}

	private int betValue() {
		// Base 2 for butifarra and 1 with a trump suit, doubled per level: butifarra at level 1
		// gives 4, a trump suit at level 2 gives 4.
		int ret= trumpCard == null? 2: 1;
		for (int i= 0; i < dealBet; i++)
			ret*= 2;
		return ret;
	}

	private int sumPartial(int team) {
		// Only points above 36 count; 50 points at bet value 2 give (50-36)x2=28, and 36 or fewer
		// give 0.
		return Math.max(0,partialScore[team]-36)*betValue();
	}

	public String[] bets= {"Contro","Recontro","San Vicen\u00e7"};

	public void getExtraValue(ExtraValue ev, boolean wp) {
		if (ev.heading.equals("bet")) {
			ev.value= dealBet == 0? "x 1": bets[dealBet-1]+" (x "+betValue()+")";
			ev.pointed= dealBet > 0;
		}
	}

	public String getExtraHeadings() { return "bet"; }
	public boolean showHeading(String heading, boolean wp) { return heading.equals("bet")? !wp: super.showHeading(heading,wp); }

	public void getScoreValue(ScoreValue sv, String heading, int team, boolean wp) {
		super.getScoreValue(sv, heading, team, wp);
		if (heading.equals("partial") && partialScore[team] > 36) {
			sv.pointed= true;
			int bv= betValue();
			// Shows the calculation, e.g. "(50-36)x2=28", omitting the parentheses and factor when
			// the bet value is 1.
			sv.value+= "; "+(bv > 1? "(": "")+partialScore[team]+"-36"+(bv > 1? ")x"+bv: "")+"="+sumPartial(team);
		}
	}
}
