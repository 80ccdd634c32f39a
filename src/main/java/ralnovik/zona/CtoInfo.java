/*
 * Displays one tournament's state for the current user as a collapsible lightweight panel. The
 * constructor builds a header row, a two-part statistics area and a personal area, then starts a
 * thread on run(). Server messages reach getInfo as newline-separated key and value lines, which
 * update labels and fields. visi then recomputes every visibility, colour and expiring notice from
 * those fields, and may send one deferred request through bb.sare. run refreshes the countdowns
 * every half second while the panel sits inside bb.ekikus.popcto, and aginte reacts to clicks;
 * compareTo orders panels by the text key from comp.
 */
package ralnovik.zona;

import java.awt.Color;
import java.util.Arrays;
import java.util.LinkedList;

import ludo.beti.KErab;
import ludo.model.base.Kit;

import org.torsaza.lw.LwComponent;
import org.torsaza.lw.LwPanel;
import org.torsaza.lw.LwToolkit;

import ralnovik.bakar.AginteEntzule;
import ralnovik.bakar.Hilay;
import ralnovik.bakar.LTButton;
import ralnovik.bakar.LTErab;
import ralnovik.bakar.LTImg;
import ralnovik.bakar.LTLabel;
import ralnovik.bakar.LTOpz;
import ralnovik.bakar.LTParr;
import ralnovik.bakar.Taulay;
import ralnovik.bakar.Tinlay;

/**
 * Registers itself as the AginteEntzule of its own widgets, so their clicks arrive in aginte.
 * Runnable drives the countdown loop, and Comparable delegates to comp().
 */
@SuppressWarnings("serial")
public class CtoInfo extends LwPanel implements AginteEntzule,Runnable,Comparable<CtoInfo>{
   private Buru bb;
   private LTLabel lNombre,lFinal,
      lInscritos,kInscritos,lParticip,kParticip,lParticipDiv,kParticipDiv,
      lClasif,kClasif,lVivos,kVivos,lElim,kElim,
      lCone,kCone,lPartOrain,lPrep,
      lPartNik,
      lPartClas,kPartClas,kPartNik,
      lVid,lPun,kVid,kPun,
      lZozketa,lBik,lBikStat,lSit,lRep,lClas,lWait,lSkip,
      lLuza,lRonda,lReloj,lMasInfo,lTipo,
      lPunClas,kPunClas,lPunSubir,kPunSubir,lPunMan,kPunMan,
      titpar;//Participantes/division, etc.
   private LTParr titSesion;
   private LTOpz opzSi,opzNo;
   private LTImg iAzal,iPuska,iFormat;
   private PlusMin plusMin;//desple..ga
   private LwPanel pZozk,pBik,pGlobal,pPropio,pRonda,pProxRonda,pReady0,pReady1;
   /**
    * numCto and ediCto go into every network request, dialog id and browser link; ediCto is also
    * shown as a Roman numeral before the name.
    */
   int numCto,ediCto,
       tipoSesion             //0:fase clasif; >0:final; 2:sincronizado
       ;
   /**
    * part_nik comes from "pjug", my_div from "divi" and max_div from "tdiv". A max_div of 0 means
    * no divisions, which makes putiFormat and titpar fall back to knockout or phase wording.
    */
   private int part_nik,
      my_div,max_div;
   /**
    * Holds the absolute draw time in ms. It is 0 before any "hzozk" and Long.MIN_VALUE when the
    * server sends "ez", and visi's noizZozketa>0 tests hide the draw rows in both cases.
    */
   private long noizZozketa;
   /**
    * firstDesplegado stays true after the first expansion, so getInfo auto-expands a panel only
    * once.
    */
   private boolean desplegado,firstDesplegado,
      repescable;
   String sit;              //CONECTADO,PREPARADO;
              //JUGANDO,CLASIFICADO,SUBE,MANTIENE,BAJA,ELIMINADO,GANADOR
   private long noizSkip,noizLuzatu;
   private boolean faseFinal,sincronizado,faseClasif;
   /**
    * Lets visi force a relayout and repaint at most once every 10000 ms.
    */
   private long lastRepaint;
   private int bikStat;
   private LTButton bParticipa,bUtzi;
   private boolean esLibre,esPrueba;
   private String horaSes;
   private boolean inscIrekita;
   /**
    * noizFinal is absolute ms; noizTopaEskatu is a due time on the KErab.ordu() clock, and 0 means
    * nothing pending.
    */
   private long noizFinal;
   private long noizTopaEskatu;
   /**
    * Static, so it is shared by every panel: it spaces the requests sent from visi more than 2000
    * apart across all tournaments.
    */
   private static long azkenTopaEskatu;

