/*
 * Lays out a card table for zk() players: a hand, a table pile and a one-card thrown slot for each
 * player, plus a deck, a two-card trump group and a grid of numbered bid buttons. Each player's
 * areas, name labels and esan markers are rotated by the viewer's ikuspegi, so the viewing player
 * is drawn at seat 0 at the bottom.
 */
package ralnovik.jokoak;

import java.awt.Color;

import ralnovik.jokoview.Alor;
import ralnovik.jokoview.KartaJoko;
import ralnovik.jokoview.Kokapen;
import ralnovik.jokoview.Leku;
import ralnovik.jokoview.Multzo;
import ralnovik.jokoview.Talde;

public class Ustela03 extends KartaJoko {
     
     @Override
     public void prestatu() {
          betaGurutzatu = 5;
          neurtu(4.2);
          jkPrestatu();
          sailNireak = true;

          double mgup = .55, mgdown = .3;
          // A negative ikuspegi is clamped to 0, which leaves the seats unrotated.
          int bira = Math.max(txoko.ikuspegi(), 0);
          Leku[][] lekuak = new Leku[3][zk()];
          Kokapen[][] kokapenak = new Kokapen[3][zk()];
          for (int i=0; i<zk(); i++) {
               // Spreads seats 1 to zk()-1 from right to left between .1 and ref.x-.1. With
               // zk()=4, seat 1 gets fraction 5/6 of that width and seat 3 gets 1/6.
               double erdi = .1+(ref.x-.2)*(2*(zk()-i)-1)/((zk()-1)*2);
               lekuak[0][i] = new Leku(kKop()/zk(),  i == 0? ref.x/2 : erdi,  i == 0? ref.y-mgdown-kKarta.y/2 : mgup+kKarta.y/2,  i == 0? 3.8 : (ref.x-.4)/(zk()-1)-.04,  .8);
               lekuak[0][i].banatuK(this);
               lekuak[1][i] = new Leku(kKop(),  i == 0? ref.x/2 : erdi,  i == 0? ref.x+.6 : -.6,  .4,  .55);
               // Name positions are stored at index (i+bira) mod zk(), the inverse of the seat
               // rotation used for the Talde below, so each player's name lands at that player's
               // seat. For example, zk()=4 and bira=1 store seat 0's position at index 1.
               int j = (zk()+i+bira)%zk();
               kokapenak[0][j] = new Kokapen(i == 0? ref.x/2 : erdi,  i == 0? ref.y-.17 : .32);
               kokapenak[1][i] = new Kokapen(i == 0? ref.x/2+.5 : erdi,  i == 0? ref.y-.17 : .45);
               kokapenak[2][j] = new Kokapen(i == 0? ref.x/2-.5 : erdi,  i == 0? ref.y-.17 : .15);
               // Thrown slots keep .2+zk()*.1 of each seat's horizontal offset from the centre,
               // which is .6 for four players.
               lekuak[2][i] = new Leku(1, ref.x/2+(i == 0 ? 0 : (erdi-ref.x/2)*(.2+zk()*.1)),  mgup+(i == 0? 2 : 1)*(ref.y-mgup-mgdown-kKarta.y*4)/3 + (i == 0? 5 : 3)*kKarta.y/2,  .55,  .8);
          }
          for (int i=0; i<zk(); i++) {
               // Player i is drawn at seat (i-bira) mod zk(), so player bira ends up at seat 0.
               int j = (zk()+i-bira)%zk();
               berriTalde(new Talde("hand"+i, i+"", lekuak[0], j));
               berriTalde(new Talde("table"+i, "", lekuak[1], j));
               berriTalde(new Talde("thrown"+i, "", lekuak[2], j));
          }

          double ymazo = mgup/3+2*ref.y/3-2*mgdown/3-kKarta.y/6;
          eginMazo(new Kokapen(.4, ymazo));
          berriTalde(new Talde("trump", "", new Leku(2, .95, ymazo, .55,  .8)));
          // There is one button per bid from 0 to kKop()/zk() inclusive, with seven buttons per
          // row. Button 8 lands in column 1 of the second row.
          for (int i=0; i<=kKop()/zk(); i++) {
               Alor alor;
               berriAlor(alor = new Alor("try"+i, this, new Kokapen(ref.x/2-.3+.33*(i%7),  2.1+i/7*.5), "A", null));
               alor.esan = i + "";
               alor.balio = i;
          }
          berriAlor(new Alor("pinta", this, new Kokapen(1, ymazo), "", null));
          for (int j=0; j<zk(); j++) {
               // This uses the same rotation as the Talde. kokapenak[1] is filled in seat order,
               // so the seat index i is passed with it.
               int i = (zk()+j-bira)%zk();
               Alor aesan;
               berriAlor(aesan = new Alor("esan"+j, this, new Multzo(kokapenak[1]), i, "F"+j, null));
               aesan.zabal = .1;
          }
          lekuIzen(new Multzo(kokapenak[0]), zk()==8?.08 : .1, false, new Multzo(kokapenak[2]), .19);
     }

     @Override
     protected void hasiTalde(Talde talde) {
          talde.ertz = false;
     }

     @Override
     protected void hasiAlor(Alor alor) {
          // Only "A" Alors, the bid buttons, get this size and colouring.
          if (alor.horrelaDen("A")) {
               alor.zabal = .25;
               alor.altua = .2;
               alor.kolore = kolGorri;
               alor.koloreEsan = Color.white;
          }
     }
}
