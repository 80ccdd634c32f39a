/*
 * Builds and refreshes the table view of a RemigioModel02 card game. prestatu lays out one hand
 * row and one label per seat, a centre pile, a deck, an off-screen "out" group, a close button,
 * ten swap buttons, two rotate buttons and four rows for card groups. pressed changes the local
 * player's hand in the model first, then mirrors the change in the view and animates it. showit
 * and pictit re-sync the close button and place the swap buttons around the current hand. A "size"
 * message resizes the group rows through kokaGrp.
 */
package ralnovik.jokoak;

import ludo.model.base.Card;
import ludo.model.base.CardSet;
import ludo.model.base.Kit;
import ludo.model.base.MoveCards;
import ludo.model.games.RemigioModel02;

import ralnovik.bakar.DefineBaraja;
import ralnovik.jokoview.Alor;
import ralnovik.jokoview.Dantza;
import ralnovik.jokoview.KartaJoko;
import ralnovik.jokoview.Kokapen;
import ralnovik.jokoview.Leku;
import ralnovik.jokoview.Multzo;
import ralnovik.jokoview.Talde;

public class Remigio05 extends KartaJoko {

    /**
     * Swap buttons, one for each adjacent card pair of the local hand; button i swaps cards i and
     * i + 1.
     */
    Alor[] truke;
    /**
     * Button 0 moves the first card to the end, and button 1 moves the last card to the front.
     */
    Alor[] raas;

    Alor aItxi;

    Talde[] tgrp;

    /**
     * The cast throws ClassCastException if the game model is not a RemigioModel02.
     */
    private RemigioModel02 remi() {
        return (RemigioModel02) cgame();
    }

    @Override
    public boolean valeBaraja(DefineBaraja baraja) {

        // Only decks with both comodines and JQK set are accepted.
        if (baraja.comodines && baraja.JQK) return true; // etxadi

        return false;

    }

    @Override
    public void prestatu() {

        hamarrekin = true;
        betaGurutzatu = 5L;

        neurtu(4.2); // etxadi, estandarrak

        // When zk() is above 4, the label offsets and sizes further down use the smaller values.
        boolean ipotxa = zk() > 4;

        jkPrestatu();

        tgrp = new Talde[3];

        parpadeo = true;

        // Clamped to 0 so that the modular seat rotations below never work with a negative n.
        int n = Math.max(txoko.ikuspegi(), 0);

        Kokapen[][] kk = new Kokapen[3][zk()];
        Leku[] lek = new Leku[zk()];

        final double mg = 0.1;
        final double zab = (ref.x - zk() * mg) / (zk() - 1);
        for (int i = 0; i < zk(); i++) {

            // Gives the centre of row i for i ≥ 1, spread from right to left. With zk() = 4, rows
            // 1, 2 and 3 sit at 5/6, 3/6 and 1/6 of the span after the margin. Row 0 uses ref.x /
            // 2 instead.
            final double erdi = mg + (ref.x - 2.0 * mg)
                    * (2 * (zk() - i) - 1) / ((zk() - 1) * 2); // etxadi

            // Row 0, and every row when zk() is below 3, spans the full width minus both margins;
            // the other rows get zab.
            final double zx = (i == 0 || zk() < 3 ? ref.x - 2.0 * mg : zab);
            lek[i] = new Leku(11,
                    (i == 0 ? ref.x / 2.0 : erdi), (i == 0 ? 3.35 : 0.65),
                    zx, 0.8);
            lek[i].banatuK(this);

            // Name positions are stored at the rotated index j, while kk[2] keeps index i.
            int j = (i + n) % zk();
            kk[0][j] = new Kokapen((i == 0 ? ref.x / 2.0 : erdi)
                    + (ipotxa ? 0.07 : 0.1),
                    (i == 0 ? ref.y - 0.16 : 0.16));
            kk[1][j] = new Kokapen(kk[0][j].x - (ipotxa ? 0.4 : 0.5),
                    kk[0][j].y);
            kk[2][i] = lek[i].erdi;
        }

        for (int i = 0; i < zk(); i++) {
            // Adding zk() keeps the rotated index non-negative: with zk() = 4 and n = 1, seat 0
            // maps to 3.
            berriTalde(new Talde("hand" + i, i + "", lek, (zk() + i - n) % zk()));

            Alor a;
            berriAlor(a = new Alor("esan" + i, this, new Multzo(kk[2]),
                    (zk() + i - n) % zk(), "F" + i, null));
            a.zabal = (zk() < 5 ? 0.12 : 0.1); // etxadi
        }

        // The centre pile holds kKop() cards, and its size is kKarta grown by kKop() / 400.
        Leku lekc = new Leku(kKop(), new Kokapen(ref.x / 2.0 + 0.1,
                ref.y / 2.0 - 0.15),
                kKarta.gehi(kKop() / 400.0)); // etxadi???
        lekc.banatuMazo(kKarta);
        berriTalde(new Talde("centre", "", lekc));

        eginMazo(new Kokapen(ref.x / 2.0 - 0.65, ref.y / 2.0 - 0.1));

        berriTalde(new Talde("out", "", new Leku(kKop(),
                new Kokapen(-0.6, ref.y / 2.0 - 0.1),
                kKarta)));

        // visClose switches the close button between the two mItxi drawings, so both are
        // registered just below.
        berriAlor(aItxi = new Alor("close", this, new Kokapen(ref.x / 2.0, 2.675), "", null));

        for (int i = 0; i < 2; i++) {
            berriMarraski(mItxi(i == 0));
        }

        // The buttons are parked at (-1, -1) until kokaTruke places and shows them.
        truke = new Alor[10];
        for (int i = 0; i < 10; i++) {

            berriAlor(truke[i] = new Alor("order" + i, this,
                    new Kokapen(-1.0, -1.0),
                    "", null));
            truke[i].marraski = "truke,.15,D,moldaNull";
        }

        raas = new Alor[2];
        for (int i = 0; i < 2; i++) {

            berriAlor(raas[i] = new Alor("reord" + i, this,
                    new Kokapen(-1.0, -1.0),
                    "", null));
            raas[i].marraski
                    = "truk" + (i == 0 ? "i" : "d") + ",.1,D,moldaNull";
        }

        // Rows gr0p, gr1p, gr2p and alone all start centred; kokaGrp later resizes and moves them.
        for (int i = 0; i < 4; i++) {
            Leku l = new Leku(10,
                    new Kokapen(ref.x / 2.0, ref.y / 2.0),
                    new Kokapen(2.0, kKarta.y));
            bana(l, 10);
            berriTalde(new Talde(i < 3 ? "gr" + i + "p" : "alone", "",
                    new Leku[]{l}, 0));
        }

        lekuIzen(new Multzo(kk[0]), (ipotxa ? 0.085 : 0.1), false,
                new Multzo(kk[1]), (ipotxa ? 0.17 : 0.19));

    }

