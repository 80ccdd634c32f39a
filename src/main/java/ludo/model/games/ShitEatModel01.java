/*
 * Runs a climbing card game: players in turn lay groups of equal-ranked cards, each group ranked
 * above the last, and the order in which players empty their hands sets each player's status for
 * the next deal. performCard is the single state change. It handles the card exchange, passes,
 * plays, the end of a deal, scoring and the redeal. isValidCard, isValidCommand, getBlind and
 * getForced all read the same trick state to decide what may or will be played: grouptam, bynow,
 * passed and the centre set. Between deals changePhase is set, and the two highest-status players
 * each give cards to the matching lowest-status player and receive that player's highest cards.
 */
package ludo.model.games;

import java.util.Properties;
import java.util.Vector;

import ludo.model.base.Card;
import ludo.model.base.CardAction;
import ludo.model.base.CardDeck;
import ludo.model.base.CardGameModel;
import ludo.model.base.CardSet;
import ludo.model.base.ExtraValue;
import ludo.model.base.Kit;
import ludo.model.base.ScoreValue;

public class ShitEatModel01 extends CardGameModel {
   /**
    * Cards per play in the current trick, fixed by whoever leads it; 0 while the trick is still
    * being led.
    */
   private int grouptam;
   /**
    * Cards laid so far in the current turn; reset to 0 whenever the turn passes on.
    */
   private int bynow;
   /**
    * Player who last laid cards, or who leads after that player ran out; the trick ends when the
    * turn comes back here.
    */
   private int lastPlayer;
   private int dealToPlay;
   private int scoreToReach;
   private int stepDeals;
   /**
    * Per-player status from -2 to 2 earned in the previous deal; it decides who gives and receives
    * cards in the exchange phase.
    */
   private int[] status;
   /**
    * Status being earned in the running deal; copied into status and zeroed when the next deal
    * starts.
    */
   private int[] newStatus;

   public boolean changePhase;
   /**
    * Index 0 holds the card taken from the status -1 player, index 1 the two from the status -2
    * player; computed right after the redeal.
    */
   private Card[][] toChange;
   /**
    * Kit.time() at which the current player was first found unable to follow; 0 when no countdown
    * is running.
    */
   private long timePassForced;
   private static int TIME_PASS = 3000;
   private static int QUICK_TIME_PASS = 500;
   /**
    * Card with key "2O": it ranks above everything (cardValue 15), may be laid alone, and ends the
    * trick when played.
    */
   private Card twog;
   /**
    * Starting card of the first deal; flagged for its holder until the first action of the deal
    * clears it.
    */
   private Card threeg;
   private boolean[] passed;
   private boolean positive;

   public ShitEatModel01() {
   }

   public void getOptions(Properties prop) {
      dealToPlay = Kit.zb(prop, "deals", 0);
      scoreToReach = Kit.zb(prop, "score", 0);
      playerCount = Kit.zb(prop, "players", 4);
      stepDeals = Kit.zb(prop, "step", 0);
      positive = prop.getProperty("positive", "no").equals("yes");
   }

   public CardDeck createDeck() {
      CardDeck deck = createDeck(playerCount == 6 ? 48 : 40, 0);

      twog = deck.getCard("2O");
      return deck;
   }

   public String sharedSetList() {
      return "pack 0 centre 0";
   }

   public String ownedSetList() {
      return "hand " + getDealingCards();
   }

   public void setInitialState() {
      status = new int[playerCount];
      newStatus = new int[playerCount];
      passed = new boolean[playerCount];
      threeg = null;
      super.setInitialState();
   }

   private Vector<Card> validCards(Card[] cc) {
      Vector<Card> v = new Vector<Card>();

      for (int i = 0; i < cc.length; i++) {
         if (isValidCard(cc[i], 2))
            v.addElement(cc[i]);
      }
      return v;
   }

