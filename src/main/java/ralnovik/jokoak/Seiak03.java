/*
 * Lays out a card-game view with four central rows of 10 slots and, for each seat, one hand row
 * and one label. Name and label positions are rotated by the view index n, which is clamped at 0.
 */
package ralnovik.jokoak;

import ralnovik.jokoview.Alor;
import ralnovik.jokoview.KartaJoko;
import ralnovik.jokoview.Kokapen;
import ralnovik.jokoview.Leku;
import ralnovik.jokoview.Multzo;
import ralnovik.jokoview.Talde;

public class Seiak03 extends KartaJoko {

    @Override
    public void prestatu() {

        betaGurutzatu = 3;

        neurtu(4.0);

        jkPrestatu();

        int n = Math.max(txoko.ikuspegi(), 0);

        // The centre rows form a 2 × 2 arrangement, with x at 1.03 or 2.97 and y at 1.575 or
        // 2.425.
        for (int i = 0; i < 4; i++) {

            Leku l = new Leku(
                    10,
                    i < 2 ? 1.03 : 2.97, i % 2 == 0 ? 1.575 : 2.425,
                    1.85, 0.8);
            l.banatuK(this);

            berriTalde(new Talde(i + "centre", "", l));

        }

        Talde[] tt = new Talde[zk()];
        Leku[] ll = new Leku[zk()];
        Kokapen[][] kk = new Kokapen[3][zk()];
        for (int i = 0; i < zk(); i++) {

            // Capacity is 40 / zk() + 1 with integer division: zk() = 4 gives 11 and zk() = 3
            // gives 14. Row 0 is centred at 2.0 with width 3.8. With zk() = 4, the other rows sit
            // at 5/6, 3/6 and 1/6 of ref.x.
            ll[i] = new Leku(40 / zk() + 1,
                    (i == 0 ? 2.0 : ref.x * (2 * (zk() - i) - 1) /
                            ((zk() - 1) * 2)), (i == 0 ? 3.32 : 0.68),
                    (i == 0 ? 3.8 : ref.x / (zk() - 1) - 0.2), 0.8);
            ll[i].banatuK(this);

            // Adding zk() keeps j non-negative; positions are stored at the rotated index, and
            // kk[2] holds the esan spots.
            int j = (zk() + i + n) % zk();
            kk[0][j] = new Kokapen(ll[i].erdi.x + (i == 0 ? 0.2 : 0.15), (i == 0 ? 3.83 : 0.17));
            kk[1][j] = new Kokapen(ll[i].erdi.x - (i == 0 ? 0.44 : 0.38), (i == 0 ? 3.83 : 0.17));
            kk[2][j] = new Kokapen(ll[i].erdi.x, (i == 0 ? 2.87 : 1.13));

        }

        for (int i = 0; i < zk(); i++) {

            // The owner index is rotated the opposite way, as (zk() + i - n) % zk().
            berriTalde(tt[i] = new Talde("hand" + i, i + "", ll, (zk() + i - n) % zk()));

            Alor aesan;
            // The esan alors keep owner i without rotation.
            berriAlor(aesan = new Alor("esan" + i, this, new Multzo(kk[2]),
                    i, "F" + i, null));
            aesan.zabal = 0.08; // etxadi
            aesan.lodi = true;

        }

        eginMazo(new Kokapen(-0.5, ref.y / 2.0));

        lekuIzen(new Multzo(kk[0]), 0.12, false, new Multzo(kk[1]), 0.19);

    }

    protected void hasiTalde(Talde t) {

        t.ertz = false;

    }

}
