/*
 * Runs a poker game in which each player gets two private cards and shares a centre of up to five
 * cards, with chips kept in overallScore. startDealing resets the per-hand state, posts antes and
 * blinds and gives the turn to the seat after the big blind. performCard applies each command to
 * the chip arrays and the mustTalk flags. When nobody still has to act, endBeting burns and deals
 * the next centre cards and rescores every hand, until closeHand splits the pots from potValues,
 * eliminates busted players and starts the next deal. getBlind picks commands for automatic
 * players from a randomised hand-strength estimate.
 */
package ludo.model.games;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

import ludo.model.base.Card;
import ludo.model.base.CardAction;
import ludo.model.base.CardDeck;
import ludo.model.base.CardGameModel;
import ludo.model.base.CardSet;
import ludo.model.base.Kit;
import ludo.model.base.ShowOrderSet;

/**
 * Player turns skip eliminated seats through the rightPlayer and leftPlayer overrides, and
 * potLimits collects the all-in totals that split a hand into side pots.
 */
public class PokerModel04 extends CardGameModel {

/**
 * Orders cards by falling rank, so the best cards come first for handValue's tie-break slots. An
 * ace (picture 1) is lifted above every other picture. Equal ranks put the lower suit first.
 */
public class PictureCardComparator implements Comparator<Card>{
	
