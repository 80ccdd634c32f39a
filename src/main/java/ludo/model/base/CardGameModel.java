/*
 * Abstract base model for card games, adding dealing, card movement between named card sets,
 * scoring and talk bubbles to GameModel. init reads the options, builds the deck and creates
 * shared and per-player card sets. setInitialState resets scores, and begin starts the first deal.
 * Every card transfer goes through moveCards, which keeps each card's set reference and its
 * position in the target set in step and reports the move to the controller as a picture. Local
 * input is routed by checkFromLocal: on the local player's turn it is fired to the controller,
 * otherwise it is kept as an "ahead" preselection in aheadCards or aheadCommand. Subclasses supply
 * the options, the set lists, card values and performCard.
 */
package ludo.model.base;

import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

public abstract class CardGameModel extends GameModel {

  /**
   * turnOwner is the index of the player to move; pauseScore sets it to -1.
   */
  public int scoreToReach, turnOwner;
  /**
   * Stays null until a winner is decided; isOver and getResults test it.
   */
  public boolean winners[];
  public int dealCount, dealLeader, playerCount;
  /**
   * Shared sets have owner -1; ownedCardSet is indexed [player][set], with the same set layout for
   * every player.
   */
  public CardSet sharedCardSet[], ownedCardSet[][] ;
  /**
   * Both are indexed by team and sized by getTeamCount in setInitialState.
   */
  public int partialScore[], overallScore[];
  public boolean hasTalk[];
  /**
   * Cards preselected by the local player before their turn; the card's ahead flag is kept in step
   * by setAhead and cleanAhead.
   */
  public Vector<Card> aheadCards;
  public String aheadCommand;
  /**
   * Validation modes: LOCAL_TURN when the controller waits on the local player, LOCAL_AHEAD
   * otherwise, and TURN_OWNER checks against the turn owner's hand rather than the local one.
   */
  public static final int LOCAL_TURN = 0, LOCAL_AHEAD=1, TURN_OWNER=2;
  public CardDeck deck;


  /**
   * createCardSets and hasTalk both size arrays by playerCount, so it must be set before init
   * reaches them.
   */
  public void init(Properties prop) {
    getOptions(prop);
    deck = createDeck();
    createCardSets(sharedSetList(), ownedSetList());
    hasTalk = new boolean[playerCount];
  }

  public boolean playsBlind() { return true; }

  public boolean useSecrets() { return true; }

  public boolean bigPressure() { return false; }

  public boolean usesCoord() { return false; }

  public boolean usesPauseScore() { return true; }

  /**
   * Asynchronous play is accepted only with exactly one local player.
   */
  public boolean acceptASync() {
    if (controller.countLocal() == 1) return true;
    else return false;
  }

  public abstract void getOptions(Properties prop);

  public abstract String sharedSetList();

  public abstract String ownedSetList();

  public CardDeck createDeck() {
    return createDeck(40, 0);
  }

  /**
   * Card counts other than 40, 48 or 52 yield null.
   */
  public CardDeck createDeck(int numCards, int numJok) {
    return numCards == 40 ? new FortyCardDeck(numJok) :
           numCards == 48 ? new FortyEightCardDeck(numJok) :
           numCards == 52 ? new FiftyTwoCardDeck(numJok) : null;
  }

  /**
   * Each string holds "name limit" token pairs, and an odd trailing token is ignored. For example
   * "hand 10" with three players creates hand0, hand1 and hand2, owned by 0, 1 and 2, each with
   * limit 10.
   */
  public void createCardSets(String sh, String ow) {
    StringTokenizer st = new StringTokenizer(sh);
    sharedCardSet = new CardSet[st.countTokens() / 2];
    for (int i = 0; i < sharedCardSet.length; i++) {
      sharedCardSet[i] = new CardSet(st.nextToken(), Kit.nextInt(st), -1);
    }
    st = new StringTokenizer(ow);
    ownedCardSet = new CardSet[playerCount][st.countTokens() / 2];
    for (int i = 0; i < ownedCardSet[0].length; i++) {
      String name = st.nextToken();
      int limit = Kit.nextInt(st);
      for (int j = 0; j < playerCount; j++) {
        ownedCardSet[j][i] = new CardSet(name + j, limit, j);
      }
    }
  }

