/*
 * Draws a board for the MalefizModel02 game. prestatu turns every non-null cell of the model's
 * 15-by-17 step grid into a group with a mirrored twin place, and adds four 2-by-2 home squares,
 * dice areas and a toggle area. showit then places each player's five counters and the eleven
 * barricades on the groups keyed by their steps. pictit animates model moves along their step
 * path. The paint hooks draw path lines between neighbouring cells and square dice whose
 * visibility follows the model's dice values and the dadoAurretik toggle.
 */
package ralnovik.jokoak;

import java.awt.Color;
import java.util.List;
import java.util.Vector;

import ludo.beti.KErab;
import ludo.model.base.Counter;
import ludo.model.base.Kit;
import ludo.model.base.MoveCounters;
import ludo.model.base.Step;
import ludo.model.games.MalefizModel02;

import ralnovik.jokoview.Alor;
import ralnovik.jokoview.Dantza;
import ralnovik.jokoview.Irudi;
import ralnovik.jokoview.Joko;
import ralnovik.jokoview.Kokapen;
import ralnovik.jokoview.KoloreMoldaketa;
import ralnovik.jokoview.Leku;
import ralnovik.jokoview.Multzo;
import ralnovik.jokoview.PinuAldaketa;
import ralnovik.jokoview.Talde;
import ralnovik.jokoview.TrukaAldaketa;

public class Barrikada02 extends Joko {

	private static double zabalZulo = 0.8, zabalGoal = 0.88, zabalAlor = 0.81, tamDice = 0.8, zabalBarr = 0.9;
	private Alor dado[], aaurre;
	/**
	 * Flipped on each press of aaurre; while set, negative dice values of local players are shown
	 * and aaurre paints a poker die.
	 */
	private boolean dadoAurretik;

	private MalefizModel02 mal() { return (MalefizModel02) txoko.game(); }

	@Override
	public void prestatu() {
		kolFi = new String[] { "kolMuyRojas", "kolMuyVerdes", "kolMuyAmarillas", "kolMuyAzules", "kolMuyBlancas" };
		lastInAlor = true;
		betaGurutzatu = 12;
		float hsbeg[] = KErab.hsb(kolEgIlun.getRGB());
		aldaketak.put("trukaEg", new TrukaAldaketa(hsbeg[0], hsbeg[0], hsbeg[1], 0.41, 0.012));
		aldaketak.put("pinu", new PinuAldaketa());
		aldaketak.put("kolEgZulo", new KoloreMoldaketa(0.3,0.5,0.05,0.3));
		for(int i=0; i<4; i++) {
			KoloreMoldaketa km = (KoloreMoldaketa) aldaketak.get(kolFi[i]);
			float hsb[] =  KErab.hsb(KErab.nahastu(km.kol, kolEgArgi, 0.25).getRGB());
			// Each player's colour adjustment "kol"+i comes from the player colour blended 25%
			// toward kolEgArgi, and marrTalde uses it for that player's home cells.
			aldaketak.put("kol"+i, new KoloreMoldaketa(hsb[0]*3d,hsb[1],0.05,0.3));
		}
		
		neurtu(19d);
		atzekoa("lauki", "kolEgIlun", new Kokapen(ref.x), "ertzaestu,moldaNull,trukaEg", ref.erdi(), ref.x+0.1);
		for(int i=0; i<15; i++) {
			for(int j=0; j<17; j++) {
				Step st;
				if((st = mal().grid[i][j])==null) continue;
				// Column j maps to x = ref.x/2-8+j, so column 8 sits in the middle. Row i maps to
				// y = 15.2-i, so row 0 is lowest and row 14, the top row, gets the goal size.
				Leku lek = new Leku(2, new Kokapen(ref.x/2-8+j, 15.2-i), new Kokapen(i==14? zabalGoal : zabalZulo));						
				lek.banatu(lek.banaF(0, zabalAlor/2, false));
				Talde t; berriTalde(t = new Talde(st.key, "B", new Leku[] {
						lek, lek.simet(ref, true, false) }, 0));
				t.lerro = i; t.habe = j;
			}
		}
		for(int i=0; i<4; i++) {
			for(int j=1; j<5; j++) {
				// Player i's four home slots form a 2-by-2 square around x = ref.x/2-6+4i: odd j
				// sits 1.1 left and even j 1.1 right, with j 1–2 on y 15.85 and j 3–4 on y 16.85.
				Leku lek = new Leku(1, new Kokapen(ref.x/2-6+4*i + (j%2==1? -1.1 : 1.1), j<3? 15.85 : 16.85), new Kokapen(zabalZulo));
				berriTalde(new Talde("home"+i+j, "B", new Leku[] { 
						lek, lek.simet(ref, true, false) }, 0));
		}}

		// One plain and one "itzaldu" drawing for each face 1 to 6, then one stone drawing for
		// each of the four players and the barricades.
		for(int i=1; i<7; i++) for(int j=0; j<2; j++) berriMarraski(mDado(i, j==0));
		for(int i=0; i<5; i++) berriMarraski(marr(i));

		// each row holds the x of column i and of its mirror column 3-i
		double dd[][] = new double[4][4];
		for(int i=0; i<4; i++) {
			dd[i][0] = dd[i][2] = dd[3-i][1] = dd[3-i][3] = ref.x/2-6+4*i;
		}
		dado = new Alor[4];
		for(int i=0; i<4; i++) 
			berriAlor(dado[i] = new Alor("dice"+i, this, new Multzo(dd[i], ref.y-2.65), 0, "D", null));
		berriAlor(aaurre = new Alor("aurre", this, ref.ken(0.8), "", null));
		
		Multzo mB[] = new Multzo[4], mT[] = new Multzo[4];
		for(int i=0; i<4; i++) {
			mB[i] = new Multzo(dd[i], ref.y-0.9);
			mT[i] = new Multzo(dd[i], ref.y-1.6);
		}
		lekuIzen(mB, 0.6, false, mT, 0.65);
	}

