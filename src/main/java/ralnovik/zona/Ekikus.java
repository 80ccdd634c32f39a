/*
 * Builds and drives the client's main lightweight-component screen. main opens a Swing window that
 * shows the Sarrera entry panel, and puteki later replaces that panel with the instance held in
 * the static ek. The constructor calls ireki, which lays out the menus, search panel, lists, pops
 * and card area around a Buru instance bb; the rest of the class reads session state from bb, such
 * as gunean and neu. aldizka does the periodic refresh of tables, pop positions, clock, badges and
 * plus status. Actions arrive through actionPerformed or aginte, which hand each source object to
 * runAginte on a new DThread, where a chain of identity and string checks dispatches it.
 */
package ralnovik.zona;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.net.URI;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.sound.sampled.AudioSystem;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;

import ludo.beti.DThread;
import ludo.beti.IkonEdit;
import ludo.beti.Ikono;
import ludo.beti.KErab;
import ludo.model.base.Kit;
import ludo.protocolo.KZubi;

import org.torsaza.lw.Difu;
import org.torsaza.lw.LwApplet;
import org.torsaza.lw.LwCanvas;
import org.torsaza.lw.LwComponent;
import org.torsaza.lw.LwContainer;
import org.torsaza.lw.LwPanel;
import org.torsaza.lw.LwScrollPan;
import org.torsaza.lw.LwToolkit;
import org.torsaza.lw.LwTooltipMan;
import org.torsaza.lw.TooltipInfo;
import org.torsaza.lw.event.LwActionEvent;
import org.torsaza.lw.event.LwActionListener;

import sun.audio.AudioPlayer;

import ralnovik.bakar.AginteEntzule;
import ralnovik.bakar.Hilay;
import ralnovik.bakar.Hizkuntz;
import ralnovik.bakar.Idatzi;
import ralnovik.bakar.LTButton;
import ralnovik.bakar.LTErab;
import ralnovik.bakar.LTHuts;
import ralnovik.bakar.LTImg;
import ralnovik.bakar.LTLabel;
import ralnovik.bakar.LTOpz;
import ralnovik.bakar.LTParr;
import ralnovik.bakar.LTTip;
import ralnovik.bakar.Taulay;
import ralnovik.bakar.Tinlay;

/**
 * Implements both LwActionListener and AginteEntzule, so button events and component callbacks all
 * end up in aginte.
 */
public class Ekikus extends LwApplet implements LwActionListener, AginteEntzule {
    private static final long serialVersionUID = 1L;

    public static String serial;
    public static int mak = -1;
    public static boolean berritxu = true;

    /**
     * When non-null, browse adds it to every opened address as the gako query parameter.
     */
    public static String gako = null;
    public static String toki;
    public static Hizkuntz hizk;
    /**
     * Read by main's window-closing handler and by puteki; the closing handler checks it for null
     * because the window can close before it is set.
     */
    public static Ekikus ek = null;
    private static JFrame ventana;
    /**
     * Non-null only while the entry panel is on screen; puteki clears it, and its null check makes
     * a second call do nothing.
     */
    private static Sarrera sarrera;

    public LwContainer root;
    boolean irekita, itxidei;
    /**
     * Index 0 holds EHarreman entries whose lagun is true and index 1 the others; baDator and
     * wHarre choose the list that way.
     */
    private Segida[] lHarr;        //0: maite, 1: etsai
    private Segida lTopa;
    Segida lKide, lLehia, lJoko;   //jokalarien zerrenda, partidak eta Gustokoak
    /**
     * Shown below the lKide list; evento changes its background on every call.
     */
    LTHuts hev;
    /**
     * Flipped by evento to choose between the menu colour and that colour plus one.
     */
    boolean zev;

    private LwPanel pfixMenu, pfixTopa, plibre, pInfo, pscs;
    LwScrollPan scKide, scLehia, scTopa;
    /**
     * Set together with harrepop by harrePop and cleared by harrePopEz or when the pop reports
     * itself in runAginte, so only one HarrePop exists at a time.
     */
    private boolean hpop;          //false=erakusten ez dago
    LTPop harrepop, ikedpop;
    private LTPop pgorr;
    CtoPop popcto;
    /**
     * Holds the latest object given to aginte; the worker thread started there reads this field.
     */
    private Object objAgin;
    private long azkenSeinale;
    /**
     * Time of the last resize to at least 300x300; aldizka relocates every pop half a second later
     * and resets it to 0.
     */
    long noizResize;