  public CardSet pack() {
    return lookForSet(-1, "pack");
  }

  public CardSet trump() {
    return lookForSet(-1, "trump");
  }

  public CardSet centre() {
    return lookForSet(-1, "centre");
  }

  public CardSet bag() {
    return lookForSet(-1, "bag");
  }

  public CardSet hand(int index) {
    return lookForSet(index, "hand");
  }

  public CardSet table(int index) {
    return lookForSet(index, "table");
  }

  public CardSet thrown(int index) {
    return lookForSet(index, "thrown");
  }

  /**
   * A name ending in a digit is split so that, for example, "hand2" searches player 2's sets for
   * "hand". Any other name searches the shared sets.
   */
  public CardSet lookForSet(String name) {
    int len = name.length();
    if (Character.isDigit(name.charAt(len-1))) {
      return lookForSet(Kit.intAt(name, len-1), name.substring(0, len-1)); }
    else { return lookForSet(-1, name); }
  }

  /**
   * Matching is by prefix and the first match wins, so "hand" finds "hand0" in player 0's array,
   * and set order decides between names that share a prefix. Returns null when nothing matches.
   */
  public CardSet lookForSet(int player, String name) {
    CardSet[] cset = player < 0 ? sharedCardSet : ownedCardSet[player];
    for (int i = 0; i < cset.length; i++) {
      if (cset[i].name.startsWith(name)) { return cset[i]; }
    }
    return null;
  }

//--------------------------------------------- game -----------------

  public int getPlayerCount() {
    return playerCount;
  }

  public int turnOwner() {
    return turnOwner;
  }

  /**
   * dealLeader and dealCount start at -1 so the first startDealing raises dealCount to 0 and
   * nextDealer advances from -1.
   */
  public void setInitialState() {
    partialScore = new int[getTeamCount()];
    overallScore = new int[getTeamCount()];
    aheadCards = new Vector<Card>();
    dealLeader = -1;
    dealCount = -1;
    winners = null;
  }

  public void begin() {
    startDealing();
  }

  /**
   * Returns 1 if valid, -1 if not. Card keys are checked as cards and any other string as a
   * command, in the mode given by whether the local player is awaited.
   */
  public int validate(String command) {
    Card c = deck.getCard(command);
    return (c != null) ?
           (isValidCard(c, controller.waitingLocal()?LOCAL_TURN:LOCAL_AHEAD) ? 1:-1) :
           (isValidCommand(command, controller.waitingLocal()?LOCAL_TURN:LOCAL_AHEAD) ? 1:-1);
  }

  public boolean isCommandVisible(String command) {
    if (!controller.isWatching() &&
        isCommandVisible(command, controller.waitingLocal()?LOCAL_TURN:LOCAL_AHEAD)) return true;
    else return false;
  }

  public boolean isCommandVisible(String command, int mode) {
    if (!controller.isWatching() &&
        isValidCommand(command, mode)) return true;
    else return false;
  }

  /**
   * Highlighted when the card is marked or ahead, or when the string equals the stored ahead
   * command.
   */
  public boolean isAheadLighted(String obj) {
    Card c = deck.getCard(obj);
    if (c != null && (c.marked || c.ahead)) return true;
    if (obj != null && obj.equals(aheadCommand)) return true;
    return false;
  }

  public void checkFromLocal(String command) {
    Card c = deck.getCard(command);
    if (controller.waitingLocal()) {
      if (c != null) checkCard(c);
      else checkCommand(command);
    } else {
      if (c != null) checkAheadCard(c);
      else aheadCommand = command;
    }
  }

  public void checkCard(Card c) {
    controller.fireFromGame (c.key, false, true);
  }

  public void checkCommand(String command) {
    controller.fireFromGame(command, false, true);
  }

  /**
   * Toggles the card. When only one ahead card is allowed and two are now held, the older one is
   * toggled off: with A ahead, clicking B leaves [B].
   */
  public void checkAheadCard(Card c) {
    changeAhead(c);
    if (!multipleCardAhead() && aheadCards.size() > 1) changeAhead(aheadCards.firstElement());
  }

