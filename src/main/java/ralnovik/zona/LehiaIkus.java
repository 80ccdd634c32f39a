/*
 * Builds and refreshes the list entry for one ELehia. kom assembles a header (azal image, title,
 * condition text, status line) above one row for each index below lehia.zk, and berritu then shows
 * or hides each row's controls and colors its dots from the current state. The row widgets live in
 * parallel arrays sharing that index, so berritu and runAginte rely on kom having filled them, and
 * isola drops them all. update calls berritu on every notification. Clicks and text edits arrive
 * through aginte, which hands them to runAginte on a DThread instead of the caller's thread.
 */
package ralnovik.zona;

import java.awt.Color;
import java.awt.Dimension;
import java.util.Hashtable;
import java.util.Observable;

import ludo.beti.DThread;
import ludo.beti.KErab;
import ludo.model.base.Kit;
import ludo.protocolo.KZubi;

import org.torsaza.data.event.TextEvent;
import org.torsaza.data.event.TextListener;
import org.torsaza.lw.Difu;
import org.torsaza.lw.LwComponent;
import org.torsaza.lw.LwPanel;
import org.torsaza.lw.LwRasterLayout;
import org.torsaza.lw.LwTooltipMan;
import org.torsaza.lw.TooltipInfo;

import ralnovik.bakar.AginteEntzule;
import ralnovik.bakar.Hilay;
import ralnovik.bakar.IdatziPass;
import ralnovik.bakar.Isolable;
import ralnovik.bakar.LTButton;
import ralnovik.bakar.LTErab;
import ralnovik.bakar.LTImg;
import ralnovik.bakar.LTLabel;
import ralnovik.bakar.LTParr;
import ralnovik.bakar.LTTip;
import ralnovik.bakar.Tinlay;

class LehiaIkus extends ItemIkus implements TextListener, AginteEntzule, TooltipInfo, Isolable {

    /**
     * Maps five-character color keys to colors. kom builds kolXx keys from the first two letters
     * of a colorNames entry, and berritu looks up the first five characters of an option value, so
     * every name reached either way needs an entry here or the lookup yields null.
     */
    public static Hashtable<String, Color> hkol = new Hashtable<String, Color>();
    static {
        hkol.put("kolBl", Color.lightGray);
        hkol.put("swedi", Color.lightGray);
        hkol.put("kolNe", new Color(0x222222));
        hkol.put("musco", new Color(0x222222));
        hkol.put("kolRo", new Color(0xdd2222));
        hkol.put("tiger", new Color(0xaa2222));
        hkol.put("kolVe", new Color(0x00aa00));
        hkol.put("kolAz", new Color(0x3333dd));
        hkol.put("goats", new Color(0x6666ff));
        hkol.put("kolAm", new Color(0xfffc63));
        hkol.put("kolNa", new Color(0xee9330));
        hkol.put("kolVi", new Color(0x8811dd));
        hkol.put("kolTu", new Color(0x1f8390));
        hkol.put("kolMo", new Color(0xbb2577));
    }

    /**
     * Order matters: kom gives dot j of row i the entry at i+j*lehia.zk, so with lehia.zk 2 row 0
     * gets Amarillas and Rojas and row 1 gets Azules and Verdes.
     */
    static String[] colorNames = {"Amarillas", "Azules",  "Rojas", "Verdes",  "Naranjas", "Violetas", "Moradas", "Turquesas"};

    private LwPanel            panel1;
    private Difu               panel0;
    private LTLabel            status;
    private LTLabel[]          fitxaKop;
    private LwPanel[]          panLehk;
    private KideIkus[]         kidekat;
    private LTButton[]         btOndo;
    private LwPanel[]          mahaik;
    private IdatziPass[]       pasahLeho;
    private Bola[]             bolak;
    private LTImg              tAzal;
    private LTImg[]            tBeg;


    ELehia lehia;

    private LwPanel panMain;
    /**
     * Set once a play button has been accepted on a table with password fields; from then on
     * berritu hides the play buttons and shows the password fields of open rows instead.
     */
    private boolean phTxanda;


