/*
 * A desktop window wrapping a content component, with an optional title icon, minimise and close
 * images and, for sizeable windows, a status message. A non-null z makes the window sizeable and
 * ties it to a card in bb.ekikus.krish (sartu, kendu, klik, mini). erak opens, sizes and registers
 * the window in bb.ekikus.vpop, ezkuta hides it, and hil unregisters, hides, removes the card and
 * notifies agHil or bb.ekikus. tam and txekLokTam keep the window inside the desktop area and
 * below the top margin mgy.
 */
package ralnovik.zona;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;

import ludo.beti.KErab;
import ludo.model.base.Kit;

import org.torsaza.lw.LwBorderLayout;
import org.torsaza.lw.LwComponent;
import org.torsaza.lw.LwDesktop;
import org.torsaza.lw.LwPanel;
import org.torsaza.lw.LwScrollPan;
import org.torsaza.lw.LwToolkit;
import org.torsaza.lw.LwWindow;
import org.torsaza.lw.event.LwMouseMotionEvent;
import org.torsaza.lw.event.LwWinEvent;

import ralnovik.bakar.AginteEntzule;
import ralnovik.bakar.Hilay;
import ralnovik.bakar.Isolable;
import ralnovik.bakar.LTErab;
import ralnovik.bakar.LTImg;
import ralnovik.bakar.LTLabel;

public class LTPop extends LwWindow  implements AginteEntzule,Isolable{

  /**
   * Smallest width and height kept visible or allowed for a sizeable window.
   */
  private static int minHW=100;
  public static int mgy=28;  static final int BETAHIL=15000;
  long noiz; public LwComponent aita; boolean tOut;
  public boolean erak, ahul, siz, kai;
  public String lag,img,tit; public String zein;
  private LTImg iMin,iItxi; public LTImg iTit; private LTLabel lMezu;
  public UbiPop ubi; public AginteEntzule agHil;Buru bb;

  public void isola(){
    bb.ekikus.vpop.remove(this);
    aita=null;
    iItxi=iMin=null;
    lMezu=null;
    agHil=null;
  }
  
  public LTPop(Buru b,LwComponent c,String z,String im
     ,String t,LwComponent a,boolean itx,boolean to,String l,Color ke){
    super(t);
    bb=b;
    LTErab.bg(this,"azul1");
    getRoot().setLwLayout(new Hilay(true,0,0));
    getRoot().add("zlm",c);if(ke!=null) LTErab.bg(c,ke);
    tOut=to;
    // The literal "null" leaves zein null while siz is still true, so erak adds no card.
    if(z!=null&&!z.equals("null"))zein=z;
    lag=l;img=im;tit=t;
    siz= z!=null;
    noiz=KErab.ordu();
    aita=a;
    // Index 2 of the window is used as the status panel and index 0 as the title panel.
    LwPanel status=(LwPanel)get(2);
    LwPanel ptitle=(LwPanel)get(0);
    if(im!=null){
      ptitle.add(LwBorderLayout.WEST,iTit=new LTImg(im,1,null,null));
    }
    ptitle.add(LwBorderLayout.EAST,Hilay.flow(false,2,1,1,
      iMin=siz?new LTImg("mini",1,this,null):null,"e",
      iItxi=itx?new LTImg("itxi",1,this,null):null,"e"));
    // Non-sizeable windows drop the status panel and are shown straight away.
    if(siz){
      status.add(LwBorderLayout.CENTER,lMezu=new LTLabel(""));
      lMezu.setVisible(false);
    }else{
      LTErab.isola(status,true);
      erak();
    }
  }

  void aldaTit(String s){
    title.setText(s);
  }
  
  public void aginte(Object x){
    if(x==iItxi) hil();
    // Minimise hands sizeable windows to krish.mini(zein) and only hides the others.
    if(x==iMin&&siz) bb.ekikus.krish.mini(zein);
    if(x==iMin&&!siz) ezkuta();
  }

  @Override public boolean catchInput(LwComponent c) {
    // The minimise and close images are excluded, so input capture is claimed only for other
    // components.
    if (super.catchInput(c) && c != iMin && c != iItxi) return true;
    else return false;
  }

  private LwDesktop root(){
    return LwToolkit.getDesktop(bb.ekikus.root);
  }

  public void open(){root().openWin(this,null,3);}
  public void close(){root().closeWin(this);}
  public void activate(){root().activateWin(this);}

  @Override public void winDeactivated(LwWinEvent e){
    super.winDeactivated(e);
    // A window marked ahul is killed as soon as it loses activation.
    if(ahul) hil();
  }
  
  @Override public void winActivated(LwWinEvent e){
    super.winActivated(e);
    if(siz) bb.ekikus.krish.klik(zein,false);
  }

  public boolean isSizeable(){
    return siz;
  }

  public LwScrollPan croll(){
    try{
      // Any failure, such as the first child not being a scroll pane, yields null.
      return (LwScrollPan)getRoot().get(0);
    }catch(Exception e){
      return null;
    }
  }
    