    /**
     * Builds the close button's drawing spec, in the bai or the ez variant.
     */
    private String mItxi(boolean bai) {
        return "itxi" + (bai ? "bai" : "ez")
                + ",.25,D,moldaNull";
    }

    @Override
    protected void hasiTalde(Talde t) {

        t.ertz = false;

    }

    @Override
    protected void pressed(Alor a) {

        int p = cgame().controller.localPlayer();

        for (int i = 0; i < 10; i++) { // truk i-d

            if (a == truke[i]) {

                Talde t = taldeGako("hand" + p);
                // Button i needs a card at position i + 1, so it returns when the hand view has i
                // + 1 entries or fewer.
                if (t == null || t.zenbatAlor() <= i + 1) return;

                CardSet cs = cgame().hand(p);
                // The model changes first. A new Dantza is created before kendu and jarri move the
                // view entry from i to i + 1, and dantzatu runs after that.
                cs.moveToPosition(cs.getCard(i + 1), i);

                dantza = new Dantza(this);

                t.kendu(a = t.zeinAlor(i));
                t.jarri(a, i + 1);

                dantzatu();

                erakutsi();

                return;

            }

        }

        for (int i = 0; i < 2; i++) { // truk

            if (a == raas[i]) {

                Talde t = taldeGako("hand" + p);
                if (t == null) return;

                CardSet cs = cgame().hand(p);
                int tot = cs.cardAmount();
                // With tot = 5, button 0 moves card 0 to position 4, and button 1 moves card 4 to
                // position 0.
                cs.moveToPosition(cs.getCard(i == 0 ? 0 : tot - 1), i == 0 ? tot - 1 : 0);

                // The speed is doubled for this animation only and halved again before returning.
                abiadura = abiadura * 2;

                dantza = new Dantza(this);

                t.kendu(a = t.zeinAlor(i == 0 ? 0 : tot - 1));
                t.jarri(a, (i == 0 ? tot - 1 : 0));
                a.aldaTalde = true;
                dantza.batera();
                dantzatu();

                abiadura = abiadura / 2;

                return;

            }

        }

    }