   /**
    * ts 0 sets only faseClasif, 1 sets only faseFinal, and 2 sets both faseFinal and sincronizado.
    */
   CtoInfo(Buru b,int numc,int nume,int ts){
      bb=b;
      numCto=numc;
      ediCto=nume;
      tipoSesion=ts;
      faseFinal=tipoSesion>0;
      faseClasif=tipoSesion==0;
      sincronizado=tipoSesion==2;
      iAzal=new LTImg(1,this,null);
      iFormat=new LTImg(null,1,this,null);
      // max_div is still 0 here, so the image is sync or knockout until a "tdiv" message calls
      // putiFormat again.
      putiFormat();
      plusMin=new PlusMin(11,this,false);

      lNombre=new LTLabel("",0,true,13,2,3,"tit");
      lFinal=new LTLabel("",2,true,12,3,3,"lin");
      lInscritos=new LTLabel("",2,true);
      lParticip=new LTLabel("",2,true);
      lParticipDiv=new LTLabel("",2,true);
      lClasif=new LTLabel("",2,true);
      lVivos=new LTLabel("",2,true);
      lReloj=new LTLabel();

      lRonda=new LTLabel("",0,true);
      lElim=new LTLabel("",2,true);
      lCone=new LTLabel("",0,true);
      lPartOrain=new LTLabel("",0,true);
      lPrep=new LTLabel("",0,true);
      lPartNik=new LTLabel("",2,true);
      lPartClas=new LTLabel("",2,true);
      lPunClas=new LTLabel("",2,true);
      lPunSubir=new LTLabel("",2,true);
      lPunMan=new LTLabel("",2,true);

      lVid=new LTLabel("",2,true);kVid=new LTLabel("",0,false);
      lPun=new LTLabel("",2,true);kPun=new LTLabel("",0,false);

      lZozketa=new LTLabel("",0,true,faseClasif?12:15,3,2,
         faseClasif?"lin":"adi");
      lSit=new LTLabel("",1,true,13,0,0,"adi");//Division 3
      lClas=new LTLabel("",1,true,12,0,0,"adi");//Clasificado 12:15
      lRep=new LTLabel(KErab.hi("cto.repescable"),1,true,12,0,0,"adi");
      lBik=new LTLabel("",0,true);
      lBikStat=new LTLabel("");
      lSkip=new LTLabel(KErab.hi("cto.skip."+(faseFinal?"final":"clasif")),
         0,false,12,0,0,"adi");
      lLuza=new LTLabel(KErab.hi("cto.luzatu"),0,false,12,0,0,"adi");
      lWait=new LTLabel(KErab.hi("cto.wait"),0,false,12,0,0,"adi");
      opzSi=new LTOpz("yes",this,15);
      // "no" starts selected, and getInfo re-syncs both options with each "sit" value.
      opzNo=new LTOpz("no",this,15);opzNo.hauxe=true;
      bUtzi=new LTButton(KErab.hi("cto.utzi.nahi.dut"),null,this);
      bUtzi.acceptKeyboard=false;
      bParticipa=new LTButton(KErab.hi("cto.txapelketanIzenaEman"),null,this);
      lTipo=new LTLabel("",0,true,11,2,2,null);
      lMasInfo=new LTLabel(KErab.hi("masInformacion"),1,
         true,11,2,2,null);
      lMasInfo.jarriAginte(this,lMasInfo,true);
      setLwLayout(new Hilay(true,0,1));
      // Own games, lives and points table plus the partner row with the break-partner icon;
      // getInfo shows pBik only when lBik has text.
      LwPanel pPropA=Hilay.flow(
            true,1,0,1,
            Taulay.tau(false,0,2,1,new LwComponent[][]{
               {lPartNik,kPartNik=new LTLabel(KErab.hi(false,"cto.partidas.zuk"))},
               {lVid,kVid},
               {lPun,kPun}
               },0.0),"z",
            pBik=Hilay.flow(false,1,0,1,
               new LTLabel(KErab.hi("cto.bikote")+": "),
               "e",
               lBik,"e",
               iPuska=new LTImg("itxi",1,this,"cto.bik.puskatu"),"e"
               ),"z"
            );
      // The layout string holds one code per child, nine for nine, so adding or removing a notice
      // means editing both lists together.
      LwPanel pPropB=Hilay.flow(
            true,1,0,2,new LwComponent[]{
            lSit,
            lClas,
            lRep,
            lSkip,
            lWait,
            lLuza,
            Hilay.flow(
               true,1,0,1,
               pZozk=Hilay.flow(false,0,1,0,
                  lZozketa,"e",
                  new LTLabel(KErab.hi(false,"cto.time.zozketa."+(faseClasif?"clasif":"final")),
                     0,faseFinal,
                     faseClasif?12:15,3,2,"lin"),"e"
                  ),"z",
                  pReady0=Hilay.flow(false,0,1,0,
                     lPrep,"e",
                     new LTLabel(KErab.hi(false,"cto.preparados")),"e"
                     ),"z",
                  pReady1=Hilay.flow(false,0,5,10,
                     new LTLabel(Ekikus.hizk.que("cto.ready",true),0,true),"e",
                     opzSi,"e",
                     opzNo,"e"
                     ),"z"),
            lBikStat,
            bUtzi
            },"z z z z z z e e e");
      LwPanel ptit,ppar,pses;
      // Header row, then pGlobal split between tournament figures (ppar) and session figures
      // (pses), then pPropio. In the classification phase pPropio places pPropA and pPropB with
      // Tinlay.bi, otherwise it flows them one after the other.
      add("zlm",Hilay.flow(
         true,0,2,1,
         ptit=Hilay.flow(
            false,0,2,5,
            Hilay.flow(
               false,0,0,3,
               plusMin,"e",
               iAzal,"e"
               ),"e",
            Hilay.flow(false,0,0,3,
               lNombre,"eml",
               Hilay.flow(false,1,0,2,
                  iFormat,"e",
                  lTipo,"e"
                  ),"e",
               lFinal,"em",
               bParticipa,"em"
               ),"ml"
            ),"z",
         pGlobal=Tinlay.bi(false,0,1,
            ppar=Hilay.flow(true,0,2,5,
               titpar=new LTLabel("",0,true,
                  12,2,2,"tit"),"z",
               Hilay.flow(true,0,0,2,
                  Taulay.tau(false,0,2,1,new LwComponent[][]{
                     {lPartClas,kPartClas=new LTLabel(KErab.hi(false,"cto.partid.bizi"))},
                     {lPunClas,kPunClas=new LTLabel(KErab.hi(false,"cto.pun.clasif"))},
                     {lPunSubir,kPunSubir=new LTLabel(KErab.hi(false,"cto.pun.subir"))},
                     {lPunMan,kPunMan=new LTLabel(KErab.hi(false,"cto.pun.mantener"))},
                     {lInscritos,kInscritos=new LTLabel(KErab.hi(false,"cto.inscritos"))},
                     {lParticip,kParticip=new LTLabel(KErab.hi(false,"cto.participantes"))},
                     {lParticipDiv,kParticipDiv=new LTLabel(KErab.hi(false,"cto.participantes"))},
                     {lClasif,kClasif=new LTLabel(KErab.hi(false,"cto.clasificados"))},
                     {lElim,kElim=new LTLabel(KErab.hi(false,"cto.eliminados"))}
                     },0.0),"z"
                  ),"el",
               lMasInfo,"d"
               ),
            pses=Hilay.flow(
               true,0,2,5,
               titSesion=new LTParr("",300,true,
                  0,12,true,"tit",null),"z",
               Hilay.flow(true,0,0,1,
                  pRonda=Hilay.flow(false,0,0,4,
                     new LTLabel(KErab.hi("cto.ronda.actual")+":"),"el",
                     lRonda,"e"
                  ),"e",
                  pProxRonda=Hilay.flow(
                     false,0,0,4,
                     new LTLabel(KErab.hi("cto.ronda.time.prox")),"el",
                     lReloj,"e"
                  ),"e"
                  ),"el",
               Taulay.tau(false,0,2,1,new LwComponent[][]{
                  {lVivos,kVivos=new LTLabel(KErab.hi(false,"cto.vivos"))},
                  {lCone,kCone=new LTLabel(KErab.hi(false,"cto.conectados"))},
                  {lPartOrain,new LTLabel(KErab.hi(false,"cto.partidas.ahora"))}
                  },0.0),"el"
               ),
            0,0,0.5),"z",
         pPropio=Hilay.flow(true,0,1,1,
            Hilay.flow(false,0,1,3,
               new KideIko(bb.neu),"e",
               new LTLabel(bb.neu.izen,0,true,12,2,2,"tit"),"e"
               ),"z",
            faseClasif?
               Tinlay.bi(false,1,1,
                  pPropA,
                  pPropB,
                  0,0,0.5)
            :Hilay.flow(true,1,1,3,pPropA,"e",pPropB,"e")
            ,faseClasif?"z":"e"
            ),"z"
         ));
      // run sleeps 500 ms and then loops only while this panel is inside bb.ekikus.popcto. The
      // panel must be attached within that half second or the countdown thread ends at once.
      new Thread(this).start();
      LTErab.bg(ptit,KErab.kol("azul0"));
      LTErab.bg(ppar,KErab.nahastu(KErab.kol("azul0"),Color.lightGray,0.75));
      LTErab.bg(pses,KErab.nahastu(KErab.kol("azul0"),Color.lightGray,0.75));
      LTErab.bg(pPropio,KErab.nahastu(KErab.kol("azul0"),Color.lightGray,.60));
      lNombre.jarriAginte(this,lNombre,true);
      // Hidden until a "rep" message with value "1".
      lRep.setVisible(false);
   }

