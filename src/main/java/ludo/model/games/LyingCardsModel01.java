/*
 * Runs a bluffing card game. The turn owner throws cards face down into the bag while naming a
 * picture, later throws in the round must follow that picture, and the next player may answer "no"
 * to have the last throw revealed. performCard applies each throw or challenge: it gives the
 * centre and bag cards to whoever loses the reveal, moves completed sets of four into the pack,
 * and scores a point for a player left with an empty hand. thrownPicture and lastCards hold the
 * current round and are cleared by startDealing and after every reveal.
 */
package ludo.model.games;

import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import ludo.model.base.Card;
import ludo.model.base.CardAction;
import ludo.model.base.CardDeck;
import ludo.model.base.CardGameModel;
import ludo.model.base.CardSet;
import ludo.model.base.Kit;
import ludo.model.base.ScoreValue;

public class LyingCardsModel01 extends CardGameModel {
  public LyingCardsModel01() {
    super();
  }
  
  private String thrownPicture;
  private Card[] lastCards;
  private int jokerCount;

  @Override public void getOptions(Properties prop) {
    scoreToReach = Kit.zb(prop, "score", 3);
    playerCount = Kit.zb(prop, "players", 4);
    jokerCount = Kit.zb(prop, "jokers", 4);
  }

  /**
   * Reads the player count and then the score target from whitespace-separated text; the joker
   * count keeps its current value.
   */
  public void getOptions(Object text) {
    StringTokenizer tokenizer = new StringTokenizer((String) text);
    playerCount = Kit.zb(tokenizer);
    scoreToReach = Kit.zb(tokenizer);
  }
 
  @Override public CardDeck createDeck() {
    return createDeck(40, jokerCount);
  }
  
  @Override public String sharedSetList() {
    return "pack 0 centre 3 bag 0";
  }
  
  @Override public String ownedSetList() {
    return "hand 0";
  }
  
  @Override public int getDealingCards() {
    return super.getDealingCards() + 1;
  }
  
  /**
   * Clears the round state after dealing, so no claim is pending when play starts.
   */
  @Override public void startDealing() {
    super.startDealing();
    thrownPicture = null;
    lastCards = null;
  }

  public int getPlayingPicture() {
    return thrownPicture == null
        ? -1  
        : deck.pictureByKey(thrownPicture.charAt(0)); 
  }
  
  @Override public String getBlind(boolean isTimeOut) {
    // The computer challenges a pending claim at random, and more often the more cards were thrown
    // with it.
    if (thrownPicture != null && freeRndInt(7 + jokerCount) <= lastCards.length) {
      return "no";
    }
    
    // Non-joker picture keys are packed at the front of values, and index counts them.
    CardSet handCards = hand(turnOwner);
    char[] values = new char[handCards.cardAmount()];
    int index = 0;
    for (int i = 0; i < values.length; i++) {
      Card card;
      if (!(card = handCards.getCard(i)).isJoker()) {
        values[index] = card.key.charAt(0);
        index++;
      }
    }
    
    String thrpic = thrownPicture != null
        ? thrownPicture
        : index > 0
            ? values[freeRndInt(index)] + ""
            : freePicture();
    // Tells the truth about two times in three, but only when the hand holds the named picture.
    boolean yes = freeRndInt(3) > 0
        && handCards.pictureAmount(deck.pictureByKey(thrpic.charAt(0))) > 0;
    
    Vector<Card> chosen = new Vector<Card>();
    if (yes) {
      for (int i = 0; i < handCards.cardAmount(); i++) {
        Card card;
        // A truthful throw takes every card of the picture and every joker in the hand.
        if ((card = handCards.getCard(i)).key.substring(0, 1).equals(thrpic) || card.isJoker()) {
          chosen.addElement(card);
        }
      }
    }
    else {
      // A bluff draws 1 to 3+jokerCount random cards, weighted toward few. A repeated draw is
      // skipped, so fewer cards may be chosen.
      int count = 1 + stepRnd(3 + jokerCount);   
      for (int i = 0; i < count; i++) {
        Card card;
        if (!chosen.contains(card = handCards.getCard(freeRndInt(handCards.cardAmount())))) {
          chosen.addElement(card);
        }
      }
    }
  
    // The picture is named only on the first throw of a round, which matches okOut: it accepts a
    // bare "out" once a picture is set.
    return "out" + (thrownPicture != null
        ? ""  
        : thrpic)
        + " " + stringCards(chosen);
  }
  
  // Random picture key whose cards are still in play.
  private String freePicture() {
    Vector<String> keys = new Vector<String>();
    for (int i = 0; i < deck.pictureKeys.length; i++) {
      String key = deck.pictureKeys[i] + "";
      // With no pending picture, okOut keeps keys whose "E" card is not in the pack, that is
      // pictures not yet removed as a full set. The first key is the fallback when none qualify.
      if (okOut("out" + key, true)) {
        keys.addElement(key);
      }
    }
    return keys.isEmpty()
        ? deck.pictureKeys[0] + ""
        : keys.elementAt(freeRndInt(keys.size()));
  }

  // Random value in [0, range) where smaller values are more likely.
  private int stepRnd(int range) {
    // Results 0, 1, … get weights range, range-1, … 1 out of range*(range+1)/2. For range 3, pick
    // is 0..5: 0-2 gives 0, 3-4 gives 1 and 5 gives 2.
    int pick = freeRndInt((range * range + range) / 2);
    for (int i = 0; i < range; i++) {
      if (pick < range - i) {
        return i;
      }
      pick -= range - i;
    }    
    return range - 1;
  }

