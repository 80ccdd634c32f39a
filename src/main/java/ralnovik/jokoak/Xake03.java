/*
 * Sets up and draws an 8x8 board for two variants selected by txoko.izjoko(), "ajed" (XAKE) and
 * "xatu" (XATU), which differ in colours, square drawings, piece letters and promotion buttons.
 * ezauValue turns a cell value into the type string that hasiAlor maps to a drawing. In XAKE with
 * hidden positions, owner 0's DAMA and ERREGE drawings are swapped for the duration of each paint.
 * margoAurretik and margoOndoren coordinate this swap through trukatua.
 */
package ralnovik.jokoak;

import java.awt.Color;

import ludo.beti.KErab;

import ralnovik.jokoview.Alor;
import ralnovik.jokoview.Irudi;
import ralnovik.jokoview.Joko;
import ralnovik.jokoview.Kokapen;
import ralnovik.jokoview.Leku;
import ralnovik.jokoview.Multzo;
import ralnovik.jokoview.Talde;

/**
 * Ajedrez / Xatu
 */
public class Xake03 extends Joko {
     private static final String DAMA = "d", ZALDI = "z", ERREGE = "e", PEOI = "p", ALFIL = "a", DORRE = "t", ELEFANTE = "l", AHOLKULARI = "k";
     private boolean XAKE, XATU;
     private Alor[] aldatzeko;

     @Override
     public void prestatu() {
          // If izjoko is neither name, both flags stay false and the non-XAKE colours and letters
          // apply. XATU itself only changes square colouring and borders.
          XAKE = txoko.izjoko().equals("ajed");
          XATU = txoko.izjoko().equals("xatu");
          kAlor = new Kokapen(.8, .8);
          neurtu(9, 10.2);
          kolFi = new String[]{XAKE ? "kolBlancas" : "kolVerdes", XAKE ? "kolNegras":"kolRojas"};
          atzekoa(null, XAKE ? null:"kolEgIlun", "ertzakarr");
          malla(8, 8, new Kokapen(1, 1.6), new Kokapen(1, 1), 1., "", "");
          lastInTalde = true;

          if (XAKE) {
               aldatzeko = new Alor[4];
               // The button names 8, 2, 6 and 4 are the even value codes that ezauValue maps to
               // DAMA, DORRE, ALFIL and ZALDI, in the same order as sal.
               int[] hal = {8, 2, 6, 4};
               String[] sal = {"Dama", "Torre", "Alfil", "Caballo"};
               for (int i=0; i<4; i++) {
                    // Dama goes at (1,.5), Torre at (1,9.7), Alfil at (8,.5) and Caballo at
                    // (8,9.7).
                    berriAlor(aldatzeko[i] = new Alor(hal[i]+"", this, new Kokapen(i<2?1:8,  i%2==0?.5:9.7), "A", null));
                    aldatzeko[i].esan = KErab.hi("ajed"+sal[i]);
               }
          }

          Leku[] lekuak = new Leku[2];
          // Creates two zero-size capture groups: jan0 at y -1, and jan1 as its mirror through
          // ref.
          lekuak[0] = new Leku(1, ref.x/2, -1, 0, 0);
          lekuak[1] = lekuak[0].simet(ref, false, false);
          for (int i=0; i<2; i++)   berriTalde(new Talde("jan"+i, "", lekuak, i));

          double[] koord = {.28, 9.92};
          lekuIzen(new Multzo(5, koord), .3, false, new Multzo(3.5, koord), .55);
          String[] markak = {"peoi", "dorre", "zaldi", "errege", XAKE ? "alfil":"elefante", XAKE ? "dama" : "aholku"};
          // Registers every piece drawing in both side colours, twelve in all.
          for (int i=0; i<markak.length; i++)   for (int j=0; j<2; j++)   berriMarraski(markak[i]+",.8,D,"+koloreFi(j));
     }