   /**
    * Splits on "\n" and trims each piece. A trailing newline yields an empty last element, so "a\n
    * b\n" gives ["a","b",""], and text with no newline gives a one-element array.
    */
   private String[]splitn(String chain){
      LinkedList<String> v=new LinkedList<String>();
      for(int x=chain.indexOf("\n");x>=0;x=chain.indexOf("\n")){
         v.add(chain.substring(0,x).trim());
         chain=chain.substring(x+1);
      }
      v.add(chain.trim());
      return v.toArray(new String[v.size()]);
   }

   /**
    * Values are read as ss[i+1], so lines must come in key/value pairs, and unknown keys are
    * ignored. Keys apply in message order, so "sit" uses the my_div already set and "sbik" uses
    * the partner name already in lBik.
    */
   void getInfo(String info){
      KErab.sy(info);
      // A bare "skip" or "luzatu" only stamps its time: it splits to one line and returns before
      // the loop.
      if(info.equals("skip"))noizSkip=System.currentTimeMillis();
      if(info.equals("luzatu"))noizLuzatu=System.currentTimeMillis();
      String[]ss=splitn(info);
      if(ss.length<2)return;
      for(int i=0;i<ss.length;i+=2){
         if(ss[i].equals("joko")){
            iAzal.jarri(ss[i+1]+"t.png");
         }
         if(ss[i].equals("nom")){
            lNombre.setText(romano(ediCto)+" "+
               KErab.hi(false,"cto.torneo")+" "+ss[i+1]);
         }
         if(ss[i].equals("tipo")){
            esLibre=ss[i+1].equals("0");
            esPrueba=ss[i+1].equals("2");
         }
         if(ss[i].equals("tins"))lInscritos.setText(ss[i+1]);
         if(ss[i].equals("tjug"))lParticip.setText(ss[i+1]);
         if(ss[i].equals("tjdiv"))lParticipDiv.setText(ss[i+1]);
         if(ss[i].equals("telim"))lElim.setText(ss[i+1]);
         if(ss[i].equals("tbizi"))lVivos.setText(ss[i+1]);
         if(ss[i].equals("tclas"))lClasif.setText(ss[i+1]);
         if(ss[i].equals("tcone"))lCone.setText(ss[i+1]);
         if(ss[i].equals("tpart"))lPartOrain.setText(ss[i+1]);
         if(ss[i].equals("ron")){
                  // "0" empties the label, which makes visi hide pRonda; "-1" and "-2" map to the
                  // final and semifinal words, and any other value is shown as received.
                  lRonda.setText(ss[i+1].equals("0")?"":ss[i+1].equals("-1")?
                     KErab.hi(false,"cto.final"):ss[i+1].equals("-2")?
                        KErab.hi(false,"cto.semifinal"):ss[i+1]);
               }
         if(ss[i].equals("tprep"))lPrep.setText(ss[i+1]);
         if(ss[i].equals("pjug"))part_nik=Kit.zb(ss[i+1]);
         if(ss[i].equals("pclasif"))lPartClas.setText(ss[i+1]);
         if(ss[i].equals("pcla"))lPunClas.setText(ss[i+1]);
         if(ss[i].equals("psub"))lPunSubir.setText(ss[i+1]);
         if(ss[i].equals("pman"))lPunMan.setText(ss[i+1]);
         if(ss[i].equals("sit")){
            // The first status ever received calls bb.ekikus.adi and schedules the deferred
            // request 2000 ahead on KErab.ordu(), which visi later sends.
            if(sit==null){
               bb.ekikus.adi(null,true);
               noizTopaEskatu=KErab.ordu()+2000L;
            }
            if(sit==null||!sit.equals(ss[i+1])){
               sit=ss[i+1];
               String ssit=KErab.hi("cto.sit."+sit);
               // The DIVISION placeholder gets the target division: with my_div 3, SUBE shows 2,
               // BAJA shows 4 and MANTIENE shows 3, each with its language suffix.
               if(sit.equals("SUBE")||sit.equals("BAJA")||sit.equals("MANTIENE"))
                  ssit=ssit.replaceFirst("DIVISION",
                     ordinalDiv(my_div+(sit.equals("SUBE")?-1:sit.equals("BAJA")?1:0))
                     );
               lSit.setText(ssit);
            }
            // Exactly one option is selected, and it mirrors whether the server reports PREPARADO.
            opzSi.hauxe=sit.equals("PREPARADO");
            opzNo.hauxe=!sit.equals("PREPARADO");
         }
         if(ss[i].equals("rep")){
            repescable=ss[i+1].equals("1");
            lRep.setVisible(repescable);
         }
         if(ss[i].equals("vid")){
            lVid.setText(ss[i+1]);
            // A value of "1" picks the singular "Bat" key, and any other value picks the plural
            // "ak" key.
            kVid.setText(KErab.hi(false,"cto.bizi"+(ss[i+1].equals("1")?"Bat":"ak")));
         }
         if(ss[i].equals("punt")){
            lPun.setText(ss[i+1]);
            kPun.setText(KErab.hi(false,"cto.puntu"+(ss[i+1].equals("1")?"Bat":"ak")));
         }
         if(ss[i].equals("divi")){
            my_div=Kit.zb(ss[i+1]);
            kParticipDiv.setText(KErab.hi(false,"cto.participantes")+" "+
               ordinalDiv(my_div)+" "+KErab.hi(false,"cto.division"));
            titpar.setText(titpar());
         }
         if(ss[i].equals("tdiv")){
            max_div=Kit.zb(ss[i+1]);
            titpar.setText(titpar());
            kPartClas.setText(KErab.hi(false,"cto.partid.puntu"));
            putiFormat();
         }
         if(ss[i].equals("sesi")){
            String[]sval=Kit.split(ss[i+1]);
            String[]dsem=Kit.split(KErab.hi(false,"dias.semana"),",");
            // The value's fields are a weekday index, then fields 1 to 3. The day name is added
            // only if the localized list has at least 7 entries, and the classification phase
            // shows a range from field 2 to field 3.
            titSesion.setText((sincronizado?"":KErab.hi(faseClasif?"cto.horario":"cto.fase.final")+": ")+
               (dsem.length<7?"":KErab.may(dsem[Kit.zb(sval[0])])+" ")+sval[1]+", "+
               sval[2]+(faseClasif?"-"+sval[3]:""));
            lFinal.setText(faseClasif||sincronizado?"":KErab.hi("cto.fase.final"));
            // Field 2 is kept as the session time, which comp uses for ordering.
            horaSes=sval[2];
         }
         if(ss[i].equals("hzozk")){
            // The value is an offset in ms turned into an absolute time, so run can count down
            // without more messages.
            noizZozketa=ss[i+1].equals("ez")?Long.MIN_VALUE:
               System.currentTimeMillis()+Kit.zbl(ss[i+1]);
         }
         if(ss[i].equals("bik"))lBik.setText(ss[i+1]);
         if(ss[i].equals("sbik")){
            bikStat=Kit.zb(ss[i+1]);
            // Status values below 1 give empty text; otherwise the BIKOTE placeholder is replaced
            // by the partner name shown in lBik.
            lBikStat.setText(bikStat<1?"":
               KErab.hi("cto.bik.stat."+bikStat).replaceFirst("BIKOTE",lBik.getText()));
         }
         if(ss[i].equals("okin"))inscIrekita=ss[i+1].equals("1");
         // Minutes to absolute ms: "90" gives now plus 5,400,000.
         if(ss[i].equals("mfin"))noizFinal=System.currentTimeMillis()+Kit.zb(ss[i+1])*60000;
      }
      pBik.setVisible(lBik.getText().length()>0);
      lBikStat.setVisible(faseClasif&&bikStat>0&&sit!=null&&(sit.equals("CONECTADO")||sit.equals("PREPARADO")));
      lPartNik.setText(""+part_nik);
      // Auto-expands on the first status other than ELIMINADO, and never again once
      // firstDesplegado is set.
      if(sit!=null&&!sit.equals("ELIMINADO")&&!firstDesplegado)despliega(true);
      visi();
   }

