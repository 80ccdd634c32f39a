/*
 * Runs a Seven and a Half card game against a rotating bank, with card values doubled so that a
 * mark of 15 means seven and a half and anything above 15 is a bust. begin picks the first bank by
 * a high-card draw. Each deal then runs through startDealing: every live player to the bank's
 * right bets, then draws or swaps cards until stopping or busting, and the bank plays last before
 * endDealing settles the bets in partialScore and overallScore. Players may bid chips for the bank
 * before drawing, and a pending bid is put to the bank as yes or no between deals. Turn flow,
 * elimination and pictures go through the shared controller.
 */
package ludo.model.games;

import java.util.Properties;

import ludo.model.base.Card;
import ludo.model.base.CardAction;
import ludo.model.base.CardGameModel;
import ludo.model.base.ExtraValue;
import ludo.model.base.Kit;
import ludo.model.base.ScoreValue;
import ludo.model.base.ShowCards;
import ludo.model.base.ShowTalk;

/**
 The Seven and a Half model class.
 <p>Options: <i>deals</i>, <i>players</i>
 <p>Allowed commands: <b>bet0</b>-<b>bet3</b>, <b>bid?</b>, <b>stop</b>, <b>up</b>, <b>down</b>, <b>yes</b>, <b>no</b>
 <p>Card sets: pack:0, hand:1, thrown:13
  */
public class SevenAndHalfModel01 extends CardGameModel {
    ///// SPECIFIC OPTIONS
    private int dealToPlay;
    /// whether bids for the bank are allowed
    private boolean bidding;

    /// MESSAGES
    private final static String msgBank="$$$";

    ///// GAME STATE

    /// the current bank
    public int bank;
    // the bank for the next deal, -1 if unchanged
    int nextBank;
    /// highest bid for the bank
    public int maxBid;
    /// player holding the highest bid, -1 if none
    public int bidder;
    /// bet of each player, 0 if none
    int[] bets;
    /// user may do the bet
    public boolean mustBet;
    /// bank may accept or not
    public boolean acceptBid;

    // the player who stopped with the best mark, becomes bank if the bank is eliminated
    int lastBest;

    /**
     * the initial score.
     * first index: 0 for fewer than 20 deals, 1 otherwise
     * second index: match with real number of players minus 2
     */
    private final static int[][] initScores={ {40, 30, 25, 22, 20, 18, 16},
    					{50, 36, 30, 27, 25, 24, 22} };


    public void getOptions(Properties prop) {
        playerCount=Kit.zb(prop, "players", 4);
        dealToPlay=Kit.zb(prop, "deals", 30);
    }

    /**
     * Every player starts with the same stake from initScores: fewer than 20 deals picks row 0,
     * and the column is playerCount minus 2, so 4 players over 30 deals start at 30 each;
     * playerCount must lie between 2 and 8 to fit the table.
     */
    public void setInitialState() {
        super.setInitialState();
        bidding=true;
        bidder=-1;
        bank=-1;
        // bets is sized here, after playerCount is known, because bet, showBet and the scoring
        // code index it by player.
        bets = new int[playerCount];
        for(int i=0; i<playerCount; i++)
            overallScore[i]=initScores[dealToPlay<20 ? 0 :1][(playerCount-2)];
    }

    public int getDealingCards() { return 1; }
    /**
     * Deals one card to each player still in the game, ignoring the totals passed in.
     */
    public int amountToDeal(int total, int cardsByPlayer) {
        return  alivePlayers();
    }
    private void bet(int player, int amount) {
        bets[player]=amount;
        showBet(player);
    }
    /**
     * The bank gets no talk bubble. Others show nothing with no bet, the bet while the result is
     * open, and "+ n" or "- n" once partialScore holds a result, e.g. a bust on a bet of 4 shows
     * "- 4".
     */
    private void showBet(int player) {
        if(player!=bank)
            controller.picture(new ShowTalk( player,
                                             bets[player]==0 ? "" : partialScore[player]==0 ? ""+bets[player] : (partialScore[player]>0 ? "+ " : "- ")+Math.abs(partialScore[player]),
                                             false, false));
    }
    /// BET RESET
    public void startDealing() {
        // Bids and bets left from the previous deal are cleared before the superclass deals.
        setMaxBid(0); bidder=-1;
        for(int i=0; i<playerCount; i++)
            bet(i, 0);
        cleanTalk();
        super.startDealing();
        // Play starts with the first live player to the bank's right, so the bank acts last.
        turnOwner=rightPlayer(bank);
        controller.picture("bets");
        // While mustBet is set, isValidCommand accepts only bet commands.
        mustBet=true;
        // -1 means no non-bank player has stopped yet in this deal.
        lastBest=-1;
    }
    /**
     * Card number n goes to the n-th live player to the right of startPlayer; cardNumber 0 returns
     * startPlayer itself.
     */
    public int cardTo(int startPlayer, int cardNumber) {
        for(int i=0; i< cardNumber; i++)
            startPlayer=rightPlayer(startPlayer);
        return startPlayer;
    }
    public String sharedSetList() { return "pack 0"; }
    public String ownedSetList() { return "hand 1 thrown 13"; }

