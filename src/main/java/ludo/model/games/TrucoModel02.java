/*
 * Runs a three-card trick-taking game for two teams, in one of two rule sets chosen by options,
 * with betting on tricks (truco), hand points (envido) and optionally three-of-a-suit hands
 * (flor). getOptions must run first, then setInitialState, then startDealing for each deal. Each
 * move enters performCard, which changes the shared phase, bet, caller and sum fields and picks
 * the next turnOwner. Bets settle through closeFlor, endBetEnvido, checkEnvido and closeTruco, and
 * all of these end in closeHand, which scores and redeals. isValidCommand, isValidCard, getBlind
 * and getScoreValue all read these same fields.
 */
package ludo.model.games;

import java.util.Properties;

import ludo.model.base.Card;
import ludo.model.base.CardAction;
import ludo.model.base.CardDeck;
import ludo.model.base.CardGameModel;
import ludo.model.base.CardSet;
import ludo.model.base.Kit;
import ludo.model.base.ScoreValue;
import ludo.model.base.SpanishCardDeck;


public class TrucoModel02 extends CardGameModel {
  
  
  /**
   * True while a truco raise waits for an answer; cards and most commands are refused until
   * acktruco, awaytruco or another raise resolves it.
   */
  private boolean trucoOpen;
  /**
   * Exactly one of these is true, because getOptions sets argentina to the negation of valencia.
   */
  public boolean argentina, valencia;
  
  
  /**
   * Phases: 0 means not started and 1 means an answer is pending. envidoPhase 2 means settled or
   * cancelled by flor, and 3 means its points were counted. florPhase 2 means closed. The who
   * fields hold -1 when nobody applies. trucoBet is 0 with no raise, otherwise 2 to 5. trucoTalks
   * is the player who must answer a pending raise, so the turn can return to them after an envido
   * or flor interlude.
   */
  private int
    envidoPhase, trucoWho, trucoBet, trucoSum, trucoTalks,
    envidoWho, envidoBet, ackenvidoBet, envidoCount, envidoSum, trickLeader,
    florPhase, florBet, ackFlorBet, florWho, florSum;   
  
  /**
   * Last truco-family command of each player; it is spoken again after envido or flor settles.
   */
  private String[] talkTruco;
  
  
  /**
   * winTricks holds the winning team of each trick, -1 for a tie and -2 if unplayed. trucoValue is
   * a per-team tally, and a tally above 12 ends the hand. Example: a won first trick (10) and a
   * tied second (4) gives 14. If all three tricks tie, the dealer's team reaches 1+5+4+3=13 and
   * wins.
   */
  private int[] winTricks, trucoValue;

  /**
   * Points needed to finish one round (game), default 30 or 24 by variant.
   */
  private int
    partialScoreToReach;

  /**
   * envidoToSolve is set once an envido is accepted, so checkEnvido must compare hands. A refused
   * envido pays without any comparison.
   */
  private boolean
    envidoToSolve, flowers;

  /**
   * Marks players who already acted this deal; such a player may only raise an envido already
   * running.
   */
  private boolean[] touched;

  /**
   * Per team, the partial scores of each finished round, joined with "-".
   */
  private String[] scoreStr;

  /**
   * Snapshot of each dealt hand, so envido and flor values stay computable after cards are thrown.
   */
  private Card[][] receivedCards;
  
  /**
   * Only created for four players; marks players who went to the deck, and the seat-walking
   * methods skip them.
   */
  private boolean[] packGone;
  
  
  /**
   * Pairs of command key and spoken text, picked by variant.
   */
  private String[][] commands;
  
  
  /**
   * The standard deck is used for argentina. Otherwise it keeps 22 cards from the built deck,
   * copying indices 1-5 and 7-23 and dropping index 0, index 6 and anything past 23.
   */
  public CardDeck createDeck() {
    if (argentina) return super.createDeck();
    // Spanish cards:
    CardDeck ret = new SpanishCardDeck("A34567", 0);
    Card[] cc = new Card[22];
    for (int i=0; i<cc.length; i++)
      cc[i] = ret.cards[i+(i<5? 1 : 2)];
    ret.cards = cc;
    return ret;
  }
  
  /**
   * scoreToReach is fixed at 2 for valencia, and flor can only be enabled for argentina.
   */
  public void getOptions(Properties prop) {
    valencia = prop.getProperty("valencia", "no").equals("yes");
    argentina = !valencia;
    playerCount = Kit.zb(prop, "players", 4);
    scoreToReach = valencia? 2 : Kit.zb(prop, "chicos", 2);
    partialScoreToReach = Kit.zb(prop, "partial", (argentina? 30 : 24));
    flowers = argentina && prop.getProperty("flor", "yes").equals("yes");
    // Order matters: getBlind scans this list and keeps the first command among equal scores.
    commands =  new String[][]{
      {"retruco",     (argentina? "Retruco" : "Retruque")},
      {"truco",       (argentina? "Truco" : "Truque")},
      {"four",        (argentina? "Vale 4" : "Quatre val")},
      {"jocfora",     "Joc fora"},                             //valencia!
      {"acktruco",    (argentina? "Quiero" : "Vull")},
      {"awaytruco",   (argentina? "No Quiero" : "No Vull")},
      {"gopack",      (argentina? "Me voy al mazo" : "Me'n vaig")},

      {"ackenv",      (argentina? "Quiero" : "Vull")},
      {"awayenv",     (argentina? "No Quiero" : "No Vull")},

      {"env",         (argentina? "Envido" : "Envide")},
      {"real",        "Real envido"},    //argentina!
      {"torne",       "Torne a envidar"},     //valencia
      {"allenv",      (argentina? "Falta envido" : "Envide la falta")},
      
      {"contraflor",  "Contra flor"},
      {"allflor",     "Contra flor al resto"},
      {"ackflor",     "Con flor quiero"},
      {"awayflor",    "Con flor me achico"}
    };
  }