  public boolean multipleCardAhead () { return false; }

  /**
   * The card is performed first, then the turn owner's bubble is cleared, then ahead handling runs
   * with a flag that is true only for a local turn owner in phase 4.
   */
  public void perform(String command) {
    performCard(new CardAction(command, deck));
    if (implicitClean()) cleanTalk(turnOwner);
    checkAhead(controller.isLocal(turnOwner) && (controller.phase == 4));
  }

  public boolean implicitClean () { return true; }

  public void checkAhead(boolean turnArrived) { }

  public abstract void performCard (CardAction action);

  /**
   * A card is valid only while it sits in the hand of the mode's player.
   */
  public boolean isValidCard (Card card, int mode) {
    if (card.set == hand(mode == TURN_OWNER ? turnOwner : controller.localPlayer())) return true;
    else return false;
  }

  public boolean isValidCommand (String command, int mode) { return false; }

  /**
   * Integer division: 40 cards among 3 players deals 13 each and leaves 1 in the pack.
   */
  public int getDealingCards() {
    return deck.cards.length / playerCount;
  }

  /**
   * Ahead marks are cleared before all cards are gathered into the pack. Both flags are reset, the
   * pack is shuffled with controlled randomness, and dealing starts at the new leader, who also
   * takes the first turn.
   */
  public void startDealing() {
    dealCount++;
    nextDealer();
    cleanAhead();
    moveCards(deck.cards, pack());
    setCardFlags(deck.cards, -1, -1);
    shuffle();
    dealCards(getDealingCards(), dealLeader);
    turnOwner = dealLeader;
    cleanTalk();
  }

  public void nextDealer() {
    dealLeader = rightPlayer(dealLeader);
    controller.picture(new ChangeLeader(dealLeader));
  }

  public int getDealLeader () { return dealLeader; }

  public int getTrumpSuit() { return -1; }

  public void shuffle() {
    shuffle(pack(), true);
  }

  public void shuffle(CardSet cset, boolean controlled) {
    cset.shuffle(controlled ? controlledRandom : freeRandom);
    controller.picture(new ShowOrderSet(cset));
  }

  public boolean fullClasification() { return true; }

  /**
   * Returns null until the game is over. With more than two teams and full classification the
   * results are ordered by overall score; otherwise each player gets 1 for a win and 0 otherwise.
   */
  public int[] getResults() {
    if (winners == null) return null;
    if ((getTeamCount() > 2) && fullClasification())
      return orderedResults(overallScore);
    int[] ret = new int[playerCount];
    for (int i = 0; i < playerCount; i++)
      ret[i] = (winners[i] ? 1 : 0);
    return ret;
  }

  public int[] getKillResults() {
    return orderedResults(overallScore);
  }

  public boolean isOver() {
    if (winners != null) return true;
    else return false;
  }

  public double surelyWinner(int team) {
    return enoughDifference(team, scoreToReach, overallScore);
  }

        // --------- moving and dealing ------------
  public void moveCard (Card card, CardSet dst) {
    moveCards (new Card[] { card }, dst);
  }

  public void moveCards (Vector<Card> vectorCards, CardSet dst) {
    Card[] arrayCard = new Card[vectorCards.size()];
    for (int i=0 ; i<arrayCard.length ; i++) arrayCard[i] = vectorCards.elementAt(i);
    moveCards (arrayCard, dst);
  }

  public void moveCards (Card[] cards, CardSet dst) {
    moveCards (cards, new CardSet[] { dst }, dst == pack()? MoveCards.PACKING : 0);
  }