  public void scrinc(){
    LwScrollPan sp=croll();
    // Scroll steps of 15 and a page step of the view height minus 15.
    if(sp!=null) sp.setIncrements(-1,-1,15,sp.getSize().height-15);
  }

  public static LTPop aitapop(LwComponent c){
    // Walks up parents to the nearest enclosing LTPop, or null.
    if(c==null) return null;
    else if( c instanceof LTPop ) return (LTPop)c;
    else return aitapop(c.getLwParent());
  }

  public void erak(){erak(false);}
  public void erak(boolean tatam){
    // Open, size and register happen only on a hidden-to-shown change; sizing is skipped once a
    // card exists unless tatam forces it. The card is added once and kai stays true until hil.
    if(!erak){
      erak=true;
      open();
      if(!kai||tatam) tam();
      bb.ekikus.erakPop(this);
      bb.ekikus.vpop.add(this);
    }if(siz&&!kai&&zein!=null){
      bb.ekikus.krish.sartu(
        new Kard(bb,zein,img,tit,this,lag,null,false));
      kai=true;
    }activate();
    LTErab.fokoIdatzi(this);
    scrinc();
  }
  
  public void ezkuta(){
    if(erak){
      bb.ekikus.erakPop(this);
      mezu("lin","",false);
      erak=false;
      setVisible(false);
      close();
    }
  }

  public void hil(){
    try{
      if(bb.ekikus!=null)bb.ekikus.vpop.remove(this);
      ezkuta();
      // Card removal happens here and not in ezkuta, so a hidden window keeps its card.
      if(kai){        bb.ekikus.krish.kendu(zein);        kai=false;      }
      ( agHil!=null ? agHil : bb.ekikus ).aginte(this);
    }catch(Exception e){
      KErab.akats(e);
    }
  }

  public boolean bizi(){
    return bb.ekikus.vpop.contains(this);
  }
  
  void tam(){
    Point non=null;
    Dimension dt0=new Dimension(), dt;
    // wait until the desktop area has a size
    do{
      dt=dtot();
      Kit.sleep(100);
    }while(dt.equals(dt0));
    if(ubi!=null){
      int ky=25, //y-tasuna
          kx=25; //x-tasuna
      // ubi fractions set the size: width 1000, ubi.x 100, px 0.5 gives w=100+round(450-25)=525; x
      // is then round((1000-525-25)*pw), 225 for pw 0.5, and y starts at mgy+1.
      int w=ubi.x+(int)Math.round((dt.width-ubi.x)*ubi.px
                                  - kx),
          h=ubi.y+(int)Math.round((dt.height-ubi.y)*ubi.py
                                  - ky);
      LwScrollPan sc= croll();
      (sc!=null?(LwPanel)sc.get(1):(LwPanel)getRoot().get(0)).setPSSize(w,h);
      non=new Point((int)Math.round(
                      (dt.width-w-kx)*ubi.pw
       ),(int)Math.round(
                     (mgy+1)+(dt.height-h-ky)*ubi.ph
      ));
    }
    Dimension dauk=getPreferredSize();
    setSize(dauk.width,dauk.height);
    // Without ubi the window is centred with LTErab.erdian.
    if(ubi==null) non=LTErab.erdian(dt,dauk);
    setLocation(non.x,non.y);
    txekLokTam();
  }

  private Dimension dtot(){
    return bb.ekikus.krish.pkom.getSize();
  }

  public void endDragged(LwMouseMotionEvent e){
    super.endDragged(e);
    txekLokTam();
  }
  
  void txekLokTam(){
    Dimension dt=dtot();
    // Sizeable windows need only a 100x100 part visible; others must fit whole.
    Dimension dmin= siz?new Dimension(minHW,minHW):getSize();
    Point p = getLocation();
    // Clamps back into view: desktop 800x600, p=(750,10), dmin 100x100 moves to
    // x=min(750,700)=700, y=max(29,10)=29.
    if( p.y+dmin.height>dt.height
        ||  p.y<=mgy
        || p.x+dmin.width>dt.width
        || p.x<0
    )setLocation(
        Math.max(0,Math.min(p.x,dt.width-dmin.width)),
        Math.max(mgy+1,Math.min(p.y,dt.height-dmin.height+(siz?0:mgy)))
    );
    if(!siz)return;
    p=getLocation();
    Dimension d=getSize();
    // Shrinks to fit the desktop with width at least minHW; height may reach mgy past the bottom.
    setSize(Math.max(Math.min(d.width,dt.width-p.x),minHW), Math.min(d.height, dt.height-p.y+mgy) );
    scrinc();
  }

  public void mezu(String k,String s,boolean itz){
    if(lMezu==null)return;
    lMezu.kolore(k,null,0);
    lMezu.setText(itz?KErab.hi(s):s);
    // Empty text hides the label; itz routes the text through KErab.hi.
    lMezu.setVisible(s.length()>0);
  }

}