   public String getBlind(boolean isTimeOut) {
      Card[] cc = hand(turnOwner).getCards();

      // In the exchange phase any card may be given, so a random one is chosen.
      if (changePhase)
         return cc[freeRndInt(cc.length)].key;
      Vector<Card> v = validCards(cc);
      Card cbest = null;

      if (v.isEmpty())
         return "pass";
      double vbest = 0.0;
      for (int i = 0; i < v.size(); i++) {
         Card c = v.elementAt(i);
         int order = cardValue(c, "order");
         // Lower orders score higher. When following, orders held in fewer copies also score
         // higher: for example a single copy adds 40 and three copies add 20. A random amount up
         // to 12 breaks ties, and on time-out only the random part counts.
         double value = (isTimeOut ? 0
               : 20 - order + (grouptam == 0 ? 0 : 50 - 10 * countValue(hand(turnOwner), order)))
               + 12.0 * freeRandom.nextDouble();

         if (value > vbest) {
            vbest = value;
            cbest = c;
         }
      }
      // At the start of a turn on a running trick, and only while the player holds more cards than
      // the group needs, passes one time in three to keep a card back.
      if (grouptam > 0 && bynow == 0 && grouptam - bynow < cc.length && freeRndInt(3) == 0)
         return "pass";
      int obest = cardValue(cbest, "order");
      // The special card is laid alone. A lead lays every copy of the chosen order; a follow lays
      // only what completes the group. If fewer copies are found, the method passes.
      int quant = cbest == twog ? 1
            : grouptam == 0 ? countValue(hand(turnOwner), obest) : grouptam - bynow;
      String ret = "";
      int q = 0;

      for (int i = 0; i < cc.length; i++)
         if (cardValue(cc[i], "order") == obest) {
            ret += (q == 0 ? "" : " ") + cc[i].key;
            if (++q == quant)
               return ret;
         }
      return "pass";
   }

   public String getForced(boolean isUserRequired) {
      if (changePhase)
         return null;
      // A player who cannot follow at the start of a turn is passed automatically after a delay.
      if (bynow == 0 && grouptam > 0 && validCards(hand(turnOwner).getCards()).isEmpty()) {
         long tpf = Kit.time();

         if (timePassForced == 0)
            timePassForced = tpf;
         // The delay is TIME_PASS when some higher group could still be played or the special card
         // is still in a hand; otherwise it is a random delay below QUICK_TIME_PASS, drawn again
         // on each call.
         if (tpf - timePassForced > (grouptam == 0 || thereIsHigher(centre().lastCard(), grouptam)
               ? TIME_PASS : freeRndInt(QUICK_TIME_PASS)))
            return "pass";
      }
      // In the middle of a group the remaining cards must match the order already laid, so one of
      // them is chosen at random.
      if (bynow != 0 && grouptam != 0) {
         Card[] cc = hand(turnOwner).getCards();
         Vector<Card> v = new Vector<Card>();

         for (int i = 0; i < cc.length; i++)
            if (cardValue(cc[i], "order") == cardValue(centre().lastCard(), "order"))
               v.addElement(cc[i]);
         return v.size() == 0 ? null : v.elementAt(freeRndInt(v.size())).key;
      }
      return null;
   }

   public boolean isValidCard(Card card, int mode) {
      // Mode 1 is never valid here.
      if (mode != 1 && super.isValidCard(card, mode)) {
         int player = card.set.owner;
         boolean local = controller.isLocal(player);

         if (changePhase)
            return true;
         int is = cardValue(card, "order");

         // A local player's already selected cards stay valid, so a group can be built one card at
         // a time.
         if (local && aheadCards.contains(card))
            return true;
         if (centre().isEmpty()) {
            // While leading, further selections must match the order of the first selected card.
            if (local && !aheadCards.isEmpty()) {
               if (cardValue(card, "order") == cardValue(aheadCards.elementAt(0), "order"))
                  return true;
               else
                  return false;
            }
            return true;
         }
         if (player > -1 && passed[player])
            return false;
         int was = cardValue(centre().lastCard(), "order");

         // A follower's first card must rank strictly above the last centre card, and later cards
         // must equal it. The special card is allowed only as a first card. Any other card must
         // come from a set holding enough of its picture, not counting the special card, to fill
         // the group. For example, with grouptam 3, bynow 0 and two fives held, 0 + 2 < 3, so a
         // five is invalid.
         if ((bynow > 0 ? is == was : is > was) && (card == twog ? bynow == 0 :
               bynow + card.set.pictureAmount(card.picture) - (card.picture == 2 && twog.set == card.set ? 1 : 0) >= grouptam))
            return true;
         return false;
      } else
         return false;
   }