  /**
   * A single destination receives every card; otherwise cards[i] goes to dst[i]. Null cards are
   * skipped but keep their index in the MoveCards record.
   */
  public void moveCards (Card cards[], CardSet[] dst, int ty) {
    MoveCards mc = new MoveCards(cards.length, ty);
    Vector<CardSet> vdiso = ty == MoveCards.TAKING? new Vector<CardSet>() : null;
    for (int i=0 ; i<cards.length ; i++) {
      if (cards[i] != null) {
        CardSet cset = dst[dst.length == 1 ? 0 : i];
        setAhead(cards[i], false);
        // The card leaves its old set before insertPosition runs, so a move within one set does
        // not count the card itself.
        if (cards[i].set != null) cards[i].set.removeCard(cards[i]);
        int pos = insertPosition(cset, cards[i]);
        mc.put(i, cards[i], cset, pos);
        cards[i].set = cset;
        cset.putCard(cards[i], pos);
        // Only TAKING moves collect destination hands that disorderView selects, each once.
        if (vdiso != null && disorderView(cset) && !vdiso.contains(cset)) vdiso.addElement(cset);
      }
    }
    controller.picture(mc);
    // After the move is pictured, each collected hand's order is reshuffled with free randomness.
    if (vdiso != null) {
      for (CardSet cs : vdiso)
        shuffle(cs, false);
    }
  }

  /**
   * A local hand is kept in descending view value. Starting from the end, the position moves back
   * once for each lower card: for a hand [9,7,3], inserting 5 gives 3-1 = 2, so the result is
   * [9,7,5,3].
   */
  public int insertPosition (CardSet cset, Card c) {
    int pos = cset.cardAmount();
    if (orderView(cset)) {
      for (int j = 0 ; j < cset.cardAmount() ; j++)
        if (cardValue(cset.getCard(j),"view") < cardValue(c, "view")) pos--;
    }
    return pos;
  }

  public void dealCards (int count, int startingFrom) {
    dealCards (new CardSet[] { pack () }, count, startingFrom);
  }

  public int amountToDeal (int total, int cardsByPlayer) {
    return Math.min(total, cardsByPlayer * playerCount);
  }

  /**
   * Cards are only read here, not removed; moveCards removes them. The total is capped at count
   * per player, so 40 cards at 10 each for 4 players deals all 40.
   */
  public void dealCards (CardSet[] srcs, int count, int startingFrom) {
    int indexSet = 0, indexCard = 0, v = 0, totalCards = 0;
    for (int i=0 ; i<srcs.length ; i++) totalCards += srcs[i].cardAmount();
    totalCards = amountToDeal(totalCards, count);
    Card[] cards = new Card[totalCards];
    CardSet[] dsts = new CardSet[totalCards];
    for (int i=0 ; i<totalCards ; i++) {
      // getCard returns null past the end, which moves the scan on to the next source.
      while (srcs[indexSet].getCard(indexCard) == null)	{
        indexSet++;
        indexCard = 0;
      }
      cards[v] = srcs[indexSet].getCard(indexCard);
      indexCard++;
      dsts[v] = hand(cardTo(startingFrom, v));
      v++;
    }
    // Dealing one card per player counts as TAKING, which triggers the hidden-hand reshuffle.
    moveCards(cards, dsts, count == 1? MoveCards.TAKING : MoveCards.DEALING);
  }

  public Card first (Card c[]) {
    for (int i=0 ; i<c.length ; i++)
      if (c[i] != null)
        return c[i];
    return null;
  }

  /**
   * Round-robin: with 4 players starting from 3, card 2 goes to player 1.
   */
  public int cardTo (int startPlayer, int cardNumber) {
    return ((startPlayer + cardNumber) % playerCount);
  }

  public int cardsByPlayer() {
    return deck.cards.length / playerCount;
  }

  /**
   * The lowest card is repeatedly pulled and inserted at the front, so the set ends in descending
   * order. For example, [3,9,5] builds [3], then [5,3], then [9,5,3]. Ties keep the first card
   * found.
   */
  public void sort(CardSet cset, String heading) {
    Vector<Card> v = new Vector<Card>();  Card c = null;
    int i = 0, value = 0, vmin = 0;
    while (!cset.isEmpty()) {
      c = null;
      for (i=0 ; i<cset.cardAmount() ; i++) {
        if ((value = cardValue(cset.getCard(i),heading)) < vmin || c == null) {
          vmin = value;
          c = cset.getCard(i);
        }
      }
      v.insertElementAt(c, 0);
      cset.removeCard(c);
    }
    cset.cards = v;
  }

