/*
 * Draws and drives a backgammon board view on top of the Joko framework, reading all game state
 * from a BackGammonModel02. prestatu registers colour filters, drawing strings, buttons, dice
 * slots and the 28 board groups (13 points or bars plus a goal per half, each mirrored). showit
 * rebuilds every counter from the model, and pictit animates counter moves before refreshing.
 * nolaInfo re-syncs dice, pip counts, auto-roll toggles and the doubling widgets from the model
 * before areas are painted. Point triangles come from TriAldaketa, whose TriFilter masks each road
 * cell's pixels to a triangle.
 */
package ralnovik.jokoak;

import java.awt.Color;
import java.awt.Image;
import java.awt.image.ImageFilter;
import java.awt.image.RGBImageFilter;
import java.util.List;

import ludo.beti.KErab;
import ludo.model.base.Counter;
import ludo.model.base.Kit;
import ludo.model.base.MoveCounters;
import ludo.model.games.BackGammonModel02;

import ralnovik.jokoview.Aldaketa;
import ralnovik.jokoview.Alor;
import ralnovik.jokoview.Dantza;
import ralnovik.jokoview.Irudi;
import ralnovik.jokoview.Joko;
import ralnovik.jokoview.Kokapen;
import ralnovik.jokoview.KoloreMoldaketa;
import ralnovik.jokoview.Leku;
import ralnovik.jokoview.Multzo;
import ralnovik.jokoview.PinuAldaketa;
import ralnovik.jokoview.Talde;

public class BackGammon02 extends Joko {

    // Konstanteak
    private static double zabalAlor = .92;  // Piezaren zabalera
    private static double tamDice = .9;  // Dadoaren tamaina

    private static double zabalFin = 1.0;  // Helmugako piezak zeharka marrazten dira, ez borobil
    private static double altuFin = .35;

    // Alorrak
    private Alor[][] dado;
    /**
     * One pip-count label per player; nolaInfo refreshes their text.
     */
    private Alor[] aPips;
    private Alor aGalde;
    private Alor aApos;

    // Taldeentzako kokapenak
    private static double separa = 1;  // Goiko eta beheko erdien arteko tartea
    private static double zabaltri = 5; // Trianguluaren luzera
    private static double kanpo = 1; // Kanpoko ertzaren zabalera

    private Alor[] aAuto;

    private RAlor[] aRoll;
    /**
     * Shared by both auto-roll buttons; nolaInfo shifts the x of both rows together.
     */
    private Multzo mauto;


