/*
 * Shows one ETopa as a row made of an image button, a label with the item's identification and a
 * label with its jende count. The constructor registers the view as an observer of the topa.
 * berritu copies the current count into the count label. Commands from the image and the name
 * label arrive at aginte, which hands the topa to bb.ekikus. isola drops every reference the view
 * holds.
 */
package ralnovik.zona;

import java.util.Observer;

import org.torsaza.lw.LwComponent;
import org.torsaza.lw.LwPanel;

import ralnovik.bakar.AginteEntzule;
import ralnovik.bakar.Hilay;
import ralnovik.bakar.Isolable;
import ralnovik.bakar.LTErab;
import ralnovik.bakar.LTImg;
import ralnovik.bakar.LTLabel;

class TopaIkus extends ItemIkus implements AginteEntzule, Observer, Isolable {
    ETopa topa;
    LTLabel ltZK;
    LTImg iSar;

    TopaIkus(ETopa t) {
        super(t.bb, t);
        topa = t;
        topa.addObserver(this);
        hasi();
    }

    public void isola() {
        super.isola();
        ltZK = null;
        iSar = null;
        topa = null;

    }

    String orden() {
        return topa.identifica();
    }

    public String id() {
        return topa.izen;
    }

    /**
     * Image, name label and count label sit in one flow panel. The count label starts empty until
     * berritu fills it. The image sends "aginteEntrar" and the name label sends its command to
     * this view.
     */
    LwComponent kom() {
        LTLabel lIzen = new LTLabel(topa.identifica());
        LwPanel bp = Hilay.flow(false, 0, 2, 3,
                iSar = new LTImg("solas", 0, this, "aginteEntrar"), "e",
                lIzen, "lm",
                ltZK = new LTLabel("", 2, false), "e");
        lIzen.jarriAginte(this, null, true);
        LTErab.bg(bp, "azul1");
        LTErab.bg(this, "adi");
        return bp;
    }

    /**
     * The null check covers calls after isola has cleared topa, because that would otherwise
     * throw. The count is shown as decimal text.
     */
    void berritu() {
        if (topa != null) ltZK.setText(topa.jende + "");


    }

    public void aginte(Object obj) {
        bb.ekikus.aginte(topa);

    }


}
