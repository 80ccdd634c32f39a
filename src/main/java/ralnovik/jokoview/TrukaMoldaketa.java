/*
 * Builds three hue swaps that share source, target and epsilon but scale saturation and brightness
 * differently.
 */
package ralnovik.jokoview;

class TrukaMoldaketa extends Moldaketa {
public TrukaMoldaketa(float src,float dst,double sat,double bri,double eps) {
	ald=new Aldaketa[]{new TrukaAldaketa(src,dst,sat,bri,eps),new TrukaAldaketa(src,dst,sat/2,.3+bri*.7,eps),new TrukaAldaketa(src,dst,.5+sat*.5,.6*bri,eps)};
	}
}
