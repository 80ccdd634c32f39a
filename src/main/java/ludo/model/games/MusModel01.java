/*
 * Implements the rules of Mus for two teams, the team index being player%2, on top of
 * CardGameModel's dealing and talk machinery. A hand opens in the MUS phase: if every player asks
 * for mus, a DISCARD round follows and then another MUS round; a single cut starts betting on the
 * headings highest, lowest, pairs, juego and punto in that order. performCard applies each
 * command, nextTalk picks the next player allowed to answer, and nextPhase skips headings that
 * can't be bet and finally calls closeHand to score. Points gather in partialScore until
 * partialScoreToReach, which awards an overall point and redeals; getBlind supplies automatic
 * moves and the score methods fill the table.
 */
package ludo.model.games;

import java.util.Properties;
import java.util.Vector;

import ludo.model.base.Card;
import ludo.model.base.CardAction;
import ludo.model.base.CardDeck;
import ludo.model.base.CardGameModel;
import ludo.model.base.CardSet;
import ludo.model.base.ChangeLeader;
import ludo.model.base.Kit;
import ludo.model.base.ScoreValue;
import ludo.model.base.ShowCards;
import ludo.model.base.ShowOrderSet;
import ludo.model.base.SpanishCardDeck;

public class MusModel01 extends CardGameModel {
   /**
    * Phase codes: MUS and DISCARD are negative so that 0..4 index the betting headings in
    * pendingBets, winnerBets, detailledScore and namePhase, and COUNT both sizes those arrays and
    * marks that the hand is over.
    */
   private static final int MUS=-2, DISCARD=-1, 
      HIGHEST=0, LOWEST=1, PAIRS=2, JUEGO=3, PUNTO=4, COUNT=5;
   /**
    * Offsets added to a pairs value so that any medias outranks any simple pair and any duples
    * outranks any medias; the base-13 part of three cards reaches at most 2196, so the bands
    * cannot overlap.
    */
   private static final int MEDIAS_VALUE=1000, DUPLES_VALUE=1000*1000;
   private static String[] namePhase={"highest", "lowest", 
      "pairs", "juego", "punto"};

   /**
    * Current phase code; before the first deal it sits below MUS.
    */
   public int phase;
   /**
    * pendingBets holds the points agreed per heading for the end-of-hand count, winnerBets the
    * team that won a heading by a fold or -1. accepted is the stake already agreed in this
    * heading, increased the raise still unanswered, whoIncreases the player who made it (-1 when
    * no bet is open), whoTalked the last player who acted.
    */
   int pendingBets[], winnerBets[], accepted, increased, whoIncreases,
      whoTalked;
   /**
    * Per heading and team, the text shown after the count, such as 2+1.
    */
   String detailledScore[][];
   boolean ordago;
   /**
    * Last command of each player in the current heading; a non-null entry bars that player from
    * speaking again while no bet is open.
    */
   String lastTalk[];
	boolean eightKings, useReal;
	int partialScoreToReach;
   /**
    * True while a partial game is being closed, which hides the heading columns in the wp false
    * view.
    */
   private boolean counting;
   public int cardCount;
	
   /**
    * eightKings is set only when the kings option yields 8, and real 31s need the literal value
    * yes.
    */
   public void getOptions(Properties prop) {
	   playerCount=Kit.zb(prop, "players", 4);
      eightKings=Kit.zb(prop, "kings", 4)==8;
      cardCount=Kit.zb(prop, "cards", 40);
      useReal=prop.getProperty("real", "no").equals("yes");
      scoreToReach=Kit.zb(prop, "score", 3);
		partialScoreToReach=Kit.zb(prop, "partial", 40);
   }

	/**
	 * A 36-card table leaves the 2 rank out of the rank string; any other count keeps it.
	 */
	public CardDeck createDeck() {
		return new SpanishCardDeck("A"+(cardCount==36 ? "" : "2")+"34567JQK", 0);
	}
   /**
    * Arrays are sized here because playerCount is only known after getOptions; phase starts below
    * MUS so no phase is active before the first deal.
    */
   public void setInitialState() {
      pendingBets=new int[COUNT];
      winnerBets=new int[COUNT];
      lastTalk=new String[playerCount];
      detailledScore=new String[COUNT][2];
      phase=MUS-1;
      super.setInitialState();
   }

	public int getTeamCount() {
		return 2;
	}	
	public int getDealingCards() {
		return 4;
	}
	public String sharedSetList() {
		return "pack 0 bag 0";
	}
	public String ownedSetList() {
		return "hand 4";
	}

