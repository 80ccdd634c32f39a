/*
 * Plays the Chinchon card game on top of CardGameModel, covering dealing, drawing, discarding,
 * closing, laying down groups and scoring. Each deal gives seven cards to every active player, and
 * a turn draws from the pack or the centre and then discards, optionally with the "close" command.
 * After a close, putPhase 0 and 1 fill the turn owner's two grp sets and phase 2 lays hand cards
 * onto other players' groups. The recursive getPossibleCards search drives the bot moves in
 * getBlind and getForced and the user checks in isValidCard, isValidCommand and checkCard.
 * performCard moves turnOwner and putPhase forward until endDealing scores hands, applies saves
 * and eliminations and calls startDealing, which must reset the per-deal state first.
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
import ludo.model.base.ShowCards;

/**
 * Chinchon cards game model.
 */
public class ChinchonModel02 extends CardGameModel {

  int maxLives; // number of saves per player before is out.
  /**
   * Times each player's over-limit total was replaced by saveValue in endDealing; it is compared
   * against maxLives.
   */
  int[] savedCount;
  /**
   * Total each player would have after the last deal before any save; getScoreValue shows it in
   * brackets when it exceeds overallScore.
   */
  int[] overallNotSaved;
  public boolean willClose; // bot or user declares intention to close
  /**
   * -1 while nobody has closed in this deal, otherwise the index of the player whose discard
   * carried the close command.
   */
  int whoClosed;
  /**
   * Index of the turn owner when a discard happens after maxShuffleCount reshuffles, which forces
   * a close with no substract bonus; -1 otherwise.
   */
  private int whoLongClosed;
  private int[] samePosition; // players eliminated positions.
  /**
   * onlyPutRound turns true once the turn comes back to the closer, and from then on every player
   * starts directly in phase 2.
   */
  private boolean firstRound,onlyPutRound; // to skip droping in first round.
  private int whoLastPut; // stop rounds with same player.
  int whoDiscarded;
  private int substract; // points to substract when closing
  private boolean chinchon; // player collected 7 cards when closing
  /**
   * Deck size; with 40 cards, cardValue shifts the order of pictures 10 and above down by two.
   */
  private int numCards;
  int jokers;
  /**
   * closingCard stays face down through isFaceUp, and insertFirst makes insertPosition return 0
   * for that card.
   */
  private Card closingCard,selectedCard,insertFirst;
  /**
   * Phases 0 and 1 target grp(turnOwner,0) and grp(turnOwner,1), phase 2 lays cards onto existing
   * groups, and phase 3 ends the player's part.
   */
  private int putPhase,shuffleCount; // N shuffles max to close.
  private static int maxShuffleCount = 4;

  @Override
  public void getOptions(Properties prop) {
    scoreToReach = Kit.zb(prop, "score", 100);
    playerCount = Kit.zb(prop,"players", 2);
    // With fewer than three players maxLives is forced to zero, so no score can be saved.
    maxLives = playerCount < 3 ? 0 : Kit.zb(prop,"lives", 0);
    jokers = Kit.zb(prop,"jokers", 0);
    numCards = Kit.zb(prop,"cards", 48);
  }

  @Override
  public CardDeck createDeck() {
    return createDeck(numCards,jokers);
  }

  @Override
  public void setInitialState() {
    savedCount = new int[playerCount];
    overallNotSaved = new int[playerCount];
    samePosition = new int[playerCount];
    // -1 marks a player that shares no rank with another; orderValues fills in ties.
    for (int i1 = 0; i1 < playerCount; i1++) samePosition[i1] = -1;
    chinchon = false;
    super.setInitialState();
  }

  @Override
  public int getDealingCards() {
    return 7;
  }

  @Override
  public int amountToDeal(int total,int cardsByPlayer) {
    // Ignores total and cardsByPlayer and counts only players whose eliminated value is 0, so four
    // players with one eliminated gives 21 cards.
    int pc = 0;
    for (int i = 0; i < playerCount; i++)
      pc += controller.eliminated[i] > 0 ? 0 : 1;
    return pc * 7;
  }

  @Override
  public int cardTo(int startPlayer,int cardNumber) {
    // Steps cardNumber times through rightPlayer, which skips eliminated players, so card n goes
    // to the n-th active player to the right.
    for (int i = 0; i < cardNumber; i++)
      startPlayer = rightPlayer(startPlayer);
    return startPlayer;
  }

  public String grp(int player,int x) {
    // Player 0 owns grpa and grpb, player 1 owns grpc and grpd, and so on, since 97 is the code of
    // 'a'.
    return "grp" + (char) (97 + 2 * player + x);
  }

  public int grpAmount(String k) {
    // A set that lookForSet does not find counts as empty.
    CardSet cs = lookForSet(k);
    return cs == null ? 0 : cs.cardAmount();
  }

  @Override
  public String sharedSetList() {
    // Appends both grp sets of every player after the pack, centre and out entries; two players
    // give " grpa 10 grpb 10 grpc 10 grpd 10".
    String grps = "";
    for (int i = 0; i < playerCount; i++)
      grps += " " + grp(i,0) + " 10 " + grp(i,1) + " 10";
    return "pack 0 centre 0 out 0" + grps;
  }