    LehiaIkus(ELehia l) {
        super(l.bb, l);
        lehia = l;
        hasi();
    }

    /**
     * After this, berritu returns at once because lehia is null.
     */
    public void isola() {
        super.isola();
        panMain = null;
        panel1 = null;
        panel0 = null;
        status = null;
        fitxaKop = null;
        panLehk = null;
        kidekat = null;
        btOndo = null;
        mahaik = null;
        bolak = null;
        pasahLeho = null;
        tAzal = null;
        tBeg = null;
        lehia = null;
    }

    /**
     * The first letter puts this entry in a group: A when noizKlik is positive, followed by the
     * time since noizKlik formatted by KErab.str0 with width 8; B when bb.neu takes part; C when
     * bb.neu's name is among the watchers; otherwise D followed by the KErab.hi text for the azal
     * name, 0 if the stage is L_BEGA or 1 otherwise, and the option string. Compared as strings, A
     * keys sort before B, B before C, C before D.
     */
    String orden() {
        return noizKlik > 0 ? "A" + KErab.str0((int)(KErab.ordu() - noizKlik), 8) :
            lehia.partaide(bb.neu) != null ? "B" :
            lehia.begiak.contains(bb.neu.izen) ? "C" :
            "D" + KErab.hi(lehia.bald.azal.izen) + ((lehia.atal == KZubi.L_BEGA) ? 0 : 1) +
            lehia.bald.opz;
    }

    public String id() {
        return "" + lehia.zenbaki;
    }

    public void update(Observable o, Object arg) {
        super.update(o, arg);
        berritu();
    }

