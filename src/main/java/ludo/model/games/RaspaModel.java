/*
 * Runs a two-player card game on 24 cards in which each trick starts with a bet of 1 to 4, each
 * value usable once per player per deal. After betting, the same player plays. A non-joker on the
 * open-trick parity passes the turn; pictures 10, 11 and 12 set flags that shape the next move,
 * and any other non-joker closes the trick, whose higher doubled pip sum wins the bet. Ten partial
 * points or a refused caballo end the deal through closeDeal, which adds dealValue to the overall
 * score.
 */
package ludo.model.games;

import java.util.Properties;
import java.util.Vector;

import ludo.model.base.Card;
import ludo.model.base.CardAction;
import ludo.model.base.CardDeck;
import ludo.model.base.CardGameModel;
import ludo.model.base.CardSet;
import ludo.model.base.Kit;
import ludo.model.base.ScoreValue;
import ludo.model.base.ShowOrderSet;

/**
 * Raspa Model
 */

public class RaspaModel extends CardGameModel {
	
	// Declarations
	private boolean usedBets[][];
	private boolean betPhase;
	private boolean mustChange;
	private boolean caballoUsed;
	public int betValue;
	private int dealValue;
	private int trickCount;
	private String detailledScore[];

	// Model

	public void getOptions(Properties prop) {
		playerCount = 2;
		scoreToReach = Kit.zb(prop, "score", 0);
	}

	public CardDeck createDeck() {
		// Keeps only the first 24 cards of a 48-card deck.
		CardDeck deck = createDeck(48, 0);
		Card cc[] = new Card[24];
		for (int i=0; i<24; i++)
			cc[i] = deck.cards[i];
		deck.cards = cc;
		return deck;
	}
	
	public String sharedSetList() {
		return "pack 0 centre 0";
	}
	
	public String ownedSetList() {
		return "hand 12 thrown 3";
	}

	public String getBlind (boolean isTimeOut) {
		if (betPhase) {
			// Bets the first unused value found from a random starting point, wrapping after 4.
			int from = freeRndInt(4);
			for (int i=0; i<4; i++)
				if (!usedBets[turnOwner][(i+from)%4])
					return "bet"+(1+(i+from)%4);
		}
		if (caballoUsed) {
			// Answers the caballo question at random.
			if (isTimeOut)
				return freeRndInt(2)==0? "no" : "yes";
			else
				return freeRndInt(2)==0? "no" : "yes";
		}
		if (!mustChange) {
			// Jokers are inserted at random positions to shuffle them; each valid one is played
			// with a chance of 1 in the number of non-jokers held.
			Vector<Card> v = new Vector<Card>();
			Card [] cc = hand(turnOwner).getCards();
			for (int i=0; i<cc.length; i++)
				if (isJoker(cc[i]))
					v.insertElementAt(cc[i], freeRndInt(v.size()+1));
			int remain = cc.length-v.size();
			for (int i=0; i<v.size(); i++) {
				Card c = v.elementAt(i);
				if (isValidCard (c, 2) && freeRndInt (remain)==0)
					return c.key;
			}
		}
		Card bestCard = null;
		int bestValue = 0;
		Card[] cc = hand(turnOwner).getCards();
		for (int i=0; i<cc.length; i++) {
			if (!isJoker(cc[i])) {
				// Favours cards whose 5+10*picture lies near 20*betValue, plus random noise; on
				// timeout only the noise counts. With a bet of 2 the target is 40, so pictures 3
				// and 4 both add 95.
				int value = freeRndInt(100) + (isTimeOut? 0 : 100-Math.abs(5+cc[i].picture*10-20*betValue));
				if (value>bestValue) {
					bestValue = value;
					bestCard = cc[i];
				}
			}
		}
		return bestCard.key;
	}
	
	public String getForced(boolean isUserRequired) {
		if (betPhase) {
			int toBet = -1;
			// A bet is forced only when exactly one value is left unused; two or more leave the
			// choice open.
			for (int i=0; i<4; i++)
				if (!usedBets[turnOwner][i])
					if (toBet>-1) return null;
					else toBet = i;
			return "bet"+(toBet+1);
		}
		// Outside the caballo question, a last card in hand is played automatically.
		return !caballoUsed && hand(turnOwner).cardAmount()==1? hand(turnOwner).firstCard().key : null;
	}
		