  @Override public boolean isValidCard(Card card, int mode) {
    // Caps the selection at 4+jokerCount cards, while a card already ahead stays valid. Mode 1
    // never accepts a card.
    if (mode != 1 && super.isValidCard(card, mode)
         && (aheadCards.size() < 4  + jokerCount
            || isAhead(card))
         ) {
      return true;
    }
    return false;
  }
  
  @Override public String availableCommands() {
    String result = "no out";
    for (int i = 0; i < deck.pictureKeys.length; i++) {
      result += " out" + deck.pictureKeys[i];
    }
    return result;
  }

  @Override public boolean isCommandVisible(String command, int mode) {
    if (command.equals("no")) {
      return isValidCommand(command, mode);
    }
    if (mode != 1 && okOut(command, false)) {
      return true;
    }
    return false;
  }
 
  private boolean okOut(String command, boolean valid) {
    Card card;
    // Before the round's first throw, the command must name an existing picture, and when valid is
    // set one not in the pack. After that, only a plain "out" passes.
    if (command.startsWith("out")
        && (thrownPicture == null
            ? (command.length() > 3
              && (card = deck.getCard(command.charAt(3) + "E")) != null
                  && (!valid || card.set != this.pack()))
            : command.length() == 3)
            ) {
      return true;
    }
    return false;
  }
  
  @Override public boolean isValidCommand(String command, int mode) {
    if (mode != 1
        && (command.equals("no")
          ? thrownPicture != null
          : aheadCards.size() > 0 && okOut(command, true))
        ) {
      return true;
    }
    return false;
  }

  @Override public void checkCard(Card card) {
    changeAhead(card);
  }
  
  @Override public void checkCommand(String command) {    
    // Out commands carry the ahead cards, which performCard receives as action.cards.
    controller.fireFromGame(command
        + (command.equals("no")
        ? ""
        : " " + aheadStringCards())
        , false, false);
  }
  
  @Override public void performCard(CardAction action) {
    int mustShow = -1;
    if (action.command.startsWith("out")) {
      if (action.command.length() > 3) {
        // A named picture starts a new claim, and a plain out keeps the current one.
        thrownPicture = action.command.substring(3);
      }
      lastCards = action.cards;
      talk(turnOwner,
          (lastCards.length < 2 ? "" : lastCards.length + " x ") + getPlayingPicture(), false, true, false);
      moveCards(action.cards, bag());
      cleanAhead();
      // A thrower who empties their hand is revealed at once instead of passing the turn.
      if (hand(turnOwner).cardAmount() == 0) {
        mustShow = turnOwner;
      }
      else {
        turnOwner = rightPlayer(turnOwner);
      }
    }
    else {
      talk(turnOwner, "no", true, true, false);
      // The challenged player is the previous thrower, on the challenger's left, because a throw
      // passes the turn rightward.
      mustShow = leftPlayer(turnOwner);
    }
    if (mustShow < 0) {
      return;
    }
    
    // No one holds the turn during the reveal; it is reassigned at the end if the deal goes on.
    turnOwner = -1;
    moveCards(lastCards, centre());
    // The claim holds only if each revealed card shows the picture or is a joker.
    boolean isTrue = true;
    for (int i = 0; i < lastCards.length; i++) {
      if (!(lastCards[i].key.charAt(0) + "").equals(thrownPicture)
          && !lastCards[i].isJoker()) {
        isTrue = false;
      }
    }
    lastCards = null;
    thrownPicture = null;
    // A true claim that emptied the thrower's hand wins the deal for the thrower.
    if (isTrue && checkDiscarded(mustShow)) {
      return;
    }
   
    // The loser takes the centre and the bag: the challenger when the claim was true, otherwise
    // the thrower.
    int takeCards = isTrue
        ? rightPlayer(mustShow)
        : mustShow;
    controller.pause(3);
    moveCards(centre().getCards(), hand(takeCards));
    moveCards(bag().getCards(), hand(takeCards));
    cleanTalk();
    
    // Complete sets of four are removed from the taking player's hand.
    for (int i = 0; i <= 12; i++) {
      if (hand(takeCards).pictureAmount(i) == 4) {
        // The set is shown briefly in the centre and then kept in the pack, where okOut stops its
        // picture from being named again.
        moveCards(deck.getPicture(i), centre());
        controller.pause(1);
        moveCards(deck.getPicture(i), pack());
      }
    }    
    
    if (checkDiscarded(takeCards)) {
      return;
    }
    
    turnOwner = rightPlayer(takeCards);
  }  
  
  /**
   * Scores a point for an empty hand and redeals unless the target score ends the game. It returns
   * true so the caller stops the turn.
   */
  private boolean checkDiscarded(int player) {
    if (hand(player).cardAmount() > 0) {
      return false;
    }
    
    overallScore[player]++;
    pauseScore();  
    if (!checkReachScoreFinal()) {
      startDealing();
    }
    return true;
  }

  @Override public int cardValue(Card card, String heading) {
    // Jokers rank 1 and other cards 100 minus their picture, so lower pictures rank higher.
    return card.isJoker()
        ? 1
        : 100 - card.picture;
  }

  @Override public void getScoreValue(ScoreValue scoreValue, String heading,
      int player, boolean withPoints) {
    
    super.getScoreValue(scoreValue, heading, player, withPoints);
    
    if (heading.equals("partial")) {
      // The partial column marks players with an empty hand, and translate is set only for that
      // text.
      scoreValue.value = hand(player).isEmpty()
          ? "discarded"
          : "";
      scoreValue.pointed = true;
      scoreValue.translate = hand(player).isEmpty();
    }
    
  }
}