  @Override
  public String ownedSetList() {
    return "hand 8";
  }

  @Override
  public int rightPlayer(int index) {
    // Repeats the base step until it reaches a player whose eliminated value is 0.
    do index = super.rightPlayer(index);
    while (controller.eliminated[index] > 0);
    return index;
  }

  @Override
  public double surelyWinner(int player) {
    // With more than two players this always reports 0.5.
    if (playerCount > 2) return 0.5;
    int[] values = new int[2];
    for (int i = 0; i < 2; i++) {
      // values[i] projects the score of player 1-i: the current overall score plus, unless that
      // player closed, half the best close value of their hand capped at 25, all clamped to
      // 0..scoreToReach; for example 80 with a close value of 30 gives 95.
      values[i] = Math.max(0,Math.min(scoreToReach,overallScore[1 - i] +
          (whoClosed == 1 - i ? 0 :
            Math.min(25,
                (int) Math.round(0.5 * bestValue(getPossibleCards(new Card[0],new Card[0][],hand(1 - i).getCards(),false,true),null))))));
    }
    return enoughDifference(player,scoreToReach + 1,values);
  }

  private boolean isClosed() {
    // A deal counts as closed after either a normal close or a forced close after the reshuffle
    // limit.
    return whoClosed > -1 || whoLongClosed > -1;
  }

  @Override
  public boolean acceptASync() {
    return false;
  }

  @Override
  public String getBlind(boolean isTimeOut) {
    CardSet h = hand(turnOwner);
    // Seven cards in an open deal means a draw. On timeout the pack or centre top is picked at
    // random; otherwise the centre card is taken if it is a joker or if its relatedness to the
    // hand plus noise in [0,1) exceeds 2.5.
    if (h.cardAmount() == 7 && !isClosed()) {
      Card cen = centre().lastCard();
      return isTimeOut ? (freeRndInt(2) != 0 ? pack().lastCard().key : cen.key)
          : (cen.isJoker() || sumRelated(h.getCards(),cen) +
          freeRandom.nextDouble() > 2.5 ? cen : pack().lastCard()).key;
    }
    // Eight cards means a discard: the card with the lowest relatedness minus 5% of its points is
    // dropped, and jokers score a fixed 25 so they are seldom chosen.
    if (h.cardAmount() == 8) {
      Card worse = null;
      Card[] cc = h.getCards();
      if (!isTimeOut) {
        double badValue = 1000;
        for (int i = 0; i < 8; i++) {
          double val = cc[i].isJoker() ? 25 : sumRelated(cc,cc[i]) - cardValue(cc[i],"sum") * 0.05;
          if (val < badValue) {
            badValue = val;
            worse = cc[i];
          }
        }
      } else worse = cc[freeRndInt(8)];
      // The remaining points of the best close after dropping worse; Integer.MAX_VALUE in the
      // first round blocks closing.
      double closeValue = firstRound ? Integer.MAX_VALUE : bestValue(getPossibleCards(new Card[0],new Card[0][],removeCard(cc,worse),true,true),null);
      // Closes whenever the value is negative, which comes from a seven-card set or an emptied
      // hand, or on a coin flip when the value is within maxCloseValue.
      return (closeValue < 0 || closeValue <= maxCloseValue() && freeRndInt(2) == 0 ? "close " : "") + worse.key;
    } else {
      // After a close the bot takes the lowest-remainder put move.
      return selectBest(getPossibleCards(h.cardAmount() == 7)).comm();
    }
  }

  /**
   * Candidate move: what is the card to play, where is the target card (null for the current grp
   * set), cut means the command is "done", and minRemain is the best points left after the move.
   */
  class UCard {
    Card what,where;
    double minRemain;
    boolean cut;

    UCard(Card c,Card w,boolean t,double v) {
      what = c;
      where = w;
      cut = t;
      minRemain = v;
    }

    String comm() {
      // Builds the command text, for example "<card key> <target key>", or the card key alone when
      // it goes to the current grp set.
      return cut ? "done" : what.key + (where == null ? "" : " " + where.key);
    }
  }

  // closing groups
  private Card[][] putGroups() {
    // While a close bonus is pending (substract > 0) no groups are offered, so the closer cannot
    // lay cards on other players. Otherwise every non-empty group of the other players is offered,
    // plus the turn owner's own groups in the put-only round.
    Vector<Card[]> v = new Vector<>();
    if (substract == 0)
      for (int i = 0; i < playerCount; i++)
        if (i != turnOwner || onlyPutRound)
          for (int j = 0; j < 2; j++) {
            CardSet cs = lookForSet(grp(i,j));
            if (cs.cardAmount() > 0) v.addElement(cs.getCards());
          }
    Card[][] puts = new Card[v.size()][];
    for (int i = 0; i < puts.length; i++)
      puts[i] = v.elementAt(i);
    return puts;
  }

