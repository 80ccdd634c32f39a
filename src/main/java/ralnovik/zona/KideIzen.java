/*
 * A label with a member's name whose tooltip component comes from bb.ekikus.kideTip for that
 * member; isola drops the member reference.
 */
package ralnovik.zona;

import org.torsaza.lw.LwComponent;
import org.torsaza.lw.TooltipInfo;

import ralnovik.bakar.Isolable;
import ralnovik.bakar.LTLabel;

class KideIzen extends LTLabel implements TooltipInfo,Isolable{
  private EKide kide;
  
  public void isola(){
    super.isola();
    kide=null;
  }
  
  KideIzen(EKide k){
    super(k.izen,0,true);
    kide=k;
  }
  
  public LwComponent getTooltip(int x,int y){
    return kide.bb.ekikus.kideTip(kide);
  }
  
}