  /**
   * dst is zeroed first and must have one slot per team; each player's table value is added to
   * their team.
   */
  public void sumTableScores(int[] dst, String heading) {
    for (int i = 0 ; i < dst.length ; i++) dst[i]=0;
    for (int index = 0 ; index < playerCount ; index++)
      dst[getTeam(index)] += sumCardValues(table(index), heading);
  }

  public int sumCardValues(CardSet cset, String heading) {
    int ret = 0;
    if (cset != null) {
      for (int i = 0 ; i < cset.cardAmount() ; i++)
        ret += cardValue(cset.getCard(i), heading);
      return ret;
    } else return ret;
  }

  public abstract int cardValue (Card c, String heading);

  /**
   * Returns false while no team reaches scoreToReach. A shared maximum shows a message and also
   * returns false, so play goes on. Otherwise the winners are recorded.
   */
  public boolean checkReachScoreFinal() {
    if (Kit.maxValue(overallScore) < scoreToReach) return false;
    int[] reach = Kit.maxValuePositions(overallScore);
    if (reach.length > 1) {
      controller.picture(new ShowTalk(-1, ",mustbreakthrough", true, true));
      return false;
    } else {
      winners = new boolean[playerCount];
      winners[reach[0]] = true;
      int tc = getTeamCount();
      if (tc < playerCount) {
        // Players past the team count copy their team's flag: with 2 teams, 4 players and team 1
        // winning, the result is [F,T,F,T].
        for (int i=tc ; i<playerCount ; i++) winners[i] = winners[i % tc];
        return true;
      } else return true;
    }
  }

  public boolean isAhead (Card card) {
    return aheadCards.contains(card);
  }

  public void changeAhead(Card ca) {
    setAhead(ca, !aheadCards.contains(ca));
  }

  /**
   * card.ahead is always set, but a picture is sent only when list membership actually changes.
   */
  public void setAhead(Card card, boolean value) {
    boolean dopic = false;
    if (!value && aheadCards.contains(card)) {
      aheadCards.removeElement(card);
      dopic = true;
    }
    if (value && !aheadCards.contains(card)) {
      aheadCards.addElement(card);
      dopic = true;
    }
    card.ahead = value;
    if (dopic) controller.picture(new ShowCards(card));
  }

  /**
   * The formerly ahead cards are pictured so their marks disappear.
   */
  public void cleanAhead() {
    Card[] cs = new Card[aheadCards.size()];
    for (int i = 0 ; i < cs.length ; i++) {
      cs[i] = aheadCards.elementAt(i);
      cs[i].ahead = false;
    }
    aheadCards.removeAllElements();
    controller.picture(new ShowCards(cs));
  }

  /**
   * Each flag is three-state: a positive value sets it, a negative value clears it, and zero
   * leaves it unchanged. Null entries are skipped.
   */
  public void setCardFlags(Card[] cards, int marked, int faceUp) {
    for (int i = 0 ; i < cards.length ; i++){
      if (marked != 0 && cards[i] != null)
        cards[i].marked = (marked > 0);
      if (faceUp != 0 && cards[i] != null)
        cards[i].faceUp = (faceUp > 0);
    }
    controller.picture(new ShowCards(cards));
  }

  public String aheadStringCards() {
    return stringCards(aheadCards);
  }

  /**
   * Keys are joined by single spaces; an empty vector gives "".
   */
  public String stringCards (Vector<Card> v) {
    String com = "";
    for (int i=0 ; i<v.size() ; i++)
      com += (i == 0 ? "" : " ") + v.elementAt(i).key;
    return com;
  }

  /**
   * Centre, thrown and trump sets are visible to all. A hand is visible only to its local owner or
   * when isBrother holds.
   */
  public boolean isFaceUp (CardSet cs) {
    if (cs != null &&
        (cs.name.indexOf("centre") >= 0 ||
         cs.name.startsWith("thrown") ||
         cs.name.equals("trump") ||
         (cs.name.startsWith("hand") &&
           (controller.isLocal(cs.owner) || controller.isBrother())))) return true;
    else return false;
  }

  public boolean isTripFaceUp (CardSet cs) {
    if (cs != null &&
        (cs.name.indexOf("centre") >= 0 ||
         cs.name.startsWith("thrown") ||
         cs.name.equals("table"))) return true;
    else return false;
  }