  // returns possible moves to close, as ucard.what -> ucard.where; ucard.minRemain
  private UCard[] getPossibleCards(boolean mustBeOrdered) {
    // In phases 0 and 1 the search starts from the current grp contents, and it is a closing
    // search only when the closer is filling their own groups.
    return getPossibleCards(putPhase < 2 ? grpSet(putPhase).getCards() : null,putGroups(),hand(turnOwner).getCards(),putPhase < 2 && turnOwner == whoClosed,mustBeOrdered);
  }

  /**
   * Recursive search. It extends now with each hand card, starts a new set when now is complete,
   * and adds hand cards to the ends of existing groups. Each move is valued by the best remainder
   * its sub-search reaches.
   */
  private UCard[] getPossibleCards(Card[] now,Card[][] groups,Card[] hand,boolean closing,boolean mustBeOrdered) {
    int i,j;
    Vector<UCard> vuc = new Vector<>();
    if (now != null) {
      // combine initial with cards in hand or groups.
      for (i = 0; i < hand.length; i++) {
        Card[] newnow = addCard(now,hand[i]);
        if (combined(newnow,mustBeOrdered)) {
          Card[] remain = removeCard(hand,hand[i]);
          UCard[] uc = getPossibleCards(newnow,groups,remain,closing,mustBeOrdered);
          // calculate the expected value of remaining cards plus adding priority to add more cards now
          double v = bestValue(uc,closing && remain.length > 1 ? null : remain) - newnow.length * 0.01;
          // Here adds a move that added an important card to the temp set, and no card combination is posible
          if ((!closing || v <= maxCloseValue()) && (uc.length > 0 || fullCombined(newnow,mustBeOrdered)))
            vuc.addElement(
                new UCard(hand[i],null,false,newnow.length == 7 ? sevenValue[jokerCount(newnow)] : remain.length == 0 ? -10 : v)
            );
        }
      }
      // A partial set that no hand card extends makes this branch a dead end.
      if (vuc.size() == 0 && now.length > 0 && !fullCombined(now,false))
        // no card added to initial set, end.
        return new UCard[0];
      // With a finished set and more than two cards left, each hand card may start a new set; the
      // move is marked cut so it is sent as "done".
      if (hand.length > 2 && fullCombined(now,mustBeOrdered)) {
        // remove cards and add them as finished temp sets
        for (i = 0; i < hand.length; i++) {
          Card[] remain = removeCard(hand,hand[i]);
          UCard[] uc = getPossibleCards(new Card[]{hand[i]},groups,remain,closing,mustBeOrdered);
          double v = bestValue(uc,closing && remain.length > 1 ? null : remain);
          if (uc.length > 0 && (!closing || v <= maxCloseValue()))
            vuc.addElement(
                new UCard(hand[i],null,true,v)
            );
        }
      }
    }

    // Cards go onto other groups only in a non-closing search and only when no unfinished set is
    // pending.
    if (!closing && (now == null || now.length == 0 || fullCombined(now,mustBeOrdered)))
      for (i = 0; i < hand.length; i++)
        for (j = 0; j < groups.length; j++) {
          Card[] tail = addCard(groups[j],hand[i]);
          // tail appends the card and top prepends it. Prepending is checked only as a run, while
          // appending also accepts a same-picture set.
          Card[] top = addCards(new Card[]{hand[i]},groups[j]);
          Card[] remain = removeCard(hand,hand[i]);
          if (combined(tail,false)) {
            double v = bestValue(getPossibleCards(null,changeGroup(groups,j,tail),remain,closing,false),remain);
            // The target is the group's last card; cut is set whenever a current set exists, so
            // the move is sent as "done".
            vuc.addElement(new UCard(hand[i],groups[j][groups[j].length - 1],now != null,v));
          }
          if (stepping(top)) {
            double v = bestValue(getPossibleCards(null,changeGroup(groups,j,top),remain,closing,false),remain);
            vuc.addElement(new UCard(hand[i],groups[j][0],now != null,v));
          }
        }

    UCard[] ret = new UCard[vuc.size()];
    for (i = 0; i < ret.length; i++)
      ret[i] = vuc.elementAt(i);
    return ret;
  }

  /**
   * Returns a fresh outer array with one group replaced, leaving groups untouched for sibling
   * branches.
   */
  private Card[][] changeGroup(Card[][] groups,int pos,Card[] grnew) {
    Card[][] ret = new Card[groups.length][];
    for (int i = 0; i < ret.length; i++) ret[i] = i != pos ? groups[i] : grnew;
    return ret;
  }

  private boolean combined(Card[] cc,boolean mustBeOrdered) {
    return stepping(cc) || samePicture(cc,mustBeOrdered);
  }

  private boolean fullCombined(Card[] cc,boolean mustBeOrdered) {
    // A set is complete with at least three cards, at least two of them not jokers; for example 5,
    // joker, joker fails.
    return cc.length > 2 && combined(cc,mustBeOrdered) && cc.length - jokerCount(cc) > 1;
  }

  private CardSet grpSet(int x) {
    return lookForSet(grp(turnOwner,x));
  }

