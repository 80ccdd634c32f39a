/*
 * Mutable 2D value used for both positions and sizes; arithmetic methods return new instances, and
 * only simet changes the receiver. The text form is "x/y", and one number sets both axes.
 */
package ralnovik.jokoview;

import ludo.beti.KErab;
import ludo.model.base.Kit;

public class Kokapen {
	public double x, y;
	static double BERDINDA = .0001;
	public Kokapen(){ this(0); }
	public Kokapen(double a){ this(a,a); }
	public Kokapen(double a, double b){ x=a; y=b; }
	public Kokapen(Kokapen k){ x=k.x; y=k.y; }
	public Kokapen(String s){
		try{
        String ss[] = Kit.split(s, "/");
        x = new Double(ss[0]);
        // A parse failure leaves whatever was set so far, with 0 for fields never assigned.
        y = ss.length==1 ? x : new Double(ss[1]);
		}catch(Exception e){}
    }
    @Override
    public String toString(){ return Joko.decBi(x)+"/"+Joko.decBi(y); }
	public Kokapen erdi(){ return bider(.5); }
	public Kokapen ken(Kokapen k){ return new Kokapen(x-k.x, y-k.y); }
	public Kokapen ken(double d){ return new Kokapen(x-d, y-d); }
	public Kokapen gehi(Kokapen k){ return new Kokapen(x+k.x, y+k.y); }
	public Kokapen gehi(double d){ return new Kokapen(x+d, y+d); }
	public Kokapen gehi(double a, double b){ return new Kokapen(x+a, y+b); }
	public double dist(Kokapen k){ return KErab.dist(x,y,k.x,k.y); }
	double angelu(Kokapen k){ return Math.atan2(this.y-k.y,this.x-k.x); }
	/**
	 * Rotates this point around k0 by -a radians while keeping its distance to k0.
	 */
	public Kokapen konpas(Kokapen k0, double a){
		double d = dist(k0);
		double beta = angelu(k0)-a;
		// Wraps the angle back into the range -π to π.
		if(beta > Math.PI) beta-=2*Math.PI; if(beta < -Math.PI) beta+=2*Math.PI;
		return new Kokapen(k0.x+d*Math.cos(beta), k0.y+d*Math.sin(beta));
	}
	/**
	 * Linear interpolation: zati 0 gives this point, 1 gives nora and .5 the midpoint.
	 */
	public Kokapen bide(Kokapen nora, double zati){
		return new Kokapen(x*(1-zati)+nora.x*zati,y*(1-zati)+nora.y*zati); 	
	}
	void simet(Kokapen k, boolean horiz){
		// Mirrors inside the extent k: with k.x = 1, x = .2 becomes .8.
		if(horiz) x = k.x - x;
		else y = k.y - y;		
	}
	Kokapen bis(){ return new Kokapen(x,y); }
	public Kokapen bider(double a,double b){ return new Kokapen(x*a, y*b); }
	public Kokapen bider(double a){ return new Kokapen(x*a, y*a); }
	boolean berdin(Kokapen k){ return dist(k)<BERDINDA ? true : false; }
	Kokapen ispiluBi(Kokapen k){ return ispilu(k,true).ispilu(k,false); }
	public Kokapen ispilu(Kokapen k, boolean ardatz){
		Kokapen kk=bis();
		kk.simet(k,ardatz);
		return kk;
	}
	public Multzo simetLau(Kokapen k0){
		Kokapen k = ispilu(k0,false);
		// The four mirror images are the original, the vertical flip, both flips and the
		// horizontal flip.
		return new Multzo(new Kokapen[]{this, k, k.ispilu(k0, true), bis().ispilu(k0, true)});
	}
}