  public void setInitialState() {
    super.setInitialState();
    scoreStr = new String[]{"", ""};
    talkTruco = new String[playerCount];
  }
  
  public int getTeamCount() {
    return 2;
  }

  public int getDealingCards () { return 3; }

  public String sharedSetList () { return "pack 0"; }
  
  public String ownedSetList() { return "hand 3 thrown 1 table 4"; }

  /**
   * Clears speech before the deal. It then snapshots the dealt hands and resets every bet, phase
   * and tally for the new deal.
   */
  public void startDealing () {
    cleanTalk();
    super.startDealing ();
    // Filled after super.startDealing, so the cards read are the freshly dealt ones.
    receivedCards = new Card[playerCount][3];
    for(int i=0; i<playerCount; i++)
      for(int j=0; j<3; j++)
        receivedCards[i][j] = hand(i).getCard(j);
    trucoTalks = trucoWho = envidoWho = florWho = -1;
    trickLeader = dealLeader;
    ackenvidoBet = envidoBet = trucoBet = envidoSum = envidoCount = ackFlorBet = florBet = florSum = trucoSum = florPhase = envidoPhase = 0;
    trucoOpen = envidoToSolve = false;
    touched = new boolean[playerCount];
    if (playerCount == 4)
      packGone = new boolean[4];
    winTricks = new int[]{-2,-2,-2};
    trucoValue = new int[2];
    trickLeader = dealLeader;
    // This single point breaks otherwise equal tallies in favour of the dealLeader's team.
    trucoValue[dealLeader % 2] = 1;
    talkTruco = new String[]{"","","",""};
    // Lets the first player declare flor before anyone acts.
    checkFlor(dealLeader, false);
  }
  
  /**
   * Scores every valid command with valueCommand and every playable card with a random value, then
   * returns the key with the highest score. It returns null when nothing scores above -1. Strict
   * comparison keeps the earliest of equal scores.
   */
  public String getBlind (boolean isTimeOut) {  
    String best = null;
    double ivalue, value = -1;
    for(int i=0; i<commands.length; i++)
      if(isValidCommand(commands[i][0], 2)) {
        ivalue = valueCommand(commands[i][0], isTimeOut);
        if (ivalue > value) {
          value = ivalue;
          best = commands[i][0];
        }
      }
    Card[] cc = hand(turnOwner).getCards();
    for(int i=0; i<cc.length; i++) 
      if(isValidCard(cc[i], 2)) {
        ivalue = (freeRndInt(100)*.01);
        if (ivalue > value) {
          value = ivalue;
          best = cc[i].key;
        }
      }
    return best;
  }
  
  /**
   * Gives a random part plus a signed strength term, and away commands invert the sign. On a
   * timeout, refusals score 1 and everything else 0. The random range is 40, widened by 40 for a
   * low-risk acceptance and by 20 for a raise, with no widening for away or all-in commands.
   * Example: an argentina envido of 28 becomes 18 after the subtraction below, giving a strength
   * of (18-8)*.07=0.7.
   */
  private double valueCommand(String com, boolean isTimeOut) {
    if (com.equals("gopack"))
      return 0;
    
    boolean isAway = (com.indexOf("away")> -1),
      isAck = (com.indexOf("ack")> -1),
      isAll = (com.indexOf("all")> -1),
      risk = argentina && com.indexOf("env") > 0 && envidoBet > 7;
    
    // Only envido-family commands need the hand's envido value.
    int ev = (com.equals("torne") || (com.indexOf("env") > -1))?
      envidoValue(turnOwner) : 0; 
    if (ev > 11) 
      ev -= 10;
    if (isTimeOut) 
      return (isAway? 1 : 0);
    return (freeRndInt(40 +(isAway || isAll? 0 : (isAck && !risk? 40 : 20)))*.01) +
      (isAway? -1 : 1) * (com.indexOf("flor")> -1? (florValue(turnOwner) -30)*.07 : 
        (com.indexOf("env")> -1 || com.equals("torne")?
          (argentina?
            (ev -8)*.07
          :
            (ev -11)*.085
          )
        : 
          (trucoValue[getTeam(turnOwner)] - trucoValue[1 - getTeam(turnOwner)])*.060 +
            mediaTruco(turnOwner)*.1 
        )
      );
  }
  
