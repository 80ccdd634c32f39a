/*
 * Opens a popup for reporting one member of a chat, built from a transcript whose lines alternate
 * speaker name and message. ireki collects the distinct speakers other than the user and the
 * "ludoteka" system sender, and opens the popup only when at least one is found. Each speaker
 * becomes a selectable option above the transcript. Clicking an option selects it, clears the
 * others and highlights that speaker's messages. The send button passes the chosen name, the kind
 * string and the full log to bb.iraindua and closes the popup.
 */
package ralnovik.zona;

import ludo.beti.KErab;
import ludo.model.base.Kit;

import org.torsaza.lw.LwPanel;
import org.torsaza.lw.LwScrollPan;

import ralnovik.bakar.AginteEntzule;
import ralnovik.bakar.Hilay;
import ralnovik.bakar.LTButton;
import ralnovik.bakar.LTErab;
import ralnovik.bakar.LTLabel;
import ralnovik.bakar.LTOpz;
import ralnovik.bakar.LTParr;

/**
 * Txat bateko kide bat irainengatik salatzeko leihoa
 */
public class IrainPop extends LwPanel implements AginteEntzule {
	LTOpz[] opk;
	String mota;
	private LTPop pop;
	private String log;
	private LTParr[] esanda;
	/**
	 * Holds the speaker of each message, at the same index as esanda, so lines can be recoloured
	 * by name.
	 */
	private String[] norks; // nork esan zuen mezu bakoitza
	private Buru bb;

	static void ireki(Buru b, String mt, String lg) {
		// ski is a dot-delimited name set that starts with a dot, so membership is tested as
		// ".name.". After "ana" and "bo" are added it reads ".ana.bo.", and a repeated "ana" is
		// skipped.
		String ski = ".";
		String[] ss = Kit.split(lg, "\n");
		// Lines are read in pairs (name, message), so an odd trailing line is ignored.
		String[] izenak = new String[ss.length/2];
		String[] msgs = new String[ss.length/2];
		for(int i = 0;i < msgs.length;i ++) {
			izenak[i] = ss[2*i];
			msgs[i] = ss[2*i+1];
			// Empty names, the user's own name and "ludoteka" in any case are left out of the
			// reportable set.
			if(!izenak[i].equals(b.neu.izen) && izenak[i].length() > 0) {
				if(!izenak[i].equalsIgnoreCase("ludoteka")) {
					if(ski.indexOf("."+izenak[i]+".") < 0) 
						ski += izenak[i]+".";
				}
			}
		}
		// ski longer than its initial "." means at least one speaker was added. With none, no
		// popup is created.
		if(ski.length()>1)
			new IrainPop(b, Kit.split(
					ski.substring(1).substring(0, ski.length()-1), "."), mt, lg, izenak, msgs);
	}
	
	public IrainPop(Buru b, String[]ki, String mt, String lg, String[] ns, String[] es) {
		bb = b;
		log = lg;
		norks = ns;
		esanda = new LTParr[es.length];
		LTLabel liz = null;
		LwPanel[] pp = new LwPanel[esanda.length]; 
		for(int i = 0;i < esanda.length;i ++) {
			pp[i] = Hilay.flow(false, 0, 1, 3, liz = new LTLabel(norks[i],2, false, 11, 1, 1, "lin"), "i", 
					esanda[i] = new LTParr(es[i],250,false,0,11, false, "berde",null),"l");
			// Speaker labels get a fixed width of 60 so the messages line up. Every message starts
			// in "berde", which aginte switches to "adi" for the selected speaker.
			liz.setPSSize(60, -1);
		}
		opk = new LTOpz[ki.length];
		for(int i = 0;i < opk.length;i ++) 
			opk[i] = new LTOpz(ki[i], this, 12, false);
		setLwLayout(new Hilay(true, 1,2));
		add("z", new LTParr(KErab.hi("irain.intro"), 300, true,0,11, true,"adiadi",null));
		LwScrollPan sp;
		add("z"+(opk.length>4?"m":""), sp = new LwScrollPan(Hilay.flow(true,1,10,2,opk,"i"), 2));
		LTErab.bg(sp, "azul0");
		LTErab.ertza(sp, "sunken", 1);
		add("mzl", sp = new LwScrollPan(Hilay.flow(true, 0, 2, 0, pp, "z"),2));
		LTErab.bg(sp, "azul0");
		LTErab.ertza(sp, "sunken", 1);
		LTButton benv = new LTButton(KErab.hi("aginteEnviar"),null,this);
		benv.acceptKeyboard = false;
		add("e", benv);
		mota = mt;
		pop = new LTPop(bb, this, null, "irainu",KErab.hi("irain.ID"), null, true,false,
				null, KErab.kol("azul1"));
		pop.ubi = new UbiPop(350, 0, 250, .6, .5, .5);
		pop.tam();
	}
	public void aginte(Object obj) {
		if(obj instanceof LTButton) {
			for(int i = 0;i < opk.length;i ++)
				if(opk[i].hauxe) {
					bb.iraindua(opk[i].esan, mota, log);
					pop.hil();
				}
		}
		if(obj instanceof LTOpz) {
			String iz = null;
			for(int i = 0;i < opk.length;i ++) {
				// Only the clicked option is flipped; every other option is forced off. iz keeps
				// the clicked name even when the flip turns it off, so its lines stay highlighted.
				if(obj==opk[i]) {
					iz = opk[i].esan;
					opk[i].flip();
				}
				else opk[i].aukera(false);
			}
			KErab.sy("izen "+iz);
			if(iz!=null) for(int i = 0;i < esanda.length;i ++) {
				KErab.sy("nk"+i+" "+norks[i]);
				// Lines by the clicked speaker turn "adi" and all others go back to "berde".
				esanda[i].kolore(norks[i].equals(iz) ? "adi" : "berde");
			}
		}
	}
	
}
