/*
 * Builds and refreshes a card-table view for the LyingCardsModel01 game. prestatu places hands
 * around the table rotated by the viewer's seat, a deck spot, a bag, a centre pile, seat labels,
 * per-seat speech areas and a block of call buttons: "no", "out" and ten "out"+picture-key
 * buttons. msgs rewrites the text of the eleven "out" buttons from the number of selected cards
 * and the model's pictures, and both showit and pictit call it before delegating so the text
 * follows the selection.
 */
package ralnovik.jokoak;

import java.awt.Color;

import ludo.beti.KErab;
import ludo.model.games.LyingCardsModel01;

import ralnovik.bakar.DefineBaraja;
import ralnovik.jokoview.Alor;
import ralnovik.jokoview.KartaJoko;
import ralnovik.jokoview.Kokapen;
import ralnovik.jokoview.Leku;
import ralnovik.jokoview.Multzo;
import ralnovik.jokoview.Talde;

/** Lying-cards game view: hands, bag, centre pile and call buttons. */
public class GezurtiKarta03 extends KartaJoko {

  public GezurtiKarta03() {
    super();
  }

  @Override
  public boolean txatBakar() {
    return true;
  }

  /**
   * A deck is accepted only when its comodines flag is set.
   */
  @Override
  public boolean valeBaraja(final DefineBaraja baraja) {
    return baraja.comodines;
  }

  @Override
  public void prestatu() {
    betaGurutzatu = 3;
    neurtu(4);
    jkPrestatu();
    final int n = Math.max(txoko.ikuspegi(), 0);
    final Leku ll[] = new Leku[zk()];
    final Kokapen kk[][] = new Kokapen[3][zk()];
    eginMazo(new Kokapen(0.4, 2));
    // zati is the width share of each of the zk()-1 seats along the top.
    final double zati = ref.x / (zk() - 1);
    for (int i = 0; i < zk(); i++) {
      // Top slot centres run from right to left; with 4 players, i=1 sits at 5/6 of ref.x and i=3
      // at 1/6.
      final double erdi = ref.x * (2 * (zk() - i) - 1) / ((zk() - 1) * 2);
      // Position 0 is one wide slot along the bottom, and all other positions sit along the top.
      ll[i] = new Leku(44,
          i == 0 ? 2 : erdi,
          i == 0 ? 3.35 : 0.65,
          i == 0 ? 3.8 : zati - 0.3,
          0.8);
      ll[i].banatuK(this);
      // Label and speech positions are stored by seat j=(i+n) mod zk, so passing seat i to an Alor
      // picks that seat's rotated spot.
      final int j = (zk() + i + n) % zk();
      kk[0][j] = new Kokapen(i == 0 ? ref.x / 2 : erdi, i == 0 ? 3.83 : 0.17);
      kk[1][j] = new Kokapen(
          i == 0 ? ref.x / 2 - 0.6 : erdi - (zk() < 5 ? 0.45 : 0.35),
          kk[0][j].y);
      kk[2][j] = new Kokapen(i == 0 ? ref.x / 2 : erdi, i == 0 ? 2.8 : 1.2);
    }
    final Multzo m = new Multzo(kk[2]);
    for (int i = 0; i < zk(); i++) {
      // Hands use the inverse rotation, placing seat i at position (i-n) mod zk.
      final int j = (zk() + i - n) % zk();
      berriTalde(new Talde(
          "hand" + i, Integer.toString(i),
          ll, j));
      Alor a;
      berriAlor(a = new Alor("esan" + i, this, m, i,
          "F" + i, null));
      a.zabal = 0.13;
    }
    Leku l;
    berriTalde(new Talde("bag", "",
        l = new Leku(44,
            2, 2,
            0.65, 0.9)));
    l.banatuMazo(kKarta);
    berriTalde(new Talde("centre", "",
        l = new Leku(8,
            3.15, 2,
            1.5, 0.8)));
    l.banatuK(this);

    // Labels shrink when there are five or more players.
    lekuIzen(new Multzo(kk[0]), zk() < 5 ? 0.1 : 0.08, false,
        new Multzo(kk[1]), zk() < 5 ? 0.19 : 0.17);
    // i=0 creates the "no" button with localized text; i=1 creates the "out" button, whose text
    // msgs fills.
    for (int i = 0; i < 2; i++) {
      Alor a;
      berriAlor(a = new Alor(i == 0 ? "no" : "out", this,
          new Kokapen(3.0, 1.9 + i * 0.2),
          "A",
          null
      ));
      a.esan = i == 0 ? KErab.hi("meka.no") : "";
      a.altua = 0.15;
      a.zabal = 1;
      a.kolore = kolGorri;
      a.koloreEsan = Color.WHITE;
    }
    // The ten picture buttons form two columns of five, at x 1.35 for i 0 to 4 and x 2.65 for i 5
    // to 9, spaced 0.2 apart from y 1.8; the deck needs at least ten picture keys.
    for (int i = 0; i < 10; i++) {
      Alor a;
      berriAlor(a = new Alor("out" + cgame().deck.pictureKeys[i], this,
          new Kokapen(1.1 + (i > 4 ? 1.55 : 0.25),
              1.8 + (i > 4 ? i - 5 : i) * 0.2),
          "A",
          null
      ));
      a.altua = 0.15;
      a.zabal = 0.8;
      a.kolore = kolGorri;
      a.koloreEsan = Color.WHITE;
    }
  }

  @Override
  protected void hasiTalde(Talde t) {
    t.ertz = false;
  }

  @Override
  public void showit() {
    kokaNeu();
    msgs();
    super.showit();
  }

  @Override
  public boolean pictit(final Object obj) {
    msgs();
    return super.pictit(obj);
  }

  private LyingCardsModel01 lying() {
    return (LyingCardsModel01) cgame();
  }

  private void msgs() {
    // Counts below 2 add no prefix, so three selected cards give "3 x " before each picture name.
    final int z = Math.max(1, zenbatSel());
    // i=-1 addresses the plain "out" button, which shows the model's current playing picture.
    for (int i = -1; i < 10; i++) {
      final Alor a = alorGako("out"
          + (i < 0 ? "" : String.valueOf(cgame().deck.pictureKeys[i])));
      a.esan = (z < 2 ? "" : z + " x ")
          + (i < 0 ? lying().getPlayingPicture()
              : cgame().deck.pictureValues[i]);
    }
  }

  /**
   * Counts the cards whose ahead flag is set, which is 0 when none are.
   */
  private int zenbatSel() {
    int ret = 0;
    for (int i = 0; i < cgame().deck.cards.length; i++)
      if (cgame().deck.cards[i].ahead) {
        ret++;
      }
    return ret;
  }

}