   public void checkCard(Card c) {
      // While leading, clicks select cards instead of playing them; following plays go straight
      // through.
      if (grouptam == 0 && !changePhase)
         checkAheadCard(c);
      else
         super.checkCard(c);
   }

   /**
    * Sends either the pass or all the selected cards as one action.
    */
   public void checkCommand(String command) { controller.fireFromGame(command.equals("pass") ? command : aheadStringCards(), false, false); }
   public boolean multipleCardAhead() { return true; }

   public void checkAheadCard(Card c) {
      super.checkAheadCard(c);
      // Once every card of the selected order in the hand is selected, the lead is sent without
      // waiting for the "out" command.
      if (grouptam == 0 && !changePhase)
         if (!aheadCards.isEmpty()) {
            Card[] cc = hand(turnOwner).getCards();

            for (int i = 0; i < cc.length; i++)
               if (!aheadCards.contains(cc[i]) &&
                     cardValue(cc[i], "order") == cardValue(aheadCards.elementAt(0), "order"))
                  return;
            checkCommand("out");
         }
   }

   public String availableCommands() { return "pass out"; }

   public boolean isCommandVisible(String command, int mode) {
      if (!controller.isWatching() && controller.isLocalTurn() && isValidCommand(command, mode))
         return true;
      return false;
   }

   public boolean isValidCommand(String command, int mode) {
      if (mode == 1)
         return false;
      if (!centre().isEmpty()) {
         // Pass is offered only at the start of a turn on a running trick, to a player with cards
         // who has not passed yet; the leader cannot pass.
         if (command.equals("pass") && turnOwner > -1 && !hand(turnOwner).isEmpty() && bynow == 0 && !passed[turnOwner])
            return true;
         return false;
      }
      // "out" needs at least one selected card and is not used during the exchange.
      if (command.equals("out") && !changePhase && turnOwner > -1 && !hand(turnOwner).isEmpty() && !aheadCards.isEmpty())
         return true;
      return false;
   }

   private void newTrick() {
      // The pause leaves the finished trick visible before the centre is cleared.
      controller.pause(2);
      moveCards(centre().getCards(), pack());
      grouptam = bynow = 0;
      cleanTalk();
   }

   private int discarded() {
      int ret = 0;

      for (int i = 0; i < playerCount; i++)
         ret += hand(i).isEmpty() ? 1 : 0;
      return ret;
   }

   private int nextPlayer(int player) {
      // Skips players whose hands are empty; needs at least one hand with cards, or the loop does
      // not end.
      do
         player = rightPlayer(player);
      while (hand(player).isEmpty());
      return player;
   }

   public void startDealing() {
      super.startDealing();
      // Trick state has to be reset on every deal, including deals that start from the redeal
      // inside performCard.
      grouptam = bynow = 0;
      if (dealCount > 0)
         return;
      // Only the first deal starts from the holder of threeg; later deals set the turn after the
      // exchange.
      threeg = deck.getCard("3O");
      turnOwner = threeg.set.owner;
      if (controller.isLocalTurn())
         setCardFlags(new Card[] { threeg }, 1, 1);
   }

   /**
    * Returns the first player holding the given status, or -1 if none does.
    */
   private int statusOwner(int stat) {
      for (int i = 0; i < playerCount; i++)
         if (status[i] == stat)
            return i;
      return -1;
   }

