/*
 * Builds and refreshes one row for an EKide member: an icon, a name label, a chat image, an
 * optional SailIkus and, only when no ELehia is given, a leading challenge image and a blue
 * background. The constructor subscribes to the member as an observer and then calls hasi. kom
 * assembles the panels, berritu resyncs visibility, colours and text from the member and the
 * current lehia, and aginte sends the two image clicks on to bb. isola clears the held references.
 */
package ralnovik.zona;

import java.awt.Color;
import java.util.Observer;

import ludo.beti.KErab;
import ludo.protocolo.KZubi;

import org.torsaza.lw.LwComponent;
import org.torsaza.lw.LwPanel;

import ralnovik.bakar.AginteEntzule;
import ralnovik.bakar.Hilay;
import ralnovik.bakar.Isolable;
import ralnovik.bakar.LTErab;
import ralnovik.bakar.LTImg;
import ralnovik.bakar.LTLabel;
import ralnovik.bakar.Tinlay;

class KideIkus extends ItemIkus implements Observer, AginteEntzule,Isolable {
  LTImg iProp,iTxat;
  KideIko iko;
  private LTLabel lIzen;
  EKide kide;
  private LwPanel pret;
  private SailIkus sai;
  ELehia lehia;

  public void isola(){
    super.isola();
    
    kide=null;
    iProp=iTxat=null;
    lIzen=null;
    pret=null;
    lehia=null;
  }
  
  KideIkus(Buru b,EKide k,ELehia le){
    super(b,k);
    kide=k;
    lehia=le;
    kide.addObserver(this);
    hasi();
  }
  
  /**
   * Sort key made of a prefix and KZubi.tocayo of the name: "A" after any click, "B" for the
   * member that is bb.neu, "C" otherwise, so an unclicked bb.neu row yields "B" plus tocayo(izen).
   */
  String orden(){
    return ( noizKlik>0 ? "A" :
             kide==bb.neu ? "B" :
             "C" )+
           KZubi.tocayo(kide.izen);
  }
  
  public String id(){
    return KZubi.tocayo(kide.izen);
  }
  
  LwComponent kom(){
    LwComponent[] ar=new LwComponent[4];
    ar[0]=iko=new KideIko(kide);
    ar[1]=lIzen=new KideIzen(kide);
    ar[2]=iTxat=new LTImg("solaski",0,this,"txatKide");
    SailIkus ikus=null;
    // SailIkus is built only when there is a lehia whose bald.taxu flag is set; otherwise ikus
    // stays null and is passed to the flow as is.
    if(lehia!=null&&lehia.bald.taxu){
      ikus=sai=new SailIkus(kide,lehia.bald.azal);
    }
    ar[3]=Hilay.flow(false,2,0,0,ikus,"e");
    LwPanel pBarru = Hilay.flow(false,0,1,2,ar,"e m e l");
    pBarru.setPSSize(-1,23);
    // Without a lehia, iProp is created and later placed left of pret by Tinlay.bi; with a lehia,
    // iProp stays null and berritu skips it.
    if(lehia==null){
      iProp=new LTImg("batiez",1,this,"aginteDesafiar");
      LTErab.bg(pBarru,"azul0");
    }
    pret=Hilay.flow(true,0,0,0,pBarru,"zlm");
    return lehia!=null ? pret :
      Tinlay.bi(false,0,0,Hilay.flow(false,2,1,0,iProp,"e"),
                pret,28,0,0.0);
  }
  
  int ertz(){
    // Insets are 0 with no seg, 4 after a click and 2 otherwise; the method returns 0 in every
    // case.
    int etz=seg==null?0:
      noizKlik>0?4:2;
    if(pret!=null)pret.setInsets(etz,etz,etz,etz);
    return 0;
  }

  void berritu(){
    if(kide==null)return;
    boolean prop=bb.neu.botaErronkarik(kide,null);
    if(iProp!=null){
      iProp.setVisible(prop);
      // Image name becomes "batibai" when this member is pbald.nori(), else "batiez".
      iProp.jarri("bati"+
                  (kide==bb.ekikus.pbald.nori()?"bai":"ez"));
    }
    EPartaide p= lehia!=null ? lehia.partaide(kide) : null;
    // A member counts as alive with no lehia, no partaide, or when pBizi(p.stat) holds; otherwise
    // the name is greyed and bracketed, e.g. "[name]".
    boolean biz= p==null||KZubi.pBizi(p.stat);
    lIzen.kolore(biz?"lin":"gris",null,biz?1:-1);
    lIzen.setText((biz?"":"[")+kide.izen+(biz?"":"]"));
    // Chat image needs a member other than bb.neu, ahalBis(izen), and either F_UTCH or F_UTLA
    // together with laguNaiz, because && binds tighter than ||.
    iTxat.setVisible(kide!=bb.neu&&
                     bb.neu.ahalBis(kide.izen)&&
                     ( kide.flagi(KZubi.F_UTCH) ||
                       kide.flagi(KZubi.F_UTLA) &&
                       kide.laguNaiz
                     ));
    if(sai!=null) sai.berritu(kide,sai.azal);
    Color k=KErab.kol("adi");
    // Background is set only for the no-lehia layout, brighter once clicked.
    if(lehia==null){
      LTErab.bg(pret,noizKlik==0?k:k.brighter());
    }
  }
  
  public void aginte(Object x){
    if(x==iProp) bb.ekikus.gonbidatu(kide,null);
    if(x==iTxat) bb.saiaSolas(kide.izen);
  }

}
