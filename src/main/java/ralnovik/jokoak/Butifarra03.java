/*
 * Builds the four-seat card table for a ButifarraModel01 game and keeps some of its labels in step
 * with the model. prestatu creates every seat group, shared group and label once, placing each
 * seat by turning its index through the viewpoint txoko.ikuspegi(). showit and pictit both call
 * msgs, which shows only the suit buttons the model enables and fills the 4×4 last-trick grid.
 * pictit also rewrites the question label whenever the "phase" change arrives.
 */
package ralnovik.jokoak;

import java.awt.Color;

import ludo.beti.KErab;
import ludo.model.base.Card;
import ludo.model.base.Kit;
import ludo.model.games.ButifarraModel01;

import ralnovik.bakar.DefineBaraja;
import ralnovik.jokoview.Alor;
import ralnovik.jokoview.KartaJoko;
import ralnovik.jokoview.Kokapen;
import ralnovik.jokoview.Leku;
import ralnovik.jokoview.Multzo;
import ralnovik.jokoview.Talde;

public class Butifarra03 extends KartaJoko
{
  @Override
  public boolean txatBakar() { return true; }
    
  @Override
  public boolean valeBaraja(DefineBaraja baraja)
  { return baraja.ochosYnueves; }
  
  private static String marrButi="butifarra,.3,D,ilunduAuk";
  
  /**
   * First index is the seat label index j from prestatu, second is the card's place in that seat's
   * last trick.
   */
  private Alor azkenBaza[][];
  
  @Override
  public void prestatu()
  {
    betaGurutzatu=5;
    rotsum=0;
    neurtu(4.0);
    jkPrestatu();
    berriMarraski(marrButi);
    int n=Math.max(txoko.ikuspegi(),0);
    Leku jklek[][]=new Leku[5][4];
    Kokapen jkKok[][]=new Kokapen[3][4];
    Kokapen boKok[][]=new Kokapen[4][4];
    String vMar[]=marrP;
    marrP=new String[5];
    // Keeps the first four entries of the earlier marrP and adds marrButi as the fifth, so the
    // earlier array must hold at least four; suit0 to suit4 below read their marraski from it.
    for(int i=0;i<5;i++) marrP[i]=i==4?marrButi:vMar[i];
    double cx=ref.x/2.0,cy=ref.y/2.0;
    for(int i=0;i<4;i++)
    {
      double kor=ref.x/5.0*(i==1?4.1:0.9);
      double jkor=i==0?3.35:0.65;
      jklek[0][i]=new Leku(12,i==1?kor+0.2:i==3?kor-0.2:i==0?cx-0.2:cx+0.2,
            i%2==1?cy-0.2:jkor,i%2==0?2.8:(ref.x/5.0*2.0)-0.7,0.8);
      jklek[0][i].banatuK(this);
      jklek[1][i]=new Leku(kKop(),i==0?3.6:i==1?3.75:i==2?0.5:0.35,i%2==1?2.45:
            i==0?3.15:0.7,0.4,0.55);
      jklek[1][i].banatuMazo(kAlor.bider(0.5));
      // Rotates the seat by the viewpoint, e.g. zk()=4, n=1, i=3 gives (4+3+1)%4=0.
      int ii=(zk()+i+n)%zk();
      jkKok[0][ii]=new Kokapen(i%2==0?cx+0.1:i==1?kor+0.3:kor-0.1,i%2==1?1.3:i==0?3.83:0.17);
      jkKok[1][ii]=new Kokapen(i%2==0?cx-0.3:i==1?kor-0.1:kor-0.5,jkKok[0][ii].y);
      jkKok[2][i]=new Kokapen(i%2==0?cx+0.6:kor,i%2==1?2.4:i==0?3.83:0.17);
      // Spreads four label positions evenly around the seat's x: j=0 gives -0.108, j=3 gives
      // +0.108.
      for(int j=0;j<4;j++) boKok[j][i]=new Kokapen((j-1.5)*0.072+(i==0?3.4:i==2?0.45:kor),i%2==1?2.6:i==0?3.55:0.4);
      jklek[2][i]=new Leku(2,i%2==0?2.0:i==1?2.7:1.3,i%2==1?1.8:i==0?2.6:1.4,0.55,0.8);
      jklek[2][i].banatuMazo(kKarta);
      jklek[3][i]=new Leku(1,i==0||i==3?0.25:3.75,i>=2?0.25:3.75,0.3,0.3);
      jklek[4][i]=new Leku(40,i==0||i==3?0.55:3.45,i>1?0.55:3.45,0.7,0.9);
      jklek[4][i].banatuMazo(kAlor);
    }
    for(int i=0;i<4;i++) 
    {
      // Here the viewpoint is subtracted, e.g. n=1, i=0 gives ii=3.
      int ii=(4+i-n)%4;
      berriTalde(new Talde("hand"+i,""+i,jklek[0],ii));
      berriTalde(new Talde("table"+i,""+i,jklek[1],ii));
      berriTalde(new Talde("thrown"+i,""+i,jklek[2],ii));
    }
    berriTalde(new Talde("triunfo","",jklek[3],0));
    Leku karter=new Leku(48,0.4,2.0,0.7,0.9);
    karter.banatuMazo(kAlor);
    berriTalde(new Talde("pack","",jklek[4],(4-n)%4));
    berriAlor(new Alor("pinta",taldeGako("triunfo"),""));
    for(int i=0;i<5;i++) 
    {
      Alor a;
      berriAlor(a=new Alor("suit"+i,this,new Kokapen(cx+(i==4?0:-0.2+0.4*(i%2)),cy+0.4*(i/2-1)),"",null));
      a.zabal=0.3;
      a.marraski=marrP[i];
    }
    Alor a;
    berriAlor(a=new Alor("galde",this,new Kokapen(cx,cy-0.1),"F",null));
    a.zabal=0.15;
    a.altua=0.15;
    for(int i=0;i<3;i++)
    {
      berriAlor(a=new Alor(i==0?"yes":i==1?"no":"pass",this,new Kokapen(cx+(i==2?0:-0.3+0.6*i),cy+(i==2?0.8:0.2)),
            "A",null));
      a.esan=KErab.hi(a.gako);
      a.zabal=0.4;
    }
    lekuIzen(new Multzo(jkKok[0]),0.1,false,new Multzo(jkKok[1]),0.17);
    azkenBaza=new Alor[4][4];
    for(int j=0;j<4;j++)
    {
      int i=(4+j-n)%4;
      Alor aesan;
      // Each seat label uses the third position row, picked by the rotated index i, so it follows
      // the viewpoint like the groups do.
      berriAlor(aesan=new Alor("esan"+j,this,new Multzo(jkKok[2]),i,"F"+j,null));
      aesan.zabal=0.12;
      aesan.lodi=true;
      for(int ii=0;ii<4;ii++)
      {
        berriAlor(azkenBaza[j][ii]=new Alor("ab"+j+ii,this,new Multzo(boKok[ii]),i,"F",null));
        azkenBaza[j][ii].zabal=0.1;
        azkenBaza[j][ii].lodi=true;
      }
    }
  }
  @Override
  protected void hasiTalde(Talde t)
  { t.ertz=false;}
  
