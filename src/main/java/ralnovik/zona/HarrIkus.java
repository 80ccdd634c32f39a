/*
 * Row view of one EHarreman that shows its presence, bell state, icon and name, with chat and
 * remove buttons. The extra images iBeg, iBell and iBis exist only for a lagun entry, so berritu
 * checks them before use. Clicks in aginte act through harre.bb, and an "akats" update puts the
 * entry's error text into ltAk.
 */
package ralnovik.zona;

import java.awt.Dimension;
import java.util.Observable;

import ludo.beti.Ikono;
import ludo.beti.KErab;
import ludo.protocolo.KZubi;

import org.torsaza.lw.LwComponent;

import ralnovik.bakar.AginteEntzule;
import ralnovik.bakar.Hilay;
import ralnovik.bakar.Isolable;
import ralnovik.bakar.LTImg;
import ralnovik.bakar.LTLabel;

class HarrIkus extends ItemIkus implements AginteEntzule, Isolable {
private EHarreman harre;
private LTLabel ltAk,ltIz;
private LTImg iIk,iBeg,iKen,iBell,iBis;

HarrIkus(EHarreman h) { super(h.bb,h); harre=h; hasi(); }

public void isola() {
   super.isola();
   harre=null;
   ltIz = null; ltAk = null; iBis = null;
   iBell = null; iKen = null; iBeg = null; iIk = null;
   }

/**
 * Compared as strings, present entries come before absent ones, then those with a zona, then by
 * the tocayo of the name. Example: present, no zona, name "Ana" gives "AB" followed by the tocayo
 * of "Ana". An empty name gets "zzzzz" so it comes last in its group.
 */
String orden() { return (harre.dagoen?"A":"B")+(harre.zona!=null?"A":"B")+
         (harre.izen.length()==0?"zzzzz":KZubi.tocayo(harre.izen)); }

public String id() { return KZubi.tocayo(harre.izen); }

LwComponent kom() { 
	LwComponent r=Hilay.flow(false,0,2,2,new LwComponent[]
	  { iBeg=harre.lagun?new LTImg(0,null,this):null,
      iBell=harre.lagun?new LTImg(1,this,"bell.TIP"):null,
      iIk=new LTImg(0,null,this), 
      ltIz=new LTLabel(""),
      iBis=harre.lagun?new LTImg("solaski",1,this,"txatKide"):null,
      iKen=new LTImg("kendu",1,this,"aginteBorrar"),
      ltAk=new LTLabel("")},"e e e e e el");
   // The images marked null here exist only when harre.lagun is true.
   if(iBeg!=null) iBeg.tMin=new Dimension(17,13);
   iIk.tMin=new Dimension(23,23);
   ltIz.kolore(null,null,1); ltIz.jarriAginte(this,ltIz,true);
   if(iBeg!=null) iBeg.bizi=true;
   return r;
	}

void berritu() {
   if(harre==null) return;
   ltIz.setText(harre.izen);
   if(iBeg!=null) iBeg.agen=harre.dagoen?this:null;
   // The image shows the present state first, else the zona's image, else nothing.
   if(iBeg!=null) iBeg.jarri(harre.dagoen?"beginahi":
         harre.zona!=null?harre.zona+"bai":null);
	// iBis is created together with iBell, so the iBell check also covers it.
	if(iBell!=null) iBis.setVisible(harre.dagoen||harre.zona!=null);
   if(iBell!=null) iBell.jarri("bell"+(harre.bell?"bai":"ez"));
   // The icon is loaded once, only while no image is set and ikono is non-zero.
   if(iIk.img==null && harre.ikono!=0) iIk.jarri(new Ikono(harre.ikono).eginImg());
   // The error label and the remove button swap places, depending on whether noizAk is set.
   ltAk.setVisible(harre.noizAk!=0);
   iKen.setVisible(harre.noizAk==0);
   }

public void aginte(Object x) {
  if(x==iKen) { harre.bb.botaHarre(harre); return; }
  // Toggles the bell, saves the entry with sartuHarrBez, then repaints the row.
  if(x==iBell) { harre.bell = !harre.bell; harre.bb.sartuHarrBez(harre); berritu(); return; }
  if(x==iBis) { harre.bb.saiaSolas(harre.izen); return; }
  // Clicks on the name or the icon fall through to eragin.
  harre.bb.eragin(harre.izen);
  }

public void update(Observable obs, Object x) {
   if(x!=null && x.equals("akats")) ltAk.setText(KErab.hi(harre.sAkats));
   if(seg!=null) seg.begira(this);
   super.update(obs,x);
   }
int ertz() { return 0; }
}
