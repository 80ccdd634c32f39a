/*
 * Draws and animates a board game on a 6x6 grid with looping corner arcs. Moves that come with a
 * capture path from SurakartaModel01 are shown in three repaints: path marked, piece moved, marks
 * cleared. Each background repaint rebuilds mkaroak from marka, then draws the rings, straight
 * lines and marked path segments, so both fields link pictit with margoAtzean.
 */
package ralnovik.jokoak;

import java.awt.Color;

import ludo.beti.KErab;
import ludo.model.base.Kit;
import ludo.model.base.MoveCell;
import ludo.model.games.SurakartaModel01;

import ralnovik.jokoview.Alor;
import ralnovik.jokoview.Irudi;
import ralnovik.jokoview.Joko;
import ralnovik.jokoview.Kokapen;
import ralnovik.jokoview.Multzo;
import ralnovik.jokoview.Talde;

public class Surakarta02 extends Joko
{
	private Color koloreMarka;
	private String marka[]; // harrapaketaren bidea
	/**
	 * The first index is the quadrant, (left 0 / right 2) + (top 0 / bottom 1). The second is 0
	 * for an arc step nearer than 2.7 to the board centre and 1 otherwise, and aroak uses it to
	 * choose the ring to highlight.
	 */
	private boolean mkaroak[][]; // harrapaketa-bidean erabilitako aroak
	private static final Color 
			koloreMarraExt = Color.green, // kanpo
			koloreMarraInt = Color.cyan, // barru
			koloreMarraCua = Color.yellow,
			koloreBarru = new Color(255, 255, 192); // mahai
	private static final double
			zabalBide = 0.25,
			zabalAlor = 0.75;

	public void prestatu()
	{
		neurtu(12.3, 12.3);

		mkaroak = new boolean[4][2];
		kolFi = new String[] { "kolMuyRojas", "kolMuyAzules" };
		koloreMarka = KErab.nahastu(Color.magenta, Color.lightGray);

		bideGainean = false;
		lastInAlor = true;

		malla(6, 6, new Kokapen(3.65, 3.65), 1, zabalAlor, "", "");
		atzekoa(null, null, null, "ertzakarr", ref.erdi(), ref.x);

		marr = new String[2];
		berriMarraski("borobil,0.75,D,kolGo,borKanpoLT");
		for (int i = 0; i < 2; i++)
			berriMarraski(marr[i] = "borobil,0.75,D," + koloreFi(i) + ",borKanpoLT");

		lekuIzen(new Multzo(6.15, new double[] { 1.1, 11.2 }), 0.5, false, new Multzo(6.15, new double[] { 1.8, 10.5 }), 0.7);
	}

	String marr[];

	public void showit()
	{
		if (txoko.ikuspegi() == tlh(0, 0).non)
			irauli(false);

		showPiezak();

	}

	public boolean pictit(Object obj)
	{
		try
		{
			if (obj instanceof MoveCell)
			{
				// A null path means an ordinary move, which falls through to super.pictit.
				marka = ((SurakartaModel01) txoko.game()).capturePath;
				if (marka != null)
				{
					erakutsi(); // marka jarri
					Kit.sleep(1500);
					MoveCell mc = (MoveCell) obj;
					Talde td = taldeGako(mc.dst[0]);
					// The captured piece at the destination is removed before the moving piece is
					// placed there.
					if (!td.huts())
						kenduAlor(td.zeinAlor(0));
					taldeGako(mc.src[0]).zeinAlor(0).jarri(td);
					erakutsi(); // mugimendua jarri

					Kit.sleep(500);

					marka = null;
					erakutsi(); // markak kendu
					return true;
				}
			}
		} catch (Exception e)
		{
			// Any failure during the animation is reported and the message is rejected.
			KErab.akats(e);
			return false;
		}

		return super.pictit(obj);
	}

	/**
	 * Concatenates the array with itself, for example {1,2,3} gives {1,2,3,1,2,3}.
	 */
	static int[] errepikatu(int[] n)
	{
		int[] nn = new int[n.length * 2];
		for (int i = 0; i < n.length; i++)
		{
			nn[i] = n[i];
			nn[i + n.length] = n[i];
		}
		return nn;
	}