  private UCard selectBest(UCard[] uc) {
    // select randomly from the moves with minimun remains.
    int index = freeRndInt(uc.length);
    for (int i = 0; i < uc.length; i++)
      if (uc[i].minRemain < uc[index].minRemain) index = i;
    return uc[index];
  }

  /**
   * Minimum minRemain over the moves, or, when there are none, the points of remain; a null remain
   * gives Integer.MAX_VALUE.
   */
  private double bestValue(UCard[] uc,Card[] remain) {
    double ret = 1000;
    for (int i = 0; i < uc.length; i++)
      ret = Math.min(ret,uc[i].minRemain);
    if (uc.length == 0) ret = remainValue(remain);
    return ret;
  }

  @Override
  public boolean mayRequireForced() {
    return true;
  }

  @Override
  public String getForced(boolean isUserRequired) {
    // Nothing is forced before a close.
    if (!isClosed()) return null;
    UCard[] uc = getPossibleCards(hand(turnOwner).cardAmount() == 7);
    // only forced when closing, it means removing the dropsel option.
    return isUserRequired || substract > 0 ||
        uc.length == 1 && putPhase < 2 && grpSet(putPhase).cardAmount() > 0 && grpSet(putPhase).cardAmount() < 3
        ? selectBest(uc).comm() : null;
  }

  /**
   * Every non-joker must share one picture and a joker may not come first. When mustBeOrdered is
   * set, suits may not decrease and jokers may only trail.
   */
  private boolean samePicture(Card[] c,boolean mustBeOrdered) {
    int picture = -1;
    for (int i = 0; i < c.length; i++) {
      if (picture > -1 && c[i].picture != picture && !c[i].isJoker()) return false;
      if (i == 0 && c[i].isJoker()) return false;
      if (!c[i].isJoker()) picture = c[i].picture;
      if (i > 0 && mustBeOrdered && (c[i-1].isJoker() ? !c[i].isJoker() : (!c[i].isJoker() && c[i].suit < c[i-1].suit)))
        return false; //order by suit
    }
    return true;
  }

  // this method is employed to decide closing
  private boolean stepping(Card[] c) {
    // A card at position i needs i lower values below it and length-i-1 higher values above it,
    // within 1..12. Every pair of non-jokers must share the suit and have an order gap equal to
    // their position gap, so 3, joker, 5 of one suit passes.
    for (int i = 0; i < c.length - 1; i++) {
      if (!c[i].isJoker() && (c[i].picture - i < 1 || c.length - i - 1 + c[i].picture > 12))
        return false;
      for (int j = i + 1; j < c.length; j++)
        if (!c[i].isJoker() && !c[j].isJoker() &&
            (c[i].suit != c[j].suit ||
                cardValue(c[i],"order") + j != cardValue(c[j],"order") + i)) return false;
    }
    return true;
  }

  private Card[] addCard(Card[] cc,Card c) {
    return addCards(cc,new Card[]{c});
  }

  private Card[] addCards(Card[] cc,Card[] ca) {
    // A null cc is treated as empty; the result is always a new array.
    if (cc == null) cc = new Card[0];
    Card[] ret = new Card[cc.length + ca.length];
    for (int i = 0; i < ret.length; i++)
      ret[i] = i < cc.length ? cc[i] : ca[i - cc.length];
    return ret;
  }

  private boolean hasCard(Card[] cc,Card c) {
    return hasCards(cc,new Card[]{c});
  }

  private boolean hasCards(Card[] cc,Card[] ci) {
    // Compares by identity, so only the same Card objects match.
    for (int i = 0; i < ci.length; i++) {
      boolean found = false;
      if (cc != null)
        for (int j = 0; j < cc.length; j++)
          if (cc[j] == ci[i]) found = true;
      if (!found) return false;
    }
    return true;
  }

  private Card[] removeCard(Card[] cc,Card c) {
    // Copies cc without c, matched by identity; if c is absent the copy keeps every card.
    Card[] ret = new Card[cc.length - (hasCard(cc,c) ? 1 : 0)];
    boolean skipped = false;
    for (int i = 0; i < cc.length; i++)
      if (cc[i] == c) skipped = true;
      else ret[skipped ? i - 1 : i] = cc[i];
    return ret;
  }

  private int jokerCount(Card[] cc) {
    int ret = 0;
    for (int i = 0; i < cc.length; i++)
      ret += cc[i].isJoker() ? 1 : 0;
    return ret;
  }

  private int remainValue(Card[] cc) {
    // null means a closing search reached a dead end, valued high enough to lose against any real
    // total.
    if (cc == null) return Integer.MAX_VALUE;
    else {
      int ret = 0;
      for (int i = 0; i < cc.length; i++)
        ret += cardValue(cc[i],"sum");
      return ret;
    }
  }

  private double bestClose(Card[] cc,boolean mustBeOrdered) {
    // Best remainder when closing with the cards cc alone and no other groups.
    return bestValue(getPossibleCards(new Card[0],new Card[0][],cc,true,mustBeOrdered),null);
  }