	@Override
	public void showit() {
		kokaNeu();
		kenduPiezak();
		for(int i=0; i<4; i++)
			for(int j=0; j<5; j++) {
				Counter c = mal().counters[i][j]; 
				hasiAlor(berriAlor("", taldeGako(c.step.key), "B"+i,""));
			}
		for(int i=0; i<11; i++) {
			Counter c = mal().barricades[i]; 
			// Barricades get type "B4", so hasiAlor gives them zabalBarr and the fifth stone
			// drawing.
			hasiAlor(berriAlor("", taldeGako(c.step.key), "B4",""));
		}
		erakutsi();
	}

	@Override
	protected void hasiTalde(Talde t) { 
		t.ertz = false;
		// The player digit is cut from the key, e.g. "home21" gives 2. Goal keys use 4 and all
		// other cells -1, which marrTalde maps to the "kolEgZulo" colour.
		t.marraski = marrTalde(t.gako.startsWith("home")? Kit.zb(t.gako.substring(4,5)) : t.gako.startsWith("goal")? 4 : -1); 
	}
	@Override
	protected void hasiAlor(Alor a) { 
		if(a==aaurre) { a.zabal = 0.55; a.balio = 1; a.kolore = KErab.kol("atze"); }
		if(a.horrelaDen("B")) { a.zabal = a.jabe()==4? zabalBarr : zabalAlor; a.marraski = marr(a.jabe()); } 
		if(a.horrelaDen("D")) a.zabal = tamDice;
	}
	void hasiDenak() { for(int i=0; i<zenbatAlor(); i++) hasiAlor(zeinAlor(i)); }
	@Override
	protected void irauli(boolean ik) {
		super.irauli(ik);
		for(int i=0; i<taldeak.size(); i++) hasiTalde(zeinTalde(i));
		if(ik) erakutsi();
	}

	@Override
	public boolean iraulible() { return true; }

	@Override
	protected void pressed(Alor a) {
		if (a!=null && a == aaurre) {
			dadoAurretik = !dadoAurretik;
			erakutsi();
		}
	}

	@Override
	public boolean pictit(Object obj) {
		try {
			if(obj instanceof MoveCounters) { 
				MoveCounters mc = (MoveCounters)obj;
				Talde t = taldeGako(mc.paths[0][0].key);
				Alor a = t.zeinAlor(0);
				// When the start cell holds a player counter first and a barricade second, the
				// barricade is the piece moved.
				if(t.zenbatAlor()>1 && a.jabe()>-1 && a.jabe()<4 && t.zeinAlor(1).jabe()==4) a = t.zeinAlor(1);
				// A counter move that does not end in a home slot speeds up with path length, e.g.
				// a 17-step path gives 0.5*16^0.25 = 1.0. Other moves scale by the square root of
				// the distance between the first two cells.
				double fak = 
						(mc.counters[0].color!=4 && !mc.paths[0][mc.paths[0].length-1].key.startsWith("home")? 
					  0.5*Math.pow(mc.paths[0].length-1,0.25) : 
					  Math.pow(taldeGako(mc.paths[0][0].key).erdi()
							  .dist(taldeGako(mc.paths[0][1].key).erdi()),0.5));
				abiadura *= fak;
				dantza = new Dantza(this);
				// The piece is placed in its destination first, and for paths longer than two
				// cells the cells in between become the dance route.
				taldeGako(mc.paths[0][mc.paths[0].length-1].key).jarri(a);
				if(mc.paths[0].length>2) { 
					Vector<Talde> v = new Vector<Talde>();
					for(int i=1; i<mc.paths[0].length-1; i++) v.addElement(taldeGako(mc.paths[0][i].key));
					dantza.zuzendu(a, v);
				}
				dantzatu();
				abiadura /= fak;
			}
			erakutsi();
		} catch(Exception e) { KErab.akats(e); return false; }
		return true;
	}

