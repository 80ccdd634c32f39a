/*
 * Renders a two-row, six-hole sowing board from the WariModel01 state. prestatu builds twelve hole
 * Talde with random seed layouts, two store Talde, per-hole count labels and an end-game button.
 * showit removes all pieces and recreates one seed Alor for each seed counted in the cells and in
 * seedGot. pictit animates MoveCell and CaptureHole events by moving the existing seed Alors, and
 * hands every other object to the superclass. erakutsi refreshes the count labels before each
 * redraw.
 */
package ralnovik.jokoak;

import java.awt.Color;
import java.util.Random;

import ludo.beti.KErab;
import ludo.model.base.BoardGameState;
import ludo.model.base.CaptureHole;
import ludo.model.base.MoveCell;
import ludo.model.games.WariModel01;

import ralnovik.jokoview.Alor;
import ralnovik.jokoview.Dantza;
import ralnovik.jokoview.Irudi;
import ralnovik.jokoview.Joko;
import ralnovik.jokoview.Kokapen;
import ralnovik.jokoview.Leku;
import ralnovik.jokoview.Multzo;
import ralnovik.jokoview.Talde;

public class Wari01 extends Joko {

     private static final double  zabalAlor  = .27;
     private static final double  zabalZulo  = .92;
     private static final double  tarteErdi  = .2;
     private static final String  ZULO       = "z";     // zuloaren izendipide
     private static final int     zMarrHazi  = 4;       // marraski inprimakidun hazien kopurua
     /**
      * Holds one store Talde per side. showit compares tSaku[0].non with the viewer to decide
      * whether to flip the board.
      */
     private Talde[]              tSaku      = new Talde[2];
     private Alor[][]             aEsan      = new Alor[2][6];
     /**
      * Seeded in prestatu before banatuZulo runs. It drives both the hole layouts and the drawing
      * chosen for each seed.
      */
     private Random               zorte;

     @Override
     public void prestatu() {
          betaGurutzatu = 5;
          neurtu(6.1, 5.4);
          atzekoa("laukiwari", "moldaNull", new Kokapen(6.1, 2.2), "ertzawari");
          argiBete = true;
          zorte = new Random(KErab.ordu());

          Leku[][] lekuak = new Leku[6][2];
          Multzo[] multzoak = new Multzo[6];
          for (int i=0; i<6; i++) {
               // Each column's Leku holds up to 48 seeds, matching the 48 layouts from banatuZulo.
               // gurpil yields two Leku for the column, indexed by row below.
               lekuak[i] = new Leku(48, (ref.x-5)/2.+i, (ref.y+.2+1)/2.,  zabalZulo, zabalZulo).gurpil(ref.erdi(), 2, true);
               // Each hole gets its own call, so every hole draws a fresh random layout from
               // zorte.
               for (int j=0; j<2; j++)   lekuak[i][j].banatu(banatuZulo());
               Kokapen kokapena = new Kokapen((ref.x-5)/2.+i, (ref.y+.2+5/2.)/2.);
               // The column's label positions are one point and its copy turned by PI about the
               // board centre, one per row.
               multzoak[i] = new Multzo(kokapena, kokapena.konpas(ref.erdi(), Math.PI));
          }
          for (int i=0; i<2; i++)   for (int j=0; j<6; j++) {
               Talde talde;
               // The zLetra key for column 5-j differs between row 0 and row 1. showit and pictit
               // look this key up as a game cell name.
               berriTalde(talde = new Talde(KErab.zLetra(5-j, i == 0),  i+""+ZULO+"B",  lekuak[j],  i));
               talde.marraski = "zulowari,"+decBi(zabalZulo)+",D,argituAuk,borKanpoIlun";
               talde.habe = j;
               talde.lerro = i;
               talde.ertz = false;
               berriAlor(aEsan[i][j] = new Alor("esan", this, multzoak[j], i, "F", null));
               aEsan[i][j].zabal = .22;
               aEsan[i][j].kolore = KErab.kol("lin");
          }
          // Registers the zMarrHazi seed drawings hazi0, hazi1 and so on that berriAlor(Talde)
          // picks from.
          for (int i=0; i<zMarrHazi; i++)   berriMarraski("hazi"+i+","+zabalAlor+",D,moldaNull");

          Leku[] sakuLekuak = new Leku(48, ref.x/2., 4.65,  5, .75).gurpil(ref.erdi(), 2, true);
          double mgsaku = tarteErdi;
          for (int i=0; i<2; i++) {
               sakuLekuak[i].banatu(sakuLekuak[i].banaF(.04-mgsaku*2, zabalAlor+mgsaku*2, false));
               berriTalde(tSaku[i] = new Talde("saku"+i, "",  sakuLekuak,  i));
               tSaku[i].marraski = "sakuwari,5.,D,moldaNull";
          }
          Talde marra;
          berriTalde(marra = new Talde("marra", "", new Leku(1, 3, 2.67, 5.35, .33)));
          marra.marraski = "marrawari,5.35,D,moldaNull";
          Alor cut;
          berriAlor(cut = new Alor("cut", this, new Kokapen(5.2, 5.2), "A", null));
          cut.zabal = 1.6;
          cut.altua = .22;
          cut.esan = KErab.hi("aginteAcabarPartida");
          cut.kolore = kolGorri;
          cut.koloreEsan = Color.white;
          lekuIzen(new Multzo(ref.x/2+.25, new double[]{ref.y-.18, .22}), .2, false, new Multzo(ref.x/2-.5, new double[]{ref.y-.18, .22}), .38);
     }