  @Override
  public boolean isValidCommand(String command,int mode) {
    if (command.startsWith("done")) {
      // "done" needs a closed deal, the local turn, and a number from Kit.zb on the command equal
      // to putPhase. The phase must be 2, or the current group must be empty for a non-closer or
      // hold at least three cards.
      if (!isClosed() || !controller.isLocalTurn() || Kit.zb(command,4) != putPhase ||
          !(putPhase == 2 ||
              (whoClosed != turnOwner && grpSet(putPhase).cardAmount() == 0) ||
              grpSet(putPhase).cardAmount() > 2))
        return false;
      else
        return whoClosed != turnOwner || putPhase == 2 ||
            bestValue(getPossibleCards(new Card[0],new Card[0][],hand(turnOwner).getCards(),true,true),null) <= maxCloseValue();
    } else if (command.startsWith("close")) {
      // Closing is allowed only in modes 0 and 1, never twice and never in the first round.
      if (mode != 0 && mode != 1) return false;
      if (isClosed() || firstRound) return false; // cant close in first round
      return true;
    } else
      return false;
  }

  @Override
  public void checkCard(Card c) {
    if (!isClosed()) {
      CardSet cs = hand(turnOwner);
      // Before a close, a click discards c, with the "close " prefix when the user toggled
      // willClose, the hand has eight cards and dropping c leaves a close within maxCloseValue.
      controller.fireFromGame((willClose && cs.cardAmount() == 8 &&
          bestClose(removeCard(cs.getCards(),c),true) <= maxCloseValue() ? "close " : "") + c.key,false,false);
      return;
    } else if (c == selectedCard) {
      // CLICK to DE-select card
      selectCard(null);
    } else if (putPhase < 2) {
      // CLICK to MOVE card
      controller.fireFromGame(c.key,false,false);
    } else {
      // CLICK to COMBINE 2 cards in a new group
      UCard[] uc = getPossibleCards(false);
      UCard uc_where = null;
      boolean twoPossible = false;
      for (int i = 0; i < uc.length; i++) {
        // The selected card goes to the clicked card, or to any card of a same-picture group,
        // where position does not matter.
        if (uc[i].what == selectedCard && (uc[i].where == c || uc[i].where.set == c.set && samePicture(c.set.getCards(),false))) {
          // CLICK in where and selected card to GROUP a combination
          controller.fireFromGame(uc[i].comm(),false,false);
          return;
        }
        if (uc[i].what == c) {
          // Two targets are possible when c fits two different groups or fits a run, where it
          // could go at either end.
          if (uc_where != null && (uc_where.where.set != uc[i].where.set || stepping(uc_where.where.set.getCards())))
            twoPossible = true;
          if (uc_where == null) uc_where = uc[i];
        }
      }
      // On ambiguity c is selected and the next click picks the target; otherwise the only move is
      // sent.
      if (twoPossible) selectCard(c);
      else {
        // CLICK to group only 1 or accepting another combination
        controller.fireFromGame(uc_where.comm(),false,false);
      }
    }
  }

  @Override
  public void checkCommand(String command) {
    if (command.equals("close")) {
      // "close" only toggles the intention; the actual close happens on the next discard through
      // checkCard.
      willClose = !willClose;
      controller.picture("paint",true);
    }
    if (command.startsWith("done"))
      controller.fireFromGame("done",false,false);
  }

  @Override
  public boolean isValidCard(Card card,int mode) {
    // Only mode 0 clicks are accepted. An eight-card hand allows only its own cards, an open deal
    // only the top of the centre or the pack, and a closed deal the selected card to deselect it
    // or cards with moves this phase.
    if (mode != 0) return false;
    CardSet h = hand(turnOwner);
    if (h.cardAmount() == 8)
      return card.set == h;
    else if (!isClosed())
      return card == centre().lastCard() || card == pack().lastCard();
    else if (card == selectedCard)
      return true;
    else if (selectedCard == null)
      return mayThisPhase(card);
    // With a card selected, the click must hit a target of one of that card's moves onto existing
    // groups.
    UCard[] uc = getPossibleCards(null,putGroups(),hand(turnOwner).getCards(),false,false);
    for (int i = 0; i < uc.length; i++)
      if (uc[i].what == selectedCard && (uc[i].where == card || uc[i].where.set == card.set && samePicture(card.set.getCards(),false)))
        return true;
    return false;
  }

