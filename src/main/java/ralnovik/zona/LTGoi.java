/*
 * Title bar for a lehia view: gradient background, icon, taxu image, two title labels, a panel
 * listing the players, and minimise and close images. esan throttles refreshes, doEsan rewrites
 * the titles and rebuilds the player list from lehia, and aginte records whether the close image
 * was pressed before handing itself to agen. tax toggles the taxu image.
 */
package ralnovik.zona;

import java.awt.Color;

import ludo.beti.KErab;
import ludo.model.base.Kit;

import org.torsaza.lw.Difu;
import org.torsaza.lw.LwPanel;

import ralnovik.bakar.AginteEntzule;
import ralnovik.bakar.Hilay;
import ralnovik.bakar.Isolable;
import ralnovik.bakar.LTErab;
import ralnovik.bakar.LTHuts;
import ralnovik.bakar.LTImg;
import ralnovik.bakar.LTLabel;

class LTGoi extends Difu implements AginteEntzule,Isolable {

  private LTImg iItxi; LTImg iIko,iTax; private LwPanel pjok;
  private LTLabel[] lTit; private ELehia lehia; private long noizEsan;
  private boolean eginEsan; boolean sakaIxt; AginteEntzule agen;

  public void isola(){
    super.isola();
    
    iIko= iTax= null;
    iItxi=null;
    lTit=null;
    agen=null;
  }
  
  LTGoi(AginteEntzule ae,ELehia l){
    lehia=l;
    Color[] colors = KErab.kols("menu,menu,tit,tit");
    // Third stop of the three-entry array stays 0.
    int[] is = new int[3];
    is[0]=20;
    is[1]=10;

    bg(false,colors,is,new double[]{0,0.05,0.95},1);
    setLwLayout(new Hilay(false,0,2));
    LTErab.ertza(this,"sunken2",1);

    lTit=new LTLabel[2];
    add("e",iIko = new LTImg(null,1,null,null));
    add("e",iTax = new LTImg("taxubai",1,null,null));
    add("e",lTit[0]= new LTLabel("",0,true,12,3,0,"ttit"));
    add("e",lTit[1]= new LTLabel("",0,false,12,3,0,"ttit"));
    add("m",new LTHuts(12,null));
    add("m",new LTHuts(12,null));
    add("l",pjok = new LwPanel());
    pjok.setLwLayout(new Hilay(false,0,0));
    add("e",new LTImg("mini",1,this,null));
    add("e",iItxi = new LTImg("itxi",1,this,null));
    agen=ae;
  }

  void esan(){
    long t=KErab.ordu();
    // More than 3000 ms since the last refresh runs it at once; otherwise the eginEsan flag keeps
    // at most one delayed refresh queued.
    if(t-noizEsan>3000){ doEsan(); return; }
    if(eginEsan) return;
    // refresh again after a delay, at most one pending refresh at a time
    new Thread(new Runnable(){public void run(){
      if(eginEsan) return;
      eginEsan=true;
      Kit.sleep(3000);
      doEsan();
      eginEsan=false;
    }}).start();
  }  
  
  private synchronized void doEsan(){
    noizEsan=KErab.ordu();
    String[] ss=new String[]{
                             KErab.hi(lehia.bald.azal.izen),
                             lehia.bald.idatziOp(false,true)
    };
    for(int i=0;i<2;i++){
      if(lTit!=null&&lTit[i]!=null&&ss!=null&&ss[i]!=null)
        lTit[i].setText((i==1&&ss[i].length()>0?"-  ":"")+ss[i]);
    }
    pjok.removeAll();
    int j,azken=-1;
    // The two seats are swapped only for two players when the controller hides positions and
    // zenbaki is odd.
    boolean reves= lehia.zk==2 &&
                   lehia.controller!=null &&
                   lehia.controller.hidePositions() &&
                   lehia.zenbaki%2==1;
    for(int i=0;i<lehia.zk;i++){
      // With taldeka the seat order interleaves halves: for zk=4, i=0,1,2,3 gives j=0,2,1,3.
      j= lehia.bald.taldeka() ? 
           (i%(lehia.zk/2))*2 + i/(lehia.zk/2)
         :
           i;
      if(reves) j=1-j;
      EKide k;if((k=lehia.jokatu[j].kide)!=null){
        // No separator before the first name, ", " between same-parity seats under taldeka, " -  "
        // otherwise; order 0,2,1,3 reads "a, c -  b, d".
        pjok.add("e",new LTLabel((azken<0?"":
          lehia.bald.taldeka() && j%2==azken%2 ? ", " : " -  ")+
          k.izen,0,false,12,4,0,"ttit"));
        if(lehia.bald.taxu)pjok.add("e",new SailIkus(k,lehia.bald.azal));
        azken=j;
      }
    }
  }

  public void aginte(Object x){
    // True only when the close image fired; a minimise click resets it.
    sakaIxt=x==iItxi;
    if(agen!=null) agen.aginte(this);
  }

  void tax(boolean b,boolean r){
    iTax.setVisible(b);
    // Image "taxuber" when r, else "taxubai".
    if(b) iTax.jarri("taxu"+ (r? "ber" :"bai" ));
  }

}