	// Rules
	
	public boolean isValidCommand (String command, int mode) {
		if (mode==1) return false;
		if (caballoUsed) {
			// While a caballo answer is pending, only yes and no are accepted.
			if (!command.equals("yes") && !command.equals("no")) return false;
			return true;
		}
		if (betPhase && command.startsWith("bet")) {
			int value = Kit.zb(command, 3);
			if (value<1 || value>4 || usedBets[turnOwner][value-1])
				return false;
			return true;
		}
		return false;
	}
	
	private boolean isJoker (Card c) {
		// Pictures 1 and 10 and above count as jokers, and a joker never closes a trick.
		if (c.picture<10 && c.picture!=1) return false;
		return true;
	}

	public boolean isValidCard (Card card, int mode) {
		if (!betPhase && !caballoUsed && mode!=1 && super.isValidCard(card, mode) && card.set.owner==turnOwner) {
			if (isJoker(card) && mustChange) return false;
			// A card is on the open trick when its suit equals the trick count's parity, so suits
			// 0 and 1 take turns as tricks advance.
			boolean openTrick = trickCount%2==card.suit; 
			if (card.picture==10)
				return !openTrick;
			// An 11 is refused while the opponent is one point from the target during the first
			// four tricks, or when winning the current deal would already carry its player to the
			// target.
			if (card.picture==11) {
				if ((overallScore[1-turnOwner]>=scoreToReach-1 && trickCount<=3) ||
						scoreToReach-overallScore[turnOwner]<=dealValue)
					return false;
				return true;
			}
			// A 12 is refused on the open trick and from the eighth trick on.
			if (card.picture==12) {
				if (openTrick || trickCount>=7)
					return false;
				else return true;
			}
			return true;
		}
		return false;
	}
	
	public String availableCommands() {
		return "bet1 bet2 bet3 bet4 yes no";
	}
	
	public boolean isCommandVisible(String command, int mode) {
		if (!controller.isWatching() && controller.isLocalTurn() && isValidCommand(command, mode))
			return true;
		return false;
	}
	
	public void shuffle() {
		// Fixed order rather than random: pack positions alternate between the two halves of the
		// deck, so positions 0, 1, 2, 3 get cards 0, 12, 1, 13.
		for (int i=0; i<12; i++)
			for (int j=0; j<2; j++)
				pack().moveToPosition (deck.cards[j*12+i], i*2+j);
		controller.picture (new ShowOrderSet(pack()));
	}
	
	public void startDealing() {
		super.startDealing();
		usedBets = new boolean[2][4];
		partialScore = new int[2];
		betPhase = true;
		caballoUsed = false;
		mustChange = false;
		trickCount = 0;
		betValue = 0;
		// A deal is worth one point, raised by one for each accepted caballo.
		dealValue = 1;
		detailledScore = new String[] {"", ""};
	}
	