  @Override
  public void performCard(CardAction ca) {

    // A lone card from outside the hand is a draw. An emptied pack is refilled from the centre and
    // shuffled, and shuffleCount counts toward maxShuffleCount.
    if (ca.command == null && ca.cards.length == 1 && ca.cards[0].set != hand(turnOwner)) {
      moveCard(ca.cards[0],hand(turnOwner));
      controller.continueTurn = true;
      if (pack().isEmpty()) {
        moveCards(centre().getCards(),pack());
        shuffle();
        shuffleCount++;
      }
      return;
    }

    if (!isClosed()) {

      // The local player's close intention lasts one discard only.
      if (controller.localPlayer() == turnOwner)
        willClose = false;
      // discarding card
      if (ca.command != null && ca.command.equals("close")) {
        // The closer keeps the turn to lay down groups, and the closing card is shown face down.
        whoClosed = turnOwner;
        closingCard = ca.cards[0];
      } else {
        do turnOwner = rightPlayer(turnOwner);
        while (controller.eliminated[turnOwner] > 0);
        // Returning to dealLeader completes the first round and allows closing.
        if (turnOwner == dealLeader) firstRound = false;
      }
      moveCard(ca.cards[0],centre());
      selectCard(null);
      // After maxShuffleCount (4) reshuffles, the player now holding the turn becomes the forced
      // closer.
      whoLongClosed = shuffleCount == maxShuffleCount ? turnOwner : -1;
      if (!isClosed()) return;
      // closed, cleaning pack, ready to put.
      moveCards(centre().getCards(),pack());
      closingCard = null;
      moveCards(pack().getCards(),lookForSet("out"));
      // The bonus is the negated best close, so a joker-free seven-card set gives 100 and an
      // emptied hand gives 10. A forced close gives 0.
      substract = whoLongClosed > -1 ? 0 : Math.max(0,(int) -bestClose(hand(turnOwner).getCards(),true));
      // Only a bonus above 10 with no jokers in the hand counts as chinchon.
      chinchon = substract > 10 && jokerCount(hand(turnOwner).getCards()) == 0;
      setPhase(0);
    } else {
      // closing phase
      if (ca.command != null && ca.command.equals("done")) {
        // detect if group is empty
        setPhase(putPhase + 1);
        // An empty first group skips phase 1, so a second group is never started without a first.
        if (putPhase == 1 && grpSet(0).cardAmount() ==
            0)
          setPhase(putPhase + 1);
      }
      if (ca.command == null) {
        // card insertion
        if (ca.cards.length == 2 && ca.cards[1].set.firstCard() == ca.cards[1])
          insertFirst = ca.cards[0];
        moveCard(ca.cards[0],ca.cards.length == 1 ? grpSet(putPhase) : ca.cards[1].set);
        controller.pause(0);
        insertFirst = null;
        whoLastPut = turnOwner;
        // Cards laid in phases 0 and 1 are marked until setPhase clears them.
        if (putPhase < 2)
          ca.cards[0].marked = true;
      }
      if (selectedCard != null) selectCard(null);
    }

    controller.continueTurn = true;
    // continue after, selecting next player
    for (int i = 0; i < playerCount; i++) {
      if (controller.eliminated[turnOwner] == 0) {
        // Phases with no moves are skipped. Phase 2 is excluded while a bonus is pending, so the
        // closer only fills their own groups.
        while (putPhase < (substract > 0 ? 2 : 3) && !mayThisPhase(null))
          setPhase(putPhase + 1);
        if (putPhase < (substract > 0 ? 2 : 3)) return;
      }
      // check if automatically finished before finish rounds over.
      if (substract > 0 && turnOwner == whoClosed &&
          hand(turnOwner).cardAmount() > 0)
        // avoid substration when discarding cards
        substract = 0;
      if (chinchon) {
        endDealing();
        return;
      }
      // continue with normal selection
      turnOwner = rightPlayer(turnOwner);
      // A full circle with no card laid ends the deal.
      if (turnOwner == whoLastPut) {
        endDealing();
        return;
      }
      // Reaching the closer again starts the put-only round, in which everyone begins at phase 2.
      if (turnOwner == (whoClosed >= 0 ? whoClosed : whoLongClosed))
        onlyPutRound = true;
      setPhase(onlyPutRound ? 2 : 0);
      controller.continueTurn = false;
    }
    endDealing();
  }

  private int maxCloseValue() {
    // At most 4, and less near the limit; scoreToReach 100 with an overall of 98 gives 2.
    return Math.min(4,scoreToReach - overallScore[turnOwner]);
  }

  private void setPhase(int ph) {
    putPhase = ph;
    // Clears marks on every card except the selected one.
    for (int i = 0; i < deck.cards.length; i++)
      if (selectedCard != deck.cards[i])
        deck.cards[i].marked = false; // no impact for droping phase
  }

  private boolean mayThisPhase(Card c) {
    UCard[] uc = getPossibleCards(false);
    // With no card given, phase 2 asks only whether any move exists.
    if (putPhase == 2 && c == null)
      if (uc.length > 0) return true;
      else return false;
    for (int i = 0; i < uc.length; i++)
      if (putPhase < 2 ? ((c == null || uc[i].what == c) && uc[i].where == null && !uc[i].cut) : uc[i].what == c)
        return true;
    return false;
  }

