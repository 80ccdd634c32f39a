/*
 * Shows at most one tooltip on the desktop, for the component under the pointer. moved records the
 * latest position and, for a component with tooltip info that has not been asked yet, restarts a
 * one-shot 600 ms Swing timer. show asks the info once and adds the tip near the pointer, and hide
 * removes it. Info comes from the weak map, or from the component itself when it implements
 * TooltipInfo.
 */
package org.torsaza.lw;

import java.awt.Dimension;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import javax.swing.SwingUtilities;
import javax.swing.Timer;

public class LwTooltipMan {
	public static LwTooltipMan manager = new LwTooltipMan();

	private final Map<LwComponent, TooltipInfo> infos = Collections.synchronizedMap(new WeakHashMap<LwComponent, TooltipInfo>());
	private LwComponent owner, tip;
	private LwDesktop desk;
	private int rx, ry, ax, ay;
	/**
	 * True once the current owner's tip was requested or hidden; only a move onto another
	 * component resets it.
	 */
	private boolean asked;
	private Timer timer;

	public void setTooltipInfo(LwComponent c, TooltipInfo t) {
		infos.put(c, t);
	}

	public void removeTooltipInfo(LwComponent c) {
		infos.remove(c);
	}

	// hides the tip when its component has left the desktop
	public void garbi() {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				if (owner != null && LwToolkit.getDesktop(owner) == null)
					hide();
			}
		});
	}

	private TooltipInfo info(LwComponent c) {
		TooltipInfo t = c != null ? infos.get(c) : null;
		// A map entry wins over the component's own TooltipInfo.
		return t != null ? t : c instanceof TooltipInfo ? (TooltipInfo) c : null;
	}

	void moved(LwDesktop d, LwComponent c, int x, int y, int absX, int absY) {
		if (c != owner) {
			hide();
			owner = c;
			asked = false;
		}
		desk = d;
		rx = x;
		ry = y;
		ax = absX;
		ay = absY;
		if (!asked && info(c) != null) {
			if (timer == null) {
				// javax.swing.Timer fires show on the Swing event thread.
				timer = new Timer(600, e -> show());
				timer.setRepeats(false);
			}
			timer.restart();
		}
	}

	private void show() {
		TooltipInfo t = info(owner);
		if (t == null || desk == null || asked)
			return;
		asked = true;
		tip = t.getTooltip(rx, ry);
		if (tip == null)
			return;
		Dimension d = tip.getPreferredSize();
		tip.setSize(d.width, d.height);
		// 12 px right of the pointer, kept on the desk; 20 px below it, or 4 px above when it
		// would cross the bottom edge: desk height 400, ay 380 and height 30 give y 346.
		tip.setLocation(Math.max(0, Math.min(ax + 12, desk.width - d.width)),
				ay + 20 + d.height > desk.height ? Math.max(0, ay - 4 - d.height) : ay + 20);
		desk.add(tip);
		tip.validate();
	}

	// hides the tip; it shows again only over another component
	void hide() {
		if (timer != null)
			timer.stop();
		asked = true;
		if (tip != null) {
			// Removed only while it is still a child of this desk.
			if (tip.getLwParent() == desk)
				desk.remove(tip);
			tip = null;
		}
	}
}
