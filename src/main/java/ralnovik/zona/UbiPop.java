/*
 * Plain holder for integer x, y and double px, py, pw, ph, all set by the constructor.
 */
package ralnovik.zona;

public class UbiPop {
    int x, y;
    double px, py, pw, ph;
    public UbiPop(int ax, double apx, int ay, double apy, double apw, double aph){
        x=ax; y=ay;
        px=apx; py=apy;
        pw=apw; ph=aph;
    }
}