    /**
     * Creates every per-row array with length lehia.zk, builds the header into panel0 and the rows
     * into panel1, and returns panMain, which holds both. The password array is made only when
     * lehia.bald.phOk returns false for "-"; all later code takes a null pasahLeho to mean the
     * table has no password.
     */
    LwComponent kom() {
        btOndo = new LTButton[lehia.zk];
        mahaik = new LwPanel[lehia.zk];
        bolak  = new Bola[lehia.zk];
        tBeg   = new LTImg[lehia.zk];
        if (!lehia.bald.phOk("-")) pasahLeho = new IdatziPass[lehia.zk];
        LTImg ctax = null;
        String so = lehia.bald.idatziOp(false, false);
        Difu panel0xx = panel0 = new Difu();
        panel0.bg(false, KErab.kols("azul1,azul1,azul0,azul0"), null,
                    new double[] {0.5,0.35,0.15}, 3);
            panel0.setLwLayout(new Hilay(true,0,1));
            panel0.setInsets(1, 1, 1, 1);
            // The header nests Hilay.flow groups: the azal image, whose clicks runAginte handles
            // through tAzal, plus a second image when bb.zonaCampeonato() is true; then the title
            // with an optional taxu image named ...bai when pMin is 0 or less and pMax above 9999,
            // else ...ber; then the condition text, if any, and the lMu label, which sits beside
            // the text when lehia.zk is 2 and on its own line when it is above 2.
            panel0.add("z"
                ,Hilay.flow(false, 0, 0, 2
                ,Hilay.flow(true, 1, 0, 0
                    ,tAzal =new LTImg(lehia.bb.ekikus.sImg(lehia.bald.azal), 2, this, "juegoNormas")
                    ,"e"
                    ,bb.zonaCampeonato() ? new LTImg("ctou", 2, null, null) : null, "e"
                    )
                    ,"i"
                ,Hilay.flow(true, 0, 0, 0
                    ,Hilay.flow(false, 0, 0, 3
                        ,new LTLabel("hi."+lehia.bald.azal.izen, 0, true, 12, 2, 1, null)
                        ,"eml"
                        ,lehia.bald.taxu ? (ctax=new LTImg("taxu"+(lehia.bald.pMin <= 0 && lehia.bald.pMax > 9999 ? "bai" : "ber"),
                             2, null, null)) : null
                        ,"e"
                        )
                        ,"z"
                        ,Hilay.flow(false, 1, 0, 1
                            ,so.length() > 0 ? new LTParr(so, 100, true, 0, 11, false, "lin", null) : null
                            ,"lm"
                            ,lehia.zk == 2 ? lMu() : null
                        ,"l"
                        )
                        ,"z"
                        ,lehia.zk > 2 ? lMu() : null
                        ,"z"
                )
                ,"lme"
                )
            );
            // status is the line berritu fills with the stage text and hides whenever play is
            // allowed.
            panel0.add("lmz", status =new LTLabel("", 1, false, 11, 2, 1, "adi"));
        LwPanel pan = panel1 = new LwPanel();

            // panMain joins header and rows; its preferred width is fixed at 350.
            panMain = Tinlay.bi(false,0,1,panel0xx, pan,0,26,0.5);
            panMain.setPSSize(350, -1);

        LTErab.bg(panel0xx, "atze");
            pan.setLwLayout(new Hilay(true,0,1));
            final LTImg ctx = ctax;
            // The range tooltip is attached only when the taxu image exists and a limit is set
            // (pMin above 0 or pMax at most 9999), which is exactly the case of the ber image.
            if (ctx != null &&
                    (lehia.bald.pMin > 0 || lehia.bald.pMax <= 9999)) {
                LwTooltipMan.manager.setTooltipInfo(ctx, new TooltipInfo() {
                    public LwComponent getTooltip(int x, int y) {
                        return new LTTip(lehia.bald.pMin + " - " + lehia.bald.pMax);
                    }
                });
            }
        LwPanel[] pal = null;
        // When taldeka() is true the rows go into two column panels by index parity, row i into
        // pal[i%2].
        if (lehia.bald.taldeka()) {
            pal = new LwPanel[2];
            for (int i=0; i<2; i++) {
                pan.add("zl", pal[i]=new LwPanel());
                pal[i].setLwLayout(new Hilay(true,0,0));
            }
        }
        kidekat = new KideIkus[lehia.zk];
        fitxaKop= new LTLabel[lehia.zk];
        panLehk = new LwPanel[lehia.zk];
        for (int i=0; i<lehia.zk; i++) {
            LwPanel pan2 = lehia.bald.taldeka() ? pal[i%2] : pan;
            // Each row holds, in this order, the dot panel, the watch image, the play button (with
            // a key icon when passwords exist), the password field if any, the panel for the
            // seated KideIkus and the count label, with one layout code per component in the
            // trailing string. kidekat[i] is still null here, so the player panel starts empty and
            // berritu fills it.
            LwPanel pn = Hilay.flow(false, 0, 0, 2, new LwComponent[] {
                 mahaik[i] = new LwPanel(),
                 tBeg[i] =   new LTImg("beginahi", 1, this, "begira.TIP"),
                 btOndo[i] = new LTButton(KErab.hi("jugar"),
                            (pasahLeho != null ? KErab.agif("img/sijar/giltzbai", true) : null), this),
                pasahLeho != null ? (pasahLeho[i] = new IdatziPass(8, this, "tabkey"))  : null,
                panLehk[i] = Hilay.flow(false, 0, 0, 0, kidekat[i], "ml"),
                fitxaKop[i] = new LTLabel("", 1, false, 11, 2, 3, null)
            }, "e e e e elm em");
            pan2.add("zl", pn);
                tBeg[i].tMin = new Dimension(18,13);
            mahaik[i].setLwLayout(new LwRasterLayout());
            mahaik[i].setPSSize(18, 17);
            LTErab.dfix(pn, -1, 23);
            // Row background alternates by index parity through kolPar.
            Color sjk = lehia.bb.ekikus.kolPar(i%2==0);
            LTErab.bg(pn, sjk);
            // Dots appear only when aulkiAuk is 0 or more or the azal has flipKol. Azals whose
            // names start with par on tables with lehia.zk below 4 get a fixed set of colored dots
            // when kk exceeds 3; every other case gets one 11-pixel dot kept in bolak[i], whose
            // color berritu sets.
            if (lehia.bald.aulkiAuk >= 0 || lehia.bald.azal.flipKol) {
                if (lehia.bald.azal.izen.startsWith("par") && lehia.zk < 4) {
                    int kk = Kit.zb(lehia.bald.opz.substring(0,1));
                    if (kk > 3) {
                        // ks dots per row: with lehia.zk 2 and kk 4, ks is 2, so two 9-pixel dots
                        // land at (1,0) and (9,8), 8 pixels apart; kk 4 with lehia.zk 3 gives ks 1
                        // and a single 7-pixel dot at (1,0). These dots are not stored in bolak,
                        // so berritu never recolors them.
                        int ks = kk/lehia.zk;
                        int inc = ks==2 ? 8 : 5;
                        for (int j=0; j<ks; j++) {
                            Bola bol;
                            mahaik[i].add(bol = new Bola(sjk,
                                hkol.get("kol"+colorNames[i+j*lehia.zk].substring(0,2)), ks==2 ? 9 : 7));
                            bol.setLocation(1+j*inc, j*inc);
                            bol.setSize(ks==2 ? 9 : 7, ks==2 ? 9 : 7);
                        }
                    }
                }
                else {
                    Bola bol;
                    mahaik[i].add(bol = new Bola(sjk, null, 11));
                    bol.setLocation(4, 3);
                    bol.setSize(11, 11);
                    bolak[i] = bol;
                }
            }
        }
        return panMain;
    }

