/*
 * Chat panel whose mode depends on the constructor argument. An ELehia gives a match chat, a
 * String gives a private chat with that member in its own popup with a report icon, and null gives
 * a topa chat with a list of speakers. Incoming lines pass through esan to txat and the LTKTxat
 * ta, while typed text is handed to bb.ekikus, which can read it with zer. A topa chat observes
 * its ETopa after takeTopa, and a "kitto" notification closes the chat. itxi releases the
 * listeners and nulls the widgets, and ixo checks tf for null so it does nothing on a closed
 * panel.
 */
package ralnovik.zona;

import java.awt.Color;
import java.util.Observable;
import java.util.Observer;

import ludo.beti.DThread;
import ludo.beti.KErab;
import ludo.model.base.Kit;
import ludo.protocolo.KZubi;

import org.torsaza.lw.LwPanel;
import org.torsaza.lw.LwScrollPan;

import ralnovik.bakar.AginteEntzule;
import ralnovik.bakar.Hilay;
import ralnovik.bakar.Idatzi;
import ralnovik.bakar.Isolable;
import ralnovik.bakar.LTButton;
import ralnovik.bakar.LTErab;
import ralnovik.bakar.LTImg;
import ralnovik.bakar.LTKTxat;

/**
 * Txat panela.
 * lehia!=null orduan partida bateko txata da
 * kid!=null orduan kide batekiko txat pribatua da
 * x==null orduan topa bat da
 */
public class Irakur extends LwPanel  implements AginteEntzule,Observer,Isolable{
	LTKTxat ta;
	private Idatzi tf;
	private LTImg iIxo;
	private LTImg iIrain;
	private LTButton bItxi;
	Segida lHizt; // hiztunak
	ELehia lehia;
	ETopa topa;
	String kid; // Nori zuzenduta
	private LTPop pop;
	private boolean isTopa;
	private Buru bb;
	Irakur(Buru b, Object x) {
		bb = b;
		// isTopa is true only when x is null.
		isTopa = x==null;
		if(x!=null && x instanceof ELehia)
			lehia = (ELehia)x;
		if(x != null && x instanceof String) { 
			setPSSize(250,300);
			kid = (String)x;
		}
		// Popup title for private chats: the other member's name, or null otherwise.
		String norekin = kid!= null ? kid : null;
		setLwLayout(new Hilay(true,0,2));
		LwScrollPan sp = null;
		// The report icon exists only in private chats, and aginte matches against it.
		if(kid!= null)
			add("d", iIrain = new LTImg("irain", 1,this,"irain.TIP"));
		add("lzm", Hilay.flow(false,0,0,2, 
				ta = LTKTxat.txa(), "lzm",
				isTopa? (sp = new LwScrollPan(lHizt=new Segida(bb, 22),2)) : null,"z"));
		if(bb.zonaCampeonato() && lehia!= null) {
			ta.imgCto = KErab.agif("img/sijar/ctoura", true);
		}
		add(Hilay.flow(false,0,0,4,
				iIxo = new LTImg("solasez",0,null,null),"e",
				bItxi=new LTButton(KErab.hi("aginteCerrar"),null,this),"e",
				tf=new Idatzi(200,this,null,null, kid != null),"lem"));
		bItxi.acceptKeyboard = false;
		LTErab.bg(ta, KErab.kol("atze0"));
		LTErab.bg(tf, KErab.nahastu(KErab.kol("atze0"), Color.white,.5));
		LTErab.ertza(sp,"sunken2", 0);
		LTErab.bg(sp, "azul1");
		ixo(false);
		
		// A private chat lives in its own popup, which calls back this panel when it is destroyed
		// (agHil).
		if(kid!= null) {
			pop = new LTPop(bb,this, kSolas(), "solaski",norekin,
					null,true,false,null, KErab.kol("atze"));
			pop.agHil = this;
			pop.erak();
		}
	}
	public String log() { return ta.bota(); }
	public void zona(String s) {
		// Only valid for private chats, because pop is created only there. A null or empty zone
		// uses the "solaski" key, otherwise s+"bai".
		pop.iTit.jarri(s==null || s.length()==0?"solaski" : s+"bai");
	}
	public void takeTopa(ETopa t) {
		topa = t;
		topa.addObserver(this);
		setPSSize(10,10);
	}
	public void update(Observable obs, Object x) {
		// On "kitto" a match or private chat shuts down fully with itxi. A topa chat asks bb and
		// bb.ekikus to close the talk and drops its topa reference.
		if(x!=null && x.equals("kitto")) {
			if(!isTopa) 
				itxi();
			else {
				bb.ekikus.itxiTalk();
				bb.itxiTalk(this);
				topa = null;
			}
		}
	}
	public void aginte(Object x) {
		// Entered text is handed to bb.ekikus.aginte with this panel. The text itself stays in tf
		// until zer reads it.
		if(x==tf)
			bb.ekikus.aginte(this);
		else if(x!=null && x==iIrain) IrainPop.ireki(bb, "bis", log());
		else {
			// Any other source, including the close button, closes the talk. Private chats also
			// destroy their popup when the close button is used.
			bb.itxiTalk(this);
			if (x==bItxi && kid != null)
				pop.hil();
		}
	}
	public void isola() { itxi(); }
	public void itxi() {
		if(topa != null) {
			topa.deleteObserver(this);
			topa = null;
		}
		if(ta!=null) {
			ta.hustu();
			ta = null;
			// Only chats that are not from a match have a card to remove, keyed by kSolas().
			if(lehia==null)
				bb.ekikus.krish.kendu(kSolas());
		}
		if(pop!=null) pop.hil();
		lehia = null;
		tf = null;
		lHizt = null;
		iIxo = null;
		pop = null;
	}
	void hustuHizt() {
		if(lHizt != null)
			while(lHizt.count()>0) atera(((HiztIkus)lHizt.get(0)).orden());
	}