   /**
    * Sync takes priority, then divisions when max_div>0, else knockout; the tooltip key follows
    * the same choice.
    */
   private void putiFormat(){
      iFormat.jarri(
         sincronizado?"sync.png":
         max_div>0?"divisiones.png":"ko.png"
         );
      iFormat.stat=KErab.hi("cto."+(sincronizado?"sync":max_div>0?"divi":"ko")+".TIP");
   }

   public void run(){
      Kit.sleep(500);
      while(bb.ekikus.popcto!=null&&LwToolkit.isAncestorOf(bb.ekikus.popcto,this)){
         // Long.MIN_VALUE shows the no-draw text and a past time shows "..."; otherwise the
         // remaining ms go through Kit.mmss, followed by a double-quote character.
         lZozketa.setText(
            noizZozketa==Long.MIN_VALUE?KErab.hi("cto.zozketarik.ez"):
            noizZozketa<System.currentTimeMillis()?"...":
            Kit.mmss(noizZozketa-System.currentTimeMillis())+'"'
         );
         // Once the draw time has passed this becomes empty, and visi then hides pProxRonda.
         if(faseFinal)
            lReloj.setText(
               noizZozketa<System.currentTimeMillis()?"":Kit.mmss(noizZozketa-System.currentTimeMillis())+'"'
            );
         visi();
         Kit.sleep(500);
      }
   }

