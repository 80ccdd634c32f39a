/*
 * Holds one topa entry built from a name array, with an optional second name and a jende count
 * that starts at zero.
 */
package ralnovik.zona;

import ludo.beti.KErab;

public class ETopa extends KObser {
   public String izen;
   public String izenCto;
   public int jende;
   public Irakur talk; // topako talk ematen du
   Buru bb;

   ETopa(Buru b,String[] izs) {
      // izs must have at least one element; with only one, izenCto stays null.
      bb=b; izen = izs[0]; izenCto = izs.length<2?null:izs[1];
      jende=0;
   }
   /**
    * Prefers izenCto when it is set; otherwise passes "topa" plus izen to KErab.hi.
    */
   String identifica() {
      return izenCto!=null?izenCto:KErab.hi("topa"+izen);
   }
}