    private void kokaTruke() {

        Talde t = taldeGako("hand" + (cgame().controller.localPlayer()));
        if (t == null) return;

        for (int i = 0; i < 10; i++) {

            // Only buttons with i < count - 1 are shown, one per adjacent pair; a 4-card hand
            // shows buttons 0 to 2.
            boolean bai = i < t.zenbatAlor() - 1;

            truke[i].setVisible(bai);

            if (bai) {

                // Each button sits midway between its two cards, below them by half a card height
                // plus 0.1.
                truke[i].ku = new Multzo(
                        (t.zeinAlor(i).erdi.x + t.zeinAlor(i + 1).erdi.x) / 2.0,
                        t.zeinAlor(i).erdi.y + kKarta.y / 2.0 + 0.1);

                truke[i].tokitu(0);
            }

        }

        for (int i = 0; i < 2; i++) {

            // The rotate buttons appear only when the hand has 10 or more entries.
            boolean bai = t.zenbatAlor() >= 10;

            raas[i].setVisible(bai);

            if (bai) {

                // Each sits beyond the first card (i = 0, negative side) or the last card (i = 1,
                // positive side) by half a card width minus 0.1.
                raas[i].ku = new Multzo(
                        t.zeinAlor(i == 0 ? 0 : t.zenbatAlor() - 1).erdi.x + (kKarta.x / 2.0 - 0.1) * (i == 0 ? -1 : 1),
                        t.zeinAlor(0).erdi.y + kKarta.y / 2.0 + 0.1);

                raas[i].tokitu(0);

            }

        }

        erakutsi();

    }

    private void bana(Leku l, int z) {

        l.banatuK(this);

    }

    private void kokaGrp(int[] tams) {

        // t counts how many of the first three group sizes are non-zero.
        int t = 0;
        for (int i = 0; i < 3; i++) {
            t += (tams[i] > 0 ? 1 : 0);
        }

        for (int i = 0; i < 4; i++) {

            if (i == 3 || tams[i] > 0) {

                Talde ta = taldeGako(i == 3 ? "alone" : "gr" + i + "p");

                // The alone row, or a lone group, is 0.3 wide per card plus 0.3 more, so 3 cards
                // give 1.2. With three groups the width is 0.8 + 0.1 × size; with two it is 0.7 +
                // 0.2 × size.
                ta.leku[0].luze.x = (i == 3 || t == 1 ? 0.3 * (tams[i] + 1)
                        : (t == 3 ? 0.8 + 0.1 * tams[i] : 0.7 + 0.2 * tams[i]));

                // The offsets use index i. With t = 2 the spacing is 1.9, which puts groups 0 and
                // 1 at -0.95 and +0.95. With t = 3 the spacing is 1.3, giving -1.3, 0 and +1.3.
                // The rows are centred only when the non-empty groups are the first t.
                ta.leku[0].erdi.x = (i == 3 || t == 1 ? ref.x / 2.0 :
                        ref.x / 2.0 + (i - (t - 1) * 0.5) * (3.1 - t * 0.6));
                // Group rows sit 0.45 to one side of the centre line, and the alone row sits 0.45
                // to the other.
                ta.leku[0].erdi.y = ref.y / 2.0 + (i < 3 ? 1 : -1) * 0.45;

                bana(ta.leku[0], tams[i]);

            }

        }

    }

    private void visClose() {

        // Visibility follows the model's close command, and the drawing follows willClose.
        aItxi.setVisible(remi().isCommandVisible("close"));
        aItxi.marraski = mItxi(remi().willClose);

    }

    @Override
    public void showit() {

        visClose();

        // Every deck card is sent to out first; pack and centre cards are then moved to their own
        // groups before super.showit runs.
        Card[] c = remi().deck.cards;
        for (int i = 0; i < c.length; i++) {
            alorGako(c[i].key).jarri(taldeGako("out"));
        }

        c = remi().pack().getCards();
        for (int i = 0; i < c.length; i++) {
            alorGako(c[i].key).jarri(taldeGako("pack"));
        }

        c = remi().centre().getCards();
        for (int i = 0; i < c.length; i++) {
            alorGako(c[i].key).jarri(taldeGako("centre"));
        }

        super.showit();

        // The swap buttons are placed after super.showit, from the hand view's entries at that
        // point.
        kokaTruke();

    }

    @Override
    public boolean pictit(Object obj) {

        visClose();

        // A size message carries numbers after its first token for gr0p, gr1p, gr2p and alone, and
        // any missing ones stay 0. It is handled here and returns true without calling super.
        if (obj instanceof String && ((String) obj).startsWith("size")) { // grupo

            String[] ss = Kit.split((String) obj);

            int[] t = new int[4];
            for (int i = 1; i < ss.length; i++) {
                t[i - 1] = Kit.zb(ss[i]);
            }
            kokaGrp(t);
            return true;

        }

        boolean ret = super.pictit(obj);

        // Moving cards changes the hand, so the swap buttons are placed again.
        if (obj instanceof MoveCards) {
            kokaTruke();
        }

        return ret;

    }

}