    /**
     * Returns null when txandaz, guztiz and gehituz sum to zero, leaving the header slot empty;
     * otherwise a label with the short sMu text whose tooltip, from getTooltip, uses the long
     * form.
     */
    LTLabel lMu() {
        if (lehia.bald.txandaz+lehia.bald.guztiz+lehia.bald.gehituz == 0) return null;
        LTLabel r = new LTLabel(lehia.bald.sMu(false), 2, false, 12, 2, 1, null);
        LwTooltipMan.manager.setTooltipInfo(r, this);
        return r;
    }

    public LwComponent getTooltip(int x, int y) {
        EBaldintza b = lehia.bald;
        return b.txandaz + b.guztiz + b.gehituz > 0 ? new LTTip(b.sMu(true)) : null;
    }

    /**
     * Recomputes all visible state. Any exception goes to KErab.akats instead of propagating, so a
     * failing row also skips the rows after it and the background update.
     */
    void berritu() {
        if (lehia == null) return;
        try {
        status.setText(lehia == bb.lehiaNahi ? KErab.hi("partidaMsgEntra") :
            lehia.sAtal(false));
        // bj is whether bb.jokatzerik allows play here; bbeg is true when begiratzerik returns no
        // refusal key, and only then does the watch image replace the dot panel.
        boolean bj  = bb.jokatzerik(lehia, false);
        boolean bbeg= bb.neu.begiratzerik(lehia) == null;
        status.setVisible(!bj);
        for (int i=0; i<lehia.zk; i++) {
            // A play button shows only for an empty seat while play is allowed, not once password
            // entry has begun, and never when bb.zonaCampeonato() is true.
            boolean bk = bj && lehia.jokatu[i].kide == null;
            btOndo[i].setVisible(bk && (pasahLeho == null || !phTxanda) && !bb.zonaCampeonato());
            tBeg[i].setVisible(bbeg);
            mahaik[i].setVisible(!bbeg);
            if (bolak[i] != null) {
                // The option value is found by taking the last index ik whose zKide entry equals
                // lehia.zk (0 if none), splitting that value at "-" and using part i, or with
                // flipKol part (aulkiAuk+i)%2, which swaps the two colors when aulkiAuk is odd.
                // Its first five characters are the hkol key, so a part starting kolRo gives red;
                // otherwise the dot gets no color.
                if (lehia.bald.aulkiAuk >= 0 && lehia.bald.azal.opzKol >= 0) {
                    Opzio opz = lehia.bald.azal.opzioak[lehia.bald.azal.opzKol];
                    int izk = 0;
                    for (int ik=0; ik<lehia.bald.azal.zKide.length; ik++)
                        if (lehia.bald.azal.zKide[ik] == lehia.zk) izk = ik;
                    String s = Kit.split(opz.balioak(izk), "-")[
                            lehia.bald.azal.flipKol ? (lehia.bald.aulkiAuk+i)%2 : i];
                    bolak[i].kol = hkol.get(s.substring(0,5));
                }
                else {
                    bolak[i].kol = null;
                }
            }
            // alferrik is passed true when bb.neu.taxurik rejects these conditions.
            if (btOndo[i].isVisible()) btOndo[i].alferrik(!bb.neu.taxurik(lehia.bald));
            if (pasahLeho != null) pasahLeho[i].setVisible(bk && phTxanda);
            // A KideIkus whose member no longer holds seat i is isolated and dropped; the next
            // block then clears panLehk[i] and builds a fresh one for whoever sits there now.
            if (kidekat[i] != null) {
                if (lehia.jokatu[i].kide == kidekat[i].kide) kidekat[i].berritu();
                else {
                    LTErab.isola(kidekat[i], true);
                    kidekat[i] = null;
                }
            }
            if (kidekat[i] == null && lehia.jokatu[i].kide != null) {
                LTErab.isola(panLehk[i], false);
                panLehk[i].add("ml", kidekat[i]=new KideIkus(lehia.bb, lehia.jokatu[i].kide, lehia));
            }
        }
        Color k = KErab.kol("adi");
        // The background is brighter while noizKlik is nonzero.
        LTErab.bg(this, noizKlik==0 ? k : k.brighter());
        } catch (Exception e) { KErab.akats(e); }
    }