    /**
     * Steps right past eliminated players; at least one player must be non-eliminated or the loop
     * never ends.
     */
    public int rightPlayer(int index) {
        while(true) {
            index=super.rightPlayer(index);
            if(controller.eliminated[index]<=0)
                break;
        }
        return index;
    }
    public String availableCommands() { return "bet? bid? stop up down yes no"; }
    public boolean acceptASync() { return false; }
    private static int[][] rangebet={{ 2, 3, 4, 5 },
				      { 6, 8, 10, 12 }};
    /**
     * Each of the four levels slides linearly from rangebet row 0 to row 1 as dealCount grows,
     * with integer division: at deal 0 of 30 they are 2,3,4,5; at deal 15 they are 4,6,7,9, e.g.
     * (15*5+15*12+15)/30=9.
     */
    public int[] possibleBets() {
        int []ret = new int[4];
        for(int i=0; i<4; i++)
            ret[i] =((dealToPlay-dealCount)*rangebet[0][i] + dealCount*rangebet[1][i] + dealCount)/dealToPlay;
            // The turn owner's score then caps them: the first level at or above the score becomes
            // the score and higher levels become 0, so a player holding 4 at deal 0 gets 2,3,4,0.
            // With no turn owner, every level is 0.
            boolean reached= turnOwner<0;
            for(int i=0; i<4; i++) {
                if(reached)
                    ret[i] = 0;
                if(!reached && overallScore[turnOwner]<=ret[i]) {
                    reached = true;
                    ret[i] = overallScore[turnOwner];
                }
            }
            return ret;
    }
    /// THIS DECIDES WHO BEGINS THE FIRST GAME
    public void begin() {
        // Each player still in draws a card onto thrown. Those below the highest picture are set
        // to -1, and the tied leaders draw again until one is left.
        bidder=-1;
        moveCards(deck.cards, pack());
        setCardFlags(deck.cards, -1, -1);
        shuffle();
        int[] pics=new int[playerCount];
        int beginner=-1;
        for(int i=0; i<playerCount; i++) {
            hasTalk[i]=true;
        }
        cleanTalk();
        while(beginner<0) {
            for(int i=0; i<playerCount; i++)
                if(pics[i]>-1) {
                    Card c;
                    moveCard(c=pack().firstCard(), thrown(i));
                    pics[i]=c.picture;
                }
            int mv=Kit.maxValue(pics);
            for(int i=0; i<playerCount; i++)
                if(pics[i]!=mv)
                    pics[i]=-1;
            int[] mvp=Kit.maxValuePositions(pics);
            if(mvp.length==1) beginner=mvp[0];
            // A decided draw pauses longer than a tie round.
            controller.pause(mvp.length==1 ? 2 : 1);
        }
        newBank(beginner);
        super.begin();
    }
    /// the private strategy
    public String getBlind(boolean isTimeOut) {
	int value=mark(turnOwner);
        // maybe becomes the highest bet index with a positive level. One card is scored as 20 for
        // a picture counting half, otherwise (mark-7)^2, plus freeRndInt(50). It is scaled by
        // maybe/99, so a seven (mark 14) with noise 10 and maybe 3 gives (49+10)*3/99=1, i.e.
        // bet1.
        if(mustBet) {
            int maybe;
            int[] pb=possibleBets();
            for(maybe=0; maybe<3; maybe++)
                if(pb[maybe+1]<=0)
                    break;
            value = ( value==1 ? 20 : (value-7)*(value-7) ) + freeRndInt(50);
            return "bet"+(isTimeOut ? 0 : value*maybe/99);
        }
        // A bid is tried first: half the time 0, otherwise a random amount below the rounded
        // square root of the score, used only if isValidCommand accepts it in mode 2.
        int myBid=(freeRndInt(2)==0) ? 0 : freeRndInt((int) Math.round(Math.sqrt(overallScore[turnOwner])));
        if(isValidCommand("bid"+myBid, 2))
            return "bid"+myBid;
        // As bank facing a bid, it accepts only when maxBid exceeds 2 plus freeRndInt(8).
        if(acceptBid)
            return maxBid>2+freeRndInt(8) ?  "yes" : "no";
        if(value==15) return "stop";
        if(isTimeOut) {
            value=freeRndInt(4);
            return (value==0) ? "up" : value==1 ? "down" : "stop";
        }
        // The stop chance grows with the mark: value maps mark 14 to 3 and mark 2 to 9, so the
        // threshold 60-(10-value)^2 is 11 at mark 14 and 59 at mark 2.
        value=3+(15-value)/2;
        return freeRndInt(60)>60-(10-value)*(10-value)? "stop" : (freeRndInt(2)==0) ? "up" : "down";
    }
    /**
     * Mode 1 rejects everything. Otherwise the phase decides, in this priority: a pending bet, a
     * pending yes or no on a bid, a bid, then play.
     */
    public boolean isValidCommand(String command, int mode) {
        if(mode==1)
            return false;
        if(mustBet) {
            if(!command.startsWith("bet")) return false;
            int value=Kit.zb(command, 3);
            if(value>-1 && value<4 && possibleBets()[value]>0) return true;
            return false;
        }
        if(acceptBid) {
            if(!command.equals("yes") && !command.equals("no")) return false;
            return true;
        }
        if(command.startsWith("bid")) {
            if(!bidding) return false;
            int value=Kit.zb(command, 3);
            // A bid needs a non-bank player with no card drawn yet. It must beat maxBid, come from
            // someone other than the top bidder, and be at most half the score left after the bet,
            // e.g. score 20 with bet 4 allows up to 8.
            if(turnOwner!=bank && thrown(turnOwner).isEmpty() &&
             value > maxBid && bidder != turnOwner && value
	     <= (overallScore[turnOwner] - bets[turnOwner])/2)
	      return true;
            return false;
        }
        // stop is allowed whenever there is a turn owner; up needs a mark below 15, and down also
        // needs a non-bank player.
        if( (turnOwner>-1 && command.equals("stop") ) || ( mark(turnOwner) < 15 && (command.equals("up") || (command.equals("down") && turnOwner != bank))) ) return true;
        return false;
    }
    public boolean isValidCard(Card card, int mode) {
        return false;
    }
    public void performCard(CardAction ca) {
	// continueTurn keeps the bettor on turn to play its cards.
	if(ca.command.startsWith("bet")) {
	    controller.continueTurn = true;
	    bet(turnOwner, possibleBets()[Kit.zb(ca.command, 3)]);
	    mustBet=false;
	    return;
	}
        // A refused bid restarts the deal with the same bank.
        if(ca.command.equals("no")) {
            startDealing();
            acceptBid=false;
        }
        // maxBid chips move from the bidder to the old bank, then the bidder becomes bank and the
        // deal restarts.
        if(ca.command.equals("yes")) {
            overallScore[bank]+=maxBid;
            overallScore[bidder]-=maxBid;
            newBank(bidder);
            acceptBid=false;
            startDealing();
        }
        // The bank stopping ends the deal. A stopping player replaces lastBest only with a
        // strictly higher mark, so ties keep the earlier one; the turn then moves on, and the
        // bank's hand is revealed when the turn reaches it.
        if(ca.command.startsWith("stop") ) {
            if(turnOwner==bank) {
                endDealing();
            }
            else {
		if(lastBest < 0 || mark(lastBest) < mark(turnOwner))
		    lastBest=turnOwner;
                turnOwner=rightPlayer(turnOwner);
                controller.picture("bets");
		mustBet = turnOwner != bank;
		if(turnOwner==bank)
		    showHand(bank);
	    }
            return;
        }
        // The bid stays pending until the deal ends; the bidder keeps the turn.
        if(ca.command.startsWith("bid")) {
            controller.continueTurn=true;
            setMaxBid(Kit.zb(ca.command, 3));
            bidder=turnOwner;
        }
        if(ca.command.equals("up")) {
            moveCard(pack().firstCard(), thrown(turnOwner));
            controller.continueTurn=!passed(turnOwner);
        }
        // The first hand card moves to thrown and the next pack card takes its place in the hand.
        if(ca.command.equals("down")) {
            moveCard(hand(turnOwner).firstCard(), thrown(turnOwner));
            moveCard(pack().firstCard(), hand(turnOwner));
            controller.continueTurn=!passed(turnOwner);
        }
	// A bank bust goes straight to settlement. A player's bust is settled at once: the bet goes to
	// the bank in both scores, and a player left at 0 is eliminated. Play then moves on, and the
	// deal ends once no live non-bank player is still under the limit.
	if(passed(turnOwner)) {
            if(turnOwner==bank)
                endDealing();
            else {
		showHand(turnOwner);
                partialScore[bank]+=bets[turnOwner];
                partialScore[turnOwner]-=bets[turnOwner];
                overallScore[bank]+=bets[turnOwner];
                overallScore[turnOwner]-=bets[turnOwner];
                showBet(turnOwner);
		if(overallScore[turnOwner]==0)
		    controller.eliminate(turnOwner);
                turnOwner=rightPlayer(turnOwner);
                controller.picture("bets");
		mustBet = turnOwner != bank;
		if(turnOwner==bank)
		    showHand(bank);
		if(allPassed())
		    endDealing();
	    }
	}
    }

