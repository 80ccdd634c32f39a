/*
 * Lays out and refreshes a card-table view for escoba and its Italian variants. prestatu reads the
 * room's game id and the model to set italy, scopone and team play, then builds a centre group
 * and, for every seat, a hand, a table pile, a pack spot and two marker areas. Seats are rotated
 * by the viewer's seat n so the viewer takes position 0. showit and pictit pass each player's
 * escoba count to pintaEsc, which depends on the aZSor array and the "sorgin" areas that prestatu
 * creates.
 */
package ralnovik.jokoak;

import ludo.beti.KErab;
import ludo.model.base.EscobaCount;
import ludo.model.base.EscobaGroup;
import ludo.model.games.ScopaModel01;

import ralnovik.jokoview.Alor;
import ralnovik.jokoview.KartaJoko;
import ralnovik.jokoview.Kokapen;
import ralnovik.jokoview.Leku;
import ralnovik.jokoview.Multzo;
import ralnovik.jokoview.Talde;

public class Erratza04 extends KartaJoko {

  private static final String SORGIN = "s";
  private String sorgin;
  private Alor[] aZSor;
  private boolean italy, scopone, bikoteka;

  public Erratza04() {
    super();
  }

  @Override
  public void prestatu() {
    // Any game id other than "esco" counts as the Italian variant, which also switches the card
    // backs at the next step.
    italy = !txoko.izjoko().equals("esco");
    // The cast runs only in the Italian case because of short-circuiting; nine or more cards per
    // player widens the hand slots from 3 to 10.
    scopone = italy && ((ScopaModel01) txoko.game()).cardsByPlayer() >= 9;
    // Team play means more players than teams (for example, 4 players in 2 teams), and it moves
    // positions 1 and 3 to side slots.
    bikoteka = txoko.game().getPlayerCount() > txoko.game().getTeamCount();
    betaGurutzatu = 5;
    neurtu(4);
    rotsum = 1;
    jkPrestatu();
    if (italy)
      atzekoa("laukitap", "moldaNull,azurro", "ertzatap,moldaNull,azurro");
    sorgin = "sorgin,.3/.2,D,moldaNull";
    berriMarraski(sorgin);
    aZSor = new Alor[zk()];
    Leku l;
    berriTalde(new Talde("centre", "",
        l = new Leku(18,
            bikoteka ? 2 : 2.4, 2,
            bikoteka ? 2 : 2.8, 0.8)
    ));
    l.banatuK(this);
    final Leku[][] ll = new Leku[3][zk()];
    final Kokapen[][] kk = new Kokapen[2][zk()];
    final double[]
        dx = new double[zk()],
        dxi = new double[zk()],
        dy = new double[zk()],
        dyi = new double[zk()];
    // A negative view is treated as seat 0, so the modular rotations below stay non-negative.
    final int n = Math.max(txoko.ikuspegi(), 0);
    for (int i = 0; i < zk(); i++) {
      // Flags for each table position: zab marks a wide slot (two players, position 0, or position
      // 2 in team play), ezker and eskuin mark the side slots, and goi marks the top row.
      final boolean
          zab = zk() == 2 || i == 0 || (bikoteka && i == 2),
          ezker = bikoteka && i == 3,
          eskuin = bikoteka && i == 1,
          goi = bikoteka ? i == 2 : i > 0;
      // Without teams, narrow slots are spread evenly; with 3 players, positions 1 and 2 get a
      // width of 1.1 and centres at 0.05 plus three quarters and one quarter of ref.x.
      final double
          zabx = !ezker && !eskuin
          ? (zab ? 2 : (zk() == 3 ? 1.1 : 0.7))
          : 0.75,
          nonx = ezker ? 0.5
          : eskuin ? 3.5
          : (zab ? (bikoteka ? 2 : 2.25)
              : (0.05 + ref.x * (zk() * 2 - 1 - 2 * i) / (zk() * 2 - 2))
          );
      ll[0][i] = new Leku(scopone ? 10 : 3,
          !ezker && !eskuin ? nonx - 0.25 : nonx,
          !ezker && !eskuin ? (goi ? 0.65 : 3.35) : 1.6,
          zabx, 0.8
      );
      ll[0][i].banatuK(this);
      ll[1][i] = new Leku(40,
          !ezker && !eskuin ? nonx + zabx / 2 + 0.025 : nonx + 0.15,
          !ezker && !eskuin ? (goi ? 0.37 : 3.63) : 2.55,
          0.4, 0.55
      );
      ll[1][i].banatuMazo(kAlor.bider(0.6));
      kk[0][i] = new Kokapen(
          !ezker && !eskuin ? nonx + zabx / 2 - 0.07 : nonx - 0.2,
          !ezker && !eskuin ? goi ? 0.77 : 3.23 : 2.65);
      kk[1][i] = new Kokapen(
          !ezker && !eskuin ? nonx + zabx / 2 + 0.12 : nonx - 0.2,
          !ezker && !eskuin ? goi ? 0.77 : 3.23 : 2.45);
      // In team play each position gets its own pack corner (x 0.4 for positions above 2, y 0.55
      // unless i is a multiple of 3); otherwise every position shares one spot.
      ll[2][i] = bikoteka
          ? new Leku(40,
              i > 2 ? 0.4 : ref.x - 0.4,
              i % 3 > 0 ? 0.55 : ref.y - 0.55,
              0.65, 0.9)
          : new Leku(40, 0.42, 2, 0.65, 0.9);
      ll[2][i].banatuMazo(kAlor);

      // Label arrays are indexed by seat: position i shows seat (i+n) mod zk, so with 4 seats and
      // n=1, position 0 labels seat 1.
      final int j = (zk() + i + n) % zk();
      if (!ezker && !eskuin) {
        dx[j] = nonx + (zab ? 0.2 : 0.1);
        dxi[j] = nonx - (zab ? 0.5 : 0.45);
        dy[j] = dyi[j] = goi ? 0.17 : 3.83;
      } else {
        dxi[j] = nonx;
        dx[j] = nonx;
        dy[j] = 2.25;
        dyi[j] = 2.13;
      }
    }
    // The pack group takes the slot chosen by zk()-1-n.
    berriTalde(new Talde("pack", "", ll[2], zk() - 1 - n));
    for (int i = 0; i < zk(); i++) {
      // This is the inverse of the rotation above: seat i goes to position (i-n) mod zk, so with
      // n=1 and 4 seats, seat 0 lands in position 3.
      final int j = (zk() + i - n) % zk();
      berriTalde(new Talde(
          "hand" + i, Integer.toString(i),
          ll[0], j));
      berriTalde(new Talde(
          "table" + i, "",
          ll[1], j));
      // Each seat gets a broom area keyed "sorgin"+i and a narrow count area stored in aZSor,
      // which pintaEsc updates.
      berriAlor(new Alor("sorgin" + i, this, new Multzo(kk[0]), j,
          Integer.toString(i) + SORGIN, null));
      berriAlor(aZSor[i] = new Alor("", this, new Multzo(kk[1]), j,
          "F" + i, null));
      aZSor[i].zabal = 0.16;
    }

    // Labels use slightly larger text with two players.
    lekuIzen(new Multzo(dx, dy), zk() == 2 ? 0.12 : 0.1, false,
        new Multzo(dxi, dyi), 0.19);
  }

