/*
 * Draws a rows×cols board from a CephalopodModel04 game, one square group per cell named by the
 * model's naming, with each piece drawn as a die. hasiAlor gives "D" pieces their die value from
 * the model, and margoOndoren paints them, tinted by how the model validates each cell. showit and
 * the "opt" change in pictit move the Ok button onto the selected cell.
 */
package ralnovik.jokoak;

import java.awt.Color;

import ludo.beti.KErab;
import ludo.model.base.Kit;
import ludo.model.games.CephalopodModel04;

import ralnovik.jokoview.Alor;
import ralnovik.jokoview.Irudi;
import ralnovik.jokoview.Joko;
import ralnovik.jokoview.Kokapen;
import ralnovik.jokoview.Leku;
import ralnovik.jokoview.Multzo;
import ralnovik.jokoview.Talde;

public class Cefalopodo04 extends Joko
{
  private static final double zabalAlor=0.82;
  private Alor aOk;
  private CephalopodModel04 cepha() { return (CephalopodModel04)bgame(); }
  private static double margen=0.315; 
  
  @Override
  public void prestatu()
  {
    txoCuad=true; kolFi=new String[]{"kolMuyBlancas","kolMuyNegras"};
    // Adds margen on both sides, e.g. 5 columns give width 5.63.
    neurtu(bgame().cols+2*margen,bgame().rows+2*margen);
    atzekoa("lauki","kolEgArgi","ertza"+(bgame().rows==3?"rekt":"karr"));
    aOk=new Alor("ok",this,new Kokapen(1,0.1),"A",null);
    hasiAlor(aOk);
    berriAlor(aOk);
    for(int i=0;i<bgame().rows;i++)
    {
    for(int j=0;j<bgame().cols;j++)
    {
    Talde t;
    // Cell j is centred at margen+j+0.5, so column 0 sits at 0.815.
    berriTalde(t=new Talde(bgame().getNaming().getCellName(i,j),"",new Leku(1,margen+j+0.5,margen+i+0.5,1,1)));
    t.marraski="lauki,1.,D,kolEgIlun";
    t.txo=0.82;
    }
    }
  }
  @Override
  public void showit()
  {
    showPiezak();
    tokiOk();
  }
  @Override
  protected String ezauValue(int v)
  { return "D"+v%2; }
  @Override
  protected void hasiAlor(Alor a)
  {
    if(a.horrelaDen("A"))
    {
      a.zabal=0.55;
      a.esan="Ok"; a.altua=0.30;
      a.kolore=KErab.kol("adi"); a.koloreEsan=KErab.kol("ttit");
    }
    if(a.horrelaDen("D")) 
    {
      a.zabal=zabalAlor;
      a.balio=cepha().diceValue(cepha().naming.getCell(a.talde.gako));
    }
  }
  @Override
  protected void margoOndoren(Alor a,Irudi dib,Kokapen k)
  {
    if(!a.horrelaDen("D")) return;
    int xy[]=new int[4];
    // Gives left, top, right and bottom in pixels: even i uses k.x and odd uses k.y, with i<2
    // taking minus half the width and i≥2 plus half.
    for(int i=0;i<4;i++) xy[i]=Math.round(luze((i%2==0?k.x:k.y)+a.zabal/(i<2?-2:2)));
    boolean bri=cont().isMouseLighted(a.talde.gako);
    int cell[]=cepha().naming.getCell(a.talde.gako);
    // 0 when validate is not 1, 1 when valid, 2 when valid and the cell is marked in toCapture.
    int stat=cepha().validate(a.talde.gako)==1?
      cepha().toCapture[cell[0]][cell[1]]?2:1:0;
    Color c=a.jabe()==0?Color.white:new Color(0x222222);
    dib.g.setColor(stat==0?c:KErab.nahastu(c,stat==1?Color.gray:KErab.kol("adi"),0.7));
    dib.g.fillRect(xy[0],xy[1],xy[2]-xy[0]+1,xy[3]-xy[1]+1);
    if(cont().isLastMoved(a.talde.gako))
    {
      dib.g.setColor(Color.gray);
      // Integer division, so the last-moved square is at least 3 pixels wide.
      int w=3+luze(zabalAlor)/12;
      dib.g.fillRect(xy[2]-w+1,xy[3]-w+1,w,w);
    }
    dib.g.setColor(bri?KErab.kol("adi"):Color.black);
    // A lighted cell gets three nested rectangles (i = -1, 0, 1) for a thicker border; otherwise
    // only one is drawn.
    for(int i=bri?-1:0;i<(bri?2:1);i++)
      dib.g.drawRect(xy[0]-i,xy[1]-i,xy[2]-xy[0]+2*i+1,xy[3]-xy[1]+2*i+1);
    KErab.drawDice(dib.g,xy[0]+1,xy[1]+1,Math.min(xy[2]-xy[0],xy[3]-xy[1]),
        a.jabe()==0?Color.black:Color.white,kolTxanda(a.jabe()),true,a.balio);
  }
  private void tokiOk()
  {
   // If finding the selected cell's group throws, the exception is swallowed and Ok stays where it
   // was.
   try{aOk.ku=new Multzo(taldeGako(cepha().naming.getCellName(cepha().cellSelected)).erdi());
      aOk.tokitu(0);}catch(Exception e){}
  } 
  @Override
  public boolean pictit(Object obj)
  {
    if(Kit.equalString(obj,"opt")) tokiOk();
    return super.pictit(obj);
  }
}
