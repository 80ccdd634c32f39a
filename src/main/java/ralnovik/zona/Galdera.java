/*
 * A pending question registered under gako in bb.hgaldegako and shown through bb.ekikus. It is
 * resolved at most once by eran, either from the dialog or from a DThread that sleeps denb and
 * then answers EZEREZ. A question with traba set holds the lehia's game paused until every such
 * question is answered. A non-zero answer goes to lehia.thEran, or to bb.thEran when there is no
 * lehia, and itxi then drops the dialog and the key.
 */
package ralnovik.zona;

import ludo.beti.DThread;
import ludo.beti.KErab;
import ludo.model.base.Kit;
import ludo.protocolo.KZubi;

public class Galdera implements Runnable {
public static final int AHAZTU=0, BAI=1, EZ=2, EZEREZ=3;
boolean kitto; long denb;
private int zEran;
public String gako, tit; public Object zer; public ELehia lehia;
boolean traba; // galdera eginda daukan lehiak jolasa geratzeko eragiten du
private Object galdI;
Buru bb;

public Galdera(Buru b,String sg, String ti, long t, Object c, ELehia le, boolean garr, String opz, boolean tr) {
  bb=b;
  zer=c; kitto=false; gako=sg; denb=t;
  tit=ti; lehia=le; traba=tr;
  // Only a traba question with a lehia counts toward lehia.traba; eran repeats this check when
  // releasing it.
  if(lehia!=null && traba) {
  	if(lehia.controller!=null) lehia.controller.willPauseGame();
  	lehia.traba++;
  	}
  // A second question with the same gako replaces the first in the map.
  bb.hgaldegako.put(gako,this);
  String[] ssop=null;
  if(opz!=null) { ssop=Kit.split(opz,",");
	   // opz must hold at least two comma-separated parts; only the first two are used as button
	   // labels.
	   for(int i=0; i<2; i++) ssop[i]=KErab.hi(ssop[i]);
	   }
  galdI=bb.ekikus.jarriGaldera(this, ssop);
  if(garr) bb.ekikus.adi(lehia,garr);
  if(denb>0) new DThread(this).start();
  }

// galdera erantzungo dan
public void eran(int z) {
   // Only the first call proceeds, so a timer that fires after a click, or the reverse, does
   // nothing.
   if(kitto) return; kitto=true;
   if(traba && lehia!=null) {
   	lehia.traba--;
	   // The game resumes only when the last traba question is answered and the lehia is in stage
	   // L_JOKO.
	   if(lehia.traba==0 && lehia.controller!=null && lehia.atal==KZubi.L_JOKO)
	   	lehia.controller.pauseGame(false);
   	}
   zEran=z;
   // An answer of AHAZTU (0) closes the question without reporting it.
   if(zEran!=0) {
      if(lehia!=null) lehia.thEran(this,zEran);
      else bb.thEran(this,zEran);
      }
   itxi();
   }

public void run() { Kit.sleep(denb); eran(3); }

public void itxi() { bb.ekikus.itxiGaldera(galdI); bb.hgaldegako.remove(gako);
   lehia=null; kitto=true; galdI=null; zer=null; }
}