  /**
   * A card not flagged face up counts as visible during a move from `from` only if the source or
   * the destination is a trip-face-up set. Without `from`, its current set decides.
   */
  public boolean isFaceUp (Card c, String from) {
    boolean ret = true;
    CardSet cfrom = from != null ? lookForSet(from) : null;
    if (!c.faceUp && (cfrom == null ? !isFaceUp(c.set) : !isTripFaceUp(c.set) && !isTripFaceUp(cfrom))) ret = false;
    return ret;
  }

  public boolean orderView (CardSet cs) {
    if (cs.name.startsWith("hand") && controller.isLocal(cs.owner)) return true;
    else return false;
  }

  public boolean disorderView (CardSet cs) {
    if (cs.name.startsWith("hand") && !controller.isLocal(cs.owner)) return true;
    else return false;
  }


  /**
   * Compares seat distances after start: with 4 players and start 2, player 3 (distance 1) is
   * before player 0 (distance 2).
   */
  public boolean isBefore(int who, int of, int start) {
    if ((who + playerCount - start) % playerCount <
        (of + playerCount - start) % playerCount) return true;
    else return false;
  }

  /**
   * With turnOwner at -1, cleanTalk(turnOwner) and turn-based checks skip any player during the
   * pause.
   */
  public void pauseScore() {
    updateScore();
    turnOwner = -1;
    controller.doPauseScore();
  }

  public String getScoreHeadings() { return "partial overall"; }

  /**
   * "turn" is shown only while the game runs and wp is false, "partial" only when wp is true, and
   * every other heading always.
   */
  public boolean showHeading(String heading, boolean wp) {
    return heading.equals("turn") ?
                 (!isOver() && !wp) :
           heading.equals("partial") ? wp : true;
  }

  /**
   * Every team tied at the partial maximum is pointed. For overall, the winners flags take
   * precedence once set; until then, reaching scoreToReach points a team.
   */
  public void getScoreValue(ScoreValue sv, String heading, int team, boolean wp) {
    super.getScoreValue(sv, heading, team, wp);
    if (heading.equals("partial")) {
      sv.value = String.valueOf(partialScore[team]);
      sv.pointed = (partialScore[team] == Kit.maxValue(partialScore));
    }
    if (heading.equals("overall")) {
      sv.value = (overallScore == null ? "" : String.valueOf(overallScore[team]));
      sv.pointed = (winners != null ? winners[team] :
                    (overallScore != null && overallScore[team] >= scoreToReach));
    }
  }

  public void talk(int player, String msg,
      boolean trans, boolean log, boolean pause) {
    talk(player, msg, trans, true, log, pause);
  }

  /**
   * Player -1 posts a general message that is not tracked for later clearing.
   */
  public void talk(int player, String msg,
      boolean trans, boolean tap, boolean log, boolean pause) {
    controller.picture(new ShowTalk(player, msg, trans, tap, log));
    if (player >= 0) hasTalk[player] = true;
    if (pause) controller.pause(1);
  }

  public void cleanTalk(int player) {
    if (player >=0 && hasTalk[player]) {
      controller.picture(new ShowTalk(player, "", false, true, false));
      hasTalk[player] = false;
    }
  }

  public void cleanTalk() {
    for (int i = 0 ; i < playerCount ; i++) cleanTalk(i);
  }

  /**
   * Team scores repeat by modulo: 2 teams and 4 players give [s0,s1,s0,s1].
   */
  public String[] getFinalScores() {
    String[] ret = new String[playerCount];
    for (int i = 0 ; i < ret.length ; i++)
      ret[i] = String.valueOf(overallScore[i % overallScore.length]);
    return ret;
  }

  /**
   * In-place bubble sort into descending order: [1,3,2] becomes [3,2,1].
   */
  public static void ordInt(int[] n) {
    for (int i = n.length; i > 0 ; i--) {
      for (int j = 1; j < i; j++){
        if (n[j] > n[j-1]) { int x = n[j]; n[j] = n[j-1]; n[j-1] = x; }
      }
    }
  }


}
