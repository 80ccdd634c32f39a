/*
 * Shows a small badge with a member's ranking score for the current skin. It draws either the raw
 * points on a colour from KZubi.kolPun or, when the F_EHUN flag is set, a hundred-point value on a
 * two-colour background. The constructor builds both inner panels and calls berritu, which sizes
 * the badge and shows only the matching panel. Painting and opacity stay off while no ranking with
 * taxu set exists.
 */
package ralnovik.zona;

import java.awt.Color;
import java.awt.Graphics;

import ludo.beti.KErab;
import ludo.protocolo.KZubi;

import org.torsaza.lw.Difu;
import org.torsaza.lw.LwPanel;

import ralnovik.bakar.AginteEntzule;
import ralnovik.bakar.Hilay;
import ralnovik.bakar.Isolable;
import ralnovik.bakar.LTErab;
import ralnovik.bakar.LTLabel;

class SailIkus extends LwPanel implements Isolable, AginteEntzule {
	EKide kide; EAzal azal; LTLabel lab, lan; Difu pniv; LwPanel pkol;
	/**
	 * The two background colours for the hundred-point view, refilled by each berritu call.
	 */
	Color kol[] = new Color[2],
		atzean = KErab.nahastu(KErab.kol("grisazul"), new Color(0xcccccc)),
		ertza = KErab.nahastu(KErab.kol("gris"),KErab.kol("grisazul"));
	/**
	 * After this, sail() returns null, so update paints nothing and isOpaque reports false.
	 */
	public void isola() {kide = null; azal = null; lab = null; pkol = null;}
	
	SailIkus(EKide k, EAzal a) {
		setLwLayout(new Hilay(false,1,0));

		setInsets(1,1,1,1);

		add("zl", pniv = new Difu());
		add("zl", pkol = new LwPanel());
		
		pkol.setLwLayout(new Hilay(false,1,0));
		pniv.setLwLayout(new Hilay(false,1,0));

		pkol.add("e",lab = new LTLabel("",1,false,11,1,0,null));
		pniv.add("e",lan = new LTLabel("",1,false,11,1,0,null));
		berritu(k,a);
		// Labels take clicks only if the eskala100 option was on when the badge was built; later
		// changes to it do not attach or remove them.
		if(k.bb.neu.eskala100) {
			lan.jarriAginte(this,null,false);
			lab.jarriAginte(this, null, false);
		}
	}
	
	void berritu(EKide k, EAzal az) {
		azal = az; kide = k;
		ESailka sa = sail();
		// Returns without touching size or labels, so old text may remain, but baietz then keeps
		// the badge from painting.
		if(sa == null || !sa.taxu) return;
		boolean nivel = k.bb.neu.flagi(KZubi.F_EHUN);
		setPSSize(nivel? 24: 30,14);
		pkol.setVisible(!nivel);
		pniv.setVisible(nivel);
		LTErab.bg(this, Color.black);
		lab.setText(""+sa.trebep);
		if(nivel) {
			int ehu = KZubi.puntuToEhun(sa.trebep);
			lan.setText(""+ehu);
			int x=0; while(x < KZubi.sailMugak.length-1 && KZubi.sailMugak[x] <= ehu) x++;
			// Pairs of bounds share one colour: x=2 gives gerriKol[0] and gerriKol[1] (a split),
			// while x=3 gives gerriKol[1] twice; x=0 gives gerriKol[0] twice because -1/2 is 0 in
			// Java.
			for(int i=0; i<2; i++) kol[i] = KZubi.gerriKol[(x-1+i)/2];
			lan.kolore(ehu>=KZubi.sailZuri? "ttit": "lin",null,0);
			pniv.bg(false, new Color[] {kol[0],kol[0],kol[1],kol[1]},
				new int[] {0,3,0},new double[] {.5,0.,.5},
				1);
		} else {
			lab.kolore(sa.trebep>=KZubi.zuriPun? "ttit": "lin",null,0);
			LTErab.bg(pkol, KZubi.kolPun(sa.trebep));
		}
	}
	
	ESailka sail() { return kide==null || azal==null? null: kide.sailkak[azal.iAzal]; }
	
	private boolean baietz() { ESailka sa = sail(); if(sa==null || !sa.taxu) return false; return true; }
	public void update(Graphics g) { if(baietz()) super.update(g); }
	public boolean isOpaque() { return baietz(); }
	
	// Clicking a label toggles the hundred-point scale option
	public void aginte(Object x) { kide.bb.ekikus.aginte(kide.bb.ekikus.chbaiez[KZubi.F_EHUN]); }
}