   /**
    * Own division if known. With no divisions it shows the phase title; otherwise it lists all of
    * them, e.g. max_div 3 in English gives "1st, 2nd, 3rd" plus the division word.
    */
   private String titpar(){
      if(my_div>0)
         return ordinalDiv(my_div)+" "+KErab.hi(false,"cto.division");
      if(max_div==0)
         return KErab.hi(faseClasif?"cto.fase.clasif":"quienJuega");
      String ret="";
      for(int i=1;i<=max_div;i++)
         ret+=(i==1?"":", ")+ordinalDiv(i);
      return ret+" "+KErab.hi(false,"cto.division");
   }

   /**
    * Derives all visibility and colours from the fields alone, so it can run from getInfo, run and
    * despliega in any order.
    */
   private void visi(){
      lSit.setVisible(sit!=null&&!sit.equals("PREPARADO")&&!sit.equals("CONECTADO"));
      // noizZozketa>0 is false for both 0 (unknown) and Long.MIN_VALUE (no draw), so either hides
      // the draw row.
      pZozk.setVisible(noizZozketa>0&&sit!=null&&(sit.equals("PREPARADO")||sit.equals("CONECTADO")));
      // The prepared-count row is hidden when the count text is exactly "1".
      pReady0.setVisible(faseClasif&&noizZozketa>0&&sit!=null&&
         (sit.equals("PREPARADO")||sit.equals("CONECTADO"))&&
         !lPrep.getText().equals("1"));
      pReady1.setVisible(faseClasif&&noizZozketa>0&&sit!=null&&
         (sit.equals("PREPARADO")||sit.equals("CONECTADO")));
      lBikStat.setVisible(bikStat>0&&pReady1.isVisible());
      pGlobal.setVisible(desplegado);
      pPropio.setVisible(desplegado&&sit!=null);

      // Grey before joining, otherwise one colour for the final phase and another for
      // classification.
      LTErab.bg(this,
         sit!=null?(faseFinal?"adi":"tit"):"gris");
      lNombre.kolore(desplegado?"adi":"tit",null,1);
      bParticipa.setVisible((faseClasif||sincronizado)&&sit==null&&inscIrekita);
      bUtzi.setVisible(faseFinal&&
         sit!=null&&!sit.equals("JUGANDO")&&
         (!sit.equals("ELIMINADO")||repescable)&&
         !sit.equals("GANADOR"));

      // A skip notice lasts 120000 ms in the final phase and 20000 ms in classification; a luzatu
      // notice lasts 60000 ms.
      if(noizSkip>0&&noizSkip+(faseFinal?(2*60000):20000)<System.currentTimeMillis())
         noizSkip=0;
      if(noizLuzatu>0&&noizLuzatu+60000<System.currentTimeMillis())
         noizLuzatu=0;
      lSkip.setVisible(noizSkip>0);
      lLuza.setVisible(noizLuzatu>0);
      // Requires a draw time other than Long.MIN_VALUE; an unset 0 still passes this test.
      lWait.setVisible(noizSkip>0&&faseClasif&&noizZozketa>Long.MIN_VALUE);

      lClas.setVisible(faseClasif&&sit!=null&&sit.equals("CLASIFICADO"));
      if(lClas.isVisible()){
         // Integer division truncates: 125 minutes left gives h=2 and m=125-120=5, and under an
         // hour only minutes are shown.
         long h=(noizFinal-System.currentTimeMillis())/3600000,
              m=(noizFinal-System.currentTimeMillis())/60000-60*h;
         lClas.setText(
            (h>0?(h+" "+KErab.hi("orduZ")+" "+KErab.hi(false,"Y")+" "):"")+
            m+" "+KErab.hi(false,"minutuZ")+" "+KErab.hi(false,"cto.time.zozketa.final")
         );
      }

      kVivos.setVisible(faseFinal);
      lVivos.setVisible(faseFinal);
      pRonda.setVisible(faseFinal&&lRonda.getText().length()>0);
      pProxRonda.setVisible(faseFinal&&lReloj.getText().length()>0);
      kCone.setVisible(faseClasif);
      lCone.setVisible(faseClasif);
      lElim.setVisible(lElim.getText().length()>0);
      kElim.setVisible(lElim.isVisible());
      // The qualified count is shown only when it is above zero and the user is in division 0 or
      // 1.
      lClasif.setVisible(Kit.zb(lClasif.getText())>0&&my_div<2);
      kClasif.setVisible(lClasif.isVisible());
      lParticipDiv.setVisible(Kit.zb(lParticipDiv.getText())>0);
      kParticipDiv.setVisible(lParticipDiv.isVisible());
      // The overall count gives way to the per-division count when that one is shown.
      lParticip.setVisible(Kit.zb(lParticip.getText())>0&&!lParticipDiv.isVisible());
      kParticip.setVisible(lParticip.isVisible());
      // The registered count is hidden when it equals the participant count, unless the
      // per-division count is shown.
      lInscritos.setVisible(!lInscritos .getText().equals(lParticip.getText())||
         lParticipDiv.isVisible());
      kInscritos.setVisible(  lInscritos.isVisible());

      kPartNik.setVisible(faseClasif);
      lPartNik.setVisible(faseClasif);
      lPartClas.setVisible(faseClasif&&lPartClas.getText().length()>0);
      kPartClas.setVisible(lPartClas.isVisible());

      lVid.setVisible(Kit.zb(lVid.getText())>0);
      kVid.setVisible(lVid.isVisible());
      lPun.setVisible(lPun.getText().length()>0);
      kPun.setVisible(lPun.isVisible());

      // Division 1 shows the points to qualify. Other divisions show the points to move up when
      // divisions exist, and any division below max_div shows the points to stay.
      lPunClas.setVisible(my_div==1&&faseClasif);
      kPunClas.setVisible(my_div==1&&faseClasif);
      lPunSubir.setVisible(my_div!=1&&max_div>0&&faseClasif);
      kPunSubir.setVisible(my_div!=1&&max_div>0&&faseClasif);
      lPunMan.setVisible(my_div<max_div&&faseClasif);
      kPunMan.setVisible(my_div<max_div&&faseClasif);

      lTipo.setText("HI."+(esLibre?"cto.libre":esPrueba?"cto.prueba":"wplus"));
      // Type "0" uses green, type "2" amber, and anything else the title colour; the label border
      // gets the same colour.
      String k=esLibre?"berde":esPrueba?"ambar":"tit";
      lTipo.kolore(k,null,1);
      lTipo.kolErtz=KErab.kol(k);

      for(LTOpz op:Arrays.asList(new LTOpz[]{opzSi,opzNo}))
         op.kolore(op.hauxe?"adi":"lin",null,1);
      // Forces an invalidate and repaint at most every 10000 ms, even though visi runs every 500
      // ms.
      if(System.currentTimeMillis()-lastRepaint>10000){
         lastRepaint=System.currentTimeMillis();
         LTErab.inv(this);
         repaint();
      }
      // Sends the one-shot request once it is due, when bb.ekikus.irakurTopa has no topa, when
      // more than 2000 have passed since any panel's last request, and when the user is not
      // playing. Resetting noizTopaEskatu to 0 stops a resend.
      if(sit!=null&&noizTopaEskatu>0&&
         bb.ekikus.irakurTopa.topa==null&&
         noizTopaEskatu<KErab.ordu()&&
         KErab.ordu()-azkenTopaEskatu>2000&&
         !sit.equals("JUGANDO")
         ){
         noizTopaEskatu=0;
         azkenTopaEskatu=KErab.ordu();
         bb.sare.bezKideTopa(null,"c"+numCto,2);
      }
   }