    @Override
    public void prestatu() {
        aurreKol = KErab.kol("adi");
        kolFi = new String[]{ "kolMuyBlancas", "kolBackNegras" };

        // These names are looked up from drawing strings: marrTalde builds "kolBack" +
        // "Ilun"/"Gorri", and the "tri" and "pinu" entries.
        aldaketak.put("kolBackNegras", new KoloreMoldaketa(2, .15, 0, .5));
        aldaketak.put("kolBackRojas", new KoloreMoldaketa(0, .98, 0, .05));
        aldaketak.put("kolBackGorri", new KoloreMoldaketa(.1, .25, .1, .1));
        aldaketak.put("kolBackIlun", new KoloreMoldaketa(.3, .3, 0, .15));
        // The colour int and proportion are read per pixel by TriFilter as ta.kol and ta.prop.
        aldaketak.put("tri", new TriAldaketa(12430468, 4.95));
        aldaketak.put("pinu", new PinuAldaketa());

        lastInAlor = true;
        betaGurutzatu = 12;
        argiBete = true;
        taldeOsorikEz = true;

        // Marrazkiak
        for (int i = 0; i < 2; i++) {
            berriMarraski(autoMarraski(i == 0));
            for (int j = 0; j < 2; j++) berriMarraski(marrTalde(i == 0, j == 0));
        }

        // Height is 5*2 + 1 + 1 + 1*2 = 14 units for a 15.5-unit width.
        neurtu(15.5, zabaltri*2 + separa + 1 + kanpo*2);

        atzekoa("atzeback", "moldaNull", new Kokapen(ref.x-1, ref.y - 2*kanpo - 1), "ertzback");

        // Two y rows indexed by player: row 0 at ref.y - .5 and row 1 at .5, inside the outer
        // border.
        double[] dd = { ref.y - kanpo/2, kanpo/2 };

        aPips = new Alor[2]; aRoll = new RAlor[2]; aAuto = new Alor[2];

        mauto = new Multzo(ref.x, dd);
        Multzo mpips = new Multzo(ref.x-1, new double[]{ ref.y/2.0 + .55, ref.y/2.0 - .5 });

        for (int i = 0; i < 2; i++) {

            // The roll button sits at ref.x - 6.5 on its player's row and is shown only to that
            // player.
            berriAlor(aRoll[i] = new RAlor(new Multzo(ref.x - 6.5, dd), i));
            berriAlor(aAuto[i] = new Alor("autoroll"+i, this, mauto, i, "G", null));

            berriAlor(aPips[i] = new Alor("pips"+i, this, mpips, i, "F", null));
            aPips[i].zabal = .35;
            aPips[i].altua = .1;
            aPips[i].kolore = new Color(0x554422);
        }

        berriAlor(new Alor("x2", this, new Kokapen(3.5*2, ref.y/2.0 + .78), "A", null));
        berriAlor(aGalde = new Alor("", this, new Kokapen(3.5, ref.y/2.0), "F", null));
        berriAlor(aApos = new Alor("", this, new Kokapen(3.5*2, ref.y/2.0), "F", null));

        berriAlor(new Alor("yes", this, new Kokapen(3.5*3, ref.y/2.0 - .5), "A", null));
        berriAlor(new Alor("no", this, new Kokapen(3.5*3, ref.y/2.0 + .5), "A", null));

        aGalde.esan = KErab.hi("back.question");
        aGalde.zabal = .55;
        aGalde.lodi = true;
        aGalde.kolore = Color.black;

        aApos.zabal = .7;
        aApos.kolore = kolBerde;
        // The doubling value is hidden in casual games.
        aApos.setVisible(!back().isCasual());

        // Taldeak
        Kokapen kcell = new Kokapen(1, zabaltri);
        // For each half i, column j == 0 is the goal at ref.x - 1 and columns 1..13 sit at ref.x -
        // j - 1.5. Column 7 is "start"+i. The others become roads, so i=0 gives 0..5 and 6..11,
        // while i=1 gives 23..18 and 17..12. For example, i=1, j=3 gives road21. Row centres are 4
        // for i=0 and 10 for i=1. Goals are nudged .125 toward the outer edge and made .25 taller.
        for (int i = 0; i < 2; i++) {
            for (int j = 0; j < 14; j++) {
                Leku lek = new Leku(15,
                    new Kokapen(ref.x - j - (j == 0 ? 1 : 1.5), .5 + zabaltri*(i + .5) + separa*i + kanpo + (j > 0 ? 0 : (i == 0 ? .125 : -.125))),
                    kcell.gehi(0, j > 0 ? 0 : .25)
                );
                // Goal cells stack counters flat in thin bands, while other cells use the
                // staggered round layout.
                if (j == 0) banatuFin(lek, i == 0); else banatu(lek, i == 0);

                // Each group owns both the cell and its mirror image, so rotating the board can
                // use either.
                berriTalde(new Talde( j == 0 ? ("goal" + (1-i)) : (j == 7 ? ("start"+i) : "road" + (i == 0 ? (j < 7 ? j-1 : j-2) : (j < 7 ? 24-j : 25-j)) ), "", new Leku[] { lek, lek.simet(ref, false, true) }, 0));
            }
        }

        for (int i = 0; i < 2; i++)
            for (int j = 0; j < 2; j++) berriMarraski(marr(i, j == 0));

        // Dice faces 0..6, each plain, live, or live and selected.
        for (int i = 0; i < 7; i++) for (int j = 0; j < 3; j++) berriMarraski(mDado(i, j > 0, j > 1));

        dado = new Alor[2][4];
        for (int i = 0; i < 2; i++)
            for (int j = 0; j < 4; j++)
                berriAlor(dado[i][j] = new Alor("dice"+j, this, new Multzo(ref.x - 5 + j*tamDice*1.2, dd), i, "D", null));

        lekuIzen(new Multzo(ref.x*.35, dd), kanpo * .5, false, new Multzo(ref.x*.2, dd), kanpo * .75);
    }

    // - - - - - MODELOAREN JARRAIPENA - - - - -
    @Override
    public void showit() {
        // Rotates the board to the current viewpoint before the counters are placed.
        kokaNeu();

        // Counters are rebuilt from scratch. Each one goes in the group named by its model step
        // key and gets type "B" plus the owner index.
        kenduPiezak();
        for (int i = 0; i < 2; i++) {
            for (int j = 0; j < back().counters[i].length; j++) {
                Counter c = back().counters[i][j];
                hasiAlor(berriAlor(c.key, taldeGako(c.step.key), "B" + i, ""));
            }
        }

        nolaInfo();

        erakutsi();
    }