	/**
	 * Clears every heading's winner and pending points before the MUS round. When the controller
	 * gathers statistics, each hand is classed as duples, medias or simple pair by its pairs
	 * value, and checked for a juego sum of 31, under a mus8 or mus4 prefix.
	 */
	public void startDealing() {
		setCardFlags(deck.cards, -1, -1);
		super.startDealing();
		for (int i=0; i<COUNT; i++) {
			winnerBets[i]=-1;
			pendingBets[i]=0;
		}
		phase=MUS;
      if (controller.hasRndc()) {
         String fix=eightKings ? "mus8-" : "mus4-";
   		for (int player=0; player<playerCount; player++) {
   			int v=cardSetValue(player, PAIRS);
		      controller.rndc(fix+"duples", v>DUPLES_VALUE);
		      controller.rndc(fix+"medias", v<DUPLES_VALUE && v>MEDIAS_VALUE);
		      controller.rndc(fix+"pares", v<MEDIAS_VALUE && v>0);
		      controller.rndc(fix+"31", sumCardValues(hand(player), "juego")==31);
   		}
      }
	}

   /**
    * Chooses an automatic command for turnOwner from rough strengths per heading: counts of
    * pictures 12, 3 and 11 for highest, pictures 1 and 2 for lowest, then the pairs band, juego
    * sum and punto sum. On timeout the betting phases simply fold or pass.
    */
   public String getBlind(boolean isTimeOut) {
		CardSet hand=hand(turnOwner);
		int[] values=new int[COUNT];
		values[HIGHEST]=25*hand.pictureAmount(12)+(eightKings ? 25 : 0)*hand.pictureAmount(3)+10*hand.pictureAmount(11);
		values[LOWEST]=25*hand.pictureAmount(1)+(eightKings ? 25 : 10)*hand.pictureAmount(2);
		values[PAIRS]=cardSetValue(turnOwner, PAIRS);
		// Pairs strength by band: duples 90, medias 50, a simple pair 20, none 0.
		values[PAIRS]=values[PAIRS]>DUPLES_VALUE ? 90 : values[PAIRS]>MEDIAS_VALUE ? 50 : values[PAIRS]>0 ? 20 : 0;
		values[JUEGO]=sumCardValues(hand, "juego");
		// Juego strength: 31 gives 85 (98 when real), 32 gives 50, 33 to 40 rise linearly from 4
		// to 25, and sums of 30 or less give 0.
		values[JUEGO]=values[JUEGO]==31 ? (isReal(hand) ? 98 : 85) : values[JUEGO]==32 ? 50 : values[JUEGO]>30 ? 25-(40-values[JUEGO])*3 : 0;
		values[PUNTO]=sumCardValues(hand, "juego");
		// Punto strength grows as the sum nears 31, e.g. 30 gives 180/2=90 and 20 gives 15; a hand
		// with juego gives 0.
		values[PUNTO]=values[PUNTO]>30 ? 0 : Math.max(0, 180/(32-values[PUNTO]));
		if (phase==MUS) {
			int sum=0;
			for (int i=0; i<values.length; i++)
				sum+=values[i];
			// Cuts when the random draw falls below 50 plus the total strength; a timeout widens
			// the draw range, so a cut is less likely.
			return freeRndInt(isTimeOut ? 1000 : 500)<50+sum ? "cut" : "mus";
		}
		if (phase==DISCARD) {
			// On timeout the cards the player already selected are thrown as they are.
			if (isTimeOut && !aheadCards.isEmpty())
				return "out "+stringCards(aheadCards);
			// Groups the four cards by highest value into up to four slots, 0 marking an empty
			// slot; a card joins the slot holding its value, or else the first empty one.
			int[] cardValues=new int[4];
			int[] counts=new int[4];
			for (int i=0; i<4; i++) {
				int value=cardValue(hand.getCard(i), "highest");
				int slot=-1;
				for (int j=0; j<4; j++)
					if (cardValues[j]==value || slot<0 && cardValues[j]==0)
						slot=j;
				cardValues[slot]=value;
				counts[slot]++;
			}
			int min=Integer.MAX_VALUE;
			for (int i=0; i<4; i++) {
				if (cardValues[i]>0) {
					// Keep score of a group: 1, plus (v-6)^2-14 when positive so values far from 6
					// weigh more, plus the cube of the group size, then scaled and given a random
					// addend. Before that, a lone 4 has base 2, a lone 12 base 24 and a pair of
					// 12s base 31.
					counts[i]=(1+Math.max(0, (cardValues[i]-6)*(cardValues[i]-6)-14)+counts[i]*counts[i]*counts[i])*(2+freeRndInt(1))+freeRndInt(50);
					min=Math.min(min, counts[i]);
				}
			}
			// Every group scoring at most 55 is thrown, and when all score higher the
			// lowest-scoring group still goes, so at least the weakest group is named.
			min=Math.max(55, min);
			Vector<Card> toThrow=new Vector<Card>();
			for (int i=0; i<4; i++) {
				if (cardValues[i]>0 && min>=counts[i]) {
					for (int j=0; j<4; j++)
						if (cardValue(hand.getCard(j), "highest")==cardValues[i])
							toThrow.addElement(hand.getCard(j));
				}
			}
			return "out "+stringCards(toThrow);
		}
		if (isTimeOut)
			return isValidCommand("away", 2) ? "away" : "pass";
   	// Strength plus a random bonus that grows for the dealLeader and when the player's team is
   	// currently winning this heading.
   	int v=values[phase]+freeRndInt(30+(turnOwner==dealLeader ? 20 : 0)+(headingWinner(phase)%2==turnOwner%2 ? 50 : 0));
   	// A weak draw folds when a bet is open (ack being valid) and passes otherwise; an ordago
   	// widens the threshold range.
   	if (v<(isValidCommand("ack", 2) ? 20+freeRndInt(ordago ? 160 : 120) : freeRndInt(130)))
         return isValidCommand("ack", 2) ? "away" : "pass";
		// Otherwise an amount starting at 2 climbs randomly towards 20 and is offered as a bet,
		// else on some draws as a raise, else the open bet is accepted.
		v=freeRndInt(9);
		int bet=2;
		while (bet<20 && freeRndInt(bet)>bet/5)
			bet++;
		return v==0 && isValidCommand("ordago"+bet, 2) ? "ordago" : isValidCommand("bet"+bet, 2) ? "bet"+bet : v<5 && isValidCommand("inc"+bet, 2) ? "inc"+bet : "ack";
   }

