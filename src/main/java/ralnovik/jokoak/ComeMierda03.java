/*
 * Lays out a card table for a ShitEatModel01 game with zk() seats. Seat 0 spans the bottom and the
 * other seats share the top. A shared centre pile, a deck, pass and out buttons, one speech label
 * per seat and a phase label are added. The phase label shows the change text while the model's
 * changePhase is set, and both showit and the "phase" change refresh it.
 */
package ralnovik.jokoak;

import java.awt.Color;

import ludo.beti.KErab;
import ludo.model.base.Kit;
import ludo.model.games.ShitEatModel01;

import ralnovik.jokoview.Alor;
import ralnovik.jokoview.KartaJoko;
import ralnovik.jokoview.Kokapen;
import ralnovik.jokoview.Leku;
import ralnovik.jokoview.Multzo;
import ralnovik.jokoview.Talde;

public class ComeMierda03 extends KartaJoko
{
  @Override
  public void prestatu()
  {
    betaGurutzatu=5;
    neurtu(4.0);
    jkPrestatu();
    // lekuak
    int n=Math.max(txoko.ikuspegi(),0);
    Leku ll[]=new Leku[zk()];
    Kokapen kk[][]=new Kokapen[2][zk()];
    double xx[]=new double[zk()],yy[]=new double[zk()];
    // Width of each top seat, e.g. ref.x=4 and 4 seats give 4/3-0.3+0.16≈1.19.
    double ww=ref.x/(zk()-1)-0.3+zk()*0.04;
    for(int i=0;i<zk();i++)
    {
      // Centres run right to left, e.g. ref.x=4 and 4 seats give 3.33, 2.0 and 0.67 for seats 1 to
      // 3.
      double erdi=ref.x*(2*(zk()-i)-1)/((zk()-1)*2);
      // Integer division sets the hand size, e.g. 40 cards over 4 seats gives 12, plus 2 spare
      // places.
      ll[i]=new Leku(kKop()/zk()+2,i==0?ref.x/2:erdi,i==0?ref.y-0.65:0.65,i==0?ref.x-0.4:ww,0.8);
      ll[i].banatuK(this);
      int ii=(zk()+i+n)%zk();
      kk[0][ii]=new Kokapen(i==0?ref.x/2+0.1:erdi+0.1,i==0?ref.y-0.17:0.17);
      kk[1][ii]=new Kokapen(i==0?ref.x/2-0.5:erdi-(zk()<5?0.35:0.25),kk[0][ii].y);
      xx[i]=i==0?ref.x/2:erdi;
      yy[i]=i==0?ref.y-1.15:1.15;
    }
    // Subtracts the viewpoint, while the label positions above add it.
    for(int i=0;i<zk();i++) berriTalde(new Talde("hand"+i,""+i,ll,(zk()+i-n)%zk()));
    // komunak
    Leku lekc=new Leku(kKop(),new Kokapen(ref.x/2.0,ref.y/2.0-0.1),kKarta.gehi(kKop()/400.0));
    lekc.banatuMazo(kKarta);
    berriTalde(new Talde("centre","",lekc));
    eginMazo(new Kokapen(0.4,ref.y/2.0-0.1));
    lekuIzen(new Multzo(kk[0]),zk()<5?0.10:0.08,false,new Multzo(kk[1]),zk()<5?0.19:0.17);
    for(int i=0;i<2;i++)
    {
      // Both buttons share one position and one style, only their text differs.
      Alor a=new Alor(i==0?"pass":"out",this,new Kokapen(ref.x-0.60,ref.y/2.0+0.70),"A",null);
      berriAlor(a);
      a.esan=KErab.hi(i==0?"pass":"come.out");
      a.zabal=0.60;
      a.altua=0.20;
      a.kolore=kolGorri;
      a.koloreEsan=Color.white;
    }
    // esanak
    Alor aEsan[]=new Alor[zk()];
    Multzo mu=new Multzo(xx,yy);
    for(int i=0;i<zk();i++) 
    {
      // Speech labels sit 1.15 inside each seat's edge, shifted by the same viewpoint turn as the
      // hands.
      berriAlor(aEsan[i]=new Alor("esan"+i,this,mu,(zk()+i-n)%zk(),"F"+i,null));
      aEsan[i].zabal=0.11;
    }
    // fasea
    Alor aFase=new Alor("fase",this,new Kokapen(ref.x/2.0,ref.x/2.0+0.60),"F",null);
    berriAlor(aFase);
    aFase.zabal=0.13;
  }
  @Override
  protected void hasiTalde(Talde t)
  {
    t.ertz=false;
  }
  private ShitEatModel01 shit() { return (ShitEatModel01)cgame(); }
  @Override
  public void showit()
  {
    esanPhase();
    super.showit();
  }
  @Override
  public boolean pictit(Object obj)
  {
    if(Kit.equalString(obj,"phase")) esanPhase();
    return super.pictit(obj);
  }
  private void esanPhase()
  {
    alorGako("fase").esan=shit().changePhase?KErab.hi("come.change"):"";
  }
}