    private void setMaxBid(int b) { maxBid=b; controller.picture("bid"); }
    private void newBank(int b) {bank=b; controller.picture("bank"); }
    private boolean passed(int player) {
        // over seven and a half
        if(mark(player)>15) return true;
        return false;
    }
    /**
     * Sums doubled values over hand and thrown cards, e.g. pictures 5 and 9 give 10+1=11, shown as
     * 5,5.
     */
    private int mark(int player) {
	return sumCardValues(hand(player), "seven")+sumCardValues(thrown(player), "seven");
    }
    private void showHand(int player) {
	setCardFlags(hand(player).getCards(), -1, 1);
	controller.picture(new ShowCards(hand(player).getCards()));
    }

    /**
     * Eliminated players and busted players both count as done.
     */
    private boolean allPassed() {
        for(int i=0; i<playerCount; i++)
            if(i!=bank && !passed(i) && controller.eliminated[i]==0)
                return false;
        return true;
    }

    private void endDealing() {
        int who;
        for(int i=0; i<playerCount; i++)
	    showHand(i);
        controller.pause(2);
	nextBank=-1;
        // step 0 settles the players losing to the bank, step 1 the winners
        for(int step=0; step<2; step++)
            for(int i=1; i<playerCount; i++) {
                // Players go in index order starting after the bank, and those already busted were
                // settled in performCard. A player is a winner (step 1) only if the bank busted or
                // the player's mark is strictly higher, so ties go to the bank.
                who=(bank+i)%playerCount;
                if(controller.eliminated[who]==0 && !passed(who) && step==(
                     ( passed(bank) || mark(who)>mark(bank)) ? 1 : 0 ) )
		    {
			// Losers pay their bet. Winners get the bet, doubled at seven and a half, but capped
			// at what the bank holds then, so collecting losers first funds the winners; a bank
			// with 5 facing a seven and a half on bet 4 pays 5, not 8.
			partialScore[who]= step==0 ? -bets[who] :
                        Math.min(overallScore[bank],
				  bets[who]* (mark(who)==15 ? 2 : 1));
			partialScore[bank]-=partialScore[who];
			overallScore[who]+=partialScore[who];
			overallScore[bank]-=partialScore[who];
			// next bank: the first winner with seven and a half
			if(step==1 && nextBank < 0 && mark(who)==15)
			    nextBank=who;
			if(overallScore[who]==0)
			    controller.eliminate(who);
		    }
            }
	// The bank is checked for elimination only after every payout.
	if(overallScore[bank]==0)
	    controller.eliminate(bank);
	int countElim=0;
        for(int i=0; i<playerCount; i++) {
	    showBet(i);
	    countElim+= controller.eliminated[i]>0 ? 1 : 0;
        }
	// The game is decided when one player remains, or from the last deal on if the top score is
	// unique; an exact tie leaves winners unset.
	if(countElim==playerCount-1 || dealCount >= dealToPlay-1 &&
	   Kit.maxValuePositions(overallScore).length == 1) {
		winners=new boolean[playerCount];
	        winners[Kit.maxValuePositions(overallScore)[0]]=true;
            }
        // a new bank discards the pending bid
	if(nextBank>=0)
	    bidder=-1;
        // so wait a period to allow see the score
	pauseScore();
        // so end this deal
        if(!isOver()) {
	    // If the bank went broke and no one won with seven and a half, this deal's best stopper
	    // takes the bank, if anyone stopped.
	    if(controller.eliminated[bank]>0 && nextBank<0)
		nextBank=lastBest;
	    if(nextBank>-1)
		newBank(nextBank);
            for(int i=0; i<playerCount; i++) {
                partialScore[i]=0;
                hasTalk[i]=true;
            }
            cleanTalk();
            moveCards(deck.cards, pack());
            // so new deal
            if(bidding && bidder>-1 && nextBank<0) {
		// A surviving bid puts the bank on turn to answer yes or no before betting; otherwise the
		// next deal starts at once.
		acceptBid=true;
		controller.picture(null);
		turnOwner=bank;
	    } else
		startDealing();
        }
    }
    public int[] getKillResults() { return getResults(); }
    /**
     * Survivors are ranked by overall score, with ties sharing a place (30,30,20 gives 1,1,3).
     * Eliminated players get playerCount+1 minus their elimination value, so with four players a
     * value of 1 gives place 4.
     */
    public int[] getResults() {
        int lastPosition=0;
        int[] results=new int[playerCount];
        int[] scores=new int[playerCount];
        for(int i=0; i<playerCount; i++)
            scores[i]= controller.eliminated[i]>0 ? Integer.MIN_VALUE : overallScore[i];
        // Ends once every score has been replaced by MIN_VALUE.
        for(int[] mvp=Kit.maxValuePositions(scores); scores[mvp[0]]>Integer.MIN_VALUE; mvp=Kit.maxValuePositions(scores)) {
            for(int i=0; i<mvp.length; i++) {
                results[mvp[i]]=lastPosition+1;
                scores[mvp[i]]=Integer.MIN_VALUE;
            }
            lastPosition+=mvp.length;
        }
        for(int i=0; i<playerCount; i++)
            if( controller.eliminated[i]>0 ) results[i]=playerCount+1-controller.eliminated[i];
        return results;
    }
    public int cardValue(Card card, String heading) {
        // Values are doubled so halves stay integers: pictures up to 7 count twice their picture,
        // and higher pictures count 1, which is half a point.
        if(heading.equals("seven")) return card.picture>7 ? 1 : card.picture*2;
        return card.picture;
    }
    public String getScoreHeadings() { return "mark bet partial overall"; }
    public boolean showHeading(String heading, boolean wp) {
        // The turn column is hidden once the game is over or when wp is set; the mark column shows
        // only when wp is set.
        return heading.equals("turn") ? (!isOver() && !wp) :
	     heading.equals("mark") ? wp : true; }
    public void getScoreValue(ScoreValue sv, String heading, int player, boolean wp) {
        super.getScoreValue(sv, heading, player, wp);
        // On overall, eliminated players are highlighted when their bet is positive; others are
        // highlighted when marked as winners.
        if(heading.equals("overall"))
	    if(controller.eliminated[player]>0)
		sv.pointed = bets[player] > 0;
	    else
		sv.pointed = winners!=null && winners[player];
	if(heading.equals("partial"))
	    sv.value=(partialScore[player]>0 ? "+" : "")+
	     ScoreValue.zeroEmpty(partialScore[player]);
	if(heading.equals("bet"))
	    sv.value = player==bank ? msgBank : ScoreValue.zeroEmpty(bets[player]);
	if(heading.equals("mark")) {
	    int x=mark(player);
	    // Halves the mark back for display: 15 shows as 7,5, 14 as 7, busts as +++; seven and a
	    // half is highlighted when wp is set.
	    sv.value= x>15 ? "+++" : x/2+(x%2==0? "" :  ",5");
	    sv.pointed=wp && x==15;
	}
    }
    public String getExtraHeadings() { return "dealing"; }
    public void getExtraValue(ExtraValue ev, boolean wp) {
        // Shows the deal counter, e.g. 3/30, or the translated key breakthroughdeal after the last
        // deal; it is highlighted from the last deal on.
        ev.value= dealCount >= dealToPlay ? "breakthroughdeal" :
	(dealCount+1)+"/"+dealToPlay;
	ev.translate=dealCount >= dealToPlay;
	ev.pointed=dealCount >= dealToPlay-1;
    }
}