    /**
     * Border width is 5 while seg is set and noizKlik is positive, else 2.
     */
    int ertz() {
        return seg!= null && noizKlik > 0 ? 5 : 2;
    }

    public void textInserted(TextEvent e) { aginte(e.getSource()); }
    public void textUpdated (TextEvent e) { aginte(e.getSource()); }
    public void textRemoved (TextEvent e) { aginte(e.getSource()); }

    /**
     * The background run reads this field, which aginte sets just before starting it.
     */
    Object objAgin;

    /**
     * Hands runAginte to a DThread through nice(), so the caller's thread is not held; exceptions
     * go to KErab.akats.
     */
    public void aginte(final Object x) {
        objAgin = x;
        new DThread(new Runnable() { public void run() {
            try { runAginte(objAgin); }
            catch (Exception e) { KErab.akats(e); }
        }}).nice();
    }


    /**
     * The source is matched by identity against tAzal and each row's widgets.
     */
    void runAginte(Object x) {
        if (x == tAzal) lehia.bb.ekikus.browServ(lehia.bald.azal.izen, false);
        for (int i=0; i<lehia.zk; i++) {
            if (x == btOndo[i]) {
                // If ondoTaxu accepts seat i, a table with password fields switches to password
                // entry (phTxanda set, lehia.obser(null), focus on the row's field); without
                // passwords bb.jokatuBez is called at once.
                if (lehia.bb.ekikus.ondoTaxu(lehia.bald, lehia, i)) {
                    if (pasahLeho != null) { phTxanda = true; lehia.obser(null); pasahLeho[i].requestFocus(); }
                    else bb.jokatuBez(lehia, i);
                }
            }
            // Every insert or removal lands here, so a password is taken as soon as the typed text
            // passes phOk, but only if more than 20000 ms have passed since lehia.noizPhOk; the
            // field is then cleared, the time stored and bb.jokatuBez called for seat i.
            if (pasahLeho != null && x == pasahLeho[i] &&
                    lehia.bald.phOk(pasahLeho[i].id.getText()) &&
                    lehia.noizPhOk + 20000 < KErab.ordu()) {
                pasahLeho[i].id.setText("");
                lehia.noizPhOk = KErab.ordu();
                bb.jokatuBez(lehia, i);
            }
            if (x == tBeg[i]) bb.begiraBez(lehia, i);
        }
    }
}