	public int compare(Card o1, Card o2) {
		int x1=o2.picture==1? deck.pictureValues.length+1: o2.picture;
		int x2=o1.picture==1? deck.pictureValues.length+1: o1.picture;
		return x1<x2||x1==x2&&o2.suit>=o1.suit?-1:1;
	}

}

/**
 * Round headings indexed by betRounds (0 to 3) and written once per round, before the first raise
 * logged in it.
 */
private static String[] nameRounds={"Preflop","Flop","Turn","River"};
/**
 * Small-blind levels. startDealing picks index dealCount/playerCount, capped at the last entry, so
 * the level rises once every playerCount deals: with 6 players, deal 14 uses index 2, giving
 * blinds of 15 and 30.
 */
private static int[] smallBlinds={5,10,15,25,40,60,100,150,200,300,500,700,1000};

/**
 * betRounds counts finished betting rounds, where 4 means showdown. totalBets holds what each
 * player has put in this hand, antes included.
 */
public int betRounds, totalBets[];
/**
 * Chips each player has put in during the current betting round only. The highest entry is the
 * amount everyone must match.
 */
int[] nowBets;
/**
 * Sorted, duplicate-free totalBets values at which some player ran out of chips. Each one becomes
 * a side-pot boundary in potValues.
 */
public Set<Integer> potLimits;
public boolean[] recentTalk;
public String msgBlinds;
public boolean spanish;
/**
 * resign marks players who folded this hand. mustTalk marks who still has to act this round.
 * hasIncreased is set when a player's last action raised. increasedRound records, per round,
 * whether its heading was already logged.
 */
private boolean[] resign, mustTalk, hasIncreased, increasedRound;
private int smallBlind, bigBlind, anteBet, initScore;
/**
 * minimumIncrease starts each round at the big blind and grows to the largest raise made so far in
 * that round.
 */
public int dealer, smallBet, minimumIncrease;
public String key() {
  return "pker";
}
/**
 * Defaults are 6 players and 1000 starting chips.
 */
public void getOptions(Properties prop) {
  playerCount = Kit.zb(prop, "players", 6);
  initScore=Kit.zb(prop, "score", 1000);
}
public CardDeck createDeck() {
  return createDeck(52, 0);
}
/**
 * Allocates every per-player array once per game and gives each player initScore chips.
 */
public void setInitialState() {
  super.setInitialState();
  totalBets=new int[playerCount];
  nowBets=new int[playerCount];
  resign=new boolean[playerCount];
  mustTalk=new boolean[playerCount];
  hasIncreased=new boolean[playerCount];
  bestHandCards=new Card[playerCount][];
  bestHandValue=new int[playerCount][];
  potLimits=new TreeSet<Integer>();
  recentTalk=new boolean[playerCount];
  for (int i=0; i<playerCount; i++)
    overallScore[i]=initScore;
}
public int getDealingCards() {

  return 2;
}
/**
 * With 6 seats and one eliminated player, 10 cards are dealt.
 */
public int amountToDeal(int total, int cardsByPlayer) {
	//Two cards for each player not yet eliminated.
	int pc=0;
	for(int i=0;i<playerCount;i++)
	  pc+=controller.eliminated[i]>0?0:1;
	  
  return 2*pc;
}
/**
 * The bag receives burned cards and folded hands.
 */
public String sharedSetList() {
  return "pack 0 bag 0 centre 5";
}
public String ownedSetList() {
  return "hand 2";
}
/**
 * The first deal makes the last seat the dealer. With only two players alive, the small blind is
 * rightPlayer(dealLeader), which is the dealer itself, and the other player posts the big blind.
 */
public void nextDealer() {
  dealer=(dealCount==0?playerCount-1:rightPlayer(dealer));
  dealLeader=rightPlayer(dealer);
  smallBlind=alivePlayers()>2? dealLeader: rightPlayer(dealLeader);
  bigBlind=rightPlayer(smallBlind);
  controller.picture("rotatedealer");
}
/**
 * All per-hand state must be cleared before super.startDealing deals the cards. Blind sizes depend
 * on dealCount, so they are read only after that call.
 */
public void startDealing() {
  controller.retainEnd=false;
  potLimits.clear();
  givenPots=0;
  fixedPotValues=null;
  increasedRound=new boolean[4];
  cleanTalk();
  setCardFlags(deck.cards, -1, -1);
  handClosed=false;
  for (int i=0; i<playerCount; i++) {
    totalBets[i]=0;
    nowBets[i]=0;
    resign[i]=false;
    bestHandCards[i]=null;
    bestHandValue[i]=new int[]{-1,-1,-1,-1,-1,-1};
    if(controller.eliminated[i]<=0)
      pokerValue(i);
  }

  updateScore();

  super.startDealing();

  smallBet=smallBlinds[Math.min((dealCount/playerCount), smallBlinds.length-1)];
  // An ante of one fifth of the small blind starts at the level where the small blind reaches 100,
  // e.g. 20 at a small blind of 100.
  anteBet=(smallBet<100? 0: smallBet/5);
  // The blinds banner appears only at the first deal of each new level.
  if(dealCount%playerCount==0){
    msgBlinds=controller.translate("poker.blinds")+": "+(2*smallBet)+"/"+smallBet+(anteBet==0? "": "/"+anteBet);
    controller.picture("anything");
	controller.pause(2);
	msgBlinds=null;
    controller.picture("anything");
  }
  minimumIncrease=2*smallBet;

  // The ante is assigned to totalBets rather than added, because it is the first money in the
  // hand. A stack smaller than the ante pays all it has and becomes a pot limit.
  if(anteBet>0){
    for(int i=0; i<playerCount; i++){
	  if(controller.eliminated[i]==0){
        int bet=Math.min(overallScore[i], anteBet);
        overallScore[i]-=bet;
        totalBets[i]=bet;
		if(overallScore[i]==0) potLimits.add(totalBets[i]);
	  }
	}
  }

  for(int i=0; i<playerCount; i++){
    hasIncreased[i]=false;

	// Blinds are capped by the stack and also go into nowBets, so they count as the bet the others
	// must match.
	if(i==smallBlind || i==bigBlind){
      int bet=Math.min(overallScore[i], smallBet*(i==smallBlind? 1:2));
      overallScore[i]-=bet;
      totalBets[i]+=bet;
      nowBets[i]=bet;
      // The bet>0 guard stops a player who already had no chips from adding a zero limit.
      if(overallScore[i]==0 && bet > 0) potLimits.add(totalBets[i]);
      if(bet>0){
        recentTalk[i]=true;
        super.talk(i, (i==smallBlind?"SB ":i==bigBlind? "BB ":"")+bet, false, false, i==0);
      }
	  hasIncreased[i]=i==smallBlind || i==bigBlind;
	}
	// Every player with chips must act, the blinds included, so the big blind still gets to act
	// when others only call.
	mustTalk[i]=overallScore[i]>0;
  }

  betRounds=0;
  // Preflop action starts at the seat after the big blind.
  turnOwner=rightPlayer(bigBlind);
}

/**
 * Indexed by 9 minus the hand category stored in slot 0 of a hand score, so category 9 maps to
 * entry 0.
 */
private static String[] pokerHands={
  "royalflush","straightflush","poker","full","flush",
  "straight","three","twopair","onepair","nopair"};
/**
 * For each category: how many leading ranks handWriteValue prints in parentheses, and how many
 * trailing kicker ranks it appends.
 */
private static int[][] cardQuantities={
  {1, 0},          //Royal flush
  {1, 0},          //Straight flush
  {1, 1},          //Poker
  {2, 0},          //Full
  {5, 0},          //Flush
  {1, 0},          //Straight
  {1, 2},          //Three of a kind
  {2, 1},          //Two pairs
  {1, 3},          //One pair
  { 0, 5}};        //Nopair
/**
 * givenPots counts the pots awarded in closeHand. handClosed turns true when closeHand starts and
 * false at the next startDealing.
 */
public int givenPots;
public boolean handClosed;
/**
 * Marks only the speaker as recent, and only if the message is not empty. It also refreshes every
 * other unfolded player's standing bet, with an SB or BB prefix while a blind is still untouched.
 */
public void talk(int player, String msg, boolean trans,
    boolean log, boolean pause){
  for(int i=0; i<playerCount;i++){
    recentTalk[i]=i==player && msg.length()>0;
    if(i!=player && nowBets[i]>0 && !resign[i])
      super.talk(i, (nowBets[i]==0? "": (isBlindBet(i)? (i==smallBlind?"S":"B")+"B ":"")+nowBets[i]), false, false, false);
  }
  super.talk(player, msg, trans, true, log, pause); 
}
public void cleanTalk() {
  for(int i=0; i<playerCount; i++)
    recentTalk[i]=false;
  super.cleanTalk();
}
/**
 * True only preflop, and only while the blind's bet still equals its posted amount.
 */
private boolean isBlindBet(int p){
  if(betRounds==0 && ((p==bigBlind && nowBets[p]==smallBet*2) ||(p==smallBlind && nowBets[p]==smallBet)))
    return true;
  return false;
}
public String getForced(boolean isUserRequired) {
  return null;
}
/**
 * Chooses an automatic player's command. A timeout gives a passive check or fold. Otherwise hand
 * strength is weighed against the cost of calling and the chips already committed, each with some
 * random noise.
 */
public String getBlind(boolean isTimeOut){

  if(isTimeOut)
    return isValidCommand("check",2)?"check":"fold";

  // Each valorate result lies in [0,1]. extraValue adds a bonus for a flush or straight among the
  // best five, but only once all five centre cards are out.
  double myOwnValue = valorate(hand(turnOwner).getCards());
  double myTotalValue = valorate(bestHandCards[turnOwner]);
  double centreValue = valorate(centre().getCards());
  double extraValue = centre().cardAmount()<5? 0: valorateExtra(bestHandCards[turnOwner]);
  
  // Scores how far the best hand rises above the centre alone. A hand below the centre stays under
  // 0.1. Otherwise, with a total of 0.5 against a centre of 0.3, the score is 0.1+0.901*0.2/0.701,
  // about 0.36.
  double myCentreValue=myTotalValue<centreValue?
    0.1*myTotalValue/(0.1+centreValue):
    0.1+0.901*(myTotalValue-centreValue)/(1.001-centreValue);

  // Weight of the centre-relative score: 0 preflop, then 0.3, 0.6 and 0.9 with 3, 4 and 5 centre
  // cards. The private-card score gets the rest.
  double phaseProp=Math.max(0,centre().cardAmount()-2)*0.3;

  double value=0.8*(myOwnValue*(1-phaseProp)+Math.min(1,myCentreValue+extraValue)*phaseProp)+0.001*freeRndInt(201);
  // riskToGo is the share of the stack needed to call. riskToFold is the share of the player's
  // chips already in the pot.
  double riskToGo=0.8*(1+reachBet())/(1+overallScore[turnOwner])+0.001*freeRndInt(201);
  double riskToFold=0.8*(1+totalBets[turnOwner])/(1+totalBets[turnOwner]+overallScore[turnOwner])+0.001*freeRndInt(201);

  if(!isValidCommand("check",2) && value*0.7+0.003*freeRndInt(101)
      < 0.1+0.35*riskToFold+0.35*riskToGo)
    return "fold";

  if(isValidCommand("check",2) &&
      (freeRndInt(3)==0 || value < 0.4+riskToGo*0.2 || overallScore[turnOwner]==0))
    return "check";

  // Facing a bet, a weak hand, a random draw or too little room to raise leads to a call, or to
  // all-in when the stack cannot cover the call. Otherwise the raise grows with value through
  // cuad.
  if(Kit.maxValue(nowBets)>0){
    if(value < 0.4+0.3*riskToFold+0.2*riskToGo
        ||freeRndInt(2+stillBetting()+betRounds)<=stillBetting() || topBet()< minimumIncrease)
      return isValidCommand("call",2)?"call":"allin";
    else
      return "raise"+(minimumIncrease+cuad((topBet()-minimumIncrease),0.6*(value-0.4)));
  }
  else
    return isValidCommand("bet"+minimumIncrease,2)?
      "bet"+(minimumIncrease+cuad(topBet()-minimumIncrease,0.6*(value-0.4))):"allin";
}

/**
 * Averages valorateBoth over every pair of cards and clamps the result to [0,1]. Fewer than two
 * cards score 0.
 */
private double valorate(Card[] cc){
  double sum=0;
  if(cc.length < 2) return 0;
  for(int i=1; i<cc.length; i++)
    for(int j=0;j<i;j++)
	  sum+=valorateBoth(cc[i], cc[j], cc.length);
  return Math.max(0,Math.min(1,2*sum/(cc.length*(cc.length-1))));
}

/**
 * Gives a pair a bonus of 0.5 times the card count and a shared suit 0.1, then adds the scaled
 * rank strength. An off-suit 7 and 2 give 0.8*(0.111+0)/2, about 0.044, so valorate returns about
 * 0.044.
 */
private double valorateBoth(Card x, Card y, int count){
  return (x.picture==y.picture?0.5*count:0)
	+ (x.suit==y.suit ? 0.1 : 0)
	+ ((x.picture==y.picture? 1: 0.8)
	  *(valoratePicture(x.picture)+valoratePicture(y.picture))/count);
}

/**
 * An ace scores 1, and other ranks rise with the square of their distance above 2. A king (13)
 * gives (11/15)^2, about 0.54.
 */
private double valoratePicture(int p){
  return p==1?1:Math.pow((p-2)/15.0,2);
}

/**
 * Reads only the first five cards. A flush needs all five in one suit. A ladder needs the spread
 * between any two pictures to reach 4 with some gap of exactly 1. Aces count as picture 1 here.
 */
private double valorateExtra(Card[] cc){
  boolean hasColor = true, hasLadder;
  for(int i=1;i<5;i++)
    if(cc[0].suit!=cc[i].suit) hasColor=false;
  int maxDist=0, minDist=10;
  for(int i=1;i<5;i++)
  for(int j=0;j<i;j++){
    int dist=Math.abs(cc[i].picture-cc[j].picture);
	maxDist=Math.max(maxDist, dist);
	minDist=Math.min(minDist, dist);
  }
  hasLadder=minDist==1 && maxDist==4;
  return hasColor&&hasLadder?1:hasColor? 0.7: hasLadder? 0.6:0;
}

/**
 * Draws an exponent x in [0,1] that falls at or below howGood half of the time, then returns
 * maxValue^x rounded. For maxValue 400 and howGood 0.12, a draw of 0.25 gives x=0.06 and a result
 * of 1.
 */
private int cuad(int maxValue, double howGood){
  double x=0.001*freeRndInt(1001);
  x=x<0.5?howGood*x*2: howGood+(1-howGood)*(2*x-1);
  return (int)Math.round(Math.pow(maxValue,x));
}

/**
 * Builds the showdown label. For a two-pair score [2,13,5,9,...] it prints the translated name,
 * "(13→K,5)" as "(K,5)", then " + 9", the kicker being taken from the last non-negative slot
 * backwards.
 */
private String handWriteValue(int player){
  int index=9-bestHandValue[player][0];
  String ret=controller.translate("poker."+pokerHands[index]);
  for(int i=1; i<=cardQuantities[index][0]; i++)
    ret+=(i==1? " (":",") + picture(bestHandValue[player][i]);
  if(cardQuantities[index][0]>0) ret+=")";
  if(cardQuantities[index][1]>0){
    ret+=(ret.length()==0?"": " + ");
	int indexFinal=bestHandValue[player].length-1;
	while(bestHandValue[player][indexFinal]<0) indexFinal--;
    for(int i=0; i<cardQuantities[index][1]; i++)
      ret+=(i==0? "": ",") + picture(bestHandValue[player][i+indexFinal-cardQuantities[index][1]+1]);
  }
  return ret;
}

/**
 * Ranks 11 to 14 print as J, Q, K and A, and lower ranks as numbers.
 */
private String picture(int v){
  return v>10? "JQKA".substring(v-11,v-10): v+"";
}


/**
 * Cards are never played directly; every move is a command.
 */
public boolean isValidCard(Card card, int mode){
  return false;
}
public String availableCommands() {
  return "fold check call raise bet allin";
}
/**
 * Largest raise the turn owner can afford after matching the highest bet. With a stack of 500, a
 * top bet of 100 and 40 already bet, this is 440.
 */
public int topBet(){
  return turnOwner<0? 0: overallScore[turnOwner]-Kit.maxValue(nowBets)+nowBets[turnOwner];
}
/**
 * Amount the turn owner needs to call, capped at the stack. The same example gives 60.
 */
private int reachBet(){
  return turnOwner<0? 0: Math.min(overallScore[turnOwner], Kit.maxValue(nowBets)-nowBets[turnOwner]);
}
/**
 * The amount after "raise" or "bet" is read from the characters following the command word.
 */
public String textCommand(String comm){
  if(comm.startsWith("raise"))
    return (spanish?"Subo":"Raise")+" "+Kit.zb(comm,5);
  if(comm.startsWith("bet"))
    return (spanish?"Voy con":"Bet")+" "+Kit.zb(comm,3);
  if(comm.equals("call"))
    return (spanish?"Veo":"Call")+" "+(Kit.maxValue(nowBets)-nowBets[turnOwner]);
  if(comm.equals("fold"))
    return spanish?"No voy":"Fold";
  if(comm.equals("check"))
    return spanish?"Paso":"Check";
  if(comm.equals("allin")){
    int tb=topBet();
    // Shows the extra raise when the stack exceeds the call, otherwise the whole stack.
    return "All In ("+(tb>0?"+"+tb:overallScore[turnOwner])+")";
  }
  return "";
}
/**
 * Short form shown beside the player: raises as "+amount", bets as the bare amount.
 */
public String textTell(String comm){
  if(comm.startsWith("raise"))
    return "+"+Kit.zb(comm,5);
  if(comm.startsWith("bet"))
    return ""+Kit.zb(comm,3);
  if(comm.equals("allin"))
    return "All In";
  return textCommand(comm);
}
/**
 * Commands are hidden from a watching client.
 */
public boolean isCommandVisible(String command, int mode){
  if(!controller.isWatching() && isValidCommand(command, mode, false))
    return true;
  return false;
}
public boolean isValidCommand(String command, int mode){
  return isValidCommand(command, mode, true);
}
/**
 * Mode 1 allows nothing. A raise needs an existing bet and a bet needs none. Both also need an
 * opponent who can still match more, and an amount between minimumIncrease and topBet. All-in is
 * also allowed when the stack cannot even cover the call. A call must be coverable in full.
 */
private boolean isValidCommand(String command, int mode, boolean lookCardsAhead){
  if(mode==1)
    return false;
  if(command.startsWith("raise")){
    int value=Kit.zb(command,5);
    if(Kit.maxValue(nowBets)>0 && anybodyToChallenge() && value>=minimumIncrease && value <= topBet())
      return true;
    else
      return false;
  }
  if(command.startsWith("bet")){
    int value=Kit.zb(command,3);
    if(Kit.maxValue(nowBets)==0 && anybodyToChallenge() && value>=minimumIncrease && value <= topBet())
      return true;
    else
      return false;
  }
  if(command.equals("allin")){
    if((anybodyToChallenge() && topBet()>0) || reachBet()==overallScore[turnOwner])
      return true;
    else
      return false;
  }
  if(command.equals("check")){
    if(nowBets[turnOwner]==Kit.maxValue(nowBets))
      return true;
    else
      return false;
  }
  if(command.equals("call")){
    if(nowBets[turnOwner]<Kit.maxValue(nowBets) && overallScore[turnOwner]>=Kit.maxValue(nowBets)-nowBets[turnOwner])
      return true;
    else
      return false;
  }
  if(command.equals("fold"))
    return true;
  return false;
}
/**
 * True when another alive, unfolded player's stack plus current bet exceeds the top bet, so a
 * raise could still be answered.
 */
private boolean anybodyToChallenge(){
  for(int i=0;i<playerCount;i++)
    if(i!=turnOwner && controller.eliminated[i]==0 && Kit.maxValue(nowBets)<overallScore[i]+nowBets[i]
        && !resign[i])
      return true;
  return false;
}
public void checkCard(Card card){
  changeAhead(card);
}
public void checkCommand(String command){
  controller.fireFromGame(command, false, true);
}
public boolean multipleCardAhead(){
  return true;
}
public void checkAheadCard(Card c){
  changeAhead(c);
}
/**
 * Searches the following seats in index order, never `from` itself. It returns -1 when nobody has
 * to act, which ends the betting round.
 */
private int nextGoing(int from){
  for(int i=1; i<playerCount;i++){
    int who=(from+i)%playerCount;
    if(mustTalk[who])
      return who;
  }
  return -1;
}
/**
 * Steps cardLength seats to the right, skipping eliminated players.
 */
public int cardTo(int player, int cardLength){
  for(int i=0; i<cardLength; i++)
    player=rightPlayer(player);
  return player;
}
public int rightPlayer(int index){
  do{
    index=super.rightPlayer(index);
  }while(controller.eliminated[index]>0);
  return index;
}
public int leftPlayer(int index){
  do{
    index=super.leftPlayer(index);
  }while(controller.eliminated[index]>0);
  return index;
}
/**
 * Returns the only alive player who has not folded, or -1 when there are none or several.
 */
private int aloneGoing(){
  int ret=-1;
  for(int i=0; i<playerCount; i++)
    if(!resign[i] && controller.eliminated[i]==0){
      if(ret>-1) return -1;
      else ret=i;
    }
  return ret;
}
/**
 * Settles the hand. Pots are fixed first, so every later potValues call returns the same list.
 */
private void closeHand(){
  controller.pause(0);
  handClosed=true;
  cleanTalk();
  potValues(true);
  int notResigned=0;
  for(int i=0; i<playerCount;i++)
    notResigned+=controller.eliminated[i]==0 && !resign[i]? 1: 0;
  int[] scoreFromPot=new int[playerCount];
  boolean[][] potWinners=new boolean[fixedPotValues.size()][playerCount];
  // For each pot, only unfolded players whose totalBets reach its limit compete. A strictly better
  // hand clears the earlier winners, and a tie joins them.
  for(int x=0; x<fixedPotValues.size(); x++){
    int w=-1;
    for(int i=0; i<playerCount; i++)
      if(!resign[i] && totalBets[i]>=fixedPotValues.get(x)[0]){
        int bh=w<0?0:betterHand(bestHandValue[w], bestHandValue[i]);
        if(bh==1) for(int j=0; j<i; j++) potWinners[x][j]=false;
        if(bh>=0){
          w=i;
          potWinners[x][i]=true;
        }
      }
  }

  boolean mustShowCards=notResigned>1;
  if(mustShowCards){
    // When only one player reached the top limits, those pots go back to that player uncontested
    // before showdown. If A is all in for 1000 and B for 300, A takes back 700.
    int rich=onlyOneReaches(fixedPotValues.getLast()[0]);
	if(rich>-1){
	  int sumRich=0;
	  do{
	    sumRich+=fixedPotValues.getLast()[1];
	    fixedPotValues.removeLast();
	  } while(fixedPotValues.size()>0 && rich==onlyOneReaches(fixedPotValues.getLast()[0]));
      scoreFromPot[rich]+=sumRich;
      talk(rich, scoreFromPot[rich]+"", false, false, false);
	  controller.pause(0);
	}
  
    showAllCards();
    controller.pause(2);
  }

  String[] handWriten=new String[playerCount];
  LinkedList<Integer> orderWrite=new LinkedList<Integer>();
  // For each pot, the winners' best cards are highlighted again only when the winner set differs
  // from the previous pot's.
  for(int x=0; x<fixedPotValues.size(); x++){
    if(mustShowCards){
      boolean changed=x==0;
      if(x>0) for(int i=0; i<playerCount; i++)
        if(potWinners[x][i]!=potWinners[x-1][i]) changed=true;
      if(x>0 && changed){
        for(int i=0; i<playerCount; i++)
          setCardFlags(hand(i).getCards(),-1,1);
        setCardFlags(centre().getCards(),-1,1);
      }
      if(changed) for(int i=0; i<playerCount; i++){
        if(potWinners[x][i])
          setCardFlags(bestHandCards[i],1,1);
      }
      controller.pause(changed?2:0);
    }
    int wcount=0;
    for(int i=0; i<playerCount; i++)
      if(potWinners[x][i]) wcount++;
    givenPots++;
    for(int i=0; i<playerCount; i++)
      if(potWinners[x][i]){
        // Splits rounding up, so 301 chips between two winners gives each 151.
        scoreFromPot[i]+=(fixedPotValues.get(x)[1]+wcount-1)/wcount;
	    talk(i, scoreFromPot[i]+"", false, false, false);
        // Each winner's line is built once, listing the pots won unless that player won them all.
        if(mustShowCards && handWriten[i]==null){
          boolean winAllPots=true;
          String listPots="Pot"+(x+1);
          for(int j=0; j<fixedPotValues.size(); j++){
            if(!potWinners[j][i]) winAllPots=false;
            if(potWinners[j][i] && j!=x) listPots+=",Pot"+(j+1);
          }
          orderWrite.add(i);
          handWriten[i]=(winAllPots?"":(listPots+": "))+handWriteValue(i);
        }
      }
    controller.pause(1);
  }

  for(int i=0; i<playerCount; i++){
    overallScore[i]+=scoreFromPot[i];
    // Without a showdown, only players with a net gain are announced.
    if(!mustShowCards && scoreFromPot[i]>totalBets[i])
	  talk(i,controller.translate("resulIrabazi")+" "+(scoreFromPot[i]-totalBets[i]), false, false, true, false);
  }
  for(int i:orderWrite){
	talk(i,handWriten[i]+". "+(scoreFromPot[i]>=totalBets[i]?controller.translate("resulIrabazi")+" ":"-")+(scoreFromPot[i]-totalBets[i]), false, false, true, false);
  }
  cleanTalk();
  if(mustShowCards)showAllCards();
  // Players busting in the same hand are ranked by their stakes. With 6 seats and 4 alive, busts
  // with totals 200 and 500 get eliminated values 3 and 4, which getResults turns into 4th and 3rd
  // place.
  int wereAlive=alivePlayers();
  LinkedList<Integer> newDead=new LinkedList<Integer>();
  for(int i=0; i<playerCount; i++)
    if(overallScore[i]<=0 && controller.eliminated[i]==0) {
      controller.eliminate(i);
      newDead.add(i);
	}
  for(int nd:newDead){
    int countNotBetter=0;
	for(int otherDead:newDead)
	  if(totalBets[otherDead]<=totalBets[nd])
	    countNotBetter++;
    controller.eliminated[nd]=playerCount-wereAlive+countNotBetter;
  }
    
  // A winner is declared only when a single player is left and the highest score is unique.
  if(alivePlayers()==1){
    int[] winPos=Kit.maxValuePositions(overallScore);
    if(winPos.length==1){
	  winners=new boolean[playerCount];
	  winners[winPos[0]]=true;
      controller.pause(1);
	}
  }
  updateScore();
  if(isOver()) pauseScore();
  if(!isOver()) startDealing();
}

/**
 * Sorts each active hand by the view heading before revealing it.
 */
private void showAllCards(){
  for(int i=0; i<playerCount; i++)
    if(!resign[i] && controller.eliminated[i]==0){
      CardSet h=hand(i);
      sort(h, "view");
      controller.picture(new ShowOrderSet(h));
      setCardFlags(h.getCards(),-1,1);
    }
}

/**
 * Returns the only alive, unfolded player whose totalBets reach limit, or -1 otherwise.
 */
private int onlyOneReaches(int limit){
  int ret=-1;
  for(int i=0; i<playerCount; i++)
    if(controller.eliminated[i]==0 && !resign[i] && totalBets[i]>=limit){
      if(ret>-1) return -1;
	  if(ret<0) ret=i;
	}
  return ret;
}
/**
 * Ends a betting round. When fewer than two players can still bet, all cards are shown and the
 * loop deals the rest of the centre without betting.
 */
private void endBeting(){
  if(stillBetting()<2){
    if(betRounds<4)
	  controller.retainEnd=true;
    showAllCards();
  }
  controller.pause(2);
  for (boolean firstCycle = true;;) {
    for (int i=0; i<playerCount; i++)
      nowBets[i]=0;
    if(!firstCycle) controller.pause(1);
    firstCycle=false;

    betRounds++;
    // A card is burned to the bag before the flop, the turn and the river.
    if(betRounds>=1 && betRounds<=3) moveCard(pack().firstCard(), bag());
    if(betRounds==1){
      Card[] c=new Card[3];
      // Cards 0 to 2 of the pack become the flop. bestHandValue is then cleared so every player is
      // rescored from scratch.
      for(int i=0;i<3;i++) c[i]=pack().getCard(i);
      moveCards(c,centre());
      for(int i=0;i<playerCount;i++)
        for(int j=0;j<bestHandValue[i].length;j++)
          bestHandValue[i][j]=-1;
    }
    if(betRounds==2 || betRounds==3)
      moveCard(pack().firstCard(), centre());
    if(betRounds==4){
      closeHand();
      return;
    }
    for(int i=0; i<playerCount; i++)
      if(!resign[i] && controller.eliminated[i]==0) pokerValue(i);
    // Keeps dealing while fewer than two players can still bet. The fourth pass always ends in
    // closeHand.
    if(betRounds<4 && stillBetting()<2) continue;
    else break;
  }
  cleanTalk();
  // Every unfolded player with chips must act again in the new round, and the raise minimum resets
  // to the big blind.
  for(int i=0; i<playerCount; i++){
    mustTalk[i]=overallScore[i]>0 && !resign[i];
    hasIncreased[i]=false;
  }
  turnOwner=nextGoing(leftPlayer(dealLeader));
  minimumIncrease=2*smallBet;
}
/**
 * Counts alive, unfolded players who still have chips.
 */
private int stillBetting(){
  int ret=0;
  for(int i=0; i<playerCount; i++)
    if(controller.eliminated[i]==0 && !resign[i] && overallScore[i]>0) ret++;
  return ret;
}
/**
 * Applies one command for turnOwner. A fold that leaves one player settles the hand at once.
 */
public void performCard(CardAction ca){
  talk(turnOwner, textTell(ca.command), false, false, false);
  hasIncreased[turnOwner]=false;
  if(ca.command.equals("fold")){
    resign[turnOwner]=true;
    moveCards(hand(turnOwner).getCards(),bag());
    int goes=aloneGoing();
    if(goes >-1){
      closeHand();
      return;
    }
  }
  if(ca.command.startsWith("raise") || ca.command.startsWith("bet")){
    // A raise or bet pays the call plus the increase, capped by the stack. With a top bet of 100,
    // 40 already in and a raise of 200, sum is 260. A stack of 200 cuts sum to 200 and the
    // increase to 140.
    int increase=Kit.zb(ca.command,ca.command.startsWith("raise")?5:3);
    int sum=Kit.maxValue(nowBets)-nowBets[turnOwner]+increase;
    if(overallScore[turnOwner]<sum){
      int errorAmount=sum-overallScore[turnOwner];
      sum-=errorAmount;
      increase-=errorAmount;
    }
    minimumIncrease=Math.max(increase, minimumIncrease);
    overallScore[turnOwner]-=sum;
    for(int i=0; i<playerCount; i++)
      mustTalk[i]=!resign[i] && overallScore[i]>0;
    nowBets[turnOwner]+=sum;
    totalBets[turnOwner]+=sum;
    hasIncreased[turnOwner]=increase>0;
  }
  if(ca.command.equals("call")){
    int sum=Kit.maxValue(nowBets)-nowBets[turnOwner];
    overallScore[turnOwner]-=sum;
    nowBets[turnOwner]+=sum;
    totalBets[turnOwner]+=sum;
  }
  int tb=topBet();
  // The all-in sum always equals the player's whole stack, since topBet plus the call equals
  // overallScore. Other players must act again only if the new total exceeds theirs.
  if(ca.command.equals("allin")){
    int sum=tb+Kit.maxValue(nowBets)-nowBets[turnOwner];
    hasIncreased[turnOwner]=tb>0;
    minimumIncrease=Math.max(minimumIncrease, tb);
    overallScore[turnOwner]-=sum;
    nowBets[turnOwner]+=sum;
    totalBets[turnOwner]+=sum;
    for(int i=0; i<playerCount; i++)
      mustTalk[i]=!resign[i] && (mustTalk[i] || 
	    totalBets[turnOwner]>totalBets[i] && overallScore[i]>0);
  }
  // A player left with no chips adds a side-pot boundary.
  if(overallScore[turnOwner]==0) potLimits.add(totalBets[turnOwner]);
  // The round heading is logged before the round's first raise.
  if(hasIncreased[turnOwner]){
    if(!increasedRound[betRounds])
      talk(-1, nameRounds[betRounds], false, false, true, false);
    increasedRound[betRounds]=true;
  	talk(turnOwner, textTell(ca.command)+(ca.command.equals("allin")?" (+"+tb+")":""), false, false, true, false);
  }

  // The acting player is done for now, and the next one is searched from this seat.
  mustTalk[turnOwner]=false;
  int next=nextGoing(turnOwner);
  if(next==-1){
    endBeting();
  }
  else
    turnOwner=next;
}
/**
 * The view heading adds (4-suit)*10, so suit outweighs rank when sorting for display: picture 12
 * of suit 1 gives 42.
 */
public int cardValue(Card card, String heading){
  return card.picture+(heading.equals("view")?(4-card.suit)*10:0);
}

/**
 * Best five cards per player and their score vector, compared slot by slot in betterHand.
 */
private Card[][] bestHandCards;
private int[][] bestHandValue;
/**
 * With seven cards it tries all 21 ways of dropping two. With six it tries the six ways of
 * dropping one. With five or fewer (two preflop, five on the flop) it scores the cards as they
 * are.
 */
private void pokerValue(int player){
  Card[] cp=hand(player).getCards();
  Card[] cc=centre().getCards();
  ArrayList<Card> allcards = new ArrayList<Card>();
  for(int i=0; i<cp.length; i++)
    allcards.add(cp[i]);
  for(int i=0; i<cc.length; i++)
    allcards.add(cc[i]);

  if(allcards.size()>5){
    for(int i=0; i<6; i++)
      if(allcards.size()>6)
        for(int j=i+1; j<7; j++)
          posibleHand(7,i,j,player,allcards);
      else
        posibleHand(6,i,-1,player,allcards);
    return;
  }
  Card[] ctmp=allcards.toArray(new Card[allcards.size()]);
  bestHandValue[player]=handValue(ctmp);
  bestHandCards[player]=ctmp;
}

/**
 * Builds one candidate from the cards not at ind1 or ind2, sorted, and keeps it only if strictly
 * better.
 */
private void posibleHand(int limit, int ind1, int ind2, int player, ArrayList<Card>allcards){
  int[] handtmpValue={-1,-1,-1,-1,-1,-1};
  ArrayList<Card> handtmp=new ArrayList<Card>(5);
  for(int k=0; k<limit; k++)
    if(k!=ind1 && k!=ind2)
      handtmp.add(allcards.get(k));
  Collections.sort(handtmp, new PictureCardComparator());
  Card[] ctmp=handtmp.toArray(new Card[handtmp.size()]);
  handtmpValue=handValue(ctmp);
  if (betterHand(bestHandValue[player], handtmpValue)>0){
    bestHandValue[player]=handtmpValue;
    bestHandCards[player]=ctmp;
  }
}

/**
 * Returns 1 when h2 ranks higher, -1 when lower and 0 on a tie, comparing over h1's length.
 */
private int betterHand(int[] h1, int[] h2){
  for(int i=0; i<h1.length; i++){
    if(h2[i]>h1[i]) return 1;
    if(h2[i]<h1[i]) return -1;
  }
  return 0;
}

private int getPicture(Card c){
  return c.picture==1? deck.pictureValues.length+1: c.picture;
}

/**
 * Returns a score whose slot 0 is the category (0 no pair up to 9 royal flush), with later slots
 * holding tie-break ranks and -1 for unused ones. Two cards get a preflop estimate in slot 0
 * instead.
 */
private int[] handValue(Card[] cc){
  int[] suits=new int[4];
  int[] pictures=new int[deck.pictureValues.length+2];
  for(int i=0; i<cc.length; i++){
    suits[cc[i].suit]++;
    pictures[getPicture(cc[i])]++;
  }
  //We look for the highest posible ladder
  int straightlength=0,escaleraInd=0;
  int[] parejas={-1,-1};
  int trio=0,poker=0;
  // The ace is counted once before the scan, so A-2-3-4-5 forms a straight that ends at 5.
  if(pictures[deck.pictureValues.length+1]>0)
    straightlength++;
  for(int i=2; i<pictures.length; i++){
    if(pictures[i]>0){
      // Records the top rank of a run once it reaches five cards, e.g. the ace index for
      // 10-J-Q-K-A.
      if(++straightlength>4)
        escaleraInd=i;
      // The scan rises in rank, so a second pair lands in parejas[1] as the higher one.
      if(pictures[i]==2){
        if(parejas[0]==-1) parejas[0]=(i==1?14:i);
        else if(parejas[0]==14){ parejas[0]=i; parejas[1]=14;}
        else parejas[1]=i;
      }
      if(pictures[i]==3) trio=i;
      if(pictures[i]==4) poker=i;
    }
    else
    straightlength=0;
  }
  int color=-1;
  for(int i=0; i<suits.length; i++)
    if(suits[i]>4)
      color=i;
  int[] jugada={-1,-1,-1,-1,-1,-1,-1};
  // A preflop pair scores 2 plus half its rank (eights give 6). Otherwise the average rank minus 3
  // is used, so 9 and 6 give 4.
  if(cc.length==2){
      if(parejas[0]>0){  // It is a one pair
        jugada[0]=2+(parejas[0]==1?14:parejas[0])/2;
      }
      else{
        int c1=getPicture(cc[0]);
        int c2=getPicture(cc[1]);
        jugada[0]=(c1+c2)/2-3;
      }
      return jugada;
  }
  if(jugada[0]==-1 && color>-1 && escaleraInd==deck.pictureValues.length+1)   // Royal flush
    jugada[0]=9;
  if(jugada[0]==-1 && color>-1 && escaleraInd>0){                   // Straight flush
    jugada[0]=8;
    jugada[1]=escaleraInd;
  }
  if(jugada[0]==-1 && poker>0){                                     // Poker
    jugada[0]=7;
    jugada[1]=poker;
    for(int i=0; i<cc.length; i++)
      if(getPicture(cc[i])!=poker)
        jugada[2]=getPicture(cc[i]);
  }
  if(jugada[0]==-1 && trio >0 && parejas[0]>0){         // Full
    jugada[0]=6;
    jugada[1]=trio;
    jugada[2]=parejas[0];
  }
  if(jugada[0]==-1 && color>-1){  // Flush
    // The flush stores the five ranks in card order, which posibleHand has sorted descending.
    jugada[0]=5;
    for(int i=0; i<cc.length; i++)
      jugada[i+1]=getPicture(cc[i]);
  }
  if(jugada[0]==-1 && escaleraInd > 0){      // Straight
    jugada[0]=4;
    jugada[1]=escaleraInd;
  }
  if(jugada[0]==-1 && trio >0){          // Three of a kind
    jugada[0]=3;
    jugada[1]=trio;
    int ii=0;
    for(int i=0; i<cc.length; i++)
      if(getPicture(cc[i])!=trio){
        jugada[2+ii]=getPicture(cc[i]);
        ii++;
      }
  }
  // Two pairs store the higher pair, the lower pair, then the kicker.
  if(jugada[0]==-1 && parejas[1]>0){          // Two pairs
    jugada[0]=2;
    jugada[1]=parejas[1];
    jugada[2]=parejas[0];
    for(int i=0; i<cc.length; i++){
      int ci=getPicture(cc[i]);
      if(ci!=parejas[0] && ci!=parejas[1])
        jugada[3]=ci;
    }
  }
  if(jugada[0]==-1 && parejas[0]>0){          // One pair
    jugada[0]=1;
    jugada[1]=parejas[0];
    int ii=0;
    for(int i=0; i<cc.length; i++)
      if(getPicture(cc[i])!=parejas[0]){
        jugada[2+ii]=getPicture(cc[i]);
        ii++;
      }
  }
  if(jugada[0]==-1){                     // Nothing
    jugada[0]=0;
    for(int i=0; i<cc.length; i++)
      jugada[i+1]=getPicture(cc[i]);
    return jugada;
  }
  return jugada;
}

/**
 * Set by closeHand and returned unchanged by potValues until startDealing clears it.
 */
private LinkedList<int[]> fixedPotValues;
/**
 * Splits the bets into layers between consecutive potLimits, each layer stored as {limit, chips}.
 * Totals of 100 (all in), 300 and 300 give [100,300] and a final layer [300,400] whose limit is
 * the highest total.
 */
public LinkedList<int[]> potValues(boolean fix){
  if(fixedPotValues!=null)
    return fixedPotValues;
  LinkedList<int[]> ret = new LinkedList<int[]>();
  int lastLimit=0;
  for(int limit:potLimits){
    int sum=0;
    for(int i=0; i<playerCount; i++)
      sum+=Math.max(0, Math.min(totalBets[i],limit)-lastLimit);
    if(sum>0) ret.add(new int[]{limit,sum});
    lastLimit=limit;
  }

  int sum=0;
  for(int i=0; i<playerCount; i++)
    sum+=Math.max(0, totalBets[i]-lastLimit);
  if(sum>0) ret.add(new int[]{Kit.maxValue(totalBets), sum});
  if(fix) fixedPotValues=ret;
  return ret;
}
public int[] getKillResults() {
  return getResults();
}
public String[] getFinalScores() {
  return null;
}
/**
 * Ranks surviving players by chips, with ties sharing a place, so scores of 500, 500 and 200 rank
 * 1, 1 and 3. Eliminated players rank below them by their elimination order.
 */
public int[] getResults() {
  int[] results=new int[playerCount];
  int[] scores=new int[playerCount];
  for(int i=0;i<playerCount;i++)
    scores[i]=controller.eliminated[i]>0? Integer.MIN_VALUE: overallScore[i];
  int lastPosition=0;
  int[] mvp=Kit.maxValuePositions(scores);
  while(scores[mvp[0]]>Integer.MIN_VALUE){
    for(int i=0;i<mvp.length;i++){
      results[mvp[i]]=lastPosition+1;
      scores[mvp[i]]=Integer.MIN_VALUE;
    }
    lastPosition+=mvp.length;
    mvp=Kit.maxValuePositions(scores);
  }
  //Eliminated players are worst:
  for(int i=0;i<playerCount;i++)
    if(controller.eliminated[i]>0)
      results[i]=playerCount+1-controller.eliminated[i];
  return results;
}
public String getScoreHeadings() {
  return "";
}
public boolean showHeading(String heading, boolean wp){
  return false;
}
public boolean showTableScore(){
  return false;
}
/**
 * True for an alive player who is all in with less than the top total, so they cannot win the
 * chips beyond their own limit.
 */
public boolean potClosed(int player){
  if(controller.eliminated[player]==0 && overallScore[player]==0 &&
      totalBets[player]<Kit.maxValue(totalBets))
    return true;
  return false;
}
/**
 * Clamps a bet between minimumIncrease and topBet. When topBet is below the minimum, the minimum
 * wins.
 */
public int rangeBet(int bet){
  return Math.max(minimumIncrease,Math.min(topBet(),bet));
}
public boolean implicitClean(){
  return false;
}
}
