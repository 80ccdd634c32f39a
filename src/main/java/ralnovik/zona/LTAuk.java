/*
 * A row of LTOpz choice buttons built from a "-"-separated string, tracking the chosen index zein,
 * per-option hidden flags ezin and panel visibility bizi. jarri rebuilds the buttons only when the
 * option labels change, kolore pushes selection and visibility to them, and aginte reports clicks
 * to the owning PBaldintza.
 */
package ralnovik.zona;

import ludo.model.base.Kit;

import org.torsaza.lw.LwPanel;

import ralnovik.bakar.AginteEntzule;
import ralnovik.bakar.Hilay;
import ralnovik.bakar.Isolable;
import ralnovik.bakar.LTErab;
import ralnovik.bakar.LTLabel;
import ralnovik.bakar.LTOpz;

class LTAuk extends LwPanel implements AginteEntzule,Isolable {

  boolean bizi;
  String[] auk;
  boolean[] ezin;
  private boolean bert;
  int zein;
  LTOpz[] ch;
  String desk;
  EAzal azal;
  PBaldintza pbal;
  private boolean lehenSel;

  public void isola(){
    ch=null;
    azal=null;
    pbal=null;
  }
  
  LTAuk(PBaldintza pb,String d){
    desk=d;
    pbal=pb;
    kolore();
  }
  
  LTAuk(PBaldintza pb,String d,String s,int z,boolean b){
    this(pb,d);
    bert=b;
    jarri(s,z,true);
  }

  void jarri(String s,int z,boolean b){
    // Old value is read before auk is replaced so that a negative z can reselect the same text:
    // old "x", new "a-x-b", z=-1 gives zein=1.
    String sb=balioa();
    auk=Kit.split(s,"-");
    ezin=new boolean[auk.length];
    for(int i=0;i<auk.length;i++){
      ezin[i]=false;
    }
    zein=z;
    bizi=b;
    // Buttons are rebuilt only when live and when the labels differ from the existing ones; the
    // old children go through LTErab.isola first.
    if(b&&aldaAuks()){
      ch=new LTOpz[auk.length];
      for(int i=0;i<auk.length;i++){
        ch[i]=new LTOpz(auk[i],this,12);
      }
      LTErab.isola(this,false);
      setLwLayout(new Hilay(bert,1,0));
      if(desk!=null){
        add(bert?"i":"me",new LTLabel("hi."+desk,
                                      0,
                                      true));
      }
      add(bert?"e":"m",
          Hilay.flow(bert,0,2,4,ch,bert?"i":"me"));

    }
    if(z<0 && sb.length()>0) auk(sb);
    // When nothing matched, the first option is chosen if any exist.
    if(zein<0&&auk.length>0) zein=0;
    kolore();
  }

  private boolean aldaAuks(){
    if(ch==null || ch.length!=auk.length) return true;
    for(int i=0;i<auk.length;i++){
      if(!ch[i].esan.equals(auk[i])){
        return true;
      }
    }
    return false;
  }

  void auk(int x){
    auk(x,zein);
  }
  
  void auk(int x,int y){
    // An out-of-range x falls back to y; auk(int) passes the current zein, so a bad index leaves
    // the choice unchanged.
    zein= x>=0 && x<auk.length ? x : y ;
    kolore();
  }

  void auk(String s){
    for(int i=0;i<auk.length;i++){
      // The last equal entry wins; with no match zein is untouched.
      if(s.equals(auk[i])) zein=i;
    }
    kolore();
  }
  
  String balioa(){
    // Yields "" when no options exist or zein is out of range.
    return auk!=null && zein>=0 && zein<=auk.length-1 ? auk[zein] :
      "";
  }

  void kolore(){
    setVisible(bizi);
    if(!bizi||ch==null) return;
    for(int i=0;i<auk.length;i++){
      ch[i].aukera(zein==i);
      ch[i].setVisible(!ezin[i]);
    }
  }

  void zeBizi(boolean bi,boolean[] b){
    bizi=bi;
    ezin=b;
    // If the current choice becomes hidden, the downward loop leaves the lowest enabled index:
    // ezin {true,false,false} gives 1, all true gives -1.
    if(zein>=0&&ezin[zein]){
      zein=-1;
      for(int i=ezin.length-1;i>=0;i--){
        if(!ezin[i]) zein=i;
      }
    }
    kolore();
  }
  
  public void aginte(Object x){
    for(int i=0;i<auk.length;i++){
      if(x==ch[i]&&!ezin[i]) auk(i);
    }
    // The first click goes through pbal.runAginte, every later one through pbal.aginte.
    if(lehenSel) pbal.aginte(this);
    else pbal.runAginte(this);
    lehenSel=true;
  }

}
