/*
 * Builds the popup for one Galdera and sends the button pressed back to it. If zer is a String it
 * is shown as a text paragraph; otherwise it must be an LwComponent and is placed as is. Below it
 * come two buttons, plus a cancel button when custom option labels are given. isola tears down the
 * popup and drops the references.
 */
package ralnovik.zona;

import ludo.beti.KErab;

import org.torsaza.lw.LwComponent;
import org.torsaza.lw.LwContainer;

import ralnovik.bakar.AginteEntzule;
import ralnovik.bakar.Hilay;
import ralnovik.bakar.Isolable;
import ralnovik.bakar.LTButton;
import ralnovik.bakar.LTErab;
import ralnovik.bakar.LTParr;

public class GalderaIkus implements AginteEntzule, Isolable {
   Galdera galdera; LTButton ltb0,ltb1; LTPop pop;

   public GalderaIkus(Galdera g,String[] ss) {
      galdera=g;
      LwComponent ikusi=galdera.zer instanceof String?
            new LTParr((String)g.zer,300,false,0,12,false,"adi",null):
            (LwComponent)galdera.zer;
      LTButton bcan=null;
      // Without option labels, default yes/no labels are used and no cancel button is added.
      LwContainer p=Hilay.flow(true,1,3,3,
            ikusi,"e",
            Hilay.flow(false,1,5,20,
                  ltb0=new LTButton(ss!=null?ss[0]:KErab.hi("yes"),null,this),"e",
                  ltb1=new LTButton(ss!=null?ss[1]:KErab.hi("no"),null,this),"e",
                  ss!=null?(bcan=new LTButton(KErab.hi("aginteCancelar"),null,this)):null,"e"
            ),"e");
      pop = new LTPop(g.bb,p,null,"zerdaludo",
         galdera.tit,null,true,false,null,KErab.kol("ttit"));
      // teklatutik sakatzeko funtzik ez ohiko botoietarako
      ltb0.acceptKeyboard=false; ltb1.acceptKeyboard=false;
      if(bcan!=null) bcan.acceptKeyboard=false;
      // Returns focus to the question's table when there is one.
      if(galdera.lehia!=null && galdera.lehia.mahai!=null) galdera.lehia.mahai.foko();
      }
   public void isola() {
      if(pop != null) pop.hil();
      LTErab.isola(pop,true);
      ltb1 = null; ltb0 = null; pop=null; galdera=null;
      }
   /**
    * The first button answers 1 and the second 2; the cancel button, or any other source, answers
    * EZEREZ.
    */
   public void aginte(Object x) { galdera.eran(x==ltb0?1:(x==ltb1?2:Galdera.EZEREZ)); }
   }