  private void endDealing() {
    controller.pause(1);
    cleanTalk();
    int countOk = 0,saveValue = 0;
    if (!chinchon) {
      for (int i = 0; i < playerCount; i++)
        if (controller.eliminated[i] == 0) {

          // Hand points minus the closer's bonus; a hand of 7 and 12 scores 7 + 10 = 17.
          partialScore[i] = sumCardValues(hand(i),"sum") - (whoClosed == i ? substract : 0);
          overallNotSaved[i] = overallScore[i] + partialScore[i];

          // countOk counts active players at or under the limit, and saveValue is the highest such
          // total.
          if (overallNotSaved[i] <= scoreToReach) {
            countOk++;
            saveValue = Math.max(saveValue,overallNotSaved[i]);
          }
        }
      for (int i = 0; i < playerCount; i++)
        if (controller.eliminated[i] == 0) {
          // A player over the limit is saved to saveValue only while two or more others remain
          // under it and lives are left; for example 90, 95 and 104 turn the 104 into 95.
          boolean toSave = countOk >= 2 && overallNotSaved[i] > scoreToReach && savedCount[i] < maxLives;
          overallScore[i] = toSave ? saveValue : overallNotSaved[i];
          savedCount[i] += toSave ? 1 : 0;
        }
      // With fewer than two under the limit the game ends and the lowest active overall score
      // wins.
      if (countOk < 2) {
        int[] ovsc = new int[playerCount];
        for (int i = 0; i < playerCount; i++)
          ovsc[i] = controller.eliminated[i] > 0 ? Integer.MAX_VALUE : overallScore[i];
        int[] reach = Kit.minValuePositions(ovsc);
        winners = new boolean[playerCount];
        winners[reach[0]] = true;
      }
    } else {
      winners = new boolean[playerCount];
      // A chinchon wins the game for the closer outright.
      winners[whoClosed] = true;
    }
    // draw hidden cards and show scores
    for (int i = 0; i < playerCount; i++) {
      setCardFlags(hand(i).getCards(),-1,1);
      controller.picture(new ShowCards(hand(i).getCards()));
    }
    pauseScore();
    // Players over the limit are eliminated from the highest key, 1000 * saves + score, down to
    // the lowest.
    if (countOk > 1) {
      Vector<int[]> velim = new Vector<>();
      for (int i = 0; i < playerCount; i++)
        if (overallScore[i] > scoreToReach)
          velim.addElement(new int[]{i,1000 * savedCount[i] + overallScore[i]});
      int[] ord = orderValues(velim);
      for (int i = ord.length - 1; i >= 0; i--)
        controller.eliminate(ord[i]);
    }
    for (int i = 0; i < playerCount; i++)
      partialScore[i] = 0;
    if (isOver())
      return;
    // Cards set aside in "out" return to the pack for the next deal.
    moveCards(lookForSet("out").getCards(),pack());
    startDealing();
  }

  int[] orderValues(Vector<int[]> v) {
    // Bubble sort ascending by the second entry; equal keys record samePosition so getResults
    // gives them the same rank.
    if (v.size() > 1)
      for (int i = v.size() - 1; i > 0; i--)
        for (int j = 0; j < i; j++) {
          int[] prev = v.elementAt(j);
          if (prev[1] > v.elementAt(j + 1)[1]) {
            v.removeElementAt(j);
            v.insertElementAt(prev,j + 1);
          }
        }
    int[] ret = new int[v.size()];
    int[] prev = null;
    for (int i = 0; i < ret.length; i++) {
      int[] now = v.elementAt(i);
      ret[i] = now[0];
      if (prev != null && prev[1] == now[1])
        samePosition[now[0]] = prev[0];
      prev = now;
    }
    return ret;
  }


  @Override
  public boolean fullClasification() {
    return false;
  }

  @Override
  public int[] getKillResults() {
    winners = new boolean[playerCount];
    // Every player sharing the lowest overall score is a winner.
    for (int x: Kit.minValuePositions(overallScore))
      winners[x] = true;
    return getResults();
  }

  @Override
  public int[] getResults() {
    int[] ret = super.getResults();
    // With more than two players, active non-winners are ranked from 2 upward by key, eliminated
    // players get playerCount + 1 - eliminated[i], and tied players copy the rank of their pair.
    if (playerCount > 2) {
      Vector<int[]> velim = new Vector<>();
      for (int i = 0; i < playerCount; i++)
        if (controller.eliminated[i] == 0 && !winners[i])
          velim.addElement(new int[]{i,1000 * savedCount[i] + overallScore[i]});
      int[] ord = orderValues(velim);
      for (int i = 0; i < ord.length; i++)
        ret[ord[i]] = i + 2;

      for (int i = 0; i < playerCount; i++)
        if (ret[i] == 0 && controller.eliminated[i] > 0)
          ret[i] = playerCount + 1 - controller.eliminated[i];

      for (int i = 0; i < playerCount; i++)
        if (samePosition[i] > -1) ret[i] = ret[samePosition[i]];
      return ret;
    } else
      return ret;
  }

  /**
   * Indexed by the number of jokers in a seven-card set.
   */
  private static final int[] sevenValue = new int[]{-100,-50,-25};

  @Override
  public boolean isFaceUp(Card c,String from) {
    return super.isFaceUp(c,from) && c != closingCard;
  }

  @Override
  public boolean isFaceUp(CardSet cs) {
    // Group sets are always shown face up.
    return super.isFaceUp(cs) || cs != null && cs.name.startsWith("grp");
  }

  @Override
  public void startDealing() {
    // MUST be called to reset flags and sharing.
    setCardFlags(deck.cards,-1,-1);

    super.startDealing();
    whoClosed = -1;
    whoLongClosed = -1;
    whoLastPut = -1;
    setPhase(0);
    willClose = false;
    firstRound = true;
    onlyPutRound = false;
    selectCard(null);
    shuffleCount = 0;
    moveCards(new Card[]{pack().lastCard()},centre());
  }