   public void aginte(Object obj){
      // Clicking the already selected option does nothing. Clicking the other one flips both and
      // sends the new readiness with numCto and ediCto.
      if((obj==opzSi||obj==opzNo)&&!((LTOpz)obj).hauxe){
         opzSi.flip();
         opzNo.flip();
         bb.sare.bezCtoPrest(null,numCto,ediCto,opzSi.hauxe);
      }
      // The name, the game image and the plus/minus icon all toggle expansion.
      if(obj==lNombre||obj==iAzal||obj==plusMin)
         despliega(!desplegado);
      if(obj==iPuska)
         new Galdera(
            bb,"puskatu_"+numCto+"_"+ediCto,"",15000L,
            Ekikus.hizk.que("cto.bik.puskatu.conf",true),
            null,false,null,false);

      if(obj==bUtzi)
          new Galdera(bb,"utzicto_"+numCto+"_"+ediCto,"",15000L,
             KErab.hi("cto.utzi.nahi.dut.galde"),null,false,null,false);

      if(obj==bParticipa){
         // Opens the localized registration address with id and ed query parameters; the more-info
         // link below follows the same pattern.
         Ekikus.browse(
            KErab.hi(false,"torneosregServlet")+
            "?id="+numCto+"&ed="+ediCto);
      }
      if(obj==lMasInfo){
         Ekikus.browse(
            KErab.hi(false,"torneosemaServlet")+
            "?id="+numCto+"&ed="+ediCto);
      }
   }

