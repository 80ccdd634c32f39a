/*
 * Wraps components over a fixed number of stacked rows, each a horizontal Hilay panel. The
 * constructor puts every component in the first row. txek, which does nothing until the panel has
 * a width, moves components into later rows when the running width overflows, and the last row
 * takes whatever remains.
 */
package ralnovik.bakar;

import org.torsaza.lw.LwComponent;
import org.torsaza.lw.LwPanel;

public class Hilarak extends LwPanel {
	private LwPanel[] pan;
	private int gap;
	private LwComponent[] kom;

	public Hilarak(LwComponent[] komponent, int align, int gap, int kop) {
		this.gap = gap;
		this.setLwLayout(new Hilay(true, 0, gap));
		this.setInsets(gap, gap, gap, gap);
		kom = komponent;
		pan = new LwPanel[kop];
		for (int i = 0; i < kop; i++) {
			this.add("z", pan[i] = new LwPanel());
			pan[i].setLwLayout(new Hilay(false, align, gap));
		}
		for (int i = 0; i < kom.length; i++)
			if (kom[i] != null)
				pan[0].add("e", kom[i]);
	}

	/**
	 * Example: width 100, gap 5, visible components 40 wide each. The running total is 5+45 = 50,
	 * then 95, then 140, which overflows, so the third component starts row 1 with a total of
	 * 5+40+5 = 50.
	 */
	public void txek() {
		int zabal = getSize().width;
		if (zabal == 0)
			return;
		int zabp = gap;
		int page = 0;
		int pzenbat = 0;
		for (int i = 0; i < kom.length; i++) {
			if (kom[i] == null || !kom[i].isVisible())
				continue;
			zabp += kom[i].getPreferredSize().width + gap;
			// wrap to the next row, but never past the last one
			if (pzenbat > 0 && zabp > zabal && page < pan.length - 1) {
				zabp = gap + kom[i].getPreferredSize().width + gap;
				pzenbat = 0;
				page++;
			}
			pzenbat++;
			if (kom[i].getLwParent() != pan[page]) {
				LTErab.remove(kom[i]);
				pan[page].insert(non(pan[page], i), "e", kom[i]);
			}
		}
	}

	/**
	 * Counts the earlier components already in that row, which gives the insertion index that
	 * keeps the original order.
	 */
	public int non(LwComponent pan, int bukaera) {
		int r = 0;
		for (int i = 0; i < bukaera; i++)
			r += kom[i] != null && kom[i].getLwParent() == pan ? 1 : 0;
		return r;
	}
}