   public void performCard(CardAction ca) {
      timePassForced = 0;
      if (changePhase) {
         // The giver hands a card to the player of the opposite status, for example status 2 to
         // status -2.
         moveCard(ca.cards[0], hand(statusOwner(-status[turnOwner])));
         // The giver is done once the hand is short by its status count. For example, with 10
         // dealt, the status 2 player stops at 8 cards and then receives the two cards stored for
         // it.
         if (hand(turnOwner).cardAmount() + status[turnOwner] == getDealingCards()) {
            moveCards(toChange[status[turnOwner] - 1], hand(turnOwner));
            // The status 2 player gives first, then the status 1 player; after that the phase ends
            // and the status -2 player leads.
            if (status[turnOwner] == 2)
               turnOwner = statusOwner(1);
            else {
               changePh(false);
               turnOwner = statusOwner(-2);
            }
         }
         return;
      }
      if (threeg != null) {
         setCardFlags(new Card[] { threeg }, -1, -1);
         threeg = null;
      }
      if (ca.command != null && ca.command.equals("pass")) {
         passed[turnOwner] = true;
         // If no group size is set yet, the cards already laid in this turn fix it; otherwise the
         // pass is announced.
         if (grouptam == 0)
            grouptam = bynow;
         else
            talk(turnOwner, "pass", true, false, false);
         turnOwner = nextPlayer(turnOwner);
         bynow = 0;
         // The trick ends when play reaches the last player to lay cards or every player still
         // holding cards has passed.
         if (turnOwner == lastPlayer || allPassed())
            newTrick();
         return;
      }
      cleanTalk();
      for (int i = 0; i < ca.cards.length; i++) {
         if (i > 0)
            controller.pause(0);
         if (ca.cards[0] != twog)
            talk(turnOwner, msgCards(ca.cards[0].picture, bynow + ca.cards.length), false, false, false);
         moveCard(ca.cards[i], centre());
      }
      // Any play reopens the trick to players who passed earlier.
      for (int i = 0; i < playerCount; i++)
         passed[i] = false;
      lastPlayer = turnOwner;
      if (hand(turnOwner).isEmpty()) {
         // A player who runs out cannot lead, so the next player with cards takes over as the one
         // the trick returns to.
         lastPlayer = nextPlayer(turnOwner);
         int dis = discarded();

         // With 4 players the finishers get 2, 1 and -1 in order: the third out has dis 3, and 4 -
         // 3 = 1 < 2, which gives -1. Middle finishers in larger games get 0.
         newStatus[turnOwner] = dis < 3 ? 3 - dis : playerCount - dis < 2 ? playerCount - dis - 2 : 0;
         if (dis == playerCount - 1) {
            // The only player left holding cards gets the lowest status.
            for (int i = 0; i < playerCount; i++)
               if (!hand(i).isEmpty())
                  newStatus[i] = -2;
            for (int i = 0; i < playerCount; i++) {
               // The score multiplier is 2 on the last deal when stepDeals is 0; otherwise it is 1
               // + dealCount / stepDeals. For example, stepDeals 3 and dealCount 7 give 3.
               partialScore[i] = sumScore(newStatus[i])
                     * (stepDeals == 0 ? lastDeal() ? 2 : 1 : 1 + dealCount / stepDeals);
               overallScore[i] += partialScore[i];
            }
            if (dealToPlay > 0 ? lastDeal() || extraDeal() : Kit.maxValue(overallScore) >= scoreToReach) {
               int[] win = Kit.maxValuePositions(overallScore);

               // Winners are set only for a single top score; on a tie play goes on into extra
               // deals.
               if (win.length == 1) {
                  winners = new boolean[playerCount];
                  winners[win[0]] = true;
               }
            }
            pauseScore();
            if (!isOver()) {
               for (int i = 0; i < playerCount; i++) {
                  status[i] = newStatus[i];
                  newStatus[i] = 0;
               }
               // The new hands have to be dealt before highestCards reads them and before the
               // exchange phase starts.
               startDealing();
               changePh(true);
               toChange = new Card[][] { highestCards(1), highestCards(2) };
               turnOwner = statusOwner(2);
            }
            return;
         }
      }
      // A completed group hands the turn on. The special card then gives the turn back to
      // lastPlayer and clears the trick, and a lead fixes the group size.
      bynow += ca.cards.length;
      if (grouptam == bynow) {
         turnOwner = nextPlayer(turnOwner);
         bynow = 0;
      }
      if (twog == ca.cards[0]) {
         turnOwner = lastPlayer;
         newTrick();
         return;
      }
      if (grouptam == 0) {
         grouptam = bynow;
         turnOwner = nextPlayer(turnOwner);
         bynow = 0;
      }
   }

   private int sumScore(int status) {
      // When positive is set, one point is added to every status in games above four players; in
      // four-player games it is added only to negative statuses.
      return status + (positive && (playerCount > 4 || status < 0) ? 1 : 0);
   }

   private String msgCards(int pic, int count) {
      String ret = "";

      for (int i = 0; i < count; i++)
         ret += (i == 0 ? "" : "+") + pic;
      return ret;
   }

   /**
    * True when every player who still holds cards has passed.
    */
   private boolean allPassed() {
      for (int i = 0; i < playerCount; i++)
         if (!passed[i] && !hand(i).isEmpty())
            return false;
      return true;
   }