  /**
   * Sums the truco values of the cards still held and the card thrown, each offset by 12
   * (argentina) or 10. A positive result means stronger cards.
   */
  private int mediaTruco(int who) {
    int sum = 0;
    CardSet cs;
    for (int i=0; i< 2; i++) { // hand and thrown
      cs = (i == 0? hand(who) : thrown(who));
      for (int j=0; j< cs.cardAmount(); j++)
        sum += cardValue(cs.getCard(j), "truco") - (valencia? 10 : 12);
    }
    return sum;
  }

  public String availableCommands () {
    return new StringBuilder()
      .append("truco retruco four ")
      .append(valencia? "jocfora " : "")
      .append("acktruco awaytruco gopack env ")
      .append(valencia? "torne " : "real ")
      .append("allenv ackenv awayenv")
      .append(flowers ?
          " contraflor allflor ackflor awayflor"
          : "").toString();
  }
  
  /**
   * Unknown keys, including empty entries of talkTruco, give "".
   */
  public String meaning(String k) {
    for (int i=0; i<commands.length; i++)
      if (commands[i][0].equals(k))
        return commands[i][1];
    return "";
  }
  
  public boolean implicitClean() { return false; }

  /**
   * Cards are blocked while any truco, envido or flor answer is pending, and always in mode 1.
   */
  public boolean isValidCard(Card card, int mode) {
    return !trucoOpen && envidoPhase != 1 && florPhase != 1 &&
    mode != 1 && super.isValidCard(card, mode);
  }
  
  public boolean isCommandVisible(String command, int mode) {
    return !controller.isWatching() &&
    controller.isLocalTurn() && isValidCommand (command, mode);
  }
  
  /**
   * Envido calls need: no flor started; an earlier envido call if the player already acted; fewer
   * than three calls so far; three cards in hand when no envido is running; and room under
   * maxenvido, with more than 2 points for env or torne and more than 3 for real. Flor answers
   * depend only on florPhase being 1 and on florBet.
   */
  public boolean isValidCommand(String command, int mode) {
    if (mode == 1 || turnOwner < 0)
      return false;
    // Going to the deck needs nothing pending. In four-player games it also needs a finished first
    // trick. The dealLeader may not do it before envido settles while still holding three cards.
    if (command.equals("gopack"))
      return florPhase != 1 &&
      !trucoOpen && envidoPhase != 1 &&
      (playerCount == 2 || winTricks[0] > -2) &&
      (envidoPhase >= 2 || turnOwner != dealLeader ||
      hand(turnOwner).cardAmount() < 3);
    // A truco can only start the betting, when no raise was made this deal.
    if (command.equals("truco"))
      return florPhase != 1 &&
      !trucoOpen && envidoPhase != 1 &&
      (trucoBet == 0);
    // Each raise must follow its predecessor: retruco after 2, four after 3, jocfora after 4,
    // which only valencia allows. It must come from the other team than the last raiser, and the
    // team's missing points must exceed the current bet. Example: a target of 30 with 28 scored
    // leaves 2, which is not above 2, so no retruco.
    if (command.equals("retruco") || command.equals("four") ||
    command.equals("jocfora"))
    return florPhase != 1 &&
      envidoPhase != 1 &&
      getTeam(trucoWho) != getTeam(turnOwner) &&
      trucoBet == (command.equals("jocfora")? 4 : 
        (command.equals("four")? 3 : 2)) && 
    (valencia || trucoBet < 4) &&
    (partialScoreToReach - partialScore[getTeam(turnOwner)] > trucoBet);
    else if (command.equals("acktruco") || command.equals("awaytruco"))
      return florPhase != 1 &&
        trucoOpen && envidoPhase != 1 &&
        getTeam(trucoWho) != getTeam(turnOwner);
    else if (command.equals("ackenv") || command.equals("awayenv"))
      return envidoPhase == 1 && 
        florPhase == 0;  
    else if (command.equals("env") || command.equals("torne") ||
    command.equals("real") || command.equals("allenv"))
    return 
      !((touched[turnOwner] && envidoCount <= 0) ||
        (florPhase != 0)) && 
      envidoCount < 3 && // no third round spoken
      !(!argentina && command.equals("real")) &&
      !(!argentina && envidoCount != 0 && command.equals("env")) &&
      !((!valencia || envidoCount != 1) && command.equals("torne")) &&
      (envidoPhase == 0 && hand(turnOwner).cardAmount() == 3 || 
        envidoPhase == 1) &&
      maxenvido() - envidoBet > 
        (command.equals("real")? 3 : 
          (command.equals("env") || command.equals("torne")? 2 : 0));
    else if (command.equals("contraflor"))
      return florPhase == 1 && florBet == 0;
    else if (command.equals("allflor"))
      return florPhase == 1 && florBet < 2;
    else if (command.equals("ackflor"))
      return florPhase == 1 && florBet > 0;
    else if (command.equals("awayflor"))
      return florPhase == 1;
    return false;
  }
 
