/*
 * Lays out a fixed four-position trick-taking card table. Each position gets a hand, a table pile,
 * a thrown-card spot and a small kantatua slot, and the centre holds the trump deck and card, four
 * kanta groups with suit markers, and a "+ 100" button. Seats map to positions through the
 * viewer's seat n, modulo 4. showit moves each suit's canticle marker into the declaring seat's
 * kantatua group, then refreshes the kanta areas through ahkanta, which pictit also calls before
 * delegating.
 */
package ralnovik.jokoak;

import java.awt.Color;

import ludo.model.base.TrickCardGameModel;

import ralnovik.jokoview.Alor;
import ralnovik.jokoview.KartaJoko;
import ralnovik.jokoview.Kokapen;
import ralnovik.jokoview.Leku;
import ralnovik.jokoview.Multzo;
import ralnovik.jokoview.Talde;

public class Ginote03 extends KartaJoko {

  public Ginote03() {
    super();
  }

  /**
   * These per-suit centre areas and marker areas are filled in prestatu and handed to ahkanta on
   * every refresh.
   */
  private Alor[] aKantaZentruan, aMarkaKan;
  private Talde[] tKanta;

  @Override
  public void prestatu() {
    betaGurutzatu = 5;
    rotsum = 0;
    neurtu(4.2);
    jkPrestatu();
    berriMarraski("kanta20,.2,D,moldaNull");
    aKantaZentruan = new Alor[5];
    aMarkaKan = new Alor[4];
    tKanta = new Talde[zk()];
    // A negative view is treated as seat 0 so the rotations stay non-negative.
    final int n = Math.max(txoko.ikuspegi(), 0);
    final Leku ll[][] = new Leku[4][zk()];
    final Kokapen kk[][] = new Kokapen[2][4];
    for (int i = 0; i < 4; i++) {
      // Position 0 is bottom centre, 2 is top centre, 1 is at 0.85 of the width and 3 at 0.15,
      // with the side positions sitting at y 1.2.
      final double
          xbase = i % 2 == 0 ? ref.x / 2 : ref.x * (i == 3 ? 0.15 : 0.85),
          ybase = i == 0 ? ref.y - 0.7 : i == 2 ? 0.7 : 1.2;
      ll[0][i] = new Leku(6,
          xbase + (i == 2 ? 0.25 : 0), ybase,
          i == 0 ? 2.5 : i == 2 ? ref.x * 0.37 - 0.5 : ref.x * 0.2, 0.8);
      ll[0][i].banatuK(this);
      ll[1][i] = new Leku(kKop(),
          i == 0 ? 0.5 : i == 2 ? ref.x * 0.3 + 0.43 : i == 1 ? ref.x - 0.26 : 0.33,
          i == 0 ? ybase : i == 2 ? ybase - 0.1 : ybase - 0.8, 0.4, 0.55);
      ll[1][i].banatuMazo(kAlor.bider(0.5));

      // Labels are indexed by seat (i+n)%4; for example, with n=2, position 0 labels seat 2.
      final int j = (i + n) % 4;
      kk[0][j] = new Kokapen(
          i % 2 == 0 ? ref.x / 2 + (i == 0 ? 0.15 : 0.22) : xbase + ref.x * 0.04,
          i == 0 ? ref.y - 0.18 : i == 2 ? 0.18 : ybase + 0.55);
      kk[1][j] = new Kokapen(
          i % 2 == 0 ? ref.x / 2 - (i == 0 ? 0.3 : 0.2) : xbase - ref.x * 0.07,
          i % 2 == 0 ? kk[0][j].y - (i % 2 == 0 ? 0 : 0.22) : ybase + 0.55);
      ll[2][i] = new Leku(1, ref.x / 2 + (i % 2 == 0 ? 0 : i == 1 ? 0.6 : -0.6),
          ref.y / 2 + (i == 0 ? 0.4 : i == 2 ? -0.55 : -0.4), 0.55, 0.8);
      // The kantatua slot is a 0.18 by 0.75 vertical strip beside the table pile for positions 0
      // and 2, and a 0.75 by 0.18 horizontal strip for the side positions.
      ll[3][i] = new Leku(4, i % 2 == 0 ? ll[1][i].erdi.x + (i == 0 ? 0.26 : -0.33)
          : xbase + 0.25 * (i == 3 ? 1 : -1),
          i % 2 == 0 ? ll[1][i].erdi.y : ybase - 0.8,
          i % 2 == 0 ? 0.18 : 0.75,
          i % 2 == 0 ? 0.75 : 0.18);
    }
    for (int i = 0; i < 4; i++) {
      // This is the inverse rotation: seat i takes position (4+i-n)%4.
      final int j = (4 + i - n) % 4;
      berriTalde(new Talde(
          "hand" + i, Integer.toString(i),
          ll[0], j));
      berriTalde(new Talde(
          "table" + i, Integer.toString(i),
          ll[1], j));
      berriTalde(new Talde(
          "thrown" + i, Integer.toString(i),
          ll[2], j));
      berriTalde(tKanta[i] = new Talde(
          "kantatua" + i, "",
          ll[3], j));
      // The strip's four places are laid out with i%2==0 as the flag, so top and bottom strips are
      // spread differently from side strips.
      ll[3][i].banatu(ll[3][i].banaF(0.01, 0.18, i % 2 == 0));
    }
    final Kokapen kMazo = new Kokapen(ref.x / 2 - 1.6, ref.y / 2 + 0.48);
    berriTalde(new Talde("triunfo", "", new Leku(1, kMazo, new Kokapen(0.3))));
    berriTalde(new Talde("trump", "", new Leku(1, ref.x / 2 - 1.05, ref.y / 2 + 0.5,
        kKarta.x, kKarta.y)));
    // The deck shares its spot with the triunfo group, whose area shows the trump suit.
    eginMazo(kMazo);
    berriAlor(new Alor("pinta", taldeGako("triunfo"), ""));
    // The four centre kanta groups sit 0.22 apart, starting at ref.x/2 + 0.67.
    for (int p = 0; p < 4; p++)
      berriTalde(new Talde("kanta" + p, Integer.toString(p), new Leku(1,
          ref.x / 2 + 0.67 + p * 0.22, ref.y / 2 + 0.4, 0.18, 0.18)));
    for (int i = 0; i < 4; i++) {
      final Talde ti = taldeGako("kanta" + i);
      berriAlor(aKantaZentruan[i] = new Alor(
          "w_cant" + i, ti, "G"));
      // balio holds the suit index, and the marker uses the first drawing for that suit.
      aKantaZentruan[i].balio = i;
      aKantaZentruan[i].marraski = marrPpaloak[i][0];
      // Each marker area is keyed by its bare suit index and sits 0.1 below the centre of its
      // kanta group.
      berriAlor(aMarkaKan[i] =
          new Alor(Integer.toString(i), this,
              ti.leku[0].erdi.gehi(0, 0.1),
              "F", null)
      );
      aMarkaKan[i].zabal = 0.16;
    }
    Alor a;
    berriAlor(a = new Alor("get101", this, new Kokapen(ref.x / 2 + 1, ref.y / 2 + 0.6),
        "A", null)
    );
    a.esan = "+ 100";
    a.balio = 0;
    a.altua = 0.15;
    a.zabal = 0.6;
    a.kolore = kolGorri;
    a.koloreEsan = Color.WHITE;

    lekuIzen(new Multzo(kk[0]), 0.10, false, new Multzo(kk[1]), 0.17);
  }

  @Override
  protected void hasiTalde(Talde t) {
    t.ertz = false;
  }

  @Override
  public void showit() {
    final TrickCardGameModel tm = (TrickCardGameModel) cgame();
    for (int i = 0; i < 4; i++) {
      Talde t;
      // canticles[i] holds the declaring seat for suit i, or -1 if none; the marker moves only
      // after the game has started, when the declaration is not hidden and the seat's kantatua
      // group exists.
      if (tm.controller.started && tm.canticles[i] > -1
          && !tm.hideCanticles[i]
          && (t = taldeGako("kantatua" + tm.canticles[i])) != null)
        alorGako("w_cant" + i).jarri(t);
    }
    ahkanta(aKantaZentruan, aMarkaKan);
    super.showit();
  }

  @Override
  public boolean pictit(final Object obj) {
    ahkanta(aKantaZentruan, aMarkaKan);
    return super.pictit(obj);
  }

}
