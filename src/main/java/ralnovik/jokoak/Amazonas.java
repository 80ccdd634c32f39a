/*
 * Draws and animates a ten-by-ten board game whose state comes from AmazonsModel. prestatu
 * registers the square colours, builds the grid and its drawing styles, and adds a resign button.
 * Pieces are owner-coloured discs topped by a crown, and cells the model reports as reserved get a
 * cross. Arrow placements, sent as SetCell value 2, are animated from their source. Other messages
 * that are not SetCell go to the parent view.
 */
package ralnovik.jokoak;

import java.awt.Color;

import ludo.beti.KErab;
import ludo.model.base.BoardGameModel;
import ludo.model.base.SetCell;
import ludo.model.games.AmazonsModel;

import ralnovik.jokoview.Alor;
import ralnovik.jokoview.AtzeAldaketa;
import ralnovik.jokoview.Dantza;
import ralnovik.jokoview.Irudi;
import ralnovik.jokoview.Joko;
import ralnovik.jokoview.Kokapen;
import ralnovik.jokoview.KoloreMoldaketa;
import ralnovik.jokoview.Talde;

public class Amazonas extends Joko {
	private static final double zabalAlor = 0.85;
	private static final String imKoroiaZ = "koroia,.35,D,moldaNull";
	private static final String imKoroiaB = "koroia,.35,D,kolMuyBlancas,kolAmarillas";
	private static final String marrGezi = "karratu,.8,F,kolEgIlun";
	private int LUZE;
	private Alor aEtsi;
	private AmazonsModel amaz() {return (AmazonsModel) bgame();}
	String marr(int jabe) {return "borobilbi," + decBi(zabalAlor) + ",D," +
		koloreFi(jabe) + ",borKanpoAmaz";}

	public void prestatu() {
		LUZE = 10;
		kolFi = new String[] {"kolMuyBlancas", "kolMuyNegras"};
		KoloreMoldaketa kil = new KoloreMoldaketa(0.3, 0.3, 0.1, 0.2);
		KoloreMoldaketa kar = new KoloreMoldaketa(0.3, 0.3, 0.2, 0.1);
		aldaketak.put("kolAmazIlun", kil);
		aldaketak.put("kolAmazArgi", kar);
		aldaketak.put("borKanpoAmaz", new AtzeAldaketa(1., 0.05, true, KErab.nahastu(kar.kol, kil.kol)));
		double lxy = LUZE * 1.125;
		neurtu(lxy);
		malla(LUZE, LUZE,
			new Kokapen((ref.x - LUZE + 1.) / 2., (ref.y - LUZE + 1.) / 2.),
			1., 1., "", "");
		lastInTalde = true;
		atzekoa(null,
			null,
			null,
			"ertzakarr",
			ref.erdi(),
			lxy);
		berriMarraski(imKoroiaZ);
		berriMarraski(imKoroiaB);
		berriMarraski(marrGezi);
		for (int i = 0; i < 2; i++) berriMarraski(marr(i));
		berriAlor(aEtsi = new Alor("resign", this, new Kokapen(ref.x / 2., (ref.y + LUZE + 0.625) / 2.), "A", null));
		aEtsi.esan = KErab.hi("yoPierdo");
		aEtsi.zabal = 5.;
		aEtsi.altua = 0.5;
		aEtsi.kolore = KErab.kol("adi");
		aEtsi.koloreEsan = KErab.kol("ttit");
	}
	public void showit() {
		// The board is flipped when the viewing position equals the non value of the group at row
		// 0, column 0.
		if (txoko.ikuspegi() == tlh(0, 0).non) irauli(false);
		showPiezak();
	}
	public boolean pictit(Object obj) {
		if (obj instanceof SetCell) {
			SetCell sc = (SetCell) obj;
			if (sc.value == 2) {
				try {
					Talde tdst = taldeGako(sc.dst);
					int xydst[] = new int[] {tdst.lerro, tdst.habe};
					// The arrow starts on the first step cell of the line from arrowFrom to the
					// destination. If there are no steps, it starts on the destination itself. It
					// then slides into place.
					int stp[][] = BoardGameModel.stepCells(amaz().arrowFrom[tdst.lerro][tdst.habe], xydst);
					int xy[] = stp != null && stp.length > 0? stp[0]: xydst;
					Alor a = berriAlor("", tlh(xy[0], xy[1]), ezauValue(sc.value));
					hasiAlor(a);
					dantza = new Dantza(this);
					tdst.jarri(a);
					dantzatu();
					erakutsi();
				} catch (Exception e) {
					KErab.akats(e);
					// A failure during the animation is reported and the message is refused.
					return false;
				}
			}
			// SetCell messages with any other value are accepted here without reaching
			// super.pictit.
			return true;
		}
		return super.pictit(obj);

	}
	protected void hasiTalde(Talde t) {
		// Square colour alternates by the parity of row plus column: (0,0) is light and (0,1) is
		// dark.
		t.marraski = "lauki,1.,F,kolAmaz" + ((t.lerro + t.habe) % 2 == 0? "Argi": "Ilun");
		t.ertz = false;
	}
	
	protected void hasiAlor(Alor a) {
		if (a == aEtsi) return;
		// Owners 0 and 1 get their own disc, and anything else is drawn as an arrow square.
		a.marraski = a.jabe() < 2? marr(a.jabe()): marrGezi;
		a.zabal = zabalAlor;
	}
	/**
	 * Owners 0 and 1 give the keys "B0" and "B1", and an arrow value 2 gives "2".
	 */
	protected String ezauValue(int v) {return (v < 2? "B": "") + v;}
	protected void margoAurrean(Irudi ir) {
		margoMapa(ir, Color.black, (ref.x - LUZE - 0.625) / 2., (ref.y + LUZE + 0.625) / 2., 0.35);
	}

	protected void margoOndoren(Alor a, Irudi ir, Kokapen k) {
		if (a == aEtsi) return;
		if (a.jabe() < 2) ir.margotu(bilaTankera(a.jabe() == 0? imKoroiaZ: imKoroiaB).beti, k);
	}
	protected void margoOndoren(Talde t, Irudi ir) {
		int r = amaz().whoReserves(t.lerro, t.habe);
		// An r of 0 draws a white cross, and any other non-negative value draws a black one.
		if (r >= 0) gurutze(ir, t.erdi(), r == 0? Color.white: Color.black, 0.1);
	}

}