	/**
	 * Cards are pickable only in DISCARD; in mode 1 they are refused when isBefore(localPlayer,
	 * turnOwner, dealLeader) holds.
	 */
	public boolean isValidCard(Card card, int mode) {
		if ((phase==DISCARD) && (mode!=1 || !isBefore(controller.localPlayer(), turnOwner, dealLeader))) 
			if (super.isValidCard(card, mode))
				return true;
		return false;
	}

	public String availableCommands() {
		return "mus cut out pass away bet? inc? ack ordago";
	}
   /**
    * Watchers see no commands; otherwise only the current phase's commands show, out only when
    * isBefore(localPlayer, turnOwner, dealLeader) is false.
    */
   public boolean isCommandVisible(String command) {
      if (controller.isWatching())
         return false;
		if (phase==MUS)
			return command.equals("mus") || command.equals("cut");
		if (phase==DISCARD)
			return command.equals("out") && !isBefore(controller.localPlayer(), turnOwner, dealLeader);
		return (phase>-1 && phase<COUNT) && (command.equals("pass") || command.equals("away") || command.startsWith("bet") || command.startsWith("inc") || command.equals("ack") || command.equals("ordago"));
   }

	public boolean isValidCommand(String command, int mode) {
		// Mode 2 checks the turn owner, as getBlind does; other modes check the local player, mode
		// 1 being the ahead-of-turn check made by checkAhead.
		int indexPlayer=mode==2 ? turnOwner : controller.localPlayer();
		// An ahead command is refused in MUS, DISCARD or while no bet is open, in a two-player
		// game, or when isBefore holds for the player.
		if (mode==1 && (phase==MUS || phase==DISCARD || whoIncreases<0) && 
				(playerCount==2 || isBefore(indexPlayer, turnOwner, dealLeader)))
			return false;
		// In pairs and juego only players holding the combination may speak, and only when both
		// teams hold it.
		if (phase==PAIRS && (!mayBet(PAIRS) || !pairsDone(indexPlayer)) ||
				phase==JUEGO && (!mayBet(JUEGO) || !juegoDone(indexPlayer))) 
			return false;
		if (phase==MUS) {
			if (!command.equals("mus") && !command.equals("cut"))
				return false;
			return true;
		}
		if (phase==DISCARD) {
			// out needs at least one selected card.
			if (aheadCards.size()>0 && command.equals("out"))
				return true;
			return false;
		}
		// A bet can't be answered by the bettor's team or by the last speaker; pass only with
		// nothing raised, away and ack only against a raise or ordago, bet only as the first stake
		// of the heading with a Kit.zb value above 1, inc only against a raise, ordago only once.
		if ((whoIncreases>=0 && whoIncreases%2==indexPlayer%2) ||
				(whoIncreases>=0 && whoTalked==indexPlayer) ||
				!(phase>-1 && phase<COUNT) ||
				!(command.equals("pass") && !ordago && increased==0 || 
				command.equals("away") && (ordago || increased>0) || 
				command.startsWith("bet") && !ordago && accepted==0 && increased==0 && Kit.zb(command, 3)>(increased>0 ? 0 : 1) || 
				command.startsWith("inc") && !ordago && increased>0 && Kit.zb(command, 3)>0 || 
				command.equals("ack") && (ordago || increased>0) || 
				command.equals("ordago") && !ordago))
			return false;
		return true;
	}