  private double sumRelated(Card[] cc,Card c) {
    double ret = 0;
    for (int i = 0; i < cc.length; i++)
      ret += cc[i] == c ? 0 : (related(cc[i],c) + related(c,cc[i])) / 2;
    return ret;
  }

  private double related(Card a,Card b) {
    // Random noise up to 0.3 plus 1 for the same picture. Same-suit cards add 1.5 divided by their
    // order gap, plus 0.15 when a is higher or minus 0.15 when it is lower. Other pairs add -0.5,
    // or 0 when either card is a joker.
    return freeRandom.nextDouble() * 0.3 + (a.picture == b.picture ? 1 :
        (a.suit == b.suit ? (1.5 / Math.abs(cardValue(a,"order") - cardValue(b,"order")) +
            (a.picture > b.picture ? 0.15 : -0.15)) : (a.isJoker() || b.isJoker() ? 0 : -0.5)));
  }

  private void selectCard(Card newsel) {
    Card[] cc = new Card[]{selectedCard,newsel};
    // setCardFlags gets -1 for the old selection and 1 for the new one.
    for (int i = 0; i < 2; i++)
      if (cc[i] != null)
        setCardFlags(new Card[]{cc[i]},-1 + 2 * i,0);
    selectedCard = newsel;
  }

  // aux routine
  private int whereInsert(Card[] list,Card card) {
    // Tries each gap 0..length and keeps the first gap that most increases relatedness with its
    // neighbours minus the link it breaks.
    double value,maxValue = -1000;
    int ret = -1;
    for (int i = 0; i <= list.length; i++) {
      value = (i == 0 ? 0 : related(card,list[i - 1])) +
          (i == list.length ? 0 : related(list[i],card)) -
          (i > 0 && i < list.length ? related(list[i - 1],list[i]) : 0);
      if (value > maxValue) {
        ret = i;
        maxValue = value;
      }
    }
    return ret;
  }

  @Override
  public int insertPosition(CardSet cset,Card c) {
    // Before a close, ordered views use the relatedness heuristic and others append; after a close
    // only insertFirst goes to position 0.
    if (!isClosed())
      return orderView(cset) ? whereInsert(cset.getCards(),c) : cset.cardAmount();
    else return insertFirst == c ? 0 : super.insertPosition(cset,c);
  }

  @Override
  public int cardValue(Card card,String heading) {
    // Scoring points: jokers 0, pictures 10 and above count 10, others their picture. Any other
    // heading gives order, where a 40-card deck maps picture 10 to 8.
    if (heading.equals("sum")) return card.isJoker() ? 0 : (card.picture >= 10 ? 10 : card.picture);
    return card.picture - (numCards == 40 && card.picture >= 10 ? 2 : 0);
  }

  @Override
  public String getScoreHeadings() {
    return "partial overall saved";
  }

  @Override
  public boolean showHeading(String heading,boolean wp) {
    if (heading.equals("saved")){
      // "saved" appears only with more than two players, lives enabled and at least one save made.
      if  (playerCount <= 2 || maxLives <= 0) return false;
      for (int i = 0; i < playerCount; i++)
        if (savedCount[i] > 0) return true;
      return false;
    }
    else if (heading.equals("turn"))
      return !isOver() && !wp;
    else
      return heading.equals("overall") || wp;
  }

  @Override
  public void getScoreValue(ScoreValue sv,String heading,int player,boolean wp) {
    super.getScoreValue(sv,heading,player,wp);
    if (heading.equals("overall")) {
      // A saved player shows the unsaved total in brackets before the kept score.
      if (wp && overallScore[player] < overallNotSaved[player])
        sv.value = "[" + overallNotSaved[player] + "] " + overallScore[player];
      // Winners and active players over the limit are pointed.
      sv.pointed = winners != null && winners[player] ||
        controller.eliminated[player] == 0 && overallNotSaved[player] > scoreToReach;
      if (controller.eliminated[player] > 0) {
        sv.value = "eliminated";
        sv.translate = true;
      }
    }

    if (heading.equals("partial")) {
      sv.pointed = whoClosed == player;
      // The closer's partial shows CHINCHON instead of the number when the deal ended that way.
      sv.value = player == whoClosed && chinchon ? "CHINCHON" : "" + partialScore[player];
    }
    if (heading.equals("saved")) {
      sv.value = controller.eliminated[player] > 0 ? "-" : "" + savedCount[player];
      sv.pointed = overallNotSaved[player] > overallScore[player];
    }
  }

  @Override
  public String[] getFinalScores() {
    String[] ret = super.getFinalScores();
    for (int i = 0; i < playerCount; i++) {
      if (chinchon && winners[i]) ret[i] = "CHINCHON";
      // Players who were saved get their save count with an "r," prefix.
      if (savedCount[i] > 0) ret[i] = savedCount[i] + "r," + ret[i];
    }
    return ret;
  }
}
