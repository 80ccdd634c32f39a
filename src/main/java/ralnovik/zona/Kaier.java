/*
 * Holds cards: the selected card's content is shown in pkom at the top, and the card buttons sit
 * in a bottom strip, with beti cards in their own panel. opz holds every card in insertion order.
 * vis holds the visible ones in bring-to-front order, and its last entry is the selected card.
 * klik brings a card forward or minimises the selected one, and mini hides a card. mauk shows the
 * last visible non-pop card in pkom, while pop cards show and hide their own LTPop. sartu, kendu
 * and klik are synchronized, but mini and mauk are not.
 */
package ralnovik.zona;

import java.awt.Color;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

import ludo.beti.KErab;

import org.torsaza.lw.Difu;
import org.torsaza.lw.LwBorderLayout;
import org.torsaza.lw.LwComponent;
import org.torsaza.lw.LwPanel;

import ralnovik.bakar.Hilay;
import ralnovik.bakar.Isolable;
import ralnovik.bakar.LTErab;
import ralnovik.bakar.Tinlay;

/** Karten kontainerra: goian karta aukeratuaren edukia, behean karten sakak */
class Kaier extends LwPanel implements Isolable {
	List<Kard> opz, vis;
	/**
	 * The card whose content is currently in pkom, which is never a pop card.
	 */
	Kard mauk;
	LwPanel pkom;
	LwPanel psaka;
	LwPanel psakabe;

	Buru bb;
	public void isola() { vis = null; opz = null; mauk = null; psakabe = null; psaka = null; pkom = null; }
	Kaier(Buru b, int h, LwComponent k) {
		bb = b;
		opz = new Vector<Kard>();
		vis = new Vector<Kard>();
		setLwLayout(new Tinlay(true, 0,0,h,1.0,0.0));
		pkom = new LwPanel();
		psaka = new LwPanel();
		psaka.setLwLayout(new Hilay(false, 0, 2));
		psakabe = new LwPanel();
		psakabe.setLwLayout(new Hilay(false, 0, 2));
		LTErab.bg(pkom,"menu");
		pkom.setLwLayout(new LwBorderLayout());
		Difu difu = new Difu();
		difu.setLwLayout(new Hilay(false, 0, 10));
		difu.setInsets(2, 2, 0, 2);
		difu.bg(true, KErab.kols("ttit,menu,menu"), new int[]{1, 0}, new double[]{0, 1}, 1);
		difu.add("e", psakabe);
		difu.add("lme", psaka);
		difu.add("el",k);
		add("0", pkom);
		add("1", difu);
	}
	synchronized boolean sartu(Kard k) {
		// A card whose zein is already present is rejected with false, and the new card is not
		// added.
		for (Kard ki : opz) {
			if (k.zein.equals(ki.zein))
				return false;
		}
		k.kaier = this;
		opz.add(k);
		(k.beti ? psakabe : psaka).add("z" + (k.lh != null ? "m" : ""), k.saka);
		return true;
	}
	synchronized void kendu(String s) {
		// The card is minimised first, so selection and pkom move off it. Then it leaves opz, its
		// button is isolated and the card is closed.
		mini(s);
		int x = izein(s);
		if (x < 0)
			return;
		Kard k = opz.get(x);
		opz.remove(x);
		LTErab.isola(k.saka, true);
		k.itxi();
	}
	/** Pop ez den azken karta ikusgaiaren edukia erakusten du pkom-en */
	void mauk() {
		Kard mberr = null;
		for(Kard k : vis)
			if(!k.popDen())
				mberr = k;
		if(mauk == mberr) return;
		if(mauk != null) {
			// A MahaiIkus is only hidden, while any other content is detached from pkom.
			if(mauk.kom instanceof MahaiIkus)
				((MahaiIkus)mauk.kom).ezkuta();
			else LTErab.remove(mauk.kom);
		}
		if(mberr != null) {
			pkom.add(LwBorderLayout.CENTER,mberr.kom);
			if(mberr.kom instanceof MahaiIkus)
				((MahaiIkus)mberr.kom).erak();
		}
		mauk = mberr;
		bb.ekikus.popnortzuk();
	}
	Kard auk() {
		return vis.size()>0 ? vis.get(vis.size() -1) : null;
	}
	/** miniaturizatu */
	void mini(String s) {
		int x = izein(s);
		if (x < 0) return;
		Kard k = opz.get(x);
		Kard kprox = null;
		// Minimising the selected card first selects the one before it. With vis [A,B,C],
		// minimising C clicks B to get [A,C,B], and removing C leaves [A,B].
		if (k == auk() && vis.size() > 1) {
			klik((kprox = vis.get(vis.size() - 2)).zein);
		}
		vis.remove(k);
		k.piztu(false);
		// A pop card closes its popup and moves input focus to the next card's content. Other
		// cards refresh pkom through mauk.
		if (k.popDen()) {
			((LTPop) k.kom).ezkuta();
			if(kprox!= null) LTErab.fokoIdatzi(kprox.kom);
		}
		else mauk();
	}
	Kard zein(String s) {
		for (Kard r : opz)
			if (r.zein.equals(s))
				return r;
		return null;
	}
	int izein(String s) {
		Kard z = zein(s);
		return z == null ? -1 : opz.indexOf(z);
	}
	/** aukeratua bada miniaturizatu, bestela aurrera ekarri */
	void klik(String s) {
		klik(s, true);
	}
	/** @return karta aurrera ekarri bada */
	synchronized boolean klik(String s, boolean egin) {
		int x = izein(s);
		if (x < 0) return false;
		Kard k = opz.get(x);
		if(!k.popDen() && k.kom instanceof MahaiIkus)
			((MahaiIkus)k.kom).foko();
		Kard kauk = auk();
		// Clicking the selected card minimises it unless it is a beti card or egin is false, and
		// reports that nothing was brought forward.
		if(k == kauk) {
			if(egin && !k.beti)
				mini(s);
			return false;
		}
		if (kauk != null)
			kauk.piztu(false);
		// Re-adding at the end of vis makes this card the selected one.
		vis.remove(k);
		vis.add(k);
		// Must be read before mauk() replaces mauk.
		boolean aldam = k != mauk;
		mauk();
		if (k.popDen())
			((LTPop) k.kom).erak();
		else if(!(k.kom instanceof MahaiIkus) || aldam || ((MahaiIkus)k.kom).istalita()) 
			for (Kard kv : new LinkedList<Kard>(vis))
				if (kv.popDen() )
					((LTPop) kv.kom).ezkuta();
		k.piztu(true);
		return true;
	}
	}