    /**
     * Window size is nine tenths of the screen, capped at 1200x900: a 1366x768 screen gives
     * min(1200,1229)=1200 by min(900,691)=691.
     */
    public static void main(String[] args) {
        Dimension scrsize = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension wsize = new Dimension(Math.min(1200, (int) (scrsize.getWidth() * 9 / 10)),
                Math.min(900, (int) (scrsize.getHeight() * 9 / 10)));
        ventana = new JFrame();
        ventana.setIconImage(KErab.agif("img/sijar/iconojar.png", true));
        ventana.setTitle("Gameroom Classic");
        ventana.setMinimumSize(new Dimension(400, 300));
        ventana.setLayout(new BorderLayout());
        ventana.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
        // With EXIT_ON_CLOSE the listeners run before the process exits, so an open session gets
        // its sareMoztu call first; it is skipped when bb is missing or gunean is false.
        ventana.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                if (ek != null && ek.bb != null && ek.bb.gunean)
                    ek.bb.sareMoztu("joan", "close_jar", true);
            }
        });

        Image water = KErab.agif("img/sijar/ludoura", true);
        JPanel wrapSarrera = new JPanel() {
            private static final long serialVersionUID = 1L;

            @Override
            protected void paintComponent(Graphics g) {
                super.paintComponent(g);
                Dimension d = getSize();
                // The side of the square image is half the shorter side plus a tenth of the
                // longer: at 1200x900, t=450+120=570, drawn at (1200-570-2-19, 900-570-2-19) =
                // (609, 309), which puts it near the bottom-right corner.
                int t = Math.min(d.width, d.height) / 2 + Math.max(d.width, d.height) / 10;
                g.drawImage(water, d.width - t - 2 - t / 30, d.height - t - 2 - t / 30, t, t, null);
            }
        };
        ventana.add(wrapSarrera, BorderLayout.CENTER);
        wrapSarrera.setLayout(new BoxLayout(wrapSarrera, BoxLayout.PAGE_AXIS));
        wrapSarrera.setBackground(new Color(0xA7BBC7));
        
        // Shared by the title and the address label; browse("") opens the base address with only
        // the gako parameter, if any.
        MouseAdapter tohome = new MouseAdapter() {
            public void mousePressed(MouseEvent me) {
                browse("");
            }
        };
        JLabel cab = new JLabel("<html><font color='#004080'><font size='+1'>G</font>ame<font size='+1'>R</font>o<font color='#b00000'>o</font>m Classi<font color='#b00000' size='+1'>c</font></font></html>",
                SwingConstants.CENTER);
        cab.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 18));
        cab.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        cab.addMouseListener(tohome);
        // Extra height is split among five glues: two above the title, two between the entry panel
        // and the address label, one below the address label. The block therefore sits slightly
        // above centre.
        wrapSarrera.add(Box.createVerticalGlue());
        wrapSarrera.add(Box.createVerticalGlue());
        wrapSarrera.add(cab);
        wrapSarrera.add(Box.createRigidArea(new Dimension(25, 25)));
        wrapSarrera.add(sarrera = new Sarrera());
        wrapSarrera.add(Box.createVerticalGlue());
        wrapSarrera.add(Box.createVerticalGlue());
        JLabel jhome = new JLabel("https://www.gameroom.example");
        wrapSarrera.add(jhome);
        wrapSarrera.add(Box.createVerticalGlue());
        jhome.setForeground(Color.blue);
        jhome.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        jhome.addMouseListener(tohome);
        // BoxLayout along PAGE_AXIS aligns children by alignmentX, so all three centred components
        // need 0.5.
        jhome.setAlignmentX(0.5f);
        sarrera.setAlignmentX(0.5f);
        cab.setAlignmentX(0.5f);
        sarrera.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(new Color(0x545D64)),
                new EmptyBorder(15, 15, 15, 15)));

        ventana.setSize(wsize);
        // Centres the window: a 1200x691 window on a 1366x768 screen is placed at (83, 38).
        ventana.setLocation(new Point((scrsize.width - wsize.width) / 2, (scrsize.height - wsize.height) / 2));
        ventana.setVisible(true);
    }

    /**
     * Replaces the entry wrapper, which is sarrera's parent, with ek in the frame's centre and
     * revalidates so the new tree is laid out. ek must already exist.
     */
    public static void puteki() {
        if (sarrera == null)
            return;
        ventana.remove(sarrera.getParent());
        sarrera = null;
        ventana.add(ek, BorderLayout.CENTER);
        ek.revalidate();
    }

    /**
     * Iterated by aldizka, imgDagoen, popistali and popnortzuk; aldizka walks it by index from the
     * end when it may kill pops.
     */
    List<LTPop> vpop = new Vector<LTPop>();
    /**
     * Card container; its mauk card is the one treated as current, and a MahaiIkus in mauk.kom
     * means a table is in front.
     */
    Kaier krish;

    private LwPanel pBilatu, dtPlus;
    private LTLabel lPlus;
    LTLabel lKopuru;
    private LTLabel lGustokorikEz, titopa;
    private LTButton bord;
    private LTLabel[] lharpid, lopari;
    private LTButton bitzuli;
    private LTParr parrEzin;
    LTLabel lBaim, lNotify;
    private Tinlay titxo;
    public Irakur irakurTopa;
    private LTOpz[] chbila;
    private LTOpz[] topg;    //topako gorrako kideena
    public LTOpz[] chbaiez;
    private LwPanel pDena, pemDena, pItem;
    private Difu pLuditxo;
    List<MahaiIkus> mahaiak;
    /**
     * Built in ireki from the slot list. The modu letter decides which plotu panel shows the
     * button, whether the pop opens while offline (Lotu.aginte) and whether the link is disabled
     * offline (jarriEzin).
     */
    private Lotu[] lotu;  //botoi/pop bikiak, zeinLotu bidez
    PBaldintza pbald;
    /**
     * foko reads it and always resets it to 0; showStatus and adi raise it.
     */
    private int jsAdi;          //0=badoa dena ondo, 1-pasibo, 2-aktibo
    private Idatzi tBila;
    Panel pikus;
    private LTButton[][] wHarr;
    private LTButton bTopatik;
    private LTImg iKuxku, iBila, iTxatEz, iGorra, iIrain, iLupi, iGoi;
    private LTLabel[] wDena;
    private LTLabel statDena, lKuxku, lHora;
    private String imFlag[];
    /**
     * Index in chbila of the option restricting search to the open topa; it stays hidden unless
     * emanTalk shows it.
     */
    private static int flagTopa = 5;
    public Buru bb;

    /**
     * The whole interface is built during construction, so root must be taken before ireki adds to
     * it.
     */
    public Ekikus() {
        root = getRoot();
        ireki();
    }

    /**
     * Becomes true at the end of ireki even if building threw, because the flag is set after the
     * catch.
     */
    public boolean prest() {
        return irekita;
    }

    public boolean martxan() {
        return true;
    }

    public Object jarriGaldera(Galdera g, String[] op) {
        return new GalderaIkus(g, op);
    }

    public void itxiGaldera(Object x) {
        ((GalderaIkus) x).isola();
    }

    /**
     * bb is created and initialised first because nearly every later step reads its state, such as
     * zonaCampeonato, tAzal and neu.
     */
    void ireki() {
        try {
            bb = new Buru(this);
            bb.init();
            setBackground(KErab.kol("atze"));
            root.setLwLayout(new Hilay(true, 1, 0));
            // Placeholder label; the removeAll below clears it once Ikono has been prepared.
            LTLabel le = new LTLabel("hi.estadoEmpezando", 1, true, 15, 20, 20, null);
            le.kolore("ttit", "tit", 1);
            root.add("e", le);
            // A copy-on-write list lets aldizka, runAginte and ltiflag iterate over the tables
            // while others add or remove them, without ConcurrentModificationException.
            mahaiak = new CopyOnWriteArrayList<MahaiIkus>();
            lharpid = new LTLabel[2];
            lopari = new LTLabel[2];
            // Each entry is "flag number,image base"; ltiflag pairs index i with the table images
            // in the order ltiAurrM, ltiPiii, ltiBegi, ltiHots, ltiMapa, ltiHegan, ltiAuto, so the
            // two orders must match.
            imFlag = new String[]{KZubi.F_VETU + ",aurrera,", KZubi.F_OYTU + ",entzun,", KZubi.F_UTVE + ",begi,", KZubi.F_UTHA + ",solas,",
                                  KZubi.F_MAPA + ",mapa", KZubi.F_QUIK + ",hegan", KZubi.F_AUTO + ",auto"};
            Ikono.prestatu(this, KErab.agif("ludo/beti/ikonoak", true));

            root.removeAll();

            // lKide is stacked above hev inside one scroll pane, so hev scrolls with the list.
            scKide = new LwScrollPan(Hilay.flow(true, 0, 0, 0, lKide = new Segida(bb, 31),
                    "z", hev = new LTHuts(1, "menu"), "e"), 2);
            scLehia = new LwScrollPan(lLehia = new Segida(bb, 60), 2);

            pLuditxo = new Difu();
            pLuditxo.img("ludoura", 0.25, 0.71, 0.7);
            pLuditxo.setLwLayout(titxo = new Tinlay(false, 5, new int[]{100, 100}, new double[]{0.2, 0.8}));
            pLuditxo.setInsets(10, 10, 10, 10);
            pLuditxo.add("1", pItem = new LwPanel());
            pItem.setLwLayout(new Hilay(true, 1, 5));
            // first letter of each entry is the link mode, the rest its name
            String[] slot = Kit.split("Snaiz,Semaitzak,Ssailkapen,Siritzi,Szerdaludo,Pharpid,Nludomail,"
                                      + (bb.zonaCampeonato() ? "" : ",Kireki") + "," +
                                      "Kmaite,Ketsai," +
                                      "Kopzio,Kgustoko,Ksolas,Xirten,Akuxku", ",");
            lotu = new Lotu[slot.length];
            for (int i = 0; i < lotu.length; i++) {
                // "Xirten", for example, gives izen "irten" and modu "X".
                lotu[i] = new Lotu(slot[i].substring(1), slot[i].substring(0, 1));
            }
            // Three pMenuEzk groups separated by canvases. The ireki button is left out under
            // zonaCampeonato, matching its absence from slot.
            pfixMenu = Hilay.flow(true, 0, 0, 2, new LwComponent[]{pMenuEzk((bb.zonaCampeonato() ? "" : "ireki,") + "solas"),
                    new LwCanvas(), pMenuEzk("gustoko,maite,etsai,opzio"), new LwCanvas(), pMenuEzk("naiz,emaitzak,sailkapen,harpid,iritzi,zerdaludo"),
                    new LwCanvas(), new LwCanvas(), new LwCanvas()}, "z l z l z l l l");
            //pfixTopa erakusten da, pfixMenuren ordez topa dagoenean
            bTopatik = new LTButton(KErab.hi("aginteSalir"), null, this);
            bTopatik.acceptKeyboard = false;
            LwPanel pSolasTopa = Hilay.flow(false, 1, 0, 0, scTopa = new LwScrollPan(lTopa = new Segida(bb, 39), 2),
                                            "zlm", irakurTopa = new Irakur(bb, null), "zlm");
            LwPanel pft1, pft0;
            pfixTopa = Hilay.flow(true, 1, 1, 1,
                                  pft0 = Hilay.flow(false, 1, 1, 1,
                                          pft1 = Hilay.flow(false, 1, 1, 2,
                                                            new LwComponent[]{titopa = new LTLabel(KErab.hi("solas.ID"), 0, true, 13, 3, 3, "lin"),
                                                                              Hilay.flow(false, 1, 0, 0, bTopatik, "e"),
                                                                              iGorra = new LTImg("gorrau", 2, this, "gorra.kide"),
                                                                              iIrain = new LTImg("irainu", 2, this, "irain.TIP"),
                                                                              new Interrog("solas"),
                                                                              iTxatEz = new LTImg("itxi", 2, this, null)
                                                                             }, "ilm lm i i i i"), "zlm"),
                                  "z", Hilay.flow(true, 1, 0, 0, pSolasTopa, "zlm"), "zlm");
            pLuditxo.add("0", Hilay.flow(false, 0, 0, 0, pfixMenu, "zm", pfixTopa, "zlm"));
            LTErab.bg(pft0, "tit");
            LTErab.bg(pft1, "azul0");
            LTErab.bg(pSolasTopa, "azul0");
            LTErab.ertza(scTopa, "sunken2", 0);
            // The chat reader and its three controls start hidden; emanTalk shows them when a topa
            // opens and itxiTalk hides them again.
            irakurTopa.setVisible(false);
            bTopatik.setVisible(false);
            iGorra.setVisible(false);
            iIrain.setVisible(false);

            LTErab.ertza(scKide, "sunken2", 1);
            LTErab.ertza(scLehia, "sunken2", 1);
            // Repeats the border call made above with a different last argument; the later call is
            // the one left in place.
            LTErab.ertza(scTopa, "sunken2", 1);

            // Sized for every option, but only options whose opzioLehia is false get a checkbox,
            // so the rest stay null; aldaOpzs and runAginte check for null for that reason.
            chbaiez = new LTOpz[KZubi.ssOpzio.length];
            LwPanel pchba = new LwPanel();
            pchba.setLwLayout(new Hilay(true, 1, 1));
            LwPanel pch = new LwPanel();
            pch.setLwLayout(new Hilay(true, 1, 1));
            for (int i = 0; i < KZubi.ssOpzio.length; i++) {
                if (!KZubi.opzioLehia[i])
                    pch.add("i", chbaiez[i] = new LTOpz(KZubi.ssOpzio[i], this, 12));
            }
            LwPanel pord = new LwPanel();
            pord.setLwLayout(new Hilay(true, 5, 4));
            pord.setInsets(4, 4, 4, 4);
            LwPanel piord = new LwPanel();
            pord.add("zl", piord);
            piord.setLwLayout(new Hilay(true, 0, 1));
            piord.setInsets(1, 1, 1, 1);
            LTErab.bg(piord, "tit");
            LwPanel pp;
            piord.add("z", pp = Hilay.flow(true, 0, 2, 10,
                    new LwComponent[]{new LTParr(KErab.hi("plus.info"), 360, true, 0, 12, false, "lin", null),
                            lPlus = new LTLabel("", 1, true, 12, 2, 2, "lin"), dtPlus = taulaPlus(false, "1"),
                            plibre = new LwPanel(), bord = new LTButton("", null, this)}, "m"));
            plibre.setLwLayout(new Hilay(true, 1, 0));
            LTErab.bg(pp, "azul1");
            LTLabel ilplus = new LTLabel("hi.infoLudoPlus", 1, true, 14, 2, 2, null);
            pord.add("d", Hilay.flow(true, 1, 0, 0, ilplus, "e"));
            berripop("harpid", null, pord, null, KErab.kol("menu"));
            // The "brow." prefix makes runAginte pass the rest of the string to browse.
            ilplus.jarriAginte(this, "brow." + KErab.hi(false, "wplusServlet") + ".html", true);
            berripop("opzio", null, Hilay.flow(true, 0, 4, 3, pch, "e"),
                    new UbiPop(150, 0.17, 100, 0.5, 0.04, 0.4), null);
            // For each side i, wHarr[i][0] sits above the list and wHarr[i][1] below it; both call
            // harrePop(i), and aldizka shows the top one only when the list holds more than five
            // entries.
            lHarr = new Segida[2];
            wHarr = new LTButton[2][2];
            berripop("gustoko", null, lJoko = new Segida(bb, 27), new UbiPop(160, 0.1, 100, 0.8, 0.04, 0.75), null);
            for (int i = 0; i < bb.tAzal.length; i++) {
                // The gustoko list gets one AzalIkus per entry of bb.tAzal, in the same order.
                lJoko.sartu(new AzalIkus(bb.tAzal[i]));
            }
            for (int i = 0; i < 2; i++) {
                for (int j = 0; j < 2; j++) {
                    wHarr[i][j] = new LTButton(KErab.hi("aginteGehitu"), null, this);
                }
                berripop((i == 0 ? "maite" : "etsai"),
                        Hilay.flow(false, 1, 0, 0, wHarr[i][0], "e"),
                        Hilay.flow(true, 0, 0, 0, lHarr[i] = new Segida(bb, 31), "i", wHarr[i][1], "e"),
                        new UbiPop(80, 0.05, 100, 0.4, 0.04 + 0.26 * i, 0.4), kolHarr(i == 0));
            }
            pbald = new PBaldintza(bb);
            // Under zonaCampeonato no ireki pop exists, so lotupop("ireki") returns null there;
            // gonbidatu makes the same check before using it.
            if (!bb.zonaCampeonato()) {
                berripop("ireki", null, pbald, new UbiPop(400, 0.1, 330, 0.5, 0.2, 0.65), null);
                lotupop("ireki").croll().betiScroll = true;
            }

            wDena = new LTLabel[2];
            berripop("kuxku", null,
                    pDena = Hilay.flow(true, 0, 4, 2,
                            wDena[0] = new LTLabel(KErab.hi("ordenAlfa"), 1, true, 12, 0, 15, "tit"), "e",
                            wDena[1] = new LTLabel(KErab.hi("ordenJuego"), 1, true, 12, 0, 15, "tit"), "e",
                            statDena = new LTLabel("", 1, true, 12, 2, 5, "adi"), "e"),
                    new UbiPop(200, 0.2, 100, 0.8, 0.04, 0.75), null);
            for (int i = 0; i < 2; i++)
                wDena[i].jarriAginte(this, wDena[i], true);
            visDena(true, null);

            LwPanel[] plotu = new LwPanel[6];
            // Panel i shows every lotu entry whose modu letter appears in spl[i]; "BKS", for
            // example, takes entries of mode B, K or S.
            String spl[] = new String[]{"BK", "BKS", "S", "P", "N", "X"};
            for (int i = 0; i < 6; i++) {
                plotu[i] = new LwPanel();
                plotu[i].setLwLayout(new Hilay(i == 1, i < 2 ? 0 : 2, 8));
                for (int j = 0; j < lotu.length; j++)
                    if (spl[i].indexOf(lotu[j].modu) > -1)
                        plotu[i].add("zm", lotu[j].botoi((i != 2 ? -12 : 0), (i != 3 ? null :
                                new TooltipInfo() {
                                    public LwComponent getTooltip(int x, int y) {
                                        // Panel 3 (mode P) gets a tooltip built fresh on each
                                        // hover, so it shows the current subscription details.
                                        return taulaPlus(true, "01");
                                    }
                                })));
            }
            LwPanel[] ptxbi = new LwPanel[2];
            LwPanel pbi0, pbi1;
            pBilatu = Hilay.flow(true, 1, 1, 1,
                    pbi0 = Hilay.flow(false, 1, 1, 2,
                            new LTLabel(KErab.hi("locateTit"), 0, true, 13, 1, 1, "lin"), "lm",
                            lKopuru = new LTLabel("0", 1, true, 12, 1, 1, "adi"), "e",
                            new LTLabel(KErab.hi(false, "jugDentro"), 1, false, 11, 1, 1, "lin"), "m"), "z",
                    pbi1 = Hilay.flow(false, 0, 1, 5,
                            Hilay.flow(true, 0, 2, 2,
                                    lGustokorikEz = new LTLabel(KErab.hi("gustokorikEz"), 1, true, 13, 2, 2, "adi"), "z",
                                    Hilay.flow(false, 0, 0, 6,
                                            ptxbi[0] = new LwPanel(), "im",
                                            ptxbi[1] = new LwPanel(), "im",
                                            Hilay.flow(true, 1, 2, 2,
                                                    Hilay.flow(false, 1, 1, 1,
                                                            new LTLabel(KErab.hi("bilabat.TIT"), 0, false, 11, 1, 1, null), "em",
                                                            tBila = new Idatzi(12, this, null, null, false), "em",
                                                            iBila = new LTImg("bilabat", 1, this, null), "e"), "el",
                                                    Hilay.flow(false, 1, 3, 0,
                                                            iKuxku = new LTImg("kuxku", 0, this, "kuxku.TIP"), "e",
                                                            lKuxku = new LTLabel("hi.kuxku.TIT"), "e"), "e"), "zlm"), "zlm"),
                            "zlm", new Interrog("luditxo"), "i"), "zlm");
            LTErab.bg(pbi0, "azul0");
            LTErab.bg(pbi1, "azul0");
            for (int i = 0; i < 2; i++)
                ptxbi[i].setLwLayout(new Hilay(true, 0, 0));
            chbila = new LTOpz[KZubi.ssBila.length];
            for (int i = 0; i < KZubi.ssBila.length; i++)
                ptxbi[i % 2].add("i", chbila[i] =
                        new LTOpz("flagbila" + KZubi.ssBila[i], this, 11));
            // Indices 1 and 3 are hidden under zonaCampeonato; index flagTopa stays hidden until a
            // topa opens.
            chbila[flagTopa].setVisible(false);
            chbila[1].setVisible(!bb.zonaCampeonato());
            chbila[3].setVisible(!bb.zonaCampeonato());

            lKuxku.jarriAginte(this, lKuxku, true);
            LTErab.bg(pBilatu, "tit");
            pItem.add("zl", Hilay.flow(true, 1, 0, 25, parrEzin =
                    new LTParr("", 400, true, 1, 13, true, "adi", null), "z",
                    bitzuli = new LTButton(KErab.hi("aginteEntrar"), null, this), "e"));
            // Keeps room for at least two text lines even when the message is empty.
            parrEzin.lerromin = 2;
            pItem.add("zm", pBilatu);
            // Splits the area between the lKide and lLehia scroll panes; jarriEzin shows it only
            // while online.
            pItem.add("zlm", pscs =
                    Tinlay.bi(false, 1, 0, scKide, scLehia, 28, 26, 0.33));
            pInfo = new LwPanel();
            pInfo.setLwLayout(new Hilay(false, 1, 2));
            pInfo.add("e", iGoi = new LTImg("ludotxiki.png", 0, this, null));
            pInfo.setPSSize(-1, 26);
            LTErab.bg(pInfo, new Color(0x137F92));
            root.add("z", pInfo);

            Difu pmen = new Difu();
            pmen.setLwLayout(new Hilay(false, 0, 8));
            pmen.add("m", plotu[0]);
            pmen.add("lm", plotu[3]);
            pmen.add("lm", plotu[4]);
            pmen.add("lm", plotu[5]);
            pmen.setInsets(2, 2, 2, 2);
            // The menu bar height equals LTPop.mgy.
            pmen.setPSSize(-1, LTPop.mgy);
            pmen.bg(true, KErab.kols("menu,azul1,azul1,menu"), new int[]{3, 0, 3}, new double[]{0, 1, 0}, 1);
            LTErab.bg(pmen, LwToolkit.BACK_COLOR);
            root.add("z", pmen);

            // The tooltip is built on each hover so it shows the current long date and time; the
            // label text itself is set by aldizka.
            lHora = new LTLabel("", 1, true) {
                public LwComponent getTooltip(int x, int y) {
                    return new LTTip(KErab.hi("horaLudo") + ": " + horaLudo(true));
                }
            };
            LwPanel pHora = Hilay.flow(true, 1, 1, 0, lHora, "e");
            root.add("zlm", krish = new Kaier(bb, 32,
                    Hilay.flow(false, 2, 0, 4, new LwComponent[]{plotu[2], iLupi = new LTImg("lupi", 1, this, "lupi.TIP"), pHora}, "e")));
            LTErab.bg(pHora, "tit");
            LTErab.bg(lHora, "ttit");

            krish.sartu(new Kard(bb, "luditxo", "luditxo", KErab.hi("luditxo.TIT"), pLuditxo,
                    KErab.hi("luditxo.TIP"), null, true));

            // Brings forward the card just added, making it the starting view.
            krishP("luditxo");

            addComponentListener(new ComponentAdapter() {
                public void componentResized(ComponentEvent ce) {
                    Dimension d = getSize();
                    // Only resizes to at least 300x300 are recorded, so tiny intermediate sizes do
                    // not trigger pop relocation.
                    if (d.width >= 300 && d.height >= 300)
                        noizResize = KErab.ordu();
                }
            });

            root.repaint();

            bb.jarriEzin("porLogin", 0);
            bb.eaJokatzerik();
        } catch (Exception e) {
            // Errors are logged and building stops, but irekita is still set below.
            KErab.akats(e);
        }
        irekita = true;
    }

    public String emanAzalak() {
        return KErab.sUrl("azalak20.txt", false, false);
    }

    /**
     * Does nothing until ireki has finished or after itxidei is set. Each call runs every table's
     * runM first, then refreshes pops, clock, search state, lists, chat readers and plus status.
     */
    public void aldizka() {
        if (itxidei || !irekita)
            return;

        if (mahaiak != null)
            for (MahaiIkus m : mahaiak)
                m.runM();

        // pops are relocated half a second after the last resize
        if (noizResize > 0 && System.currentTimeMillis() > noizResize + 500) {
            noizResize = 0;
            if (vpop != null)
                for (LTPop p : vpop)
                    p.txekLokTam();
        }

        lHora.setText(horaLudo(false));
        // ebi is true when no card is current or the current one is not a table; bilaBez is sent
        // only when that differs from bb.eginBila.
        boolean ebi = krish.mauk == null || !(krish.mauk.kom instanceof MahaiIkus);
        if (krish != null && ebi != bb.eginBila)
            bb.bilaBez(ebi);

        long noiz = KErab.ordu();
        // Pops marked tOut are killed 15 seconds after their noiz time. The walk goes from the end
        // so removals during the loop do not shift entries still to visit.
        if (vpop != null)
            for (int i = vpop.size() - 1; i >= 0; i--) {
                LTPop p;
                if ((p = vpop.get(i)).tOut && p.noiz + 15000 < noiz)
                    p.hil();
            }
        LwTooltipMan.manager.garbi();
        for (int i = 0; i < 2; i++)
            wHarr[i][0].setVisible(lHarr != null && lHarr[i] != null && lHarr[i].count() > 5);
        // Items whose noizKlik is older than BETAKLIK are reordered and scrolled into view once;
        // resetting noizKlik to 0 stops it from happening again.
        for (int i = 0; i < 2; i++) {
            Segida seg = (i == 0 ? lKide : lLehia);
            if (seg != null)
                for (int j = 0; j < seg.count(); j++) {
                    ItemIkus ii = (ItemIkus) seg.get(j);
                    if (ii.noizKlik > 0 && ii.noizKlik + ItemIkus.BETAKLIK < KErab.ordu()) {
                        ii.noizKlik = 0;
                        ii.ordena();
                        seg.begira(ii);
                    }
                }

        }
        // Only cards whose zein starts with BIS_ or TOPA_ have an Irakur; irakur returns null for
        // the rest.
        for (Kard k : krish.opz) {
            Irakur ir;
            if ((ir = irakur(k)) != null)
                ir.taxek();
        }
        lBaim.setText(bb.neu.infoPlus());
        lBaim.kolore(bb.neu.kolPlus(), null, 1);
        berridetailplus();

        // 3=bai, 2=gutxi (three days or less left), 1=debalde, 0=ez
        final int stat = (bb.neu.betaHarpid <= 259200000L && !bb.neu.debalde ?
                (bb.neu.betaHarpid > 0 ? 2 : (bb.neu.debaldeSecs > 0 ? 1 : 0)) : 3);
        // 3 is shown in berde, 0 in adiadi, and 1 and 2 in ambar; the button reads eskura below 2
        // and luza otherwise.
        lPlus.kolore((stat == 3 ? "berde" : stat == 0 ? "adiadi" : "ambar"), null, 1);
        lPlus.setText(KErab.hi("plus.stat." + (stat == 3 ? "bai" : stat == 2 ? "gutxi" : stat == 1 ? "debalde" : "ez")));
        bord.esan(KErab.hi("plus.boton." + (stat < 2 ? "eskura" : "luza")));
        dtPlus.setVisible(stat == 1);
        plibre.setVisible(stat < 2);
        if (popcto != null)
            popcto.txekOrden();
        // The badge shows the absolute value, is hidden at zero, and uses adiadi for positive
        // counts and lin for negative ones.
        lNotify.setText(" " + Math.abs(bb.zNotify));
        lNotify.getLwParent().setVisible(bb.zNotify != 0);
        lNotify.kolore((bb.zNotify > 0 ? "adiadi" : "lin"), null, 1);
        lNotify.tam = 15;
    }

    /**
     * Rebuilds the free-item panel, which pLibre shuffles each time.
     */
    void promozioak() {
        pbald.biziAzalak();
        plibre.removeAll();
        plibre.add(pLibre(true));
    }

    /**
     * Uses the local clock shifted by bb.desfase. The short form is "HH:mm". In the long form,
     * (DAY_OF_WEEK + 6) % 7 maps Sunday (1) to 0 and Saturday (7) to 6, so the dias.semana list
     * must start with Sunday.
     */
    String horaLudo(boolean luze) {
        GregorianCalendar cal = new GregorianCalendar();
        cal.setTimeInMillis(System.currentTimeMillis() + bb.desfase);
        if (!luze)
            return (KErab.str0(cal.get(Calendar.HOUR_OF_DAY), 2) + ":" +
                    KErab.str0(cal.get(Calendar.MINUTE), 2));
        else {
            return Kit.split(KErab.hi("dias.semana"), ",")[(cal.get(Calendar.DAY_OF_WEEK) + 6) % 7] + " " +
                   cal.get(Calendar.DAY_OF_MONTH) + ", " +
                   KErab.str0(cal.get(Calendar.HOUR_OF_DAY), 2) + ":" +
                   KErab.str0(cal.get(Calendar.MINUTE), 2) + ":" +
                   KErab.str0(cal.get(Calendar.SECOND), 2);
        }
    }

    /**
     * True only when the maite pop exists and is currently shown.
     */
    public boolean lagunBistan() {
        LTPop pm = lotupop("maite");
        if (pm != null && pm.erak) return true;
        return false;
    }

    /**
     * dp[0][i] is the text and dp[1][i] the colour for row i (0 harpid, 1 opari). Both copies, the
     * tooltip one (j=0) and the panel one (j=1), get the same values, and copies not yet built are
     * skipped.
     */
    private void berridetailplus() {
        String[][] dp = bb.neu.detailPlus();
        for (int i = 0; i < 2; i++)
            for (int j = 0; j < 2; j++) {
                LTLabel lt = (i == 0 ? lharpid[j] : lopari[j]);
                if (lt != null) {
                    lt.setText(dp[0][i]);
                    lt.kolore(dp[1][i], null, 1);
                }
            }
    }

    /**
     * BIS_ and TOPA_ cards hold an LTPop whose root's first child is the Irakur; other cards
     * return null.
     */
    private Irakur irakur(Kard k) {
        return (!k.zein.startsWith("BIS_") && !k.zein.startsWith("TOPA_") ? null :
                (Irakur) ((LTPop) k.kom).getRoot().get(0));
    }

    // bit i of the result is the state of chbila[i]
    public int flagsBila() {
        int ret = 0;
        for (int i = chbila.length - 1; i >= 0; i--)
            ret = ret * 2 + (chbila[i].hauxe ? 1 : 0);
        return ret;
    }

    public void flagsBila(int f) {
        for (int i = 0; i < chbila.length; i++) {
            chbila[i].aukera(f % 2 == 1);
            f /= 2;
        }
    }

    /**
     * zein lists row digits: "1" builds only the opari row, "01" both. The value label goes into
     * slot 0 of lharpid or lopari for tooltips and slot 1 for the panel, so berridetailplus
     * updates whichever exists.
     */
    private LwPanel taulaPlus(boolean tip, String zein) {
        LTLabel[][] lb = new LTLabel[zein.length()][2];
        for (int i = 0; i < 2; i++) {
            int j = zein.indexOf(i + "");
            if (j >= 0) {
                lb[j][0] = new LTLabel(KErab.hi("ludoplus." + (i == 0 ? "harpid" : "opari")) + ":", 2, false);
                lb[j][1] = new LTLabel();
                (i == 0 ? lharpid : lopari)[tip ? 0 : 1] = lb[j][1];
            }
        }
        LwPanel ret = Taulay.tau(false, 2, 1, 1, lb, 0.1);
        if (tip) {
            berridetailplus();
            LTErab.bg(ret, "ttit");
            LTErab.ertza(ret, "plain", 1);
        }
        // Non-plus users also see the promotion grid under the table.
        return Hilay.flow(true, 1, 2, 4, ret, "e", bb.neu.isPlus() ? null : pLibre(true), "e");
    }

    /**
     * While offline, shows the message (an empty key gives an empty text), refreshes the flag
     * images without toggling (-1) and closes the chat. Visibility and pops then follow bb.gunean:
     * pops of modes K, U and A and the championship pop are killed offline, and mode K links are
     * disabled.
     */
    public void jarriEzin(String zer) {
        titxoprop();
        if (!bb.gunean) {
            parrEzin.setText(zer.length() == 0 ? "" : KErab.hi(zer));
            ltiflag(-1);
            bb.itxiTalk(irakurTopa);
            itxiTalk();
        }
        pLuditxo.img(!bb.gunean || !bb.zonaCampeonato() ? "ludoura" : "ctourau", 0.25, 0.71, 0.7);
        parrEzin.setVisible(!bb.gunean);
        bitzuli.setVisible(!bb.gunean);
        pBilatu.setVisible(bb.gunean);
        lBaim.setVisible(bb.gunean);
        pscs.setVisible(bb.gunean);
        akopla(bb.gunean && bb.neu.flagi(KZubi.F_TXAT));
        for (int i = 0; i < lotu.length; i++) {
            if (!bb.gunean && "KUA".indexOf(lotu[i].modu) >= 0 && lotu[i].pop != null)
                lotu[i].pop.hil();
        }
        // The championship pop is created only once, on the first online call under
        // zonaCampeonato, and dropped when going offline.
        if (bb.gunean && bb.zonaCampeonato() && popcto == null)
            popcto = new CtoPop(bb);
        if (!bb.gunean && popcto != null) {
            popcto.pop.hil();
            popcto = null;
        }
        for (int i = 0; i < lotu.length; i++)
            lotu[i].bizilink(bb.gunean || !lotu[i].modu.equals("K"));
        zeinLotu("harpid").vislink(bb.gunean);
        zeinLotu("irten").vislink(bb.gunean);
        if (bb.gunean)
            pbald.nolaNori();
        evento();
    }

    /**
     * The warning label tracks bb.nahiagoZerbait, and the gustoko pop is forced open only when
     * erak is true and nothing is preferred.
     */
    public void gustokoVis(boolean erak) {
        boolean ezetz = !bb.nahiagoZerbait();
        lGustokorikEz.setVisible(ezetz);
        if (erak && ezetz)
            lotupop("gustoko").erak();
    }

    /**
     * Only the exact status "adi" has an effect; it makes the next foko call return "B".
     */
    public void showStatus(String s) {
        if (s.equals("adi"))
            jsAdi = 2;
    }

    /**
     * Without a title the upper-cased "gameroom" is used, and without a colour key ttit. The
     * Continue button closes the pop through the null-zein check at the end of runAginte.
     */
    void mezuPop(String tit, String s, LwComponent cc, LwComponent c, String k) {
        new LTPop(bb, Hilay.flow(true, 0, 5, 2, new LTParr(s, 350), "e", cc, "e",
               new LTButton(KErab.hi("aginteContinuar"), null, this), "e"),
                null, "luditxo", (tit == null ? "gameroom".toUpperCase() : tit), c, true, true, null,
                KErab.kol(k == null ? "ttit" : k));

    }

    void helpPop(String id) {
        LTPop p = new LTPop(bb, Hilay.flow(true, 0, 5, 2, helpKomp(id),
               		"e", new LTButton(KErab.hi("aginteCerrar"), null, this), "e"),
        		null, "zerdaludo", "", null, true, false, null, KErab.kol("ttit"));
        p.ahul = true;
    }

    /**
     * zer is a comma list of lotu names; each becomes a button with a title (z=13), stacked in
     * order, and each name must exist in lotu.
     */
    LwPanel pMenuEzk(String zer) {
        String[] ss = Kit.split(zer, ",");

        Difu dif = new Difu();
        dif.bg(false, KErab.kols("azul1,azul0"), null, new double[]{1}, 3);

        LwPanel[] pp = new LwPanel[ss.length];
        for (int i = 0; i < ss.length; i++) {
            pp[i] = (LwPanel) zeinLotu(ss[i]).botoi(13, null);
        }
        dif.setLwLayout(new Hilay(false, 0, 0));
        dif.add("zml", Hilay.flow(true, 0, 5, 1, pp, "z"));
        LwPanel r = Hilay.flow(true, 0, 1, 0, dif, "z");
        LTErab.bg(r, "tit");
        return r;
    }


    /**
     * iz must be a lotu name: the pop is stored on that entry and its title and tip come from
     * iz+".TIT" and iz+".TIP". Without kgoi the help image stands alone on top; with kgoi it sits
     * at the right end of kgoi's row.
     */
    void berripop(String iz, LwComponent kgoi, LwComponent kscroll, UbiPop ub, Color kol) {

        Interrog ig = new Interrog(iz);
        LwPanel p = Hilay.flow(true, 0, 0, 2,
                kgoi == null ? ig : Hilay.flow(false, 2, 0, 8,
                        Hilay.flow(false, 1, 1, 1, kgoi, "lm", new LTLabel(""), "e"), "lm", ig, "e"),
                kgoi == null ? "d" : "z", kscroll, "zl");
        LwScrollPan sp = null;
        sp = new LwScrollPan(p, 2);
        LTErab.ertza(sp, "sunken2", 2);
        (zeinLotu(iz).pop = new LTPop(bb, sp, iz, iz,
                KErab.hi(iz + ".TIT"), null, true, false, KErab.hi(iz + ".TIP"), kol)).ubi = ub;
    }

    /**
     * Clicking it makes runAginte open helpPop with its id. Its tooltip shows the same help,
     * except while a help pop is open, because imgDagoen then finds a pop with image "zerdaludo".
     */
    class Interrog extends LTImg implements TooltipInfo {
        String id;

        Interrog(String s) {
            super("zerdaludo", 3, Ekikus.this, null);
            id = s;
        }

        public LwComponent getTooltip(int x, int y) {
            return (imgDagoen("zerdaludo") ? null : new LTTip(helpKomp(id), "ttit"));
        }
    }

    public boolean imgDagoen(String s) {
        if (vpop != null)
            for (LTPop p : vpop)
                if (s.equals(p.img))
                    return true;
        return false;
    }

    /**
     * True when any visible pop overlaps the given rectangle in pop coordinates; with no pops the
     * answer is false.
     */
    boolean popistali(final int x, final int y, final int w, final int h) {
        Rectangle r = new Rectangle(x, y, w, h);
        if (vpop != null) {
            for (LTPop p : vpop)
                if (p.isVisible() && r.intersects(new Rectangle(p.getLocation(), p.getSize())))
                    return true;
        }
        return false;
    }

    /**
     * Pops tied to a component through aita are shown while that component is attached to a parent
     * and hidden once it is detached.
     */
    void popnortzuk() {
        if (vpop != null)
            for (int i = vpop.size() - 1; i >= 0; i--) {
                LTPop p = vpop.get(i);
                if (p.aita != null) {
                    if (p.aita.getLwParent() != null)
                        p.erak();
                    else
                        p.ezkuta();
                }
            }
    }

    LwPanel helpKomp(String id) {
        List<LwComponent> vparr = new LinkedList<LwComponent>();
        LwComponent p = null;
        // Reads id.TIP, then id.LAG.1, id.LAG.2 and so on, stopping at the first missing key. With
        // TIP, LAG.1 and LAG.2 present, three paragraphs result; if TIP is missing, no LAG key is
        // read.
        for (int i = 0; i == 0 || p != null; i++)
            if ((p = emanHelpParr(id + (i == 0 ? ".TIP" : ".LAG." + i), i == 0)) != null)
                vparr.add(p);
        return Hilay.flow(true, 0, 3, 2, vparr.toArray(new LwComponent[0]), "i");
    }

    LwComponent emanHelpParr(String s, boolean cab) {
        String p = KErab.hi(false, s);
        // A value starting with "=" points to another key and is replaced by that key's text.
        if (p.startsWith("="))
            p = KErab.hi(p.substring(1));
        if (p.equals("")) return null;
        // The header paragraph is 320 wide in size 12; the others are 300 wide in size 11 and
        // prefixed with a dash.
        LTParr pa = new LTParr(KErab.may(p), (cab ? 320 : 300), false, 0, (cab ? 12 : 11), false, "lin", null);
        if (cab) return pa;
        return Hilay.flow(false, 0, 0, 4, new LTLabel("-", 0, true, 13, 1, 0, "lin"), "i", pa, "e");
    }

    void playAudio(String s) {
        try {
            // Sounds are read from img/sijar/ on the classpath; a missing or unreadable file is
            // only logged.
            AudioPlayer.player.start(AudioSystem.getAudioInputStream(ClassLoader.getSystemResource("img/sijar/" + s)));
        } catch (Exception e) {
            KErab.akats(e);
        }
    }


    public void bell(EHarreman ha) {
        LTLabel liz = new LTLabel(ha.izen);
        // Clicking the name sends "kide"+name, which runAginte passes to bb.eragin.
        liz.jarriAginte(this, "kide" + ha.izen, true);
        mezuPop(null, null, Hilay.flow(false, 1, 4, 2, liz, "e",
                new LTLabel(KErab.hi(false, "entraZona")), "e"), null, null);
    }

    public static void browse(String url) {
    	try {
			// gako is joined with "&" when url already has a query and with "?" otherwise, so
			// "harpid?hizk=x" gets "&gako=...". Any error is ignored and nothing opens.
			Desktop.getDesktop().browse(new URI("https://www.gameroom.example/"+url+(gako!=null?(url.indexOf("?")>-1?"&":"?")+"gako="+gako:"")));
		} catch (Exception e) {
		}
    }

    boolean krishP(String zein) {
        return krish.klik(zein, false);
    }

    MahaiIkus zeMah() {
        Kard k = krish.mauk;
        return (k == null || !(k.kom instanceof MahaiIkus) ? null : (MahaiIkus) k.kom);
    }

    boolean solasten() {
        // True for five seconds after the last key typed in a chat field.
        if (KErab.ordu() - Idatzi.noizTypeSolas < 5000)
            return true;
        return false;
    }

    /**
     * An important event forces jsAdi to 2, and the matching flag raises it to at least 1. The
     * table card is brought forward only for a real match and when the user has not typed in chat
     * during the last five seconds.
     */
    public boolean adi(ELehia leh, boolean garrantzi) {
        if (garrantzi)
            jsAdi = 2;
        if (bb.neu.flagi(leh != null ? KZubi.F_VETU : KZubi.F_VEOF))
            jsAdi = Math.max(jsAdi, 1);
        boolean r = false;
        if (leh != null && !solasten())
            r = krishP("lehia" + leh.zenbaki);
        if (bb.neu.flagi(leh == null ? KZubi.F_OYOF : KZubi.F_OYTU))
            playAudio("txanda.au");
        return r;
    }

    MahaiIkus mah(ELehia leh) {
        return leh.mahai;
    }

    LwPanel joko(ELehia leh) {
        MahaiIkus mi = mah(leh);
        return (mi != null ? mi.vjoko : null);
    }

    public Object zerGaldePrest(ELehia leh) {
        LwPanel j = joko(leh);
        LwPanel[] p = new LwPanel[leh.zk];
        boolean tdk = leh.bald.taldeka();
        // In a two-player match with hidePositions on, odd-numbered matches swap the two rows.
        boolean reves = (leh.zk == 2 && leh.controller.hidePositions() && leh.zenbaki % 2 == 1);
        for (int i = 0; i < leh.zk; i++) {
            // In team play, even players come first and then odd: with zk=4, players 0,1,2,3 go to
            // rows 0,2,1,3.
            int x = (tdk ? (i % 2) * leh.zk / 2 + i / 2 : i);
            if (reves) x = 1 - x;
            p[x] = Hilay.flow(false, 1, 1, 5,
                    new LTLabel(leh.jokatu[i].izen()), "l",
                    (leh.bald.taxu ? new SailIkus(leh.jokatu[i].kide, leh.bald.azal) : null), "e");
            LTErab.bg(p[x], kolPar(i % 2 == 0));
        }
        LwPanel pp = (j != null ? Hilay.flow(true, 0, 1, 1, p, "z") : null);
        LTErab.bg(pp, "tit");
        String msg = (leh.sameip ? "sameIp" : null);
        // The length score is txandaz + guztiz/12 + gehituz*2, and the limit is 20 when the game
        // has zorteDuen, 40 otherwise: txandaz 10, guztiz 240, gehituz 3 gives 36, which warns
        // only in the first case.
        if (msg == null && leh.bald.taxu &&
                (leh.bald.txandaz + leh.bald.guztiz / 12.0 + leh.bald.gehituz * 2 > (leh.bald.azal.zorteDuen ? 20 : 40)))
            msg = "taxuMugaLuze";
        return Hilay.flow(true, 0, 3, 5, pp, "e", (msg != null ?
                new LTParr(KErab.hi(msg), 300, false, 0, 12, false, "adi", null) : null), "e",
                new LTLabel(hizk.que("galdeListoYa", true)), "e");
    }

    public Object zerGaldeEskeini(EKide k, EBaldintza b) {
        return eskeinIkus(k, b);
    }

    public Object zerGaldeStop(ELehia leh) {
        return new MinuAuk(leh);
    }

    public Object zerEranStop(ELehia leh, String s, String ktz) {
        MahaiIkus mi = mah(leh);
        LTParr parr = new LTParr(s, 300, false, 0, 12, false, "adi", null);
        LTParr parr1 = (ktz != null ? new LTParr(ktz, 250, false, 0, 12, true, "lin", null) : null);
        LTOpz opz = null;
        // The checkbox is kept on the table so its state can be read there later.
        if (mi != null) mi.opzInoiz = opz = new LTOpz("stopInoiz", this, 11);
        return Hilay.flow(true, 0, 5, 5, parr, "e", parr1, "e", opz, "e");
    }

    /**
     * Choice of stop minutes offered for a match; tope limits which KZubi.minuStop values are
     * shown.
     */
    class MinuAuk extends LwPanel implements AginteEntzule {
        ELehia leh;
        LTOpz[] top;

        MinuAuk(ELehia l) {
            leh = l;
            // No controller gives 1000; pressure above 1 gives 0; pressure 1 gives 1; otherwise 5
            // under zonaCampeonato, else 1000.
            int tope = (leh.controller == null ? 1000 :
                    leh.controller.pressure > 1 ? 0 : leh.controller.pressure == 1 ? 1 : bb.zonaCampeonato() ? 5 : 1000);
            int tam = 0;
            // tam ends as one past the last index whose value is within tope, and only the first
            // tam values are offered.
            for (int i = 0; i < KZubi.minuStop.length; i++)
                if (KZubi.minuStop[i] <= tope) tam = i + 1;
            // Clamped to [1, tope], with at least 1 even when tope is 0: tope 5 and minustop 10
            // give 5.
            leh.minustop = Math.max(1, Math.min(tope, leh.minustop));
            top = new LTOpz[tam];
            for (int i = 0; i < tam; i++) {
                top[i] = new LTOpz(KZubi.minuStop[i] + "'", this, 12);
                marka(i, KZubi.minuStop[i] == leh.minustop);
            }
            setLwLayout(new Hilay(true, 0, 5));
            add("e", new LTLabel(KErab.hi("stopMinuNahi")));
            add("e", Hilay.flow(false, 1, 4, 4, top, "e"));
        }

        /**
         * Works like radio buttons: only the clicked option stays marked. minustop is read from
         * its label without the trailing apostrophe ("5'" gives 5) and stays 0 if none is marked.
         */
        public void aginte(Object x) {
            leh.minustop = 0;
            for (int i = 0; i < top.length; i++) {
                marka(i, x == top[i]);
                if (top[i].hauxe)
                    leh.minustop = Kit.zb(top[i].esan.substring(0, top[i].esan.length() - 1));
            }
        }

        private void marka(int i, boolean bai) {
            top[i].aukera(bai);
            top[i].kolore(null, null, bai ? 1 : -1);
        }
    }

    /**
     * The work runs on a new DThread, so the event handler returns at once; any exception there is
     * logged.
     */
    public void aginte(Object x) {
        objAgin = x;
        new DThread(new Runnable() {
			@Override
            public void run() {
                try {
                    runAginte(objAgin);
                } catch (Exception e) {
                    KErab.akats(e);
                }
            }
        }).start();
    }

    /**
     * The editor pop is created once and shown again on later calls.
     */
    void editIkon() {
        if (ikedpop != null)
            ikedpop.erak();
        else {
            ikedpop = new LTPop(bb, new IkonEdit(), null, null, KErab.hi("aldatuIkono"), root,
                    true, false, null, new Color(0xE0E0E0));
        }
    }

    /**
     * Every table sees the object first. The branches below are independent ifs, not else-ifs, so
     * one object can trigger several: iTxatEz both closes the chat and hides the chat area.
     */
    void runAginte(Object x) {
        if (mahaiak != null)
            for (MahaiIkus m : mahaiak)
                if (m != null)
                    m.runAginte(x);
        if (x instanceof String) {
            String s = (String) x;
            if (s.startsWith("kide"))
                bb.eragin(s.substring(4));
            if (s.startsWith("brow."))
                browse(s.substring(5));
            // A substring check on the dot-joined list. "harpid" opens "harpid?hizk=<language>",
            // "naiz" adds "&nola=2&ref=ez", and iritzi and zerdaludo get no query.
            if ("iritzi.naiz.emaitzak.sailkapen.harpid.zerdaludo".indexOf(s) > -1)
                browse(s + ("iritzi.zerdaludo".indexOf(s) > -1 ? "" :
                            "?hizk=" + hizk.izen + (s.equals("naiz") ? "&nola=2&ref=ez" : "")));
            if (s.equals("irten")) {
                // With matches still running (zl[2] > 0) the user is asked first, using the Stop
                // text when zl[3] equals zl[2]; otherwise the session is ended directly.
                int[] zl = bb.neu.zleh();
                if (zl[2] > 0)
                    new Galdera(bb, "ospa", "", 15000,
                            KErab.hi("galdeIrten" + (zl[3] == zl[2] ? "Stop" : "")),
                            null, false, null, false);
                else
                    bb.sareMoztu("joan", "ospa", false);
            }
            if (s.equals("gustoko") || s.equals("maite"))
                lotupop(s).erak();
            if (s.startsWith("bis_"))
                bb.saiaSolas(s.substring(4));
            if (s.equals("solas")) {
                akopla(true);
                krishP("luditxo");
            }
            if (s.equals("ludomail")) {
                bb.zNotify = 0;
                browse("?ntf=1");
            }
        }
        if (x instanceof Interrog)
            helpPop(((Interrog) x).id);
        if (x == lKuxku || x == iKuxku) {
            garbituKuxku();
            lotupop("kuxku").erak();
        }
        if (x == iLupi) {
            // Cycles tamAdjust through 0, 1, 2 and back, then invalidates the whole tree so sizes
            // are recomputed.
            KErab.tamAdjust = (KErab.tamAdjust + 1) % 3;
            LTErab.inv(root);
        }
        if (x == iGoi)
            browse("");
        if (x == bord)
            browse("harpid");
        if (x == lotupop("kuxku")) {
            garbituKuxku();
        }
        if (x == bTopatik || x == iTxatEz) {
            bb.itxiTalk(irakurTopa);
            itxiTalk();
        }
        if (x == iTxatEz) {
            akopla(false);
        }
        if (x == iGorra) {
            // Any earlier list is closed first. The list offers every speaker in the open topa
            // except the user, pre-checked from bb.neu.gorraDen.
            pgorrEz();
            ETopa t = bb.topaIrekia();
            if (t != null) {
                Segida seg = t.talk.lHizt;
                List<String> v = new LinkedList<String>();
                for (int i = 0; i < seg.count(); i++) {
                    String iz = ((HiztIkus) seg.get(i)).hiztun.izen;
                    if (!iz.equals(bb.neu.izen))
                        v.add(iz);
                }
                topg = new LTOpz[v.size()];
                for (int i = 0; i < topg.length; i++) {
                    String iz = v.get(i);
                    topg[i] = new LTOpz(iz, this, 11, false);
                    topg[i].aukera(bb.neu.gorraDen(iz));
                }
                pgorr = new LTPop(bb, new LwScrollPan(Hilay.flow(true, 1, 10, 2, topg, "i"), 2), "null", "gorrau",
                        KErab.hi("gorra.kide"), null, true, false, null,
                        KErab.nahastu(KErab.kol("azul0"), new Color(0xBB4040), 0.9));
                pgorr.ubi = new UbiPop(100, 0.04, 200, 0.5, 0.8, 0.65);
                pgorr.erak();
            }
        }
        if (x == iIrain) {
            ETopa t = bb.topaIrekia();
            if (t != null)
                IrainPop.ireki(bb, "top", t.talk.log());
        }
        for (int i = 0; i < chbaiez.length; i++)
            if (x != null && x == chbaiez[i]) {
                // The new state comes from what aldaflag returns. Changing F_EHUN also refreshes
                // every game type, every match item and each open table's header.
                chbaiez[i].aukera(bb.neu.aldaflag(i));
                if (i == KZubi.F_EHUN) {
                    for (int j = 0; j < bb.tAzal.length; j++)
                        bb.tAzal[j].obser(null);
                    for (int j = 0; j < lLehia.count(); j++) {
                        LehiaIkus li = (LehiaIkus) lLehia.get(j);
                        li.berritu();
                        ELehia le = li.lehia;
                        if (le != null && le.mahai != null) le.mahai.pgoi.esan();
                    }
                }
            }
        for (int i = 0; i < chbila.length; i++)
            if (x == chbila[i]) {
                // Any change to a search option triggers a new search at once.
                chbila[i].flip();
                bb.bilaBez(true);
            }
        if (topg != null)
            for (int i = 0; i < topg.length; i++)
                if (x == topg[i]) {
                    topg[i].flip();
                    bb.gorraBez(topg[i].esan, topg[i].hauxe);
                }
        // A scroll pane as action source closes the pop that contains it.
        if (x instanceof LwScrollPan) {
            LTPop p = LTPop.aitapop((LwScrollPan) x);
            if (p != null) p.hil();
        }
        if (x == pbald) {
            EBaldintza bal = pbald.bald();
            // The message text says the match was offered when bb.noriNahi names a recipient and
            // opened otherwise.
            bb.irekiBez(bal.toString(), pbald.nori());
            mezu("lin", "partidaMsg" + (bb.noriNahi != null ? "Ofrecida" : "Abre"), "ireki", true);
        }
        if (x instanceof ETopa) {
            ETopa t = (ETopa) x;
            if (t.talk == null)
                bb.sare.bezKideTopa(null, t.izen, 1);
        }
        if (x instanceof Irakur)
            bb.talkEsan((Irakur) x);
        if (x == tBila || x == iBila)
            bb.eragin(tBila.esan());
        for (int i = 0; i < 2; i++)
            for (int j = 0; j < 2; j++)
                if (x == wHarr[i][j])
                    harrePop(i, null);
        // The pop reports itself when it closes; resetting hpop lets the next harrePop create a
        // new one.
        if (x == harrepop) {
            harrepop = null;
            hpop = false;
        }
        for (int j = 0; j < 2; j++) {
            if (x == wDena[j])
                bb.eskaDena(j == 0);
        }

        LTPop p;
        // A button inside a pop whose zein is null closes that pop; message and help pops use this
        // for their single button.
        if (x instanceof LTButton && (p = LTPop.aitapop((LTButton) x)) != null && p.zein == null)
            p.hil();
        if (x == bitzuli)
            bb.saiaKonek();
    }

    /**
     * Swaps the fixed area between chat and menu. Outside zonaCampeonato it toggles F_TXAT only
     * when the flag disagrees with what is now shown.
     */
    void akopla(boolean iku) {
        pfixTopa.setVisible(iku);
        pfixMenu.setVisible(!iku);
        titxoprop();
        if (!bb.zonaCampeonato() && (bb.neu.flagi(KZubi.F_TXAT) != iku))
            bb.neu.aldaflag(KZubi.F_TXAT);
    }

    void infoCto(int zcto, int zedi, int tips, String scto) {
        popcto.infoCto(zcto, zedi, tips, scto);
    }

    private void titxoprop() {
        // Online with the chat reader visible, the left column gets 0.42 of the width and the
        // right 0.58; otherwise 0.32 and 0.68.
        double izq = bb.gunean && irakurTopa.isVisible() ? 0.42 : 0.32;
        titxo.prop = new double[]{izq, 1 - izq};
        pLuditxo.repaint();
    }

    private void garbituKuxku() {
        LTErab.isola(pemDena, true);
        pemDena = null;
        visDena(true, null);
    }

    /**
     * A second call while a pop is open just shows the existing one. me 0 opens the maite side,
     * and an empty k counts as none.
     */
    void harrePop(int me, String k) {
        if (hpop && harrepop != null) harrepop.erak();
        if (!hpop) {
            hpop = true;
            HarrePop hp = new HarrePop(bb, me == 0, (k != null && k.length() > 0 ? k : null));
            String s = (hp.maiteDen ? "maite" : "etsai");
            harrepop = new LTPop(bb, hp, null, s, KErab.hi(s + ".TIT"),
                    null, true, false, null, kolHarr(hp.maiteDen));
        }
    }

    void pgorrEz() {
        if (pgorr != null) pgorr.hil();
        pgorr = null;
    }

    void harrePopEz() {
        if (harrepop != null) harrepop.hil();
        harrepop = null;
        hpop = false;
    }

    /**
     * A flag of 0 or more toggles that flag first; -1 only refreshes. The image name is the
     * entry's second field plus bai or ez, so ",aurrera," with its flag set gives "aurrerabai".
     */
    void ltiflag(int flag) {
        if (flag >= 0)
            bb.neu.aldaflag(flag);
        for (MahaiIkus m : mahaiak) {
            LTImg[] ltim = new LTImg[]{m.ltiAurrM, m.ltiPiii, m.ltiBegi, m.ltiHots, m.ltiMapa, m.ltiHegan, m.ltiAuto};
            for (int i = 0; i < ltim.length; i++)
                if (ltim[i] != null) {
                    String[] ss = Kit.split(imFlag[i], ",");
                    ltim[i].jarri(ss[1] + (bb.neu.flagi(Kit.zb(ss[0])) ? "bai" : "ez"));
                }
        }
    }

    MahaiIkus mahaii(int i) {
        return (mahaiak.size() > i ? mahaiak.get(i) : null);
    }

    void wHarre(EHarreman hw) {
        EHarreman zen = bb.zeinHarr(hw.izen);
        Segida seg = lHarr[hw.lagun ? 0 : 1];
        // The limit is 200 per list; a name that is new or moves between lists counts one more. A
        // full list can still replace an entry already in it (200 < 200 is false), but a new name
        // there gives 201 and is refused.
        if (200 < seg.count() + (zen == null || zen.lagun != hw.lagun ? 1 : 0))
            info(KErab.hi("ezintopeHarreman"));
        else {
            bb.botaHarre(zen);
            seg.sartu(new HarrIkus(hw));
            bb.sartuHarrBez(hw);
        }
    }

    void browServ(String w, boolean berri) {
        browse(KErab.hi(w + "Servlet").toLowerCase() + ".html");
    }

    public String foko() {
        // "B" when jsAdi is 2, or when it is 1 and neither typing nor azkenSeinale is within the
        // last five seconds; every call resets jsAdi.
        boolean r = (jsAdi == 2 || jsAdi == 1 && KErab.ordu() - Math.max(azkenSeinale, Idatzi.noizType) > 5000);
        jsAdi = 0;
        return r ? "B" : "E";
    }

    public String kpubli() {
        return (bb.neu.debalde || bb.neu.isPlus() ? "bai" : "ez");
    }

    public void actionPerformed(final LwActionEvent ae) {
        aginte(ae.getSource());
    }

    void mezu(String t, String s, String z, boolean itz) {
        Kard k = krish.zein(z);
        if (k != null)
            k.mezu(t, s, itz);
    }

    public void info(String s) {
        mezuPop(null, s, null, null, null);
    }

    public void infoplus() {
        lotupop("harpid").erak(true);
    }

    /**
     * If there is no reader or the kuxku pop is no longer alive, the request is marked finished;
     * otherwise the reply is parsed on a background thread.
     */
    public void jasoDena(BufferedReader br) {
        if (br == null || !lotupop("kuxku").bizi())
            bb.eskaDena = false;
        else
            new DThread(new ThDena(br)).nice();
    }

    /**
     * Parses the listing line by line. "K,<name>,a,b" adds a clickable name followed by the
     * translations of a and b, joined with ", ". "J,<key>" adds a heading with image key+"t.png"
     * (none for an empty key or sinJugar). "L,x,<n1>,<n2>" adds a row of clickable names from the
     * third field on.
     */
    class ThDena implements Runnable {
        BufferedReader br;

        ThDena(BufferedReader r) {
            br = r;
        }

        public void run() {
            boolean bug = false;
            LwPanel p = new LwPanel();
            p.setLwLayout(new Hilay(true, 0, 0));
            try {
                String lin = br.readLine();
                while (martxan() && lin != null) {
                    if (lin.length() > 0) {
                        String[] slin = Kit.split(lin, ",");
                        if (slin.length > 0) {
                            if (slin[0].equals("K")) {
                                String sleh = "";
                                for (int j = 2; j < slin.length; j++)
                                    sleh += (j == 2 ? "" : ", ") + KErab.hi(slin[j]);
                                LTLabel liz;
                                LwPanel pp;
                                p.add("i",
                                        pp = Hilay.flow(false, 0, 0, 5,
                                                liz = new LTLabel(slin[1]), "l",
                                                (sleh.length() > 0 ? new LTLabel(sleh) : null), "e"));
                                pp.setInsets(0, 30, 0, 0);
                                liz.jarriAginte(Ekikus.this, "kide" + slin[1], true);
                            }
                            if (slin[0].equals("J"))
                                p.add("z", Hilay.flow(false, 0, 0, 5,
                                        (slin[1].length() > 0 && !slin[1].equals("sinJugar") ?
                                                new LTImg(slin[1] + "t.png", 1, null, null) : null),
                                        "e",
                                        new LTParr(KErab.hi(slin[1]), 200, true, 0, 13, true, "lin", null), "l"));
                            if (slin[0].equals("L")) {
                                LwPanel pp = new LwPanel();
                                pp.setLwLayout(new Hilay(false, 0, 8));
                                for (int j = 2; j < slin.length; j++) {
                                    LTLabel liz;
                                    pp.add("e", liz = new LTLabel(slin[j]));
                                    liz.jarriAginte(Ekikus.this, "kide" + slin[j], true);
                                }
                                p.add("i", pp);
                                pp.setInsets(0, 30, 0, 0);
                            }
                        }
                    }
                    lin = br.readLine();
                }
            } catch (Exception e) {
                bug = true;
                KErab.akats(e);
            }
            // Runs whether or not reading failed, so a later request is allowed; after a read
            // error the status line says data is missing.
            bb.eskaDena = false;
            visDena(false, KErab.hi("jugDentro") + " " + KErab.hi(false, "aLas") +
            	KErab.sHora(KErab.ordu()) + (bug ? " (" + KErab.hi("errorFaltanDatos") + ")" : ""));
            // Kept in pemDena so garbituKuxku can remove this result before the next request.
            pDena.add("z", pemDena = p);
            lotupop("kuxku").scrinc();
        }
    }

    public void visDena(boolean eskatu, String stat) {
        for (int i = 0; i < 2; i++)
            wDena[i].setVisible(eskatu);
        statDena.setVisible(stat != null);
        statDena.setText(stat != null ? stat : "");
    }

    /**
     * If the current card is a table it is minimised. Visible card pops that reach past the left
     * edge of the chosen list are moved left: a pop at x=500, 300 wide, with the list at x=700
     * moves to x=400, never below 0.
     */
    void libraItem(boolean kideDen) {
        for (MahaiIkus m : mahaiak)
            if (m.zein.equals(krish.mauk.zein))
                krish.mini(krish.mauk.zein);
        for (Kard ki : krish.opz) {
            LTPop p;
            if (ki.kom instanceof LTPop && (p = (LTPop) ki.kom).erak) {
                try {
                    Point loc = p.getLocation();
                    int goleft = loc.x + p.getSize().width - LTErab.location(kideDen ? lKide : lLehia, root).x;
                    if (goleft > 0)
                        p.setLocation(Math.max(0, loc.x - goleft), loc.y);
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Opening the ireki pop refreshes lKide; opening gustoko scrolls its list back to the top and
     * refreshes it.
     */
    public void erakPop(LTPop p) {
        if (p != null && p == lotupop("ireki"))
            lKide.denakIkusi();
        if (p == lotupop("gustoko")) {
            LTErab.aitaScroll(lJoko).setSOLocation(0, 0);
            lJoko.denakIkusi();
        }
    }

    /**
     * Returns null when the name is unknown, when that entry has no pop, or before lotu is built.
     */
    LTPop lotupop(String s) {
        if (lotu != null) {
            for (int i = 0; i < lotu.length; i++)
                if (lotu[i].pop != null && lotu[i].izen.equals(s))
                    return lotu[i].pop;
            return null;
        }
        return null;
    }

    Lotu zeinLotu(String s) {
        for (int i = 0; i < lotu.length; i++)
            if (lotu[i].izen.equals(s))
                return lotu[i];
        return null;
    }

    /**
     * One menu entry. Every button built for it is kept in vklik, so vislink and bizilink change
     * all copies, both the plotu ones and the pMenuEzk ones.
     */
    class Lotu implements AginteEntzule {
        String izen;
        LTPop pop;
        String modu;
        LwComponent htit;
        boolean agikus;
        private List<LwComponent> vklik;

        Lotu(String iz, String m) {
            izen = iz;
            modu = m;
            vklik = new LinkedList<LwComponent>();
        }

        // z == 0: image only; z > 0: image with title; z < 0: image with id label, font size |z|
        LwComponent botoi(int z, TooltipInfo tt) {
            LTImg im = new LTImg(izen, 1, this, izen + ".TIP");
            if (z > 0)
                im.tMin = new Dimension(27, 24);
            vklik.add(im);
            if (z == 0)
                return im;
            LTLabel lb = new LTLabel("hi." + izen + (z > 0 ? ".TIT" : ".ID"), 0, false, Math.abs(z), 2, 1, "tit");
            vklik.add(lb);
            LwTooltipMan.manager.setTooltipInfo(lb, tt != null ? tt : im);
            if (tt != null)
                LwTooltipMan.manager.setTooltipInfo(im, tt);
            LwPanel r = Hilay.flow(false, 0, 0, 0, im, (z > 0 ? "i" : "e"), lb, "me");
            lb.aita = r;
            im.aita = r;
            lb.kaita = "azul0";
            im.kaita = "azul0";
            // If several labelled buttons are built for these entries, lBaim and lNotify point to
            // the last one built.
            if (izen.equals("harpid"))
                lBaim = lb;
            if (izen.equals("ludomail")) {
                lNotify = lb;
                lNotify.getLwParent().setVisible(false);
            }
            return r;
        }

        void vislink(boolean b) {
            for (LwComponent c : vklik)
                c.setVisible(b);
        }

        /**
         * Images get their bizi flag set; labels lose their action when b is false and get it back
         * when true.
         */
        void bizilink(boolean b) {
            for (LwComponent c : vklik) {
                if (c instanceof LTImg)
                    ((LTImg) c).bizi = b;
                else
                    ((LTLabel) c).jarriAginte(b ? this : null, this, true);
            }
        }

        /**
         * Without a pop, the name goes to the outer aginte. With a pop, it opens when the mode is
         * B or the session is online.
         */
        public void aginte(Object x) {
            if (pop == null || agikus)
                Ekikus.this.aginte(izen);
            if (pop != null && !agikus && (modu.equals("B") || bb.gunean))
                pop.erak();
        }
    }

    /**
     * Returns null when bb.azalak has no free entries. Otherwise the grid has ten columns and
     * (n+9)/10 rows, so 23 free entries fill two rows and three cells of a third; the order is
     * shuffled on every call.
     */
    private LwPanel pLibre(boolean ttip) {
        ArrayList<EAzal> list = new ArrayList<EAzal>();
        for (EAzal az : bb.azalak.values())
            if (az.libre)
                list.add(az);
        if (list.isEmpty())
            return null;
        Collections.shuffle(list);
        LTImg[][] ll = new LTImg[(list.size() + 9) / 10][10];
        for (int i = 0; i < list.size(); i++) {
            ll[i / 10][i % 10] = new LTImg(list.get(i).izen + "t.png", 1, this, null);
            if (ttip)
                LwTooltipMan.manager.setTooltipInfo(ll[i / 10][i % 10], new AzalTip(list.get(i)));
        }
        LwPanel grid = Taulay.tau(false, 2, 1, 1, ll, 0.0);
        LwPanel todo = Hilay.flow(true, 1, 2, 3,
                Hilay.flow(false, 0, 0, 3, new LTImg("promo", 0, null, "promozioan"), "e",
                        new LTLabel(KErab.hi("joko.promozio"), 0, true), "e"), "i", grid, "e");
        LTErab.bg(todo, "azul1");
        LwPanel ret = Hilay.flow(true, 1, 1, 0, todo, "e");
        LTErab.bg(ret, "tit");
        return ret;
    }

    public void taxutua(EAzal azal) {
        // Applies only when the game type changed is the one currently chosen in pbald.
        if (pbald.kazal == azal)
            pbald.taxutu(bb.neu.sailkak[azal.iAzal].taxu);
    }

    public void aldaItems() {
        if (pbald != null)
            pbald.nolaNori();
        lKide.denakIkusi();
        lLehia.denakIkusi();
        if (mahaiak != null)
            for (MahaiIkus m : mahaiak)
                m.lehia.obser(null);
    }

    public void itxiSare() {
        // Detaches all five lists when the connection closes.
        Segida[] sitx = new Segida[]{lKide, lLehia, lTopa, lHarr[0], lHarr[1]};
        for (int i = 0; i < sitx.length; i++)
            LTErab.isola(sitx[i], false);
    }

    /**
     * Routes a new object to its list by type; an EHarreman goes to lHarr[0] or lHarr[1] by lagun.
     */
    public void baDator(Object x) {
        if (x instanceof EKide)
            lKide.sartu(new KideIkus(bb, (EKide) x, null));
        if (x instanceof ELehia)
            lLehia.sartu(new LehiaIkus((ELehia) x));
        if (x instanceof ETopa)
            lTopa.sartu(new TopaIkus((ETopa) x));
        if (x instanceof EHarreman) {
            EHarreman h = (EHarreman) x;
            lHarr[h.lagun ? 0 : 1].sartu(new HarrIkus(h));
        }
    }

    public boolean topakBehar() {
        if (scTopa != null && scTopa.isVisible())
            return true;
        return false;
    }

    /**
     * Reuses the match's table unless it has none or it is closing. In that case it waits up to 50
     * x 100 ms = 5 s for ixten to clear, then builds a new table anyway.
     */
    public MahaiIkus emanMahai(ELehia leh, MahaiIkus mzen) {
        if (leh.mahai == null || leh.ixten) {
            // wait up to five seconds while the previous table is closing
            for (int i = 0; i < 50; i++)
                if (leh.ixten)
                    Kit.sleep(100);
            return new MahaiIkus(leh, this, mzen);
        }
        return leh.mahai;
    }

    /**
     * Does nothing unless a topa is attached. The observer is removed first so the emptied reader
     * gets no further updates; the topa list, hidden options and title then come back.
     */
    public void itxiTalk() {
        if (irakurTopa != null && irakurTopa.topa != null) {
            irakurTopa.topa.deleteObserver(irakurTopa);
            irakurTopa.aginte(null);
            irakurTopa.hustuHizt();
            irakurTopa.ta.hustu();
            irakurTopa.setVisible(false);
            bTopatik.setVisible(false);
            iGorra.setVisible(false);
            iIrain.setVisible(false);
            pgorrEz();
            scTopa.setVisible(true);
            chbila[flagTopa].setVisible(false);
            tituTopa(KErab.hi("solas.ID"));
            titxoprop();
        }
    }

    private void tituTopa(String s) {
        titopa.setText(s);
    }

    /**
     * Registers the shared reader as the topa's observer before showing it. The topa-only search
     * option is shown only when t.izenCto is null and is labelled with the topa's name.
     */
    public Irakur emanTalk(ETopa t) {
        t.addObserver(irakurTopa);
        irakurTopa.takeTopa(t);
        irakurTopa.setVisible(true);
        bTopatik.setVisible(true);
        iGorra.setVisible(true);
        iIrain.setVisible(true);
        scTopa.setVisible(false);
        String tit = t.identifica();
        chbila[flagTopa].setVisible(t.izenCto == null);
        chbila[flagTopa].setText(KErab.hi("solo") + " " + tit);
        chbila[flagTopa].gako = "flagbilaTopa";
        tituTopa(tit);
        titxoprop();
        return irakurTopa;
    }

    /**
     * Reuses the reader of an existing card for this name, otherwise builds one. b false minimises
     * it. kanpotik announces the call in every table and runs TxekIr.
     */
    public Irakur emanTalk(String s, boolean b, boolean kanpotik) {
        Kard k = krish.zein(Irakur.kSolas(s));
        Irakur r = (k == null ? new Irakur(bb, s) : irakur(k));
        r.ixo(false);
        if (!b)
            krish.mini(r.kSolas());
        if (kanpotik) {
            for (MahaiIkus m : mahaiak)
                m.txatLudo(s + " " + KErab.hi(false, "chatTeLLama"));
            new DThread(new TxekIr(r)).nice();
        }
        return r;
    }

    class TxekIr implements Runnable {
        Irakur ir;

        TxekIr(Irakur r) {
            ir = r;
        }

        /**
         * Waits two seconds before asking the text area to recompute its size.
         */
        public void run() {
            Kit.sleep(2000);
            ir.ta.tam();
        }
    }

    /**
     * Entries with no checkbox (null) are skipped; pbald then reorders its game types.
     */
    public void aldaOpzs() {
        for (int i = 0; i < chbaiez.length; i++)
            if (chbaiez[i] != null)
                chbaiez[i].aukera(bb.neu.flagi(i));
        pbald.ordenAzal();
    }

    public void aldaHarrs() {
        for (int i = 0; i < 2; i++)
            lHarr[i].denakIkusi();
    }

    /**
     * Preselects the game and the invited player only if bb.neu.botaErronkarik allows it. The
     * ireki pop is shown outside zonaCampeonato even when the invitation is refused.
     */
    void gonbidatu(EKide k, EBaldintza bal) {
        if (bb.neu.botaErronkarik(k, bal == null ? null : bal.azal)) {
            if (bal != null)
                pbald.jarriBal(bal);
            pbald.nolaNori(0, k);
        }
        if (!bb.zonaCampeonato())
            lotupop("ireki").erak();
    }

    /**
     * The top row shows the game image, name, an optional taxu image, the options text and sMu.
     * Below are two player rows: the other player first, then bb.neu.
     */
    LwPanel eskeinIkus(EKide kide, EBaldintza bald) {
        String sopz = bald.idatziOp(false, false);
        LwPanel pleh = Hilay.flow(false, 0, 1, 2, new LTImg(sImg(bald.azal), 2, this, null), "i",
                Hilay.flow(true, 0, 0, 0,
                        Hilay.flow(false, 0, 0, 3,
                                new LTLabel("hi." + bald.azal.izen, 0, true, 12, 2, 1, null), "em",
                                (bald.taxu ? new LTImg("taxubai", 1, null, null) : null), "e"), "z",
                        Hilay.flow(false, 0, 0, 3,
                                (sopz.length() > 0 ? new LTLabel(sopz, 0, false, 12, 2, 1, null) : null), "em",
                                new LTLabel(bald.sMu(false)), "e"), "il"), "lme");
        LTErab.bg(pleh, "azul1");
        LwPanel[] pk = new LwPanel[2];
        for (int i = 0; i < 2; i++) {
            EKide k = (i == 0 ? kide : bb.neu);
            pk[i] = Hilay.flow(false, 1, 1, 2, new KideIko(k), "e", new KideIzen(k), "el",
                    (bald.taxu ? new SailIkus(k, bald.azal) : null), "e");
            LTErab.bg(pk[i], "azul1");
        }
        LwPanel r = Hilay.flow(false, 0, 2, 1, pleh, "z", Hilay.flow(true, 0, 0, 1, pk[0], "zle", pk[1], "zle"), "z");
        LTErab.bg(r, "adi");
        return r;
    }

	void evento() {
		zev=!zev;
		Color k=KErab.kol("menu");
		// Color(int) ignores alpha, so adding 1 raises blue by one unit (carrying into green at
		// 255); the change is enough to alternate the background.
		LTErab.bg(hev, (zev?new Color(k.getRGB()+1):k));
	}
	
	/**
	 * True when bb.neu may play this game under taxu; otherwise it asks through galdeTaxu and
	 * returns false.
	 */
	boolean ondoTaxu(EBaldintza bal, ELehia leh, int x) {
		if (bb.neu.taxurik(bal)) return true;
		bb.galdeTaxu(bal.azal, leh, x);
		return false;
	}
	
	LTTip kideTip(EKide kide) {
        boolean ni=(kide==bb.neu);
        LwPanel[] c = new LwPanel[bb.tAzal.length];
        boolean baitax = false;
        int z = 0;
        for (int i = 0; i < c.length; i++) {
            int xk;
			// For another player each game goes to the slot in its orden. For the user, only
			// preferred games are listed, in tAzal order: preferences on games 2 and 5 give slots
			// 0 and 1.
			if (kide!=null && kide.sailkak[i]!=null &&
	              (xk=!ni?kide.sailkak[i].orden:(kide.sailkak[i].nahiago?z:-1))>-1) {
                LTLabel l;
                c[xk] = Hilay.flow(false, 0, 0, 1, new SailIkus(kide, bb.tAzal[i]), "e",
                        l = new LTLabel("hi." + bb.tAzal[i].izen), "e");
                l.kolore("tit", "ttit", 0);
                if (kide.sailkak[i].taxu) baitax = true;
                z++;
            }
        }
        // No listed game gives no tooltip.
        if (z == 0) return null;
        // When no listed game has taxu, the first child (the SailIkus) is removed from each row,
        // leaving only names.
        if (!baitax)
            for (int i = 0; i < z; i++)
                c[i].remove(0);

        LwPanel[] cc=new LwPanel[z];
        System.arraycopy(c,0,cc,0,z);
        return new LTTip(Hilay.flow(true, 1, 3, 0, Hilay.flow(true, 0, 4, 1, cc, "i"), "e"),"ttit");
    }

	Color kolPar(boolean par) {
		// Mixes azul0 with azul1 for even rows and white for odd ones, at ratio 0.65.
		return KErab.nahastu(KErab.kol("azul0"),
				(par ? KErab.kol("azul1") : Color.white), 0.65);
	}

	String sImg(EAzal az) {
		return az.izen+"t.png";
	}
	
	Color kolHarr(boolean maite) {
		// Mixes azul1 with a fixed colour for each side at ratio 0.8, used for the matching pop
		// and HarrePop.
		return KErab.nahastu(KErab.kol("azul1"),new Color(maite?0x60DD60:0xBB4040),0.8);
	}
	
}