  public void performCard (CardAction ca) {
    // Reset on every move; closeFlor sets it again when a flor finishes the round.
    controller.retainEnd = false;
    touched[turnOwner] = true;
    if (ca.command == null) {
      moveCard(ca.cards[0], thrown(turnOwner));
      cleanTalk();
    }
    if (ca.command != null) {
      boolean isAway = ca.command.startsWith("away");
      talk (turnOwner, meaning(ca.command), false, !isAway, isAway | ca.command.startsWith("ack"));
    }

    boolean isGonePack = false;
    
    // With two players, going to the deck hands the deal to the opponent, worth at least 1 point.
    // With four, the deal only closes when the partner is also gone; otherwise the turn moves on
    // as if a card had been played.
    if (ca.command != null && ca.command.equals("gopack"))
      if (playerCount == 2)
        closeTruco(1 - turnOwner, Math.max(1, trucoBet));
      else {
        packGone[turnOwner] = true;
        if (packGone[(turnOwner+2)%4])
          closeTruco(1 - (turnOwner%2), Math.max(1, trucoBet));
        else
          isGonePack = true;
      }
    
    // Once the next player falls before the current one counting from trickLeader, everyone has
    // thrown and the trick is scored. Otherwise the turn moves right.
    if (ca.command == null || isGonePack) {  //card posible
      if(isBefore(rightPlayer(turnOwner), turnOwner, trickLeader)) {
        controller.pause(2);
        int[] values = new int[playerCount];
        for(int i=0; i<playerCount; i++)
          values[i] = (thrown(i).isEmpty()? -1 : cardValue(thrown(i).firstCard(), "truco"));
        int[] win = Kit.maxValuePositions(values);
        int trickIndex = tricksPlayed(), nextLeader = trickLeader;
        // A single highest card wins. In four-player games, equal highest cards held by partners
        // also win for that team, and the lead then stays with trickLeader if it is on that team,
        // otherwise it passes to its right neighbour. Any other tie is recorded as -1.
        if (win.length == 1 || (playerCount == 4 && win.length == 2 && 
              getTeam(win[0]) == getTeam(win[1]))) {
          winTricks[trickIndex] = getTeam(win[0]);
          // Won tricks add 10, 8 and 6 by trick index; ties below add 5, 4 and 3 to both teams.
          trucoValue[getTeam(win[0])] += (10-2*trickIndex);
          nextLeader = win[0];
          if (win.length == 2)
            nextLeader = (getTeam(trickLeader) == getTeam(win[0])? trickLeader : rightPlayer (trickLeader));
        } else {
          winTricks[trickIndex] = -1;
          for(int i=0; i<2; i++)
            trucoValue[i] += (5-trickIndex);
        }
        // A tally above 12 ends the deal; with no raise made, the deal is worth 1 point.
        for(int i=0; i<2; i++)
          if(trucoValue[i] > 12) {
            closeTruco(i, Math.max(1, trucoBet));
            return;
          }
        Card[] cc = new Card[playerCount];
        for(int i=0; i<playerCount; i++)
          cc[i] = thrown(i).firstCard();

        // Cards of a won trick go to the winner's table, and cards of a tie go to the shared pack.
        moveCards(cc, (winTricks[trickIndex] > -1?
                table(win[0]) : pack()
              ));
       
        trickLeader = nextLeader;
        turnOwner = nextLeader;
        updateScore();
      } else {
          turnOwner = rightPlayer(turnOwner);
          // The new turn owner may declare flor before acting.
          checkFlor(turnOwner, false);
      }
      
      return;
    }
    if (ca.command != null && ca.command.equals("jocfora") ||
    ca.command.equals("four") || ca.command.endsWith("truco")) {
      // Records the caller's truco command for re-speaking, and the opponent who must answer.
      talkTruco[turnOwner] = ca.command;
      trucoTalks = rightOpponent(turnOwner);
    }
    if (ca.command != null && (ca.command.equals("jocfora") ||
          ca.command.equals("truco") || ca.command.equals("retruco") ||
          ca.command.equals("four"))) {
      trucoOpen = true;
      trucoWho = turnOwner;
      // A value of 5 from jocfora makes closeTruco award all the missing points.
      trucoBet = (ca.command.equals("truco")? 2 : 
            (ca.command.equals("retruco")? 3 : 
              (ca.command.equals("four")? 4 : 5)
            )
          );
      turnOwner = rightOpponent(turnOwner);
      checkFlor(turnOwner, true);                    
    } else if (ca.command != null && (ca.command.equals("env") ||
    ca.command.equals("torne") || ca.command.equals("real") ||
    ca.command.equals("allenv"))) {
      // Only the first envido call clears the other players' speech.
      if (envidoPhase == 0)
        for(int i=0; i< playerCount; i++)
          if (i != turnOwner)
            cleanTalk(i);
      
      envidoPhase = 1;
      envidoCount ++;
      envidoWho = turnOwner;
      // Keeps the previously accepted amount, because a refusal pays that (at least 1). Example:
      // env makes 0→2, and refusing it pays 1. Real on top makes 2→5, and refusing that pays 2.
      ackenvidoBet = envidoBet;
      if (ca.command.equals("allenv"))
        envidoBet = maxenvido();
      else
        envidoBet += (ca.command.equals("real")? 3 : 2);
      turnOwner = rightPlayer(turnOwner);
      checkFlor(turnOwner, true);
    } else if (ca.command != null && ca.command.equals("ackenv")) {
      controller.pause(1);
      cleanTalk();
      // A flor found now cancels the envido, and this branch stops.
      if (checkFlor(-1, false))
        return;
      ackenvidoBet = envidoBet;
      envidoToSolve = true;      
      endBetEnvido (envidoBet);
    } else if (ca.command != null && (ca.command.equals("contraflor") ||
    ca.command.equals("allflor"))) {
      florWho = turnOwner;
      ackFlorBet = florBet;
      florBet = (ca.command.equals("contraflor")? 1 : 2);
      // The answer goes to the next opponent holding flor.
      turnOwner = nextFlor (florWho);
    } else if (ca.command != null && ca.command.equals("ackflor")) {
      ackFlorBet = florBet;
      closeFlor();
      controller.pause(2);
			
    } else if (ca.command != null && ca.command.equals("awayflor")) {
      // With four players, a refusal passes to the partner when the caller sits to the left and
      // the partner also has flor.
      if (playerCount == 4 && florWho == leftPlayer (turnOwner) &&
            hasFlor((turnOwner+2)%4))
        turnOwner = (turnOwner+2)%4;
      else
        closeFlor();
    } else if (ca.command != null && ca.command.equals("acktruco")) {
      trucoOpen = false;
      controller.pause(1);
      trucoTalks = -1;
      // After acceptance, play resumes with the player who still has to throw.
      turnOwner = whoMustThrow();
    } else if (ca.command != null && ca.command.equals("awayenv")) {
      // With four players, a refusal passes to the partner unless the refuser is the caller's left
      // opponent; the second refusal pays.
      if (playerCount == 4 && turnOwner != leftOpponent (envidoWho)) {
        turnOwner = (turnOwner + 2) % 4;
        checkFlor(turnOwner, true);
      } else if (!checkFlor(-1, true))
        endBetEnvido(Math.max(1, ackenvidoBet));
    } else if (ca.command != null && ca.command.equals("awaytruco")) {
      // A refused truco pays the caller one less than the bet, e.g. 1 point for truco.
      if (playerCount == 4 && turnOwner != leftOpponent (trucoWho)) {
        turnOwner = trucoTalks = (turnOwner + 2) % 4;
        checkFlor(turnOwner, true);
      } else
        closeTruco(trucoWho, trucoBet - 1);
    }
    updateScore();
  }

