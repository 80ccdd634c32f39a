/*
 * Sets up a square board view with bgame().rows cells per side. Each cell group is linked to other
 * cells' Leku, and there is one piece drawing per owner, with cell and piece sizes scaled to the
 * board.
 */
package ralnovik.jokoak;

import java.awt.Color;

import ralnovik.jokoview.Alor;
import ralnovik.jokoview.Irudi;
import ralnovik.jokoview.Joko;
import ralnovik.jokoview.Kokapen;
import ralnovik.jokoview.Leku;
import ralnovik.jokoview.Talde;

public class Reversi01 extends Joko {

    private double zabalAlor;   // zirkuluaren zabalera

    private int ZLADO;  // karratxoen luzera

    private String[] marr;

    @Override
    public void prestatu() {

        betaGurutzatu = 6;

        ZLADO = bgame().rows;

        kolFi = new String[]{"kolNegras", "kolBlancas"};

        neurtu(ZLADO * 1.125);

        atzekoa(null, "kolBerdeIlun", "ertzakarr");

        // ZLADO / 2 is integer division; with ZLADO = 8, the first cell centre is 3.5 before ref.x
        // / 2 and ref.y / 2.
        malla(ZLADO, ZLADO,
                new Kokapen(ref.x / 2.0 - ZLADO / 2 + 0.5, ref.y / 2.0 - ZLADO / 2 + 0.5),
                1.0, 1.0, "", "");

        lastInAlor = true;

        // With 8 rows, the piece width is 0.75.
        zabalAlor = 0.67 + 0.01 * ZLADO;

        for (int i = 0; i < ZLADO * ZLADO; i++) {

            // Each cell group gets four Leku: its own two, plus the first Leku of two other cells.
            // With 8 rows and habe = lerro = 0, those are cells 56 and 7.
            var t = zeinTalde(i);
            t.leku = new Leku[]{
                    t.leku[0],
                    zeinTalde(ZLADO * ZLADO - ZLADO - t.habe * ZLADO + t.lerro).leku[0],
                    t.leku[1],
                    zeinTalde(ZLADO - 1 - t.lerro + ZLADO * t.habe).leku[0]
            };

        }

        marr = new String[2];
        // hasiAlor picks marr[0] or marr[1] by owner, so jabe() has to be 0 or 1.
        for (int i = 0; i < 2; i++) {
            berriMarraski(marr[i] = "borobil," + decBi(zabalAlor) + ",D,"
                    + koloreFi(i) + ",borKanpoBerde");
        }

    }

    @Override
    public void showit() {

        showPiezak();

    }

    @Override
    protected void margoAurrean(Irudi ir) {

        margoMapa(ir, Color.black, (ref.x - ZLADO) / 4.0, (ref.y * 3.0 + ZLADO) / 4.0, 0.27 + 0.01 * ZLADO);

    }

    protected void hasiTalde(Talde t) {

        t.marraski = "lauki,1.,F,kolBerdeIlun";
        t.txo = zabalAlor;

    }

    protected void hasiAlor(Alor a) {

        a.marraski = marr[a.jabe()];
        a.zabal = zabalAlor;

    }

}
