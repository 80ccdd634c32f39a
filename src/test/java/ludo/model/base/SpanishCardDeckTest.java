/*
 * Builds decks through the game log: deck puts the model class and key-value options into
 * properties, lets GameLog create the model and returns its deck, and value reads a card's picture
 * number by key. The tests check deck sizes, missing cards and picture numbers for each game and
 * option: truco in full and valencia form, mus with 40 and 36 cards, chinchón with two suitless
 * extra cards, and a 108-card remigio deck.
 */
package ludo.model.base;

import static org.junit.Assert.*;

import java.util.Properties;

import org.junit.Test;

public class SpanishCardDeckTest
{
  static CardDeck deck(String model, String... kv)
  {
    Properties p = new Properties();
    p.setProperty("class", "ludo.model.games." + model);
    // kv is read as key, value pairs; an odd count reads past the end of the array.
    for(int i = 0; i < kv.length; i += 2)
      p.setProperty(kv[i], kv[i + 1]);
    // The cast expects the model created from the class property to be a CardGameModel.
    return ((CardGameModel)new GameLog(p).getGameModel()).deck;
  }

  static int value(CardDeck d, String key)
  {
    return d.getCard(key).picture;
  }

  @Test
  public void trucoDecks()
  {
    CardDeck arg = deck("TrucoModel02", "players", "2");
    assertEquals(40, arg.cards.length);
    assertEquals(1, value(arg, "AE"));
    assertEquals(7, value(arg, "7O"));
    assertEquals(10, value(arg, "JC"));
    assertEquals(12, value(arg, "KB"));
    // With valencia set the deck shrinks from 40 to 22 cards, and the keys asserted null below are
    // among those left out.
    CardDeck val = deck("TrucoModel02", "players", "2", "valencia", "yes");
    assertEquals(22, val.cards.length);
    assertNull(val.getCard("AO"));
    assertNull(val.getCard("AC"));
    assertNull(val.getCard("JO"));
    assertEquals(1, value(val, "AB"));
    assertEquals(3, value(val, "3O"));
  }

  @Test
  public void musWithAndWithoutTwos()
  {
    CardDeck forty = deck("MusModel01", "players", "4");
    assertEquals(40, forty.cards.length);
    assertEquals(2, value(forty, "2O"));
    assertEquals(11, value(forty, "QE"));
    CardDeck thirtySix = deck("MusModel01", "players", "4", "cards", "36");
    assertEquals(36, thirtySix.cards.length);
    assertNull(thirtySix.getCard("2O"));
    // Suit order in the 36-card deck: the first card's second key character is O and the last
    // card's is B.
    assertEquals('O', thirtySix.cards[0].key.charAt(1));
    assertEquals('B', thirtySix.cards[35].key.charAt(1));
  }

  @Test
  public void chinchonJokers()
  {
    CardDeck d = deck("ChinchonModel02", "players", "2", "cards", "48", "jokers", "2");
    assertEquals(50, d.cards.length);
    assertEquals(-1, d.getCard("X1").suit);
    assertEquals(-1, d.getCard("X2").suit);
    assertEquals(8, value(d, "8C"));
    assertEquals(12, value(d, "KO"));
  }

  @Test
  public void remigioDoubleFrenchDeck()
  {
    CardDeck d = deck("RemigioModel02", "players", "4");
    assertEquals(108, d.cards.length);
    assertEquals(10, value(d, "TO0"));
    assertEquals(11, value(d, "JE1"));
    assertEquals(13, value(d, "KB0"));
    // Index 13 maps to the picture key K.
    assertEquals('K', d.keyPictureByIndex(13));
    assertNotNull(d.getCard("X11"));
  }
}