   public void checkCard(Card card) {
   	changeAhead(card);
   }
   public void checkCommand(String command) {
      // out carries the cards the player selected ahead of the command.
      controller.fireFromGame(command.equals("out") ? command+" "+aheadStringCards() : command, false, true);
   }
   public boolean multipleCardAhead() {
      return true;
   }
	/**
	 * Deselecting the last card also drops a queued out, which would otherwise be sent without
	 * cards.
	 */
	public void checkAheadCard(Card card) {
   	changeAhead(card);
   	if (aheadCards.isEmpty() && "out".equals(aheadCommand))
   		aheadCommand=null;
   }
   /**
    * A queued command is rechecked on each call (mode 1 before the turn, mode 0 when it arrives)
    * and sent as soon as the turn arrives.
    */
   public void checkAhead(boolean turnArrived) {
		if (aheadCommand!=null && !isValidCommand(aheadCommand, (turnArrived ? 0 : 1)))
			aheadCommand=null;
		if (turnArrived && aheadCommand!=null) {
			checkCommand(aheadCommand);
			aheadCommand=null;
		}
   }
	
   /**
    * Each branch sets the next turnOwner or phase. Recording the command in lastTalk is what keeps
    * mayTalk from giving a player a second turn in an unbet heading.
    */
   public void performCard(CardAction action) {
   	whoTalked=turnOwner;
   	lastTalk[turnOwner]=action.command;
		if (action.command.equals("mus")) {
			talk(turnOwner, "Mus", false, false, true);
			// The last player in turn order asking for mus ends the round and everyone discards,
			// starting from dealLeader.
			if (turnOwner==leftPlayer(dealLeader)) {
				phase=DISCARD;
				cleanTalk();
				if (dealCount==0)
					nextDealer();
				turnOwner=dealLeader;
			} else
				turnOwner=rightPlayer(turnOwner);
		}
		if (action.command.equals("cut")) {
			talk(turnOwner, "mus.cut", true, true, true);
			// On the first deal the player who cuts becomes dealLeader.
			if (dealCount==0) {
            dealLeader=turnOwner;
            controller.picture(new ChangeLeader(dealLeader));
         }
			// nextPhase steps from MUS (-2) to DISCARD (-1), which mayBet rejects, and on to
			// HIGHEST; discarded cards return to the pack.
			nextPhase();
			cleanAhead();
			moveCards(bag().getCards(), pack());
		}
		if (action.command.equals("out")) {
			talk(turnOwner, action.command+action.cards.length, true, true, false);
			moveCards(action.cards, bag());
			if (!pack().isEmpty())
				replaceCards();
			// If the pack could not refill the hand, the discards go back into the pack, which is
			// shuffled and used to finish it.
			if (hand(turnOwner).cardAmount()<4) {	//-> cards ran out
				moveCards(bag().getCards(), pack());
				pack().shuffle(controlledRandom);
				replaceCards();
			}
			turnOwner=rightPlayer(turnOwner);
			// Once every player has discarded, another MUS round starts.
			if (turnOwner==dealLeader) 
				phase=MUS;
		}
		if (action.command.equals("pass")) {
			talk(turnOwner, "pass", true, false, true);
         if (!nextTalk()) {
				// When everyone passes highest or lowest the heading is still worth 1 at the
				// count; pairs and juego score their own bonuses there.
				if (phase<PAIRS)
					pendingBets[phase]=1;
				nextPhase();
			}
		}
		if (action.command.equals("away")) {
			talk(turnOwner, "mus.away", true, false, true);
			if (!nextTalk()) {
				// A fold hands the heading to the betting team at once, worth the accepted stake
				// or 1 when none was accepted, e.g. bet 2 then fold gives 1, bet 2, inc 3 then
				// fold gives 2. Reaching the partial target ends the partial game here.
				if (sumPartial(winnerBets[phase]=whoIncreases%2, accepted==0 ? 1 : accepted)) {
					showCards();
               updateScore();
					controller.pause(3);
					closePartial(whoIncreases%2);
					return;
				}
            updateScore();
				nextPhase();
			}
		}
		if (action.command.startsWith("bet")) {
			increased=Kit.zb(action.command, 3);
			whoIncreases=turnOwner;
			talk(turnOwner, action.command, false, true, true);
			nextTalk();
		}
		if (action.command.startsWith("inc")) {
			// A raise turns the previous raise into accepted stake: bet 2 then inc 3 leaves
			// accepted 2 and increased 3.
			accepted+=increased; 
			increased=Kit.zb(action.command, 3);
			whoIncreases=turnOwner;
			talk(turnOwner, action.command, false, true, true);
			nextTalk();
		}
		if (action.command.equals("ack")) {
			talk(turnOwner, "mus.ack", true, true, true);
			// An accepted ordago decides the whole partial game on this heading's hands.
			if (ordago) {
				showCards();
				controller.pause(4);
				closePartial(headingWinner(phase));
			} else {
				// The accepted stake plus the last raise is paid at the count, e.g. 2+3 = 5.
				pendingBets[phase]=accepted+increased;
				nextPhase();
			}
		}
		if (action.command.equals("ordago")) {
			ordago=true;
			// An ordago first accepts the raise on the table.
			accepted+=increased;
			whoIncreases=turnOwner;
         talk(turnOwner, "mus.ordago", true, true, true);
			nextTalk();
		}
   }
	/**
	 * Adds points to a team and reports whether it reached partialScoreToReach.
	 */
	private boolean sumPartial(int pair, int points) {
		partialScore[pair]+=points;
		if (partialScore[pair]>=partialScoreToReach)
			return true;
		return false;
	}
	/**
	 * Awards an overall point; unless that ends the match, partial scores are reset and a new hand
	 * is dealt, otherwise counting stays true.
	 */
	private void closePartial(int partialWinner) {
		counting=true;
		boolean ended=increaseOverall(partialWinner);
		talk(-1, "", false, false, false);
		cleanTalk();
		pauseScore();
		if (ended)
			return;
		for (int i=0; i<2; i++)
			partialScore[i]=0;
		startDealing();
		counting=false;
	}
	private boolean increaseOverall(int partialWinner) {
		overallScore[partialWinner]++;
		return checkReachScoreFinal();
	}
	/**
	 * Scores heading by heading in phase order: pending points, one extra for punto, and the pairs
	 * or juego bonuses of both players of the winning team. The first heading that carries a team
	 * to the target ends the partial game and later headings are not counted.
	 */
	private void closeHand() {
		showCards();
      cleanTalk();
		talk(-1, "", false, false, false);
		controller.pause(3);
		for (int i=0; i<=PUNTO; i++)
			for (int j=0; j<2; j++)
				detailledScore[i][j]="";
		for (int i=0; i<=PUNTO; i++) {
			int hw=headingWinner(i);
			if (hw>=0) {
				int sumValue=pendingBets[i];
				appendScore(i, hw, sumValue);
				if (i==PUNTO) {
					sumValue++;
					appendScore(i, hw, 1);
				}
				if (i==PAIRS || i==JUEGO) {
					for (int j=0; j<playerCount/2; j++) {
						// hw is a team index, so hw+j*2 walks that team's players.
						sumValue+=extraValue(hw+j*2, i);
						appendScore(i, hw, extraValue(hw+j*2, i));
					}
				}
				if (sumPartial(hw, sumValue)) {
					closePartial(hw);
					return;
				}
			}
		}
		pauseScore();
		startDealing();
	}
	/**
	 * Zero values are skipped, so a heading with 0 pending and bonuses 2 and 1 shows 2+1.
	 */
	private void appendScore(int ph, int team, int value) {
		if (value>0)
			detailledScore[ph][team]+=(detailledScore[ph][team].length()==0 ? "" : "+")+value;
	}
	/**
	 * Clears the bet state, then advances phase until a heading that may be bet, announcing each
	 * heading and, for pairs and juego, who holds them; reaching COUNT scores the hand.
	 */
	private void nextPhase() {
		accepted=0;
		increased=0;
		whoIncreases=-1;
		ordago=false;
		for (int i=0; i<playerCount; i++)
			lastTalk[i]=null;
		do {
			phase++;
			// Punto is announced only when it will be played.
			if (phase>=0 && phase<namePhase.length && (phase!=PUNTO || mayBet(PUNTO)))
				talk(-1, "mus."+namePhase[phase], true, (phase!=PAIRS || anyPairsDone()) && (phase!=JUEGO || anyJuegoDone()), false);
			if ((phase==PAIRS || phase==JUEGO)) {
				boolean[] yeah=new boolean[playerCount];
				for (int i=0; i<playerCount; i++) {
					yeah[i]=phase==PAIRS?pairsDone(i):juegoDone(i);
					talk(i, yeah[i] ? "yes" : "no", true, yeah[i], false);
				}
				controller.pause(2);
				// Holders' yes is cleared only when the heading is going to be bet.
				for (int i=0; i<playerCount; i++)
					if (yeah[i] && (mayBet(phase)))
						cleanTalk(i);
			}
		} while (phase<COUNT && !mayBet(phase));
		if (phase!=PAIRS && phase!=JUEGO)
			cleanTalk();
		cleanAhead();
		aheadCommand=null;
		if (phase<COUNT)
			nextTalk(dealLeader);
		else
			closeHand();
	}
   private boolean nextTalk() {
      return nextTalk(rightPlayer(turnOwner));
   }
   /**
    * Scans up to playerCount-1 seats from startFrom in rising index order. Reaching whoIncreases
    * means every opponent has answered, so false is returned; skipped players have their talk
    * cleared unless they were skipped for lacking pairs or juego.
    */
   private boolean nextTalk(int startFrom) {
   	for (int i=0; i<playerCount-1; i++) {
   		int index=(i+startFrom)%playerCount;
   		if (index==whoIncreases)
   			return false;
   		if (mayTalk(index)) {
   			turnOwner=index;
   			return true;
   		} else if ((phase!=PAIRS || pairsDone(index)) && (phase!=JUEGO || juegoDone(index)))
   			cleanTalk(index);
   	}
      return false;
   }
	/**
	 * Holding the heading's combination is required in pairs and juego; with a bet open only the
	 * other team may answer, and without one each player speaks once.
	 */
	private boolean mayTalk(int player) {
		if (phase==PAIRS && !pairsDone(player) ||
				phase==JUEGO && !juegoDone(player) || 
				(whoIncreases>=0 && whoIncreases%2==player%2) ||
				(whoIncreases<0 && lastTalk[player]!=null))
			return false;
		return true;
	}
	/**
	 * Negative phases give false, which nextPhase relies on to skip DISCARD.
	 */
	private boolean mayBet(int heading) {
		if (heading==LOWEST || heading==HIGHEST)
			return true;
		if (heading==PAIRS && pairsDoneTeam(0) && pairsDoneTeam(1))
			return true;
		if (heading==JUEGO && juegoDoneTeam(0) && juegoDoneTeam(1))
			return true;
		// punto is only played when nobody has juego
		if (heading==PUNTO && !anyJuegoDone())
			return true;
		return false;
	}
   private void replaceCards() {
      // Fills the turn owner's hand back to four from the front of the pack, as far as the pack
      // allows.
      int amount=Math.min(4-hand(turnOwner).cardAmount(), pack().cardAmount());
      if (amount>0) {
         Card[] replace=new Card[amount];
         for (int i=0; i<amount; i++)
            replace[i]=pack().getCard(i);
         moveCards(replace, hand(turnOwner));
      }
   }
   private boolean pairsDone(int player) {
      if (cardSetValue(player, PAIRS)>0)
         return true;
      return false;
   }
   private boolean pairsDoneTeam(int team) {
      for (int player=team; player<playerCount; player+=2)
         if (pairsDone(player))
            return true;
      return false;
   }
   private boolean juegoDone(int player) {
      if (cardSetValue(player, JUEGO)>30)
         return true;
      return false;
   }
   private boolean juegoDoneTeam(int team) {
      for (int player=team; player<playerCount; player+=2)
         if (juegoDone(player))
            return true;
      return false;
   }
   private boolean anyJuegoDone() {
      for (int i=0; i<playerCount; i++)
         if (juegoDone(i))
            return true;
      return false;
   }
   private boolean anyPairsDone() {
      for (int i=0; i<playerCount; i++)
         if (pairsDone(i))
            return true;
      return false;
   }
	/**
	 * Larger is better, and -1 means no full hand. For juego and punto, 31 maps to 45 (44 when not
	 * real), 32 to 43 and other sums stay, so 31 > 32 > 40 > ... > 33, while punto sums up to 30
	 * rank by size.
	 */
	private int cardSetValue(int player, int heading) {
		CardSet cset=hand(player);
		if (cset==null || cset.cardAmount()<4)
			return -1;
		if (heading==JUEGO || heading==PUNTO) {
			int val=sumCardValues(cset, "juego");
			return val>30 && val<33 ? 76-val-(!isReal(cset) ? 1 : 0) : val;
		} else {
			// Other headings encode the four sorted values in base 13 so hands compare as numbers;
			// lowest uses 13 minus the value, so low cards rank higher.
			int[] sorted=new int[4];
			for (int i=0; i<4; i++)
				sorted[i]=cardValue(cset.getCard(i), heading==LOWEST ? "lowest" : "highest");
			ordInt(sorted);
			if (heading==PAIRS) {
				// unpaired cards are dropped before ranking
				for (int i=0; i<4; i++)
					if ((i==0 || sorted[i-1]!=sorted[i]) && (i==3 || sorted[i+1]!=sorted[i]))
						sorted[i]=-1;
				ordInt(sorted);
			}
			int ret=0;
			int pairedCards=0;
			for (int i=0; i<4; i++)
				if (sorted[i]>-1) {
					ret=ret*13+sorted[i];
					pairedCards++;
				}
			if (heading==PAIRS)
				ret+=pairedCards==3 ? MEDIAS_VALUE : pairedCards==4 ? DUPLES_VALUE : 0;
			return ret;
		}
	}
	/**
	 * A real 31 needs the real option and exactly three cards of picture 7 plus one of picture 10.
	 */
	private boolean isReal(CardSet cardSet) {
		if (useReal && cardSet.pictureAmount(7)==3 && cardSet.pictureAmount(10)==1)
			return true;
		return false;
	}

