/*
 * Panel for adding entries to, or moving them between, the harreman lists. maiteDen picks the
 * list, and lagun is compared against it. Given a comma-separated ko, it lists each name with a
 * toggle. The toggle starts on when the name is already on this list, and a note marks names on
 * the other list. Otherwise it shows one text field for a new name. Save applies the changes
 * through bb and bb.ekikus, then closes through harrePopEz.
 */
package ralnovik.zona;

import ludo.beti.KErab;
import ludo.model.base.Kit;

import org.torsaza.lw.LwPanel;
import org.torsaza.lw.event.LwActionEvent;
import org.torsaza.lw.event.LwActionListener;

import ralnovik.bakar.AginteEntzule;
import ralnovik.bakar.Hilay;
import ralnovik.bakar.Idatzi;
import ralnovik.bakar.Isolable;
import ralnovik.bakar.LTButton;
import ralnovik.bakar.LTErab;
import ralnovik.bakar.LTLabel;
import ralnovik.bakar.LTOpz;

class HarrePop extends LwPanel implements AginteEntzule, LwActionListener, Isolable {
private EHarreman harre; 
private Idatzi tfIzen;
boolean maiteDen;
private LwPanel[] lisIzen; private LTOpz[] oIz; private LTButton bBai;
private boolean izenik; private Buru bb;

public void isola() { harre = null; tfIzen = null; lisIzen = null; oIz = null; bBai = null; }

   /**
    * @param ma true ba maiteak editatzean
    * @param ko null edo hutsa ba zerrendarik gabe "testu" kontrol bat irekiko da,
    *    jendea jarri ahal izateko
    */
   HarrePop(Buru b,boolean ma,String ko) { bb=b; maiteDen=ma;
      bBai = new LTButton(KErab.hi("aginteGuardar"),null,this);
      // A null or empty ko selects the text-field mode.
      izenik=ko!=null && ko.length()>0;
      if(izenik) { 
         String[] ki=Kit.split(ko,",");
         oIz = new LTOpz[ki.length]; lisIzen = new LwPanel[ki.length];
         for(int i=0;i<ki.length;i++) {
            EHarreman ha=bb.zeinHarr(ki[i]);
            lisIzen[i]=Hilay.flow(false,0,0,5,
                  oIz[i]=new LTOpz(ki[i],this,12,false),
                  "e",
                  ha!=null && ha.lagun!=maiteDen?new LTLabel("("+
                        KErab.hi(false,ha.lagun?"maite.ID":"etsai.ID")+")"):null,"e");
            // A name with no existing entry starts unticked.
            oIz[i].aukera(ha!=null && ha.lagun==maiteDen);
            }
         }
      else tfIzen = new Idatzi(12,this,"tab",null,false);
      setLwLayout(new Hilay(true,1,3)); setInsets(3,3,3,3);
      add("z", Hilay.flow(true,1,5,5,
					izenik?Hilay.flow(true,1,1,1,lisIzen,"i"):
						Hilay.flow(false,1,3,3,
							new LTLabel(KErab.hi("jugador")),"e",tfIzen,"e")
					,"e",
   				bBai,"e"));
      }

public void aginte(Object x) {
   if(oIz!=null) for(int i=0;i<oIz.length;i++) if(x==oIz[i]) oIz[i].flip();
   // A typed name must be longer than two characters to be added; the new entry takes harre's icon
   // when harre is set.
   if(x==bBai && !izenik && tfIzen.esan().length()>2) {
      bb.ekikus.wHarre(new EHarreman(bb,maiteDen,tfIzen.esan(),harre==null?0:harre.ikono,false,false));
      LTErab.fokoIdatzi(this);
      }
   if(x==bBai && izenik) for(int i=0;i<oIz.length;i++) {
      EHarreman ha=bb.zeinHarr(oIz[i].esan);
      // Removes the entry when its toggle equals lagun XOR maiteDen. An unticked name on this list
      // is dropped. A ticked name on the other list is dropped and re-added just below, so it
      // moves lists. Example: maiteDen true, lagun false, ticked gives true == true, so the entry
      // is moved.
      if(ha!=null && oIz[i].hauxe==(ha.lagun^maiteDen))
         { bb.botaHarre(ha); ha=null; }
      if(oIz[i].hauxe && ha==null)
            bb.ekikus.wHarre(new EHarreman(bb,maiteDen,oIz[i].esan,0,false,false));
      }
   // Save closes the popup in both modes, even when a typed name was too short to add.
   if(x==bBai) bb.ekikus.harrePopEz();
   }
public void actionPerformed(LwActionEvent ae) { aginte(ae.getSource()); }
}