    @Override
    protected void margoAurretik(Alor a, Irudi ir, Kokapen k) {
        // The doubling value gets a boxed background.
        if (a == aApos) kutxa(ir, Color.white, Color.black, a.erdi, a.zabal);
        // The counter drawing is chosen at paint time from the counter's position, so a counter
        // changes shape as soon as it reaches a goal column.
        if (a.horrelaDen("B"))  a.marraski = marr(a, k);
    }

    // - - - - - MARRASKIAK LORTU - - - - -

    private String marr(Alor a, Kokapen k) {

        // Kolorea
        int jabe = a.jabe();

        // Forma: helmugan dagoen pieza zeharka marrazten da
        Talde t = taldeGako("goal0");
        // Counts as in the goal when it is within one unit horizontally of goal0's centre.
        boolean tumba = Math.abs(k.x - t.erdi().x) < 1;
        return marr(jabe, tumba);
    }

    private String marr(int jabe, boolean tumba) {
        // Example: owner 1 in the goal gives a flat "trabeska" 1.0 wide and about .36 high, .01
        // taller than owner 0's. Otherwise the counter is a round "borobilbi" .92 wide with a
        // light or dark rim.
        String s = tumba ? ("trabeska," + zabalFin + "/" + (jabe == 0 ? altuFin : (altuFin + .01))) : ("borobilbi," + zabalAlor);

        // Detailea
        return s + ",D," + koloreFi(jabe) + (tumba ? "" : ",borKanpo" + (jabe == 0 ? "Argi" : "Ilun"));
    }

    private String marrTalde(boolean par, boolean goi) {
        // Example: (true, true) gives "laukiback,1./5.0,D,kolBackIlun,tri,pinu"; only top-half
        // triangles add "pinu".
        return "laukiback,1./" + zabaltri + ",D,kolBack" + (par ? "Ilun" : "Gorri") + ",tri" + (goi ? ",pinu" : "");
    }

    private String marrTalde(Talde t) {
        // The parity of Kit.zb's result for the key picks dark or red, and the centre y above
        // mid-board picks the top variant.
        return marrTalde(Kit.zb(t.gako, 4)%2 == 0, t.erdi().y < ref.y/2.0);
    }

    @Override
    protected void hasiTalde(Talde t) {
        // Borders are turned off for every group, but only road groups get a triangle drawing.
        t.ertz = false;
        if (t.gako.startsWith("road")) t.marraski = marrTalde(t);
    }


    // - - - - - KOKAPENA ETA ITZULPENA ------
    private void banatuFin(Leku lek, boolean goian) {
        double[] dbana = new double[15];
        for (int i = 0; i < 15; i++)
            dbana[i] = lek.erdi.y + (altuFin*(.5+i) - zabaltri/2 - .125)*(goian ? 1 : -1);

        Multzo mu = new Multzo(lek.erdi.x, dbana);
        lek.bana = new Multzo[15];
        // All 15 slots share one Multzo holding every stacking position.
        for (int i = 0; i < 15; i++) lek.bana[i] = mu;
    }

    private void banatu(Leku lek, boolean goian) {

        double[] dbana = new double[15];
        // Rows hold 5, 4, 3, 2 and 1 counters, exactly 15 in all. Each row is shifted half a
        // counter (.46) inward. The first slot is 2.5 - .1 - .46 = 1.94 from the centre, on the
        // cell's outer side.
        for (int i = 1, k = 0, sartzen = 5; i < 6; i++) {
            for (int j = 0; j < sartzen + 1 - i; j++)
                // Piezak ilaratan pilatzen dira, ilara bakoitza erdi pieza lekualdatuta
                if (k++ < 15) dbana[k-1] = lek.erdi.y + (lek.luze.y/2 - .1 - zabalAlor*(i*.5 + j))*(goian ? -1 : 1);
        }

        Multzo mu = new Multzo(lek.erdi.x, dbana);
        lek.bana = new Multzo[15];
        for (int i = 0; i < 15; i++) lek.bana[i] = mu;
    }