   /**
    * Does nothing if the state is unchanged. Expanding dereferences bb.ekikus.popcto, so that must
    * be set whenever dp is true.
    */
   void despliega(boolean dp){
      if(dp==desplegado)return;
      desplegado=dp;
      plusMin.open=desplegado;
      plusMin.repaint();
      if(desplegado){
         firstDesplegado=true;
         bb.ekikus.popcto.pop.erak();
      }
      visi();
   }

   /**
    * Adds an M per thousand, then converts each lower digit: 1994 gives M, then 9 as CM, 9 as XC
    * and 4 as IV, which is MCMXCIV; 0 gives an empty string.
    */
   private static String romano(int n){
      String ret="";
      while(n>=1000){
         ret+="M";
         n-=1000;
      }
      ret+=cifraRomana("CDM",n/100);
      n%=100;
      ret+=cifraRomana("XLC",n/10);
      ret+=cifraRomana("IVX",n%10);
      return ret;
   }

   /**
    * Takes the one, five and ten letters of a decimal place: 9 gives one plus ten, 4 gives one
    * plus five, and 7 with "IVX" gives "VII".
    */
   private static String cifraRomana(String unoCincoDiez,int n){
      if(n==9)return unoCincoDiez.substring(0,1)+unoCincoDiez.substring(2);
      if(n==4)return unoCincoDiez.substring(0,1)+unoCincoDiez.substring(1,2);
      String ret="";
      if(n>=5)ret=unoCincoDiez.substring(1,2);
      n%=5;
      for(int i=0;i<n;i++)
         ret+=unoCincoDiez.substring(0,1);
      return ret;
   }

   //1ª 2ª 3ª... eus:1.
   private String ordinalDiv(int n){
      // Adds a suffix for Spanish, Basque, French and English; other languages get the bare
      // number.
      String h=Ekikus.hizk.izen;
      return n+(h.equals("es")?"ª":h.equals("eu")?".":
         h.equals("fr")?(n==1?"er":"ème"):
         h.equals("en")?(n==1?"st":n==2?"nd":n==3?"rd":"th"):"");
   }

   /**
    * The first letter ranks joined-and-eliminated (A), then other joined (B), then open for
    * registration (C), then the rest (D). Session time ("99" if unknown) and then the name break
    * ties, all compared as text.
    */
   private String comp(){
      return (
         sit!=null?(sit.equals("ELIMINADO")?"A":"B"):
         (bParticipa!=null&&bParticipa.isVisible()?"C":"D"))+
         (horaSes!=null?horaSes:"99")+(lNombre!=null?lNombre.getText():"ZZZ");
   }

   /**
    * Compares the two comp() strings, so panels in the same state fall back to session time and
    * then name.
    */
   public int compareTo(CtoInfo cti){
      return comp().compareTo(cti.comp());
   }
}