	/**
	 * Returns a reversed copy, for example {1,2,3} gives {3,2,1}.
	 */
	static int[] alderantziz(int[] n)
	{
		int[] nn = new int[n.length];
		for (int i = 0; i < n.length; i++)
			nn[i] = n[n.length - i - 1];
		return nn;
	}

	protected void margoAtzean(Irudi ir)
	{
		// ==atzeko estalkia==
		kutxa(ir, koloreBarru, null, new Kokapen(), ref);

		super.margoAtzean(ir);

		// 1) harrapaketa-bidean igarotako aroak markatu
		mkaroak = new boolean[4][2];
		// mkaroak is reset before this check on every repaint, so arc marks vanish once marka is
		// cleared.
		if (marka != null)
		{
			for (int i = 0; i < marka.length - 1; i++)
			{
				Talde ta = taldeGako(marka[i]);
				Talde tb = taldeGako(marka[i + 1]);
				// A step that changes both row and column passes through an arc; its starting cell
				// picks the quadrant and ring.
				if (ta.lerro != tb.lerro && ta.habe != tb.habe) // arotik igarotzea
					mkaroak[(ta.erdi().x < ref.x / 2 ? 0 : 2) + (ta.erdi().y < ref.y / 2 ? 0 : 1)][KErab.dist(
							ref.x / 2, ref.y / 2, ta.erdi().x, ta.erdi().y) < 2.7 ? 0 : 1] = true;
			}
		}

		// 2) izkinetako aroak
		for (int i = 0; i < 4; i++)
			aroak(i, ir, new Kokapen((i < 2 ? 3.525 : 8.775), (i % 2 == 0 ? 3.525
					: 8.775)));

		// 3) taularen lerroak
		kutxa(ir, koloreBarru, Color.black, new Kokapen(3.65, 3.65), new Kokapen(8.65, 8.65));
		for (int i = 0; i < 2; i++)
			for (int j = 0; j < 6; j++)
				kutxa(ir,
						j == 0 || j == 5 ? koloreMarraCua : j == 1 || j == 4 ? koloreMarraInt : koloreMarraExt,
						Color.black, zeinTalde(i == 0 ? j : 6 * j).erdi().ken(0.125),
						zeinTalde(i == 0 ? j + 30 : 6 * j + 5).erdi().gehi(0.125));

		if (marka != null)
		{
			// bidearen zati zuzenak markatu
			for (int i = 0; i < marka.length - 1; i++)
			{
				Talde ta = taldeGako(marka[i]);
				Talde tb = taldeGako(marka[i + 1]);
				// Arc steps are skipped here because aroak already highlights them.
				if (ta.lerro != tb.lerro && ta.habe != tb.habe) // arotik igarotzea
						continue;
				kutxa(ir, koloreMarka, Color.black, ta.erdi().ken(0.125), tb.erdi().gehi(0.125));
			}
		}

	}

	private void aroak(int i, Irudi ir, Kokapen k)
	{
		// Each ring is a coloured disc with a background disc drawn over it, so drawing order
		// matters: outer size 2.25 over 2, inner size 1.25 over 1.
		borobil(ir, mkaroak[i][0] ? koloreMarka : koloreMarraExt, k, 2.25);
		borobil(ir, koloreBarru, k, 2);
		borobil(ir, mkaroak[i][1] ? koloreMarka : koloreMarraInt, k, 1.25);
		borobil(ir, koloreBarru, k, 1);
	}

	protected void hasiAlor(Alor a)
	{
		// Items tagged "B" become "P" and take the image of their owner's colour.
		if (a.horrelaDen("B"))
		{
			a.horrelaDa("P");
			a.zabal = zabalAlor;
			a.marraski = marr[a.jabe()];
		}
	}

	protected void hasiTalde(Talde t)
	{
		t.ertz = false;

		t.txo = 0.9;
	}

	protected void margoAurretik(Talde t, Irudi ir)
	{
		// Each cell gets a black square the width of the path lines.
		kutxa(ir, Color.black, null, t.erdi(), zabalBide);
	}

}
