/*
 * Lays out components along one line, vertical when bert is set and horizontal otherwise, using
 * constraint letters given when each component is added. The letter l stretches a component along
 * the line to share spare room. z fills the cross axis. i aligns to the cross start and d to the
 * cross end. m lets a component shrink when room is short. calcPreferredSize sums along the line
 * and takes the maximum across. layout calls it first because it also resets the stretch count and
 * shrinkable total that layout relies on.
 */
package ralnovik.bakar;

import java.awt.Dimension;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import ludo.model.base.Kit;

import org.torsaza.lw.LayoutContainer;
import org.torsaza.lw.Layoutable;
import org.torsaza.lw.LwComponent;
import org.torsaza.lw.LwLayout;
import org.torsaza.lw.LwPanel;

public class Hilay implements LwLayout {
	int alig, gap, mozteko;
	private int wfix, hfix;
	private int zluza;
	public boolean bert;
	private List<Layoutable> zab, izgoi, derbeh, motz, luza;
    private ArrayList<List<Layoutable>> vecs;
    // constraint letters, in the same order as the lists in vecs
    private final String svecs = "lzidm";

	public Hilay(boolean bert, int align, int gap) {
		alig = align;
		this.bert = bert;
		this.gap = gap;
		vecs = new ArrayList();
		vecs.add(luza = new Vector());
		vecs.add(zab = new Vector());
		vecs.add(izgoi = new Vector());
		vecs.add(derbeh = new Vector());
		vecs.add(motz = new Vector());

	}

	/**
	 * Null, hidden and empty components, meaning those whose preferred size equals their insets,
	 * are skipped and take no gap. Example: vertical, with heights 20 and 30 and gap 4, the height
	 * is 54. A positive size set through dfix overrides the computed one.
	 */
	public Dimension calcPreferredSize(LayoutContainer cs) {
		Dimension m = new Dimension();
		int cc = 0;
		mozteko = 0;
		zluza = 0;
		Dimension d;
		for (int i = 0; i < cs.count(); i++) {
			Layoutable c = cs.get(i);
			if (c == null || !c.isVisible() || berdin(d = c.getPreferredSize(), c.getInsets()))
				continue;
			zluza += luza.contains(c) && (bert ? d.height > 0 : d.width > 0) ? 1
					: 0;
			mozteko += motz.contains(c) ? (bert ? d.height : d.width) : 0;
			if (bert) {
				m.width = Math.max(d.width, m.width);
				m.height += d.height;
			} else {
				m.width += d.width;
				m.height = Math.max(d.height, m.height);
			}
			cc++;
		}
		zluza = Math.max(zluza, 1);
		if (bert)
			m.height += gap * (cc - 1);
		else
			m.width += gap * (cc - 1);

		return new Dimension(wfix > 0 ? wfix : m.width, hfix > 0 ? hfix : m.height);
	}

	/**
	 * True once dfix has set a positive width or height.
	 */
	public boolean visBeti() {
		if (wfix <= 0 && hfix <= 0)
			return false;
		return true;
	}

	/**
	 * The start offset comes from alig only when no l component exists: 0 means start, 1 means
	 * centre, and anything else means end. Example: 40 spare with alig 1 gives an offset of 20.
	 * Spare room goes to l components one at a time, each taking sobra / remaining count. With 10
	 * spare and 3 stretchers the shares are 3, 3 and 4, so the last absorbs the rounding.
	 */
	public void layout(LayoutContainer container) {
		Dimension dago = container.getSize();
		Insets in = container.getInsets();
		dago.width -= in.left + in.right;
		dago.height -= in.top + in.bottom;
		Dimension behar = calcPreferredSize(container);
		int sobra = bert ? dago.height - behar.height : dago.width
				- behar.width;
		int falta = Math.max(0, 0 - sobra);
		sobra = Math.max(sobra, 0);
		int hasi = (bert ? in.top : in.left)
				+ (luza.size() > 0 || alig == 0 ? 0
						: alig == 1 ? sobra / 2 : sobra);
		Dimension size;
		int zmotz = zMotz(falta);
		for (int i = 0; i < container.count(); i++) {
			Layoutable c = container.get(i);
			if (c == null || !c.isVisible()
					|| berdin(size = c.getPreferredSize(), c.getInsets()))
				continue;
			int gehilu = sobra > 0 && luza.contains(c) && zluza > 0 ? sobra
					/ zluza : 0;
			int dwh = bert ? dago.width : dago.height;
			int sizab = zab.contains(c) ? dwh : Math.min(
					bert ? size.width : size.height, dwh);
			// An m component longer than the cap from zMotz is cut to the cap. Every other
			// component keeps its preferred length plus any stretch share.
			int silu = zmotz > 0 && zmotz < (bert ? size.height : size.width)
					&& motz.contains(c) ? zmotz : (bert ? size.height
					: size.width)
					+ gehilu;
			c.setSize(bert ? sizab : silu, bert ? silu : sizab);
			// Cross-axis position: the leading inset, plus nothing for i, the full leftover for d,
			// or half of it otherwise.
			int lozab = (bert ? in.left : in.top)
					+ (izgoi.contains(c) ? 0 : (dwh - sizab)
							/ (derbeh.contains(c) ? 1 : 2));
			c.setLocation(bert ? lozab : hasi, bert ? hasi : lozab);
			hasi += gap + silu;
			if (gehilu > 0) {
				sobra -= gehilu;
				zluza--;
			}
		}
	}