	/**
	 * Txat honen kardari fokoa ematen dio, partida batekoa ez bada
	 */
	public void foko() {
		if(lehia==null) bb.ekikus.krishP(kSolas());
	}
	
	public void esan(String s0, String s1) {
			// Computed before the line is inserted, so it is true only for the first message of a
			// private chat.
			boolean hasieran = kid!=null && ta.hutsik();
			// A null or empty sender is shown as "LUDOTEKA". The text colour blends "adi" into
			// "lin" with weight 0.7 for such system lines, 0.4 for the user's own lines and 0 for
			// others.
			boolean ltk = s0==null || s0.length()==0;
			txat(ltk ? "ludoteka".toUpperCase() : s0, 
				KErab.kol(ltk ? "lin" : "tit"), s1, 
				KErab.nahastu(KErab.kol("adi"),KErab.kol("lin"),
						ltk ? .7:s0.equals(bb.neu.izen)	? .4 : 0));
			// A private chat takes focus on each incoming line when the user has the F_VECH flag.
			if(kid!=null && bb.neu.flagi(KZubi.F_VECH)) foko();
			if(hasieran)
				new DThread(new Runnable() { public void run() {
					int zain = 15;
					while(zain-->0 && !ta.listo())
						Kit.sleep(200);
					taxek();
				}}).nice();
	}
	void txat(String s0, Color c0, String s1, Color c1) {
		// Lines that arrive while the panel is hidden are dropped, not queued.
		if(isVisible()) ta.sartu(s0,c0,s1,c1);
	}
	/**
	 * Card key for a private chat: "BIS_" followed by KZubi.tocayo of the member name.
	 */
	static String kSolas(String ki) { return "BIS_"+KZubi.tocayo(ki); }
	String kSolas() { return topa != null ? "solas" : kSolas(kid); }
	/**
	 * Reading the input also clears it, so each typed line is returned once.
	 */
	public String zer(){ String s = tf.esan(); tf.setText(""); return s; }
	public Object non() { 
		// Context in priority order: the match, then the topa, then the private member name.
		return lehia != null ? (Object)lehia : 
		topa != null ? (Object)topa : (Object)kid; 
	}
	public void ixo(boolean b){
		if(tf == null) return; // isolatua
		// When muted, a private chat hides the input and shows the close button. Other chats keep
		// the input visible but disabled and show the mute icon.
		tf.setVisible(kid==null || !b);
		tf.setEnabled(!b);
		bItxi.setVisible(kid!=null && b);
		iIxo.setVisible(kid==null && b);
	}
	
	public void sartu(String k, int ik, String s) {
		lHizt.sartu(new HiztIkus(new Hiztun(bb,k,ik,s)));
	}
	public void aldaAzal(String k, String az) {
		for(int i = 0;i < lHizt.count();i ++) {
			HiztIkus hi;
			// Every speaker entry with name k gets the new skin and is redrawn.
			if((hi = (HiztIkus)lHizt.get(i)).hiztun.izen.equals(k)) {
				hi.hiztun.biAzal(az);
				hi.berritu();
			}
		}
	}
	public void atera(String k) {
		// Removes the entry by KZubi.tocayo(k), the same form used for card keys.
		lHizt.ateraid(KZubi.tocayo(k));
	}

	void taxek(){ ta.xek(false,false); }

	}
