/*
 * Colour variant with one representative colour and three table-based changes: the base, a paler
 * one with less saturation, and a darker one with more saturation.
 */
package ralnovik.jokoview;

import ludo.beti.KErab;

public class KoloreMoldaketa extends Moldaketa {
    static final double p = 0.75;
    public KoloreMoldaketa(double mat, double sat, double zuri, double beltz) {
        // Representative lightness: with zuri and beltz both 0 it is p, 0.75; zuri raises it
        // toward 1 and beltz lowers it toward 0.
        kol = KErab.koloreMSL(mat,sat,p + zuri*(1d-p) - beltz*p);
        ald = new Aldaketa[] { new KoloreAldaketa(mat,sat,zuri,beltz),
                    new KoloreAldaketa(mat,sat/2d,0.3+zuri*0.7,beltz/3d),
                    new KoloreAldaketa(mat,0.5+sat*0.5,zuri,0.4+0.6*beltz) };
    }
}