     @Override
     public void showit() {
          // Turns the board when the viewer is not the side that owns store 0.
          if (txoko.ikuspegi() != tSaku[0].non)   irauli(false);
          kenduPiezak();
          BoardGameState bgs = bgame().state;
          for (int i=0; i<taldeak.size(); i++) {
               Talde talde = zeinTalde(i);
               int[] cell;
               int balioa;
               // Only Talde whose key names a board cell with a positive value get seeds. A cell
               // value of 3 creates three new Alors.
               if ((cell = bgame().getNaming().getCell(talde.gako)) != null  &&  (balioa = bgs.getCellValue(cell)) > 0)
                    for (int j=0; j<balioa; j++)
                         berriAlor(talde);
          }

          WariModel01 wm = (WariModel01)txoko.game();
          // Store contents come from seedGot rather than from cells, with one Alor per captured
          // seed.
          for (int i=0; i<2; i++) for (int j=0; j<wm.waristate.seedGot[i]; j++) berriAlor(taldeGako("saku"+i));
     }

     private void berriAlor(Talde talde) {
          // The drawing index comes from KErab.zozketa(zorte, zMarrHazi), so the drawing varies
          // from seed to seed.
          Alor alor = new Alor("", talde, "X",  "hazi"+KErab.zozketa(zorte, zMarrHazi)+","+zabalAlor+",D,moldaNull");
          berriAlor(alor);
          alor.zabal = zabalAlor;
     }

     @Override
     public boolean pictit(Object obj) {
          boolean egina = false;
          try {
               if (obj instanceof MoveCell) {
                    egina = true;
                    MoveCell mc = (MoveCell)obj;
                    Talde talde;
                    // The moving seed is the last Alor of the source hole, so the source hole must
                    // not be empty.
                    Alor alor = (talde = taldeGako(mc.src[0])).zeinAlor(talde.zenbatAlor()-1);
                    Talde td = taldeGako(mc.dst[0]);
                    // Animation speed is scaled by distance to the power .85; a distance of 4
                    // gives a factor of about 3.25. The factor is divided back out after dantzatu.
                    double fak = Math.pow(KErab.dist(alor.erdi.x, alor.erdi.y,  td.erdi().x, td.erdi().y), .85);
                    abiadura *= fak;
                    dantza = new Dantza(this);
                    alor.jarri(td);
                    dantzatu();
                    abiadura /= fak;
                    erakutsi();
               }
               if (obj instanceof CaptureHole) {
                    egina = true;
                    CaptureHole ch = (CaptureHole)obj;
                    Talde talde = taldeGako(ch.hole);
                    Talde tdst = taldeGako("saku"+ch.get);
                    dantza = new Dantza(this);
                    // Moves seeds from the end of the hole into the store until the hole is empty,
                    // all within the single Dantza started above.
                    for ( ;  !talde.huts();   tdst.jarri(talde.zeinAlor(talde.zenbatAlor()-1)));
                    dantzatu();
                    erakutsi();
               }
          } catch (Exception e) {
               KErab.akats(e);
               return false;
          }
          // Objects of neither type go to the superclass.
          return egina ? true : super.pictit(obj);
     }