  /**
   * Returns the index of the first unplayed trick, or 3 when all are played.
   */
  private int tricksPlayed() {
    for(int i=0; i<3; i++)
      if (winTricks[i] < -1)
        return i;
    return 3;
  }
  
  /**
   * In four-player games this skips players who went to the deck.
   */
  public int rightPlayer(int index) {
    if (playerCount == 2) 
      return super.rightPlayer(index);
    do {
      index = super.rightPlayer(index);
    } while (packGone != null && packGone[index]);
    return index; 
  }
  
  public int leftPlayer(int index) {
    if (playerCount == 2) 
      return super.leftPlayer(index);
    do {
      index = super.leftPlayer(index);
    } while (packGone != null && packGone[index]);
    return index; 
  }
  
  /**
   * Opponents sit one seat away; if the next seat went to the deck, the seat three away is used
   * instead.
   */
  public int rightOpponent(int index){
    return ( playerCount == 2? super.rightPlayer(index) : 
      (index + (packGone != null && packGone[(index+1)%4]? 3 : 1))%4
    );
  }
    
  public int leftOpponent(int index){
    return (playerCount == 2? super.leftPlayer(index) : 
      (index + (packGone != null && packGone[(index+3)%4]? 1 : 3))%4

    );
  }
    
  /**
   * Any accepted envido is settled first, and if that already finished the round, nothing more is
   * scored. A bet of 5 pays the missing points, e.g. 30-22=8.
   */
  private void closeTruco(int who, int bet) {
    if (!checkEnvido(false))
      return;
    
    trucoWho = who;
    trucoSum = (bet == 5 ? partialScoreToReach - partialScore[getTeam(trucoWho)] : bet);
    partialScore[getTeam(trucoWho)] += trucoSum;
    closeHand();
  }

  /*
   * returns true if a flor was found and handled
   * */
  private boolean checkFlor(int player, boolean doPause) {
    
    // Scans seats from dealLeader. With no flor declared yet, the given player (or any player when
    // player is negative) holding flor declares it, which cancels any envido. After a declaration,
    // later holders echo it if they are partners, or as opponents open a contest: florPhase 1,
    // with the turn passed to them. An uncontested declaration is scored at once by closeFlor.
    if (!flowers || florPhase > 0)
      return false;
    for(int j=0; j<playerCount; j++) {
      int i = (j + dealLeader) % playerCount;
      if (florWho > -1 && hasFlor(i)) { 
        if (playerCount == 4 && getTeam(florWho) == getTeam(i)) {
          talk(i, "Flor", false, true, false);
          controller.pause(1);
          continue;
        }
        turnOwner = i;
        florPhase = 1;
        return true;
      } else if (florWho < 0 && (i == player || player < 0) && hasFlor(i)) {
        if (doPause)
          controller.pause (1);
        envidoPhase = 2;
        ackenvidoBet = 0;
        envidoBet = 0;
        envidoWho = -1;
        florWho = i;
        talk(i, "Flor", false, true, false);
        controller.pause(1);
      }
    }
    if (florWho > -1)  {
      closeFlor();
      return true;
    }
    return false;
  }

