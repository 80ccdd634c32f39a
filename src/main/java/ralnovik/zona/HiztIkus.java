/*
 * List row for one Hiztun: an icon, the name and two slot images. berritu fills the slot images
 * from the Hiztun's az and part arrays. Any click calls bb.eragin with the Hiztun's name, and both
 * id and orden use the tocayo of that name.
 */
package ralnovik.zona;

import ludo.beti.Ikono;
import ludo.protocolo.KZubi;

import org.torsaza.lw.LwComponent;

import ralnovik.bakar.AginteEntzule;
import ralnovik.bakar.Hilay;
import ralnovik.bakar.Isolable;
import ralnovik.bakar.LTImg;
import ralnovik.bakar.LTLabel;

class HiztIkus extends ItemIkus implements AginteEntzule, Isolable {
Hiztun hiztun;
private LTImg[] iJok; private LTImg iIk; private LTLabel lIzen;

HiztIkus(Hiztun h) { super(h.bb,h); hiztun=h;
   iIk=new LTImg(null,0,this,"bilabat.TIP"); 
   iIk.jarri(new Ikono(h.zIkon).img); 
   iJok=new LTImg[2];
   for(int i=0;i<2;i++) iJok[i]=new LTImg(null,0,this,null);
   hasi();
   }

public String id() { return KZubi.tocayo(hiztun.izen); }

public void isola() {
   super.isola();
   iIk=null; lIzen=null; hiztun=null; iJok=null;
   }

String orden() { return KZubi.tocayo(hiztun.izen); }

LwComponent kom() { lIzen=new LTLabel(hiztun.izen);
      lIzen.jarriAginte(this,lIzen,true);
return Hilay.flow(false,0,0,2,new LwComponent[]
   { iIk,lIzen,iJok[0],iJok[1] },
   "e lm e e");
   }

int ertz() { return 1; }

void berritu() {
   for(int i=0;i<2;i++) {
      // An empty slot clears both its image and its stat; a filled one shows az[i].izen plus
      // "t.png" with part[i] as the stat.
      iJok[i].jarri(hiztun.az[i]!=null?hiztun.az[i].izen+"t.png":null);
      iJok[i].stat=hiztun.az[i]!=null?hiztun.part[i]:null;
      }
   }
public void aginte(Object x) { hiztun.bb.eragin(hiztun.izen); }
}