	private String mDado(int z, boolean bizi) { return "dado"+z+","+tamDice+",D,moldaNull"+(bizi? "" : ",itzaldu");	}
	private String marr(int z) { return "harri,"+decBi(z==4? zabalBarr : zabalAlor)+",D,"+kolFi[z]+",borKanpoIlun"; }
	private String marrTalde(int z) { return "harri,"+decBi(z==4? zabalGoal : zabalZulo)+",D,kol"+(z>-1 && z<4?z:"EgZulo")
				+",borKanpoIlun,pinu"+(z==4 ? ",gorritu":""); }

	@Override
	protected void margoAtzean(Irudi ir) {
		super.margoAtzean(ir);
		Color kolBide = KErab.nahastu(Color.darkGray, kolEgIlun, 0.35);
		// Each pair of cells is tested once (j > i). A line is drawn only when rows and columns
		// differ by exactly one in total, e.g. (3,5) with (3,6) but not (3,5) with (4,6).
		for(int i=0; i<taldeak.size()-1; i++) {
			Talde ti = zeinTalde(i);
			if(!ti.horrelaDen("B")) continue;
			for(int j=i+1; j<taldeak.size(); j++) {
				Talde tj = zeinTalde(j);
				if(!tj.horrelaDen("B") || Math.abs(ti.lerro-tj.lerro)+Math.abs(ti.habe-tj.habe)!=1) continue;
				marra(ir, kolBide, null, ti.erdi(), tj.erdi(), zabalZulo/6);
			}
		}
	}

	@Override
	protected void margoAlorrak(Irudi ir, List<Alor> hauekEz) {
		for(int i=0; i<dado.length; i++) {
			boolean benetan = mal().diceValues[i]>0;
			// A positive value is a real roll, shown in white. A negative value is shown, in
			// kolEgArgi, only while dadoAurretik is on and the player i modulo zk() is local.
			dado[i].setVisible(benetan || mal().diceValues[i]!=0 && dadoAurretik && mal().controller.isLocal(i%zk()));
			if(dado[i].isVisible()) {
				dado[i].kolore = benetan? Color.white : kolEgArgi; 
				dado[i].balio = mal().diceValues[i];
			}
		}
		if(aaurre!=null) aaurre.setVisible(mal().controller.localPlayer()>-1);
		super.margoAlorrak(ir, hauekEz);
	}

	@Override
	protected void margoOndoren(Alor a, Irudi ir, Kokapen k) {
		if(!a.horrelaDen("D") && a!=aaurre) return;
		int xy[] = new int[4];
		// The side is the area width capped at 12 pixels for aaurre or 30 for dice, converted to
		// board units by eskala. xy holds left, top, right and bottom pixels around the centre k.
		double zz = Math.min(a.zabal, (a==aaurre? 12 : 30) / eskala );
		for(int i=0; i<4; i++) xy[i] = Math.round(luze((i%2==0? k.x : k.y) + zz / (i<2? -2 : 2)));
		ir.g.setColor(a.kolore); ir.g.fillRect(xy[0], xy[1], xy[2]-xy[0]+1, xy[3]-xy[1]+1);
		Color kol = a==aaurre? Color.gray : (a.balio>0? Color.black : KErab.nahastu(Color.darkGray, kolEgArgi, 0.6));
		ir.g.setColor(kol); ir.g.drawRect(xy[0], xy[1], xy[2]-xy[0]+1, xy[3]-xy[1]+1);
		if(a==aaurre && dadoAurretik) KErab.drawDicePoker(ir.g, xy[0]+1, xy[1]+1, Math.min(xy[2]-xy[0], xy[3]-xy[1]), 
				KErab.kol("adi"), a.kolore, 6);
		else if(a.balio!=0) KErab.drawDice(ir.g, xy[0]+1, xy[1]+1, Math.min(xy[2]-xy[0], xy[3]-xy[1]), kol, a.kolore, true, Math.abs(a.balio));
	}

}