  @Override
  protected void hasiAlor(Alor a)
  {
    if(a.horrelaDen("A"))
    {
      a.zabal=0.40;
      a.altua=0.20;
      a.kolore=kolGorri;
      a.koloreEsan=Color.white;
    }
  }
  @Override
  public void showit()
  {
    msgs();
    super.showit();
  }
  @Override
  public boolean pictit(Object obj)
  {
    if(Kit.equalString(obj,"phase"))
    {
      String s=sph();
      // Adds the question mark only when there is text, so the label stays empty while phase < 1.
      alorGako("galde").esan=(s+(s.length()==0?"":"?"));
    }
    msgs();
    return super.pictit(obj);
  }
  /**
   * Returns "" before the first phase, otherwise the bet of the previous phase, e.g. phase 2 gives
   * bets[1].
   */
  private String sph() { return buti().phase<1?"":buti().bets[buti().phase-1]; }
  private ButifarraModel01 buti() { return (ButifarraModel01)cgame(); }
  private Color koloreEsanPalo[]={KErab.nahastu(Color.yellow,Color.darkGray,0.7),KErab.nahastu(Color.red,Color.gray,0.85),
    KErab.nahastu(Color.cyan,Color.gray,0.9),KErab.nahastu(Color.green,Color.gray,0.85)};
  private void msgs()
  {
    // The five suit buttons are shown or hidden again on each refresh, as the model enables or
    // disables each command.
    for(int i=0;i<5;i++) alorGako("suit"+i).setVisible(buti().isCommandEnabled("suit"+i));
    for(int i=0;i<4;i++)
    {
      Card cc[]=buti().lastTrick[i];
      for(int j=0;j<4;j++)
      {
       // An empty trick clears all four labels; otherwise each label shows the first character of
       // the card key, and the trick needs at least four cards.
       azkenBaza[i][j].esan=cc.length==0?"":cc[j].key.substring(0,1)+"";
       // The colour comes from koloreEsanPalo by suit, so the suit must be 0 to 3.
       if(cc.length>0)azkenBaza[i][j].kolore=koloreEsanPalo[cc[j].suit];
      }
    }
  }    
}