	/**
	 * With eightKings, pictures 2 and 3 count as 1 and 12; juego caps values at 10 and lowest is
	 * 13 minus the highest value.
	 */
	public int cardValue(Card card, String heading) {
		if (heading.equals("highest") || heading.equals("view")) {
			return eightKings && card.picture==2 ? 1 : eightKings && card.picture==3 ? 12 : card.picture;
		} else if (heading.equals("juego"))
			return Math.min(cardValue(card, "highest"), 10);
		else if (heading.equals("lowest"))
			return 13-cardValue(card, "highest");
		return 0;
	}
	/**
	 * Gives the winning team or -1 when the heading isn't played. A fold result is final;
	 * otherwise hands are compared from dealLeader onward and only a strictly higher value takes
	 * over, so ties go to the player reached first.
	 */
	private int headingWinner(int heading) {
		if (winnerBets[heading]>=0)
			return winnerBets[heading];
		if (heading==PAIRS && !anyPairsDone() || heading==JUEGO && !anyJuegoDone() || heading==PUNTO && anyJuegoDone())
			return -1;
		int bestValue=-1;
		int winPlayer=-1;
      for (int i=0; i<playerCount; i++) {
      	int who, val;
        	if ((val=cardSetValue(who=(dealLeader+i)%playerCount, heading))>bestValue) {
        		bestValue=val;
        		winPlayer=who;
        	}
      }
		return winPlayer%2;
	}
   /**
    * Juego gives 3 for 31 and 2 for any other juego; pairs give 1, 2 or 3 for a pair, medias or
    * duples.
    */
   private int extraValue(int player, int heading) {
   	if (heading==JUEGO) {
   		return juegoDone(player) ? (sumCardValues(hand(player), "juego")==31 ? 3 : 2) : 0;
   	} else {
	   	int value=cardSetValue(player, heading);
	   	return value<=0 ? 0 : value<MEDIAS_VALUE ? 1 : value<DUPLES_VALUE ?	2 : 3;
   	}
   }
   private void showCards() {
      for (int i=0; i<playerCount; i++) {
         CardSet hand=hand(i);
         sort(hand, "highest");
         controller.picture(new ShowOrderSet(hand));
         setCardFlags(hand.getCards(), -1, 1);
         controller.picture(new ShowCards(hand.getCards()));
      }
   }
   /**
    * Highest values of a hand, comma separated, for the cards column.
    */
   private String cardCombination(int player) {
   	Card[] cards=hand(player).getCards();
   	int[] vals=new int[cards.length];
   	for (int i=0; i<cards.length; i++)
   		vals[i]=cardValue(cards[i], "highest");
   	ordInt(vals);
   	String ret="";
   	for (int i=0; i<cards.length; i++)
   		ret+=(i==0 ? "" : ",")+vals[i];
   	return ret;
   }