  /**
   * Reads the current hand, so it is only true before any card is thrown.
   */
  private boolean hasFlor (int player) {
    Card [] cc = hand(player).getCards();

    return cc.length == 3 && cc[0].suit == cc[1].suit && cc[1].suit == cc[2].suit;
  }

  /**
   * Walks right to the first player of the other team holding flor, and returns -1 when the walk
   * comes back to player.
   */
  private int nextFlor(int player) {
    int ret = player;
    do {
      ret = rightPlayer(ret);
    } while (ret != player && getTeam(ret) == getTeam(player) ||
    !hasFlor(ret));
    return ret == player? -1 : ret;
    
  }
  
  /**
   * If the contra bet was accepted, flor values are revealed from dealLeader, and the highest
   * wins, with earlier seats keeping ties. An accepted all-in pays the missing points. Otherwise
   * each holder on the winning team, or every holder after an accepted contraflor, adds 3. Other
   * holders add 1 only when the running sum is a multiple of 3, e.g. 3 then 1.
   */
  private void closeFlor() {
    florSum = 0;
    if (florBet > 0 && ackFlorBet == florBet) { // reveal flor values
      cleanTalk();
      
      florWho = -1;
      int value, bestValue = 0;
      for (int k=0; k<playerCount; k++) {
        int i = (dealLeader + k)%playerCount; 
        if (hasFlor (i)) {
            controller.pause(1);
            value = florValue(i);
            if (value > bestValue) {
              florWho = i;
              bestValue = value;
            }
            talk(i, florWho == i? bestValue+ "" :(argentina? "Son buenas" : "S\u00f3n bones"), false, false, true);
        }
      }
      controller.pause(2);
    }
    if (ackFlorBet == 2) // closed
      florSum = partialScoreToReach - partialScore[getTeam(florWho)];
    else
      for(int i=0; i<playerCount; i++)
        florSum += (!hasFlor(i)? 0 : (ackFlorBet == 1 || getTeam(i) == getTeam(florWho)?
              3 : 
              (((florSum%3)==0)? 1 : 0)
            )
          );
    
    partialScore[getTeam(florWho)] += florSum;
    updateScore();
    florPhase = 2;
    // The turn returns to a pending truco answerer, otherwise to the player who still has to
    // throw.
    turnOwner = (trucoTalks > -1? trucoTalks : whoMustThrow());
    // A flor that reaches the target ends the round at once.
    if (partialScore[getTeam(florWho)] >= partialScoreToReach) {
      controller.retainEnd = true;
      closeHand();
    }
    
    // Restores the truco calls in speech, which cleanTalk may have cleared.
    for(int i=0; i<playerCount; i++)
      talk(i, meaning(talkTruco[i]), false, false, false);
  }
  
  /**
   * Argentina settles envido points immediately, and so does a refused envido. In valencia an
   * accepted envite waits for closeHand or closeTruco, unless the bet exceeds 4 while both teams
   * are under half the target, or the tied teams would reach the target with it.
   */
  private void endBetEnvido (int bet) {
    envidoPhase = 2;
    envidoSum = bet;
    turnOwner = (trucoTalks > -1? trucoTalks : whoMustThrow());
    if (argentina || !envidoToSolve || (bet > 4 && 
          partialScore[0] < partialScoreToReach/2 && 
          partialScore[1] < partialScoreToReach/2) 
        || (partialScore[0] == partialScore[1] && 
          partialScore[0] + bet >= partialScoreToReach))
      checkEnvido(true);
    
    for(int i=0; i<playerCount; i++)
      talk(i, meaning(talkTruco[i]), false, false, false);
  }

  /** @return false if hand closed / true if match continue
   * checkEnvido is applied when trucoBet is won / envidoBet is asked
   * or already accepted, so it is a check&run
   * */
  private boolean checkEnvido(boolean toTruco) {
    // Phase 3 makes this run at most once per deal.
    if (envidoPhase == 3)
      return true;
    envidoPhase = 3;
    if (envidoSum == 0)
      return true;
    // Hands are compared starting from dealLeader. In four-player games, if the second seat does
    // not beat the first, the fourth seat speaks before the third (order j = 0, 1, 3, 2). An equal
    // value then takes the lead on the last comparison.
    if(envidoToSolve) {
      envidoWho = -1;
      updateScore();
      int value, bestValue = -1;
      boolean changeOrder = false;
      for (int k=0; k<playerCount; k++) {
        int j = (changeOrder? 5 -k : k);
        int i = (dealLeader + j) % playerCount;
        // from the 4th position on, skip players whose team already holds the best value
        if (!((k < 3)) && (envidoWho%2 == i%2))
          continue;
        if (k > 0 && toTruco)
          controller.pause(1);
        value = envidoValue(i);
        if (value > bestValue || (k == 3 && changeOrder && (value == bestValue))) {
          envidoWho = i;
          bestValue = value;
        } else if (k == 1 && playerCount == 4)
          changeOrder = true;

        talk(i, (envidoWho == i? bestValue+ "" : "Son buenas"), false, false, true);
      }
      // Outside truco settlement, the winner's hand is passed to setCardFlags.
      if (toTruco)
        controller.pause(2);
      else
        setCardFlags(hand(envidoWho).getCards(), -1, 1);
    }
    
    // Points are capped at what the winner's team still misses.
    envidoSum = Math.min(envidoSum, partialScoreToReach - partialScore[getTeam(envidoWho)]);
    
    partialScore[getTeam(envidoWho)] += envidoSum;
    
    // Returning false tells callers the round was closed here.
    if (partialScore[getTeam(envidoWho)] >= partialScoreToReach) {
      closeHand();
      return false;
    }
    updateScore();
    return true;
  }
  