   private void changePh(boolean ph) {
      changePhase = ph;
      // Tells the controller to redraw the phase display.
      controller.picture("phase");
   }

   private Card[] highestCards(int amount) {
      Card[] ret = new Card[amount];
      // Picks the given number of highest-order cards from the player of status -amount. Each pass
      // takes the maximum, keeping the earlier card on ties, then nulls that card out of the
      // working array.
      Card[] cc = hand(statusOwner(-amount)).getCards();

      for (int i = 0; i < amount; i++) {
         for (int j = 0; j < cc.length; j++)
            if (ret[i] == null || (cc[j] != null && cardValue(cc[j], "order") > cardValue(ret[i], "order")))
               ret[i] = cc[j];
         for (int j = 0; j < cc.length; j++)
            if (ret[i] == cc[j])
               cc[j] = null;
      }
      return ret;
   }

   private int countValue(CardSet set, int value) {
      Card[] cc = set.getCards();
      int ret = 0;

      for (int i = 0; i < cc.length; i++)
         if (cardValue(cc[i], "order") == value)
            ret++;
      return ret;
   }

   private boolean lastDeal() {
      if (dealCount == dealToPlay - 1)
         return true;
      return false;
   }

   private boolean extraDeal() {
      if (dealToPlay > 0 && dealCount > dealToPlay - 1)
         return true;
      return false;
   }

   private boolean thereIsHigher(Card c, int amount) {
      // While the special card is still in some hand, a higher play is always assumed possible.
      if (twog.set != pack() && twog.set != centre())
         return true;
      int[] count = new int[13];
      int val = cardValue(c, "order");

      // Counts, by picture, the cards in all hands that rank above c, and succeeds as soon as one
      // picture reaches the group size.
      for (int i = 0; i < playerCount; i++) {
         Card[] cc = hand(i).getCards();

         for (int j = 0; j < cc.length; j++)
            if (cardValue(cc[j], "order") > val) {
               count[cc[j].picture]++;
               if (count[cc[j].picture] == amount)
                  return true;
            }
      }
      return false;
   }

   public int cardValue(Card card, String heading) {
      // Pictures 1 and 2 rank above the rest (13 and 14), and the special card outranks both.
      return card == twog ? 15 :
            card.picture + (card.picture < 3 ? 12 : 0);
   }

   public String getScoreHeadings() { return "come.stat come.newstat partial overall"; }

   public boolean showHeading(String heading, boolean wp) {
      // partial and come.newstat are shown only when wp is set, and come.stat only after the first
      // deal.
      return heading.equals("partial") || heading.equals("come.newstat") ? wp :
         heading.equals("come.stat") ? dealCount > 0 :
         heading.equals("turn") ? !wp && !isOver() : true;
   }

   // indexed by status + 2 (status ranges from -2 to 2)
   private String[] strStatus = {
      "comemierda", "vicecome", "", "vicepresi", "presidente"
   };

   public void getScoreValue(ScoreValue sv, String heading, int player, boolean wp) {
      if (heading.equals("partial"))
         sv.value = partialScore[player] + "";
      if (heading.equals("overall")) {
         sv.value = overallScore[player] + "";
         sv.pointed = winners != null && winners[player];
      }
      if (heading.equals("come.stat")) {
         sv.value = strStatus[status[player] + 2];
         sv.translate = true;
      }
      if (heading.equals("come.newstat")) {
         sv.value = strStatus[newStatus[player] + 2];
         sv.translate = true;
      }
   }

   public String getExtraHeadings() { return "dealing"; }

   public void getExtraValue(ExtraValue ev, boolean wp) {
      // Shows "breakthroughdeal" during extra deals. Otherwise it shows the deal number, with the
      // total when deals are fixed, or with the multiplier once stepping starts: stepDeals 3 and
      // dealCount 4 give "5 ( x2 )".
      ev.value = extraDeal() && dealToPlay > 0 ? "breakthroughdeal" :
            (dealCount + 1) + (dealToPlay > 0 ? "/" + dealToPlay :
            stepDeals == 0 || stepDeals > dealCount ? "" : " ( x" + (1 + dealCount / stepDeals) + " )");
      ev.translate = extraDeal();
      ev.pointed = lastDeal() || extraDeal();
   }
}
