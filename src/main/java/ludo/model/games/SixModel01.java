/*
 * Runs a four-player layout game in which each suit is built outward from its six in its own
 * centre set, and the first player to empty their hand wins the deal. isValidCard holds the
 * placement rule. The automatic plays, checkAhead for preselected cards, and skipLocked all use
 * it; skipLocked passes any player with no legal card. performCard lays the card and either moves
 * the turn on or, when a hand empties, scores the deal and deals again until the score target is
 * met. shuffle can optionally arrange the pack rank by rank.
 */
package ludo.model.games;

import java.util.Properties;

import ludo.model.base.Card;
import ludo.model.base.CardAction;
import ludo.model.base.CardGameModel;
import ludo.model.base.CardSet;
import ludo.model.base.ChangeLeader;
import ludo.model.base.Kit;
import ludo.model.base.ScoreValue;

public class SixModel01 extends CardGameModel {
   static final int DISCARD_PRIZE = 5;

   private boolean isBalancedDealing;

   public void getOptions(Properties prop) {
      playerCount = 4;
      scoreToReach = Kit.zb(prop, "score", 3);
      isBalancedDealing = prop.getProperty("balanced", "no").equals("yes");
   }

   /**
    * Each suit has its own centre set, named by the suit number followed by "centre".
    */
   public String sharedSetList() { return "pack 0 0centre 10 1centre 10 2centre 10 3centre 10"; }
   public String ownedSetList() { return "hand 10"; }

   public boolean isValidCard(Card card, int mode) {
      Card next = deck.cardInSuit(card, 1);
      Card prev = deck.cardInSuit(card, -1);
      boolean mustSix = isEmptyCentre();

      // A six is always playable, except that the first play of the first deal must be the suit 0
      // six. Any other card needs a neighbour in its suit that belongs to no player.
      return super.isValidCard(card, mode) &&
            (mode == 1 || (card.picture == 6 &&
            (!mustSix || dealCount > 0 || card.suit == 0)) ||
            (!mustSix && next != null && next.set.owner < 0) ||
             (!mustSix && prev != null && prev.set.owner < 0));
   }

   public void checkAhead(boolean turnArrived) {
      // A card selected before the turn arrived is played if it is legal now; otherwise the
      // selection is changed.
      if (turnArrived && aheadCards.size() > 0) {
         Card c = aheadCards.firstElement();

         if (isValidCard(c, 0))
            checkCard(c);
         else
            changeAhead(c);
      }
   }

   private boolean isEmptyCentre() {
      for (int i = 0; i < 4; i++)
         if (!lookForSet(-1, i + "centre").isEmpty())
            return false;
      return true;
   }

   public void performCard(CardAction ca) {
      moveCards(ca.cards, lookForSet(-1, ca.cards[0].suit + "centre"));
      if (!hand(turnOwner).isEmpty()) {
         turnOwner = rightPlayer(turnOwner);
         // Clears the talk of the seat at turnOwner - 2 (mod playerCount) once the turn has moved
         // on.
         cleanTalk((turnOwner + playerCount - 2) % playerCount);
         skipLocked();
         return;
      }
      controller.pause(2);
      cleanTalk();
      // Each loser loses one point per card left in hand. The winner gets DISCARD_PRIZE plus all
      // the cards left: with 3, 2 and 4 left, that is 5 + 9 = 14.
      for (int i = 0; i < playerCount; i++)
         partialScore[i] = -hand(i).cardAmount();
      partialScore[turnOwner] = DISCARD_PRIZE;
      for (int i = 0; i < playerCount; i++)
         partialScore[turnOwner] += hand(i).cardAmount();
      for (int i = 0; i < playerCount; i++)
         overallScore[i] += partialScore[i];
      checkReachScoreFinal();
      pauseScore();
      if (!isOver())
         startDealing();
   }

   public void startDealing() {
      super.startDealing();
      // Skipping players without a legal card runs before the first deal's leader is recorded, so
      // the leader is the first player able to play.
      skipLocked();
      if (dealCount == 0) {
         dealLeader = turnOwner;
         controller.picture(new ChangeLeader(dealLeader));
      }
   }

   public void shuffle() {
      if (!isBalancedDealing) {
         super.shuffle();
         return;
      }
      // for each rank, a permutation of the suits that differs position by position from the previous rank's
      int[][] disOrder = new int[10][4];

      // For each of the 10 ranks, builds a random order of the 4 suits by swapping from the end,
      // and draws again until no position repeats the suit used there by the previous rank.
      for (int i = 0; i < 10; i++) {
         boolean repeated = true;

         while (repeated) {
            for (int j = 0; j < 4; j++)
               disOrder[i][j] = j;
            for (int j = 4; j > 0; j--) {
               int p = controlledRndInt(j);

               if (p != j - 1) {
                  int change = disOrder[i][p];

                  disOrder[i][p] = disOrder[i][j - 1];
                  disOrder[i][j - 1] = change;
               }
            }
            repeated = false;
            if (i > 0)
               for (int j = 0; j < 4; j++)
                  if (disOrder[i - 1][j] == disOrder[i][j])
                     repeated = true;
         }
      }
      // Pack positions 4i to 4i+3 get the four suits of rank i; the deck is taken to hold suit s,
      // rank i at index i + 10s.
      for (int i = 0; i < 10; i++)
         for (int j = 0; j < 4; j++)
            pack().moveToPosition(deck.cards[i + 10 * disOrder[i][j]], i * 4 + j);
   }

   public int cardValue(Card card, String heading) {
      // Lower deck indexes rank higher.
      return 100 - card.index;
   }

   private void skipLocked() {
      // Passes players in turn until one holds a legal card; the loop needs some player to have
      // one.
      while (!anyValidCard()) {
         talk(turnOwner, "pass", true, false, true);
         controller.pause(0);
         turnOwner = rightPlayer(turnOwner);
         cleanTalk((turnOwner + playerCount - 2) % playerCount);
      }
   }

   boolean anyValidCard() {
      CardSet cset = hand(turnOwner);

      for (int i = 0; i < cset.cardAmount(); i++)
         if (this.isValidCard(cset.getCard(i), 2))
            return true;
      return false;
   }

   public String getBlind(boolean isTimeOut) {
      Card[] opt = hand(turnOwner).getCards();
      // Starts at a random card and wraps around, so any legal card can be chosen; returns null if
      // none is legal.
      int startFrom = freeRndInt(opt.length);

      for (int i = 0; i < opt.length; i++) {
         int x;

         if (isValidCard(opt[x = (i + startFrom) % opt.length], 2))
            return opt[x].key;
      }
      return null;
   }

   public String getForced(boolean isUserRequired) {
      // A last remaining card is played automatically.
      return hand(turnOwner).cardAmount() == 1 ? hand(turnOwner).firstCard().key : null;
   }

   public boolean orderView(CardSet cs) {
      // Shared sets are always shown ordered; a player's set follows the base rule.
      if (!super.orderView(cs) && cs.owner >= 0)
         return false;
      return true;
   }

   public void getScoreValue(ScoreValue sv, String heading, int player, boolean wp) {
      super.getScoreValue(sv, heading, player, wp);
      if (heading.equals("overall"))
         sv.value = overallScore[player] + "";
   }
}