     @Override
     public void showit() {
          // Flips the board when the viewer owns square (0,0).
          if (txoko.ikuspegi() == tlh(0, 0).non)   irauli(false);
          showPiezak();
     }

     @Override
     protected String ezauValue(int v) {
          // The low bit picks the side and the even remainder picks the piece. v=9 gives "1P" plus
          // DAMA in XAKE, or plus AHOLKULARI otherwise; an even remainder above 10 gets no piece
          // letter.
          String zati = v % 2 + "";
          v -= v % 2;
          return zati+"P"+(v == 0 ? PEOI : v == 2 ? DORRE : v == 4 ? ZALDI : v == 6 ? (XAKE ? ALFIL : ELEFANTE) : v == 8 ? (XAKE ? DAMA : AHOLKULARI) : v == 10 ? ERREGE : "");
     }

     @Override
     protected void margoAurrean(Irudi ir) {
          margoMapa(ir, Color.black, .25, 9.35, .35);
     }

     @Override
     protected void hasiTalde(Talde talde) {
          // XATU squares are all light; otherwise the parity of lerro+habe alternates light and
          // dark.
          talde.marraski = "lauki,1.,F,kolEg" + (XATU || (talde.lerro+talde.habe)%2==0?"Argi":"Ilun");
          talde.ertz = XATU;
     }

     @Override
     protected void hasiAlor(Alor alor) {
          alor.zabal = .8;
          alor.marraski = alor.horrelaDen(PEOI) ? "peoi" : alor.horrelaDen(ALFIL) ? "alfil" : alor.horrelaDen(ELEFANTE) ? "elefante" : alor.horrelaDen(ZALDI) ? "zaldi" : alor.horrelaDen(DORRE) ? "dorre" :
               alor.horrelaDen(AHOLKULARI) ? "aholku" : alor.horrelaDen(DAMA) ? "dama" : alor.horrelaDen(ERREGE) ? "errege" : null;
          // A kolGo-coloured copy of the drawing is registered as well, while the Alor itself gets
          // its side's colour below.
          if (alor.marraski != null)   berriMarraski(alor.marraski+",.8,D,kolGo");
          alor.marraski = alor.marraski == null ? null : alor.marraski+",.8,D,"+koloreFi(alor);
          // These are the XAKE promotion buttons.
          if (alor.horrelaDen("A")) {
               alor.zabal = 1.8;
               alor.altua = .5;
               alor.kolore = KErab.kol("adi");
               alor.koloreEsan = KErab.kol("ttit");
          }
     }

     /**
      * Holds the Alor whose drawing is currently swapped, or null. It is set before painting and
      * cleared after.
      */
     private Alor trukatua = null;
     @Override
     protected void margoAurretik(Alor alor, Irudi ir, Kokapen k) {
          super.margoAurretik(alor, ir, k);
          // The swap applies only to owner 0's DAMA or ERREGE, only in XAKE, and only while
          // cont().hidePositions() holds.
          if (XAKE  &&  cont().hidePositions()  &&  alor.jabe() == 0  &&  (alor.horrelaDen(DAMA) || alor.horrelaDen(ERREGE)))   trukaMarraski(alor);
     }

     @Override
     protected void margoOndoren(Alor alor, Irudi ir, Kokapen k) {
          super.margoOndoren(alor, ir, k);
          // Swaps back, which also clears trukatua, so each Alor's marraski is unchanged once
          // painting ends.
          if (alor == trukatua)   trukaMarraski(alor);
     }

     private void trukaMarraski(Alor alor) {
          // Calling this again for the same Alor clears trukatua.
          trukatua = alor == trukatua ? null : alor;
          // Replaces the four-letter "dama" or six-letter "errege" prefix and keeps the rest, so
          // "dama,.8,D,..." becomes "errege,.8,D,...". marraski must start with one of these two
          // prefixes.
          alor.marraski = alor.marraski.startsWith("dama") ? "errege"+alor.marraski.substring(4) : "dama"+alor.marraski.substring(6);
     }
}