    // - - - - - IZENAK POSIZIOEI ETA ERAKUSTEARAKO OSAGAIEN PRESTAKETA - - - - -
    @Override
    protected void margoAurrean(Irudi ir) {
        if (txoko.maparik() && ir != null) {
            // Point numbers follow the player on turn, or the local player when no one is on turn
            // (negative owner).
            int x = back().turnOwner();
            if (x < 0) x = cont().localPlayer();
            for (int i = 0; i < 24; i++) {
                // For player 0, road i is labelled i+1; for the other player it is labelled 24-i,
                // so both count their own way.
                int z = x == 0 ? i + 1 : 24 - i;
                Talde t = taldeGako("road" + i);
                ir.mezu(new Kokapen(t.erdi().x, t.erdi().y < ref.y/2.0 ? kanpo + .25 : ref.y - kanpo - .25), .35, z+"", Color.lightGray, null, false);
            }
        }
    }

    @Override
    protected void hasiAlor(Alor a) {
        if (a.horrelaDen("B")) a.zabal = zabalAlor;
        if (a.horrelaDen("D")) a.zabal = tamDice;

        if (a.horrelaDen("A")) {
            // "r" is labelled with the "roll" text, and "no" gets an extra sentence appended. x2
            // keeps a literal label.
            a.esan = a.gako.equals("x2") ? "x2" : KErab.hi((a.gako.equals("r")) ? "roll" : a.gako) + (a.gako.equals("no") ? (". " + KErab.hi("yoPierdo")) : "");
            a.zabal = a.gako.equals("r") ? 1.5 : (a.gako.equals("x2") ? .8 : 4);
            a.altua = a.gako.equals("x2") ? .6 : .65;
            a.kolore = kolGorri;
            a.koloreEsan = Color.white;
        }

        // Buttons and labels are flagged for later painting.
        if (a.horrelaDen("A") || a.horrelaDen("F")) a.margotuGero = true;
    }



    void hasiDenak() {
        // Reapplies the per-type sizes and labels to every registered area.
        for (int i = 0; i < zenbatAlor(); i++) hasiAlor(zeinAlor(i));
    }

    @Override
    protected void kokaNeu() {
        int n = txoko.ikuspegi();
        Talde t = taldeGako("start0");
        // Rotates until start0's position matches the viewpoint modulo 4. The cap of four turns
        // stops the loop if no rotation matches.
        for (int z = 0; z < 4 && t.non % 4 != n % 4; z++) irauli(false);
    }
    @Override
    protected void irauli(boolean ik) {

        super.irauli(ik);
        // Rotation moves groups between halves, so their triangle drawings must be recomputed.
        for (int i = 0; i < taldeak.size(); i++) {
            hasiTalde(zeinTalde(i));
        }
        if (ik) erakutsi();
    }

    private BackGammonModel02 back() {
        return (BackGammonModel02)txoko.game();
    }

    // Jokalari lokalari bakarrik ikusten zaion jaurtiketa botoia
    class RAlor extends Alor {

        int p;
        RAlor(Multzo m, int i) {
            super("r", BackGammon02.this, m, i, "A", null);
            p = i;
        }

        @Override
        public boolean isVisible() {
            // Also requires the local player to be this button's owner.
            return super.isVisible() && cont().localPlayer() == p;
        }
    }

    @Override
    public boolean iraulible() {
        return true;
    }

    @Override
    public boolean pictit(Object obj) {

        try {
            if (obj instanceof MoveCounters) {
                MoveCounters mc = (MoveCounters) obj;
                Alor[] a = new Alor[mc.counters.length];
                Talde[] dst = new Talde[mc.counters.length];
                // The speed factor is at least 1 and grows with the longest move as distance^0.4.
                // For example, a move of 32 units gives 4, doubled to 8 when several counters
                // move. abiadura is restored after the animation.
                double fak = 1;
                for (int i = 0; i < mc.counters.length; i++) {
                    a[i] = alorGako(mc.counters[i].key);
                    dst[i] = taldeGako(mc.paths[i][0].key);
                    fak = Math.max(fak, Math.pow(KErab.dist(a[i].erdi.x, a[i].erdi.y, dst[i].erdi().x,
                            dst[i].erdi().y), .4));
                }
                if (mc.counters.length > 1) fak *= 2;
                abiadura *= fak;
                // A fresh Dantza is created before counters are placed in their destination
                // groups; dantzatu then plays it.
                dantza = new Dantza(this);
                for (int i = 0; i < mc.counters.length; i++) dst[i].jarri(a[i]);
                dantzatu();
                abiadura /= fak;
            }
            // Any other object just refreshes the widgets and repaints.
            nolaInfo();
            erakutsi();
            return true;

        } catch (Exception e) {
            // A failure is reported through KErab.akats and signalled by returning false.
            KErab.akats(e);
            return false;
        }
    }

    private String autoMarraski(boolean bai) {
        return "autodado" + (bai ? "bai" : "ez") + ",.8,D,moldaNull";
    }