	/**
	 * A preferred size equal to the insets means no content, and such components are treated as
	 * absent everywhere.
	 */
	boolean berdin(Dimension d, Insets i) {
		if (d.width == i.left + i.right && d.height == i.top + i.bottom)
			return true;
		else
			return false;
	}

	public void dfix(int w, int h) {
		wfix = w;
		hfix = h;
	}

	/**
	 * Finds a common cap on m component lengths that removes fal of excess. It repeatedly lowers
	 * the longest lengths to the next-longest, then raises the cap by the overshoot split among
	 * them. Example: lengths 50 and 30 with fal 10 give fal = 10 - 20 = -10, so the cap is 30 + 10
	 * = 40. Returns 0 when nothing needs removing.
	 */
	int zMotz(int fal) {
		if (fal == 0 || motz.size() == 0)
			return 0;
		int[] z = new int[motz.size()];
		for (int i = 0; i < z.length; i++) {
			Dimension d = motz.get(i).getPreferredSize();
			z[i] = bert ? d.height : d.width;
		}
		int pri = 0, sec = 0, kop;
		while (fal > 0) {
			pri = 0;
			kop = 0;
			sec = 0;
			for (int i = 0; i < z.length; i++) {
				if (z[i] < pri && z[i] > sec)
					sec = z[i];
				if (z[i] > pri) {
					sec = pri;
					pri = z[i];
					kop = 0;
				}
				if (z[i] == pri)
					kop++;
			}
			if (pri == 0)
				return 0;
			fal -= kop * (pri - sec);
			if (fal < 0)
				sec += (-fal) / kop;
			else
				for (int i = 0; i < z.length; i++)
					z[i] = Math.min(z[i], sec);
		}
		return sec;
	}

	/**
	 * Each character found in svecs adds the component to the matching list, and other letters
	 * such as e are ignored, so "em" marks a component as shrinkable only.
	 */
	public void componentAdded(Object id, Layoutable comp, int index) {
		String s = (String) id;
		if (s == null)
			return;
	      int x;
		for (int i = 0; i < s.length(); i++)
			if ((x = svecs.indexOf(new StringBuilder().append(s.charAt(i)).toString())) > -1)
				vecs.get(x).add(comp);
	}

	public void componentRemoved(Layoutable comp, int index) {
		for (List<Layoutable> v : vecs)
			if (v.contains(comp))
				v.remove(comp);
	}

	/**
	 * lz is split with Kit.split. Each component takes the entry at its own index, or the first
	 * entry when there are fewer entries than components. A null lz gives e to all. Null
	 * components are skipped but still use up their index.
	 */
	public static LwPanel flow(boolean vert, int align, int inset, int gap,
			LwComponent[] comp, String lz) {
		LwPanel r = new LwPanel();
		r.setLwLayout(new Hilay(vert, align, gap));
		r.setInsets(inset, inset, inset, inset);
		String[] alz = lz != null ? Kit.split(lz) : null;
		for (int i = 0; i < comp.length; i++)
			if (comp[i] != null)
				r.add(alz == null ? "e" : alz[alz.length > i ? i : 0], comp[i]);
		return r;
	}

	public static LwPanel flow(boolean vert, int align, int inset, int gap,
			LwComponent comp0, String lz0) {
		return flow(vert, align, inset, gap, new LwComponent[] { comp0 }, lz0);
	}

	public static LwPanel flow(boolean vert, int align, int inset, int gap,
			LwComponent comp0, String lz0, LwComponent comp1, String lz1) {
		return flow(vert, align, inset, gap, new LwComponent[] { comp0, comp1 },
				lz0 + " " + lz1);
	}

	public static LwPanel flow(boolean vert, int align, int inset, int gap,
			LwComponent comp0, String lz0, LwComponent comp1, String lz1,
			LwComponent comp2, String lz2) {
		return flow(vert, align, inset, gap, new LwComponent[] { comp0, comp1,
				comp2 }, lz0 + " " + lz1 + " " + lz2);
	}

	public static LwPanel flow(boolean vert, int align, int inset, int gap,
			LwComponent comp0, String lz0, LwComponent comp1, String lz1,
			LwComponent comp2, String lz2, LwComponent comp3, String lz3) {
		return flow(vert, align, inset, gap, new LwComponent[] { comp0, comp1,
				comp2, comp3 }, lz0 + " " + lz1 + " " + lz2 + " " + lz3);
	}

}
