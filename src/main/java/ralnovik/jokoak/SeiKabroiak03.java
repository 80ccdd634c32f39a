/*
 * Lays out a card-game view with four central rows and, for each seat, a hand row, a table row, a
 * label and a counter. The ntab counters show how many cards each table holds. numTables refreshes
 * them before showit and pictit hand over to KartaJoko.
 */
package ralnovik.jokoak;

import java.awt.Color;

import ralnovik.jokoview.Alor;
import ralnovik.jokoview.KartaJoko;
import ralnovik.jokoview.Kokapen;
import ralnovik.jokoview.Leku;
import ralnovik.jokoview.Multzo;
import ralnovik.jokoview.Talde;

public class SeiKabroiak03 extends KartaJoko {

    @Override
    public void prestatu() {

        betaGurutzatu = 3;

        neurtu(4.0);

        jkPrestatu();

        int n = Math.max(txoko.ikuspegi(), 0);

        // Four centre rows of 12 slots in a 2 × 2 arrangement: x is 1.03 or 2.97, and y is 1.575
        // or 2.425.
        for (int i = 0; i < 4; i++) {

            Leku l = new Leku(
                    12,
                    i < 2 ? 1.03 : 2.97, i % 2 == 0 ? 1.575 : 2.425,
                    1.85, 0.8);
            l.banatuK(this);

            berriTalde(new Talde(i + "centre", "", l));

        }

        Talde[] tt = new Talde[zk()];
        double[] xerdi = new double[zk()];
        Leku[] llhand = new Leku[zk()], lltable = new Leku[zk()];
        Kokapen[][] kk = new Kokapen[4][zk()];
        for (int i = 0; i < zk(); i++) {

            // Row 0 is centred at 2.0. With zk() = 4, the other rows take 5/6, 3/6 and 1/6 of
            // ref.x for i = 1 to 3.
            xerdi[i] = (i == 0 ? 2.0 : ref.x * (2 * (zk() - i) - 1) / ((zk() - 1) * 2)); // etxadi

            // Hand and table capacity is 48 / zk() with integer division: zk() = 4 gives 12 and
            // zk() = 5 gives 9.
            llhand[i] = new Leku(48 / zk(),
                    xerdi[i] - 0.18, (i == 0 ? 3.32 : 0.68),
                    (i == 0 ? 3.44 : ref.x / (zk() - 1) - 0.36), 0.8);
            llhand[i].banatuK(this);

            // The table row sits to the side of the hand centre, by 1.9 for row 0 or by half a
            // seat spacing otherwise, minus 0.235.
            lltable[i] = new Leku(48 / zk(),
                    xerdi[i] + (i == 0 ? 1.9 : ref.x / (2 * zk() - 2)) -
                            0.235, (i == 0 ? 3.45 : 0.55),
                    0.4, 0.55);
            lltable[i].banatuK(this);

            // Label positions are stored at the rotated index j, using n clamped at 0 above.
            int j = (zk() + i + n) % zk();
            kk[0][j] = new Kokapen(xerdi[i] + (i == 0 ? 0.2 : 0.15), (i == 0 ? 3.83 : 0.17));
            kk[1][j] = new Kokapen(xerdi[i] - (i == 0 ? 0.44 : 0.38), (i == 0 ? 3.83 : 0.17));
            kk[2][j] = new Kokapen(xerdi[i], (i == 0 ? 2.87 : 1.13));
            kk[3][j] = new Kokapen(xerdi[i] +
                    (i == 0 ? 1.9 : ref.x / (2 * zk() - 2)) - 0.235, (i == 0 ? 3.08 : 0.92));

        }

        for (int i = 0; i < zk(); i++) {

            // Hand and table groups share the owner index (zk() + i - n) % zk(), which adding zk()
            // keeps non-negative.
            berriTalde(tt[i] = new Talde("hand" + i, i + "",
                    llhand, (zk() + i - n) % zk()));

            berriTalde(tt[i] = new Talde("table" + i, i + "",
                    lltable, (zk() + i - n) % zk()));

            Alor aesan;
            // The esan and ntab alors take owner i without rotation, with positions from kk[2] and
            // kk[3].
            berriAlor(aesan = new Alor("esan" + i, this, new Multzo(kk[2]),
                    i, "F" + i, null));
            aesan.zabal = 0.08; // etxadi
            aesan.lodi = true;

            Alor ntab;
            berriAlor(ntab = new Alor("ntab" + i, this, new Multzo(kk[3]),
                    i, "F" + i, null));
            ntab.zabal = 0.11; // etxadi
            ntab.lodi = true;
            ntab.kolore = Color.white;

        }

        eginMazo(new Kokapen(-0.5, ref.y / 2.0));

        lekuIzen(new Multzo(kk[0]), 0.12, false, new Multzo(kk[1]), 0.19);

    }

    public void showit() {

        // The counts are refreshed before the base class is called.
        numTables();

        super.showit();

    }

    @Override
    public boolean pictit(Object obj) {

        numTables();

        return super.pictit(obj);

    }

    private void numTables() {

        for (int i = 0; i < zk(); i++) {

            int nk = cgame().table(i).cardAmount();
            // The text is blank when the table is empty and shows the count otherwise, for example
            // "3".
            alorGako("ntab" + i).esan = (nk == 0 ? "" : nk + "");

        }

    }

    protected void hasiTalde(Talde t) {

        t.ertz = false;

    }

}