  /**
   * Uses the dealt cards. Two cards of one suit give 20 plus their values. Three of one suit give
   * 20 plus the best two. No pair gives the highest single value. Figures count 0. Example: a 7
   * and a 5 sharing a suit give 32.
   */
  private int envidoValue(int player) {
    Card[] cc = receivedCards[player];
    int suitRep = -1, ret;
    boolean threeSameSuit = true;
    for(int j=0; j<3; j++)
      if (cc[j].suit == cc[(j+1)%3].suit)
        suitRep = cc[j].suit;
      else
        threeSameSuit = false;
    ret = (suitRep < 0? 0 : 20);
    int cvalue, third = 20;
    for(int j=0; j<3; j++) {
      cvalue = cardValue(cc[j], "envido");
      third = Math.min(cvalue, third);
      ret = (suitRep < 0?
          Math.max(cvalue, ret) : 
          ret + (cc[j].suit == suitRep? cvalue : 0) 
        );
    }
    return ret - (threeSameSuit? third : 0);
  }  
  
  /**
   * Adds 20 plus each card whose suit matches the next card cyclically, so a three-suit hand adds
   * all three, e.g. 7, 6 and 5 give 38.
   */
  private int florValue (int player) {
    int ret = 20;
    Card[] cc = receivedCards[player];
    for(int j=0; j<cc.length; j++)
      if (cc[j].suit == cc[(j+1)%3].suit)
        ret += cardValue(cc[j], "envido");
    return ret;
  }

  /**
   * Starting at trickLeader, picks the first active player holding the most cards, which is the
   * first who has not thrown in this trick.
   */
  private int whoMustThrow() {
    int who, ret = -1;
    for(int i=0; i<playerCount; i++) {
      who = (i + trickLeader) % playerCount;
      if ((playerCount == 2 || !packGone[who]) && 
      (ret < 0 || hand(ret).cardAmount() < hand(who).cardAmount()))
        ret = who;
    }
    return ret;
  }
  
  /** check winner team and count it in the overall score,
   * then, unless the match ended, start dealing again
   **/
  private void closeHand() { 
    // If this settlement ends the round, the nested closeHand already scored and redealt, because
    // phase 3 stops the envido being counted twice.
    if (!checkEnvido(false))
      return;
    
    int whoOver = -1;
    
    for(int i=0; i<2; i++)
      if (partialScore[i] >= partialScoreToReach) {
        whoOver = i;
        overallScore[i]++;
      }
    if (whoOver > -1) // get partialScore as separated;
      for(int i=0; i<2; i++)  {
        scoreStr[i] += (scoreStr[i].length() == 0? "" : "-") + partialScore[i];
      }
    
    boolean ended = checkReachScoreFinal();
    
    pauseScore();
    if (ended)
      return;
    
    // Partial scores carry into the next deal unless a round finished.
    if(whoOver > -1)
      for(int i=0; i<2; i++)
        partialScore[i] = 0;
          
    cleanTalk();
    startDealing();
  }
  
  /**
   * Gives the points the leading team still misses; valencia allows the full target while the
   * leader is under half. Example: target 30 with the leader at 18 gives 12.
   */
  private int maxenvido() {
    int pwin = Kit.maxValue(partialScore);
    return partialScoreToReach 
      - (valencia && pwin < (partialScoreToReach/2)? 0 : pwin);
  }
  
  /**
   * For envido, pictures up to 7 count face value. For truco, four fixed keys rank 20 to 17,
   * argentina adds 12 to pictures below 4, and valencia uses 14 for a 3 and 2p-3 otherwise, minus
   * 3 throughout.
   */
  public int cardValue(Card card,  String heading) {
    if (heading.equals("envido"))
      return (card.picture <= 7? card.picture : 0);

    if (heading.equals("truco")) {
      return (card.key.equals("AE")? 20 :
        (card.key.equals("AB")? 19 :
          (card.key.equals("7E")? 18 :
            (card.key.equals("7O")? 17 :
              (argentina?
                card.picture + (card.picture < 4? 12 : 0) :
                (
                    card.picture == 3? 14
                    : card.picture * 2 - 3
                )
              )
            )
          )
        )
      ) - (valencia? 3 : 0);
    } 
    return 0;
  }
  
  /**
   * Merges games and partial points into one count per team before the comparison.
   */
  public double  surelyWinner(int team) {
    int partialScoreToReach = this.partialScoreToReach;
    int[] values = new int[2];
    for(int i=0; i<2; i++)
      values[i] = partialScore[i] + overallScore[i]*partialScoreToReach;

    return enoughDifference(team, scoreToReach*partialScoreToReach, values);
  }
  