  @Override
  public void showit() {
    // The model must be an EscobaGroup; any other model fails this cast.
    final EscobaGroup em = (EscobaGroup) cgame();
    for (int i = 0; i < zk(); i++)
      pintaEsc(i, em.getEscobaCount(i));
    super.showit();
  }

  @Override
  public boolean pictit(final Object obj) {
    // Any exception is logged through KErab.akats and reported as false.
    try {
      if (obj instanceof EscobaCount) {
        final EscobaCount ec = (EscobaCount) obj;
        pintaEsc(ec.player, ec.count);
        // EscobaCount updates never reach super.pictit, so this redraw is what shows the changed
        // marker.
        erakutsi();
        return true;
      } else {
        return super.pictit(obj);
      }
    } catch (final Exception e) {
      KErab.akats(e);
      return false;
    }
  }

  void pintaEsc(final int p, final int c) {
    // A positive count shows the broom drawing, while the number appears only from 2 upward; a
    // single escoba shows the icon alone, and p must be below zk().
    alorGako("sorgin" + p).marraski = c > 0 ? sorgin : null;
    aZSor[p].esan = c < 2 ? "" : Integer.toString(c);
  }

  @Override
  protected void hasiTalde(Talde t) {
    t.ertz = false;
  }

  boolean izenGoi() {
    return true;
  }

}