	public void performCard (CardAction ca) {
		if (ca.command!=null && ca.command.startsWith("bet")) {
			betPhase = false;
			betValue = Kit.zb(ca.command, 3);
			// The same player keeps the turn to play after betting.
			usedBets[turnOwner][betValue-1] = true;
			controller.continueTurn = true;
		}
		if (ca.command!=null && ca.command.equals("yes")) {
			caballoUsed = false;
			dealValue++;
			turnOwner = 1-turnOwner;
			return;
		}
		if (ca.command!=null && ca.command.equals("no")) {
			// Refusing gives the deal to the other player, the one who played the 11.
			closeDeal (1-turnOwner);
			return;
		}
		if (ca.command!=null) return;
		
		boolean jok = isJoker(ca.cards[0]);
		boolean openTrick = trickCount%2==ca.cards[0].suit;
		int value = ca.cards[0].picture;
		// An 11 goes to the centre; every other card goes to the player's thrown set.
		moveCard (ca.cards[0], value==11? centre() : thrown(turnOwner));
		if (isJoker(ca.cards[0]))
			setCardFlags (ca.cards, 0, 1);
		
		if (openTrick && !jok) {
			// An open-trick card answers a pending 12: the player's other non-joker thrown cards
			// go back to hand, and the opponent's last thrown card returns to the pack.
			if (mustChange) {
				Card cc[] = thrown(turnOwner).getCards();
				for (int i=0; i<cc.length; i++)
					if (ca.cards[0]!=cc[i] && !isJoker(cc[i]))
						moveCard (cc[i], hand(turnOwner));
				Card king = thrown (1-turnOwner).lastCard();
				setCardFlags (new Card[] {king}, 0, -1);
				moveCard (king, pack());
				mustChange = false;
			}
			turnOwner = 1-turnOwner;
			return;
		}
		if (value==10) setCardFlags (thrown (1-turnOwner).getCards(), 0, 1);
		if (value==11) {
			turnOwner = 1-turnOwner;
			caballoUsed = true;
		}
		if (value==12) {
			turnOwner = 1-turnOwner;
			mustChange = true;
		}
		if (jok) return;
		
		// Close a trick
		
		int sum[] = new int[2];
		// The player who did not play the closing card starts with 1, so it wins a tie. Pip cards
		// count double: a 4 against a 3 gives 8 to 7, and the closer wins.
		sum[1-turnOwner] = 1;
		Card cc[] = new Card[thrown(0).cardAmount()+thrown(1).cardAmount()];
		int index = 0;
		for (int i=0; i<2; i++) {
			for (int j=0; j<thrown(i).cardAmount(); j++) {
				cc[index] = thrown(i).getCard(j);
				if (cc[index].picture<10)
					sum[i] += 2*cc[index].picture;
				index++;
			}
		}
		setCardFlags (cc, 0, 1);
		int winner = Kit.maxValuePositions (sum)[0];
		// The trick winner gains the bet, and the detail string records it as in 2+3.
		partialScore[winner] += betValue;
		detailledScore[winner] += (detailledScore[winner].length()==0? "" : "+")+betValue;
		controller.pause(2);
		// Ten partial points end the deal at once.
		if (partialScore[winner]>=10) {
			closeDeal(winner);
			return;
		}
		for (int i=0; i<2; i++)
			moveCards (cc, pack());
		setCardFlags (deck.cards, 0, -1);
		// The next trick opens with a new betting round and flips the open-trick parity.
		trickCount++;
		betPhase = true;
		betValue = 0;
	}

	public boolean isFaceUp (CardSet cs) {
		// Hides the thrown set of the player chosen by trick parity and deal leader, which
		// alternates with each trick.
		if (super.isFaceUp (cs) && cs!=thrown((trickCount+dealLeader)%2)) return true;
		return false;
	}
	
	public boolean isTripFaceUp (CardSet cs) {
		if (super.isTripFaceUp (cs) && cs!=thrown((trickCount+dealLeader)%2)) return true;
		return false;
	}

	private void closeDeal (int winner) {
		// Adds the deal value, checks for a game winner and starts a fresh deal unless the game is
		// over.
		overallScore[winner] += dealValue;
		checkReachScoreFinal();
		pauseScore();
		if (!isOver()) startDealing();
	}

	public int cardValue (Card card, String heading) {
		// Aces are worth 15; other cards are worth their picture.
		return card.picture==1? 15 : card.picture;
	}

	public boolean showHeading(String heading, boolean wp) {
		return true;
	}

	public void getScoreValue (ScoreValue sv, String heading, int player, boolean wp) {
		// Shows the bet history with its total, such as "2+3=5", once more than one character is
		// recorded, and marks players with 10 or more.
		if (heading.equals("partial")) {
			sv.value = detailledScore==null? "" :
				detailledScore[player]+(detailledScore[player].length()>1? "="+partialScore[player] : "");
			sv.pointed = partialScore[player]>=10;
		}
		if (heading.equals("overall")) {
			sv.value = overallScore[player]+"";
			sv.pointed = winners!=null && winners[player];
		}
	}

}