  /**
   * Each seat gets its team's record, taking teams by seat parity.
   */
  public String[] getFinalScores() {
    String[] ret = new String[playerCount];
    for(int i=0; i<playerCount; i++)
      ret[i] = scoreStr[i%2];
    return ret;
  }
  
  public String getScoreHeadings() {
    return new StringBuilder()
      .append("flor ")
      .append((argentina? "envido " : "envit "))
      .append("trick1 trick2 trick3 ")
      .append((argentina? "truco " : "truc "))
      .append("overall")
      .append(scoreToReach < 2 ? "" : (valencia? " camas" : " chicos")).toString();
  }
  
  /**
   * Game columns show only when more than one game is needed. The flor column shows when flor was
   * declared, envido otherwise. Trick columns show when wp is set, or once enough tricks in the
   * current deal are complete.
   */
  public boolean showHeading(String heading, boolean wp) {
    return heading.equals("chicos") || heading.equals("camas")?
      scoreToReach > 1 : 
      (heading.startsWith("flor")? 
        florWho > -1 :
        (heading.startsWith("envido") || heading.equals("envit") ?
          florWho < 0 : (
            heading.startsWith("trick")?
              wp || (dealCount >= 0 && 
                Kit.zb(heading, 5) <= 
                tricksPlayed() - thrown(0).cardAmount() 
              )
            : true
          )
        )
      );
  }

  /**
   * Trick cells show X for the winning team and Parda for a tie. Envido cells, while pending, show
   * the caller's raise name and total, and the other team's accepted amount in parentheses.
   */
  public void getScoreValue(ScoreValue sv, String heading, int team, boolean wp) {
    sv.value = "";
    if (heading.equals("overall")) { 
      sv.value = ScoreValue.zeroEmpty(partialScore[team]);            
      sv.pointed = partialScore[team] >= partialScoreToReach;
    }
    if (heading.equals("chicos") || heading.equals("camas")) 
      super.getScoreValue(sv, "overall", team, wp);
    if(heading.startsWith("trick")) {
      int trick = Kit.zb(heading, 5)-1;
      sv.value = (winTricks == null || winTricks[trick] < -1)? "" :
        (winTricks[trick] == 1-team? "" : (winTricks[trick] != team? "Parda" : "X"));
      sv.pointed = winTricks != null && winTricks[trick] == team;
    }
    if(heading.equals("envido")) {
      sv.value = 
        (envidoPhase == 0? "" :
          (envidoPhase >= 2? (team == getTeam(envidoWho)? envidoSum+ "" : "") 
          :
            (team == getTeam(envidoWho)? envidoTxt(envidoBet - ackenvidoBet) : "") + 
            ((team == getTeam(envidoWho) || ackenvidoBet != 0)? "("+ (team == getTeam(envidoWho)? envidoBet : ackenvidoBet) +")" : "")
          )
        );
      sv.pointed = envidoPhase == 1 && team == getTeam(envidoWho);
    }
    if(heading.equals("envit")) {
      sv.value = 
        (envidoPhase == 0? "" :
          (envidoPhase == 3? (team == getTeam(envidoWho)? envidoSum+"" : "") 
          :
            (team == getTeam(envidoWho)? envitTxt(envidoBet) : "")
          )
        );
      sv.pointed = envidoPhase == 1 && team == getTeam(envidoWho);
    }
    
    if(heading.equals("flor")) {
      sv.value = 
        (florPhase == 0? "" :
          (florPhase == 2? (team == getTeam(florWho)? florSum+"" : "") 
          :
            (team == getTeam(florWho)? florTxt(florBet) : "")
          )
        );
      sv.pointed = florPhase == 1 && team == getTeam(florWho);
    }
    if(heading.equals("truco") || heading.equals("truc")) {
      sv.value = (trucoSum > 0? (getTeam (trucoWho) == team? trucoSum + "" : "") 
        : (trucoBet == 0 || (trucoOpen && getTeam (trucoWho) != team)? "" : (
            trucoTxt (trucoBet)
          )
        )
      );
      sv.pointed = trucoOpen;
    }
  }
  private String trucoTxt(int value) {
    return value < 2? "" :
      meaning(value == 2? "truco" :
        (value == 3? "retruco" :
          (value == 4? "four" : 
            "jocfora")));
  }
  
  private String florTxt(int value) { 
    return value > 0? 
      meaning((value == 1? "contra" : "all")+"flor") : "";
  }
  
  /**
   * Named by the size of the last raise: 2 for envido, 3 for real, any other amount for falta.
   */
  private String envidoTxt(int value) { 
    return value == 0? "" :
      (value == 2? "Envido" : 
        (value == 3? "Real envido" :
          "Falta envido"
        )
      );
  }
  
  /**
   * Names 2 and 4 only while below maxenvido; anything else is named as the falta.
   */
  private String envitTxt(int value) {
    return value == 0? "" :
      (value < maxenvido() && value == 2? "Envit" :
        (value < maxenvido() && value == 4? "Torne" :
          "La falta")
      );
  }
}