     @Override
     public void erakutsi() {
          // Counts must be refreshed before the superclass draws them.
          esan();
          super.erakutsi();
     }

     @Override
     protected void margoAurrean(Irudi ir) {
          // Hole letters are drawn only when maparik is true.
          if (!txoko.maparik())   return;
          for (int i=0; i<2; i++)   for (int j=0; j<6; j++) {
               Kokapen kokapena = tlh(i, j).erdi();
               // Each letter sits .515 from its hole centre, on the side chosen by which half of
               // the board the hole is in. Row 0 letters use size .14 and row 1 letters use .16.
               if (ir != null)
                    ir.mezu(kokapena.gehi(0, .515*(kokapena.y>ref.y/2 ? -1 : +1)), i==0?.14 : .16, KErab.zLetra(5-j, i==0),  KErab.nahastu(kolLurra, Color.gray, .5), null, false);
          }
     }

     @Override
     protected void hasiTalde(Talde talde) {
          talde.ertz = false;
     }

     @Override
     protected void argiAlor(Alor alor, boolean b) {
          // Highlighting a seed highlights its whole hole; an Alor with no Talde is not
          // highlighted.
          if (alor.talde != null)   argiTalde(alor.talde, b);
     }

     /**
      * Returns two points near hole (i, j); goi is +1 when the hole's y is below ref.y/2. For
      * column 0 the first point is mirrored to the other row, so a hole at y=1 with ref.y=5.4
      * gives y values 4.7 and .7.
      */
     Multzo mBide(int i, int j) {
          Talde talde = tlh(i, j);
          int goi = talde.erdi().y < ref.y / 2 ? +1:-1;
          double x = talde.erdi().x, y = talde.erdi().y;
          return new Multzo(new Kokapen(j==0? x+goi*.5 : x+goi*.6, j==0? ref.y-y+goi*.3 : y-goi*.65),
                        new Kokapen(j==0? x+goi*.5 : x+goi*.1, j==0? y-goi*.3 : y-goi*.65));
     }

     void esan() {
          for (int i=0; i<2; i++)   for (int j=0; j<6; j++) {
               int zenb;
               // The label is blank when maparik is false or the hole is empty; otherwise it shows
               // the seed count.
               aEsan[i][j].esan = !txoko.maparik() || (zenb = tlh(i, j).zenbatAlor()) <= 0 ? "" : zenb+"";
          }
     }

     /**
      * Builds 48 Multzo around the origin, turned by a random angle alfa in steps of PI/40.
      */
     Multzo[]  banatuZulo() {
          Multzo[] multzoak = new Multzo[48];
          Kokapen zentro = new Kokapen();
          double alfa = Math.PI*KErab.zozketa(zorte, 80)/40;
          // Slot 0 is a single point at a small random offset from the centre.
          multzoak[0] = new Multzo(new Kokapen(new Kokapen(.01*KErab.zozketa(zorte, 20), 0).konpas(zentro, alfa)));
          for (int i=1; i<7; i++) {
               // Slots 1 to 6 are built from the centre, a radius point and a count of 2, 3, 4, 5,
               // 5 and 6, with radii .18, .18, .22, .25, .28 and .28. alfa advances by PI/i except
               // at i=1 and i=5, and slots 5 and 6 also get the centre point.
               multzoak[i] = new Multzo(zentro, new Kokapen(i < 3 ? .18 : i == 3 ? .22 : i == 4 ? .25 : .28, 0).konpas(zentro, alfa += i != 1 && i != 5 ? Math.PI/i : 0), i+(i<5?1:0));
               if (i > 4)  multzoak[i].luzatu(zentro);
          }
          Multzo multzoa = new Multzo(multzoak[6]);
          for (int i=0; i<41; i++)   multzoa.luzatu(new Kokapen(new Kokapen(.01*KErab.zozketa(zorte, 35), 0).konpas(zentro, Math.PI*KErab.zozketa(zorte, 80)/40)));
          // Slots 7 to 47 all share one Multzo, made of slot 6's points plus 41 random ones. A
          // change to any of them therefore shows in all.
          for (int i=7; i<48; i++)   multzoak[i] = multzoa;
          return multzoak;
     }
}