    @Override
    protected void margoOndoren(Talde t, Irudi ir) {
        // A goal is drawn with a highlight box while the mouse lights it.
        if (t.gako != null && t.gako.startsWith("goal") && cont().isMouseLighted(t.gako)) kutxa(ir, new Color(0xF1D2B0), null, t.muga());
    }

    @Override
    protected void margoAlorrak(Irudi ir, List<Alor> hauekEz) {
        // Keeps the dice and labels in step with the model on every paint.
        nolaInfo();
        super.margoAlorrak(ir, hauekEz);
    }

    @Override
    protected void pressed(Alor a) {
        if (a.horrelaDen("D"))
            erakutsi();
        for (int i = 0; i < 2; i++) {
            if (a != null && a == aAuto[i]) {
                // The model toggles that player's auto-roll, then the view repaints.
                back().changeAutoRoll(i);
                erakutsi();
            }
        }
    }


    private void nolaInfo() {

        for (int i = 0; i < 2; i++) {
            for (int j = 0; j < 4; j++) {
                // Slots 0 and 1 always show, and slots 2 and 3 show only when they hold a value.
                dado[i][j].setVisible(back().diceValues[i][j] > 0 || j < 2);
                if (dado[i][j].isVisible()) {
                    int[] sel = back().selectedDice;
                    // A die is live when it is still free and shown red when it matches the
                    // model's selected (player, slot) pair.
                    dado[i][j].marraski = mDado(back().diceValues[i][j], back().freeDices[i][j], sel != null
                        && sel[0] == i && sel[1] == j);
                }
            }
        }

        for (int i = 0; i < 2; i++) {
            aAuto[i].marraski = autoMarraski(back().autoRoll[i]);
            aAuto[i].setVisible(cont().localPlayer() == i && back().isCommandVisible("autoroll" + i));
            aPips[i].esan = back().pips(i) + "";
        }

        aApos.esan = back().roundValue + "";
        aApos.lodi = back().roundValue < 10;
        // For example, with roundValue 4 the yes button reads "... x 8".
        alorGako("yes").esan = KErab.hi("yes") + ". x " +(back().roundValue * 2);

        aGalde.setVisible(back().isCommandVisible("yes"));

        int lp = cont().localPlayer();
        if (lp > -1) for (int i = 0; i < 2; i++)
            mauto.zein(i).x = ref.x - 3 + (dado[lp][2].isVisible() ? 1 : 0)*tamDice*2.4;
    }

    String mDado(int z, boolean bizi, boolean sel) {
        // Example: mDado(3, true, true) gives "dado3,0.9,D,moldaNull,gorritu", and a used die gets
        // ",itzaldu".
        return "dado"+z+","+tamDice+",D,moldaNull" + (bizi ? (sel ? ",gorritu" : "") : ",itzaldu");
    }

    class TriFilter extends RGBImageFilter {

        private TriAldaketa ta;

        TriFilter(TriAldaketa t) {
            ta = t;
        }

        @Override
        public int filterRGB(int x, int y, int pix) {

            boolean trans = false;
            int b = pix & 0x00FFFFFF;
            // The cell is measured in pixels: one unit wide and zabaltri units tall.
            int zabal = luze(1), altu = luze(zabaltri);

            if (x >= 0 && y >= 0) {
                double maxy = ta.prop*(zabal - 1);
                // Half-width of the triangle at row y. It reaches (zabal-1)/2 on the last row and
                // shrinks to zero at row altu - 1 - maxy, the apex.
                double mugaPorY = (maxy - altu + y + 1)*(zabal - 1)/(2*maxy);
                double distx = Math.abs(x - (zabal-1)/2.0) - mugaPorY;
                // Pixels outside the triangle become transparent. Inside, the colour is blended
                // toward ta.kol, reaching full strength half a pixel in, which softens the edge.
                if (! (trans = distx > 0) )
                    b = KErab.nahastu(b, ta.kol, Math.min(-distx*2, 1));
            }
            // Alpha is kept or zeroed, and the RGB comes from b.
            return (trans ? 0 : pix) & 0xFF000000 | b;
        }
    }

    class TriAldaketa extends Aldaketa {

        int kol;
        double prop;

        TriAldaketa(int k, double p) { kol = k; prop = p; }

        @Override
        public ImageFilter emanFilter(Image im) {
            // Each call returns a new filter tied to this colour and proportion; the image is not
            // inspected.
            return new TriFilter(this);
        }
    }

}
