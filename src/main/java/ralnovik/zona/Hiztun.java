/*
 * Keeps one Hiztun's name, icon number and two azal slots, each with its own part string, filled
 * from a comma-separated list.
 */
package ralnovik.zona;

import ludo.model.base.Kit;

public class Hiztun extends KObser {
  public String izen; public int zIkon; public EAzal[] az; public String[] part;
  Buru bb;

  public Hiztun(Buru b,String iz, int ik, String a) { bb=b; izen=iz; zIkon=ik;
     az=new EAzal[2]; part=new String[2];
     biAzal(a);
     }

  /**
   * Example: "a,x,b,y" gives az[0] as zeinAzal("a") with part "x", and az[1] as zeinAzal("b") with
   * part "y"; missing parts give null and "".
   */
  public void biAzal(String s) {
     String[] ss=Kit.split(s,",");
     for(int i=0; i<2; i++) {
        az[i]=ss.length>i*2?bb.zeinAzal(ss[i*2]):null;
        part[i]=ss.length>i*2+1?ss[i*2+1]:"";
        }
     }
  }
