/*
 * Ordered, named pile of cards with a limit and an owner index, where -1 means shared. putCard and
 * removeCard change only the vector; each card's set reference is kept by CardGameModel.moveCards.
 */
package ludo.model.base;

import java.util.Random;
import java.util.Vector;

public class CardSet {
  public Vector<Card> cards = new Vector<Card>();
  public int limit, owner;
  public String name;

  CardSet(String n, int lim, int ow) {
    name = n;
    limit = lim;
    owner = ow;
  }

  public void putCard(Card card, int position) {
    cards.insertElementAt(card, position);
  }

  public void removeCard(Card card) {
    cards.removeElement(card);
  }

  public boolean isEmpty() {
    if (cards.size() == 0) return true;
    else return false;
  }

  public Card firstCard() {
    return getCard(0);
  }

  public Card lastCard() {
    return getCard(cards.size() - 1);
  }

  /**
   * An index at or past the end returns null, which dealCards uses to detect an exhausted source.
   */
  public Card getCard(int index) {
    return cards.size() > index ? cards.elementAt(index) : null;
  }

  public Card[] getCards() {
    Card[] ret = new Card[cards.size()];
    for (int i = 0; i < ret.length; i++) ret[i] = getCard(i);
    return ret;
  }

  public int cardAmount() {
    return cards.size();
  }

  /**
   * Builds a new vector by repeatedly drawing a random remaining card; the last card is taken
   * without drawing.
   */
  public void shuffle(Random rnd) {
    if (cards.size() < 2) return;
    Vector<Card> shuffled = new Vector<Card>();
    for (int i = cards.size(); i > 0; i--) {
      int x = i == 1 ? 0 : Kit.rndInt(rnd, cards.size());
      shuffled.addElement(cards.elementAt(x));
      cards.removeElementAt(x);
    }
    cards = shuffled;
  }

  /**
   * Cards that belong to another set are ignored.
   */
  public void moveToPosition(Card c, int x) {
    if (c.set != this) return;
    cards.removeElement(c);
    cards.insertElementAt(c, x);
  }

  /**
   * Cards with a negative suit are not counted.
   */
  public int pictureAmount(int pic) {
    int ret = 0;
    for (int i = 0; i < cards.size(); i++) {
      if (getCard(i).picture == pic) {
        if (getCard(i).suit >= 0) ret++;
      }
    }
    return ret;
  }

  public int suitAmount(int suit) {
    int ret = 0;
    for (int i = 0; i < cards.size(); i++) {
      if (getCard(i).suit == suit) {
        ret++;
      }
    }
    return ret;
  }

}