   public String getScoreHeadings() {
      return "cards highest lowest pairs juego punto partial overall";
   }
   /**
    * With wp false, headings show while current or holding pending points, and pairs and juego
    * once passed; with wp true they show once detailledScore has text. During an ordago only the
    * current heading shows.
    */
   public boolean showHeading(String heading, boolean wp) {
      if (heading.equals("overall")) {
         return true;
      }
      if (heading.equals("partial")) {
         if (ordago && wp)
            return false;
         return true;
      }
      if (heading.equals("cards"))
         return wp;
      if (counting && !wp)
         return false;
      int hPhase=phaseHeading(heading);
      if (hPhase==phase)
         return true;
      if (ordago)
         return false;
      if (!wp) {
      	if (phase<COUNT && (pendingBets[hPhase]>0 || (phase>hPhase && (hPhase==PAIRS || hPhase==JUEGO))))
      		return true;
      	return false;
      }
      if (hPhase>=0 && detailledScore[hPhase][0]!=null && detailledScore[hPhase][1]!=null && 
            (detailledScore[hPhase][0].length()>0 || detailledScore[hPhase][1].length()>0))
      	return true;
      return false;
   }
   /**
    * Heading cells show, in order of precedence, the ordago result, the detail text, pending
    * points in brackets, X for the team to speak, the open stake such as (2+3), or yes/no for
    * pairs and juego that aren't bet.
    */
   public void getScoreValue(ScoreValue sv, String heading, int team, boolean wp) {
      sv.value="";
      if (heading.equals("partial")) {
         sv.value=ScoreValue.zeroEmpty(partialScore[team]);
         sv.pointed=partialScore[team]>=partialScoreToReach;
      }
      if (heading.equals("overall")) {
         sv.value=""+overallScore[team];
         sv.pointed=winners!=null && winners[team];
      }
      if (heading.equals("cards")) {
         sv.value="";
         for (int i=team; i<playerCount; i+=2) {
            sv.value+=(i==team ? "" : " - ")+cardCombination(i);
         }
      }
      int hPhase=phaseHeading(heading);
      if (hPhase<0)
         return;
   	sv.pointed=ordago;
		if (wp && ordago) {
	   	sv.value=(headingWinner(hPhase)==team ? "ordago" : "");
         sv.translate=headingWinner(hPhase)==team;
	   	return;
		}
     	if (wp)
     		sv.value=detailledScore[hPhase][team];
     	else if (pendingBets[hPhase]>0)
     		sv.value="("+pendingBets[hPhase]+")";
     	else {
	      if (phase==hPhase) {
					if (getTeam(turnOwner)==team) {
		     			sv.value="X";
		     	   	sv.pointed=true;
		     			return;
					} else if (accepted>0 || increased>0) {
			     		sv.value=ordago ? "ordago" : ("("+ScoreValue.zeroEmpty(accepted)+(increased>0 ? "+"+increased : "")+")");
		         	sv.translate=ordago;
						return;
					}
	      }
	      if (hPhase==2 && !mayBet(PAIRS)) {
	      	sv.value=pairsDoneTeam(team) ? "yes" : "no";
         	sv.translate=true;
         }
	      if (hPhase==3 && !mayBet(JUEGO)) {
	      	sv.value=juegoDoneTeam(team) ? "yes" : "no";
         	sv.translate=true;
         }
		}
   }
	/**
	 * Returns -10 for headings that are not phases, such as cards or partial.
	 */
	private int phaseHeading(String h) {
		for (int i=0; i<namePhase.length; i++)
			if (namePhase[i].equals(h))
				return i;
		return -10;
	}
   /**
    * Doubles the time factor while an ordago is open.
    */
   public int timeFactor() {
   	return ordago ? 200 : 100;
   }
}
