/*
 * Builds the poker table on top of KartaJoko and keeps its labels in step with the PokerModel04
 * state. prestatu lays out, for each seat, the cards, name, score, bet and talk areas and a dealer
 * spot, rotating screen positions by the viewing seat. It also places the pack, five centre slots,
 * a hidden bag, the action buttons, four bet-step buttons and two language buttons. The pending
 * bet lives in zBet: the step buttons change it through a repeating Sakatu thread and aldaZBet.
 * msgs re-reads scores, bets, pots, blinds and language into the labels after each event.
 */
package ralnovik.jokoak;

import java.awt.Color;
import java.util.ArrayList;
import java.util.LinkedList;

import ludo.beti.KErab;
import ludo.model.base.ChangeTurn;
import ludo.model.base.Kit;
import ludo.model.games.PokerModel04;

import ralnovik.bakar.DefineBaraja;
import ralnovik.jokoview.Alor;
import ralnovik.jokoview.Dantza;
import ralnovik.jokoview.KartaJoko;
import ralnovik.jokoview.Kokapen;
import ralnovik.jokoview.Leku;
import ralnovik.jokoview.Multzo;
import ralnovik.jokoview.Talde;

/** Mesa de póquer con botones para ajustar el valor de la apuesta
 * y selector de idioma (inglés o español) para los mensajes. */

public class Poquer04 extends KartaJoko {
	
	@Override public boolean valeBaraja(DefineBaraja bar) {
		return bar.JQK; }
	
	/**
	 * The four bet-step buttons in creation order; Sakatu decodes a button's index here into
	 * direction and step size.
	 */
	private ArrayList<Alor> nBet;
	private Alor aRaise, aBet;
	/**
	 * Amount the raise and bet buttons carry; it is -1 until showit or a turn change passes it
	 * through aldaZBet.
	 */
	private int zBet;
	/**
	 * Set by pressed and cleared by released; the Sakatu loop polls it to stop repeating.
	 */
	private boolean sakatua;
	/**
	 * Layout lengths in table units: mg=0.25 pads seats and buttons, and tIk=0.3 sizes icons,
	 * score and bet labels and dealer spots.
	 */
	private static double mg=0.25,tIk=0.3;
	
	private static Color koloreScore = KErab.nahastu (Color.cyan, Color.white),
	koloreBet = new Color(0xFFAA77);

	
	@Override public void prestatu() {
		pokerSorta = true;
		kKarta = new Kokapen(0.55,0.8);
		hamarrekin = true;
		betaGurutzatu = 5;
		neurtu(3+0.5*zk(),5);
		jkPrestatu();
		atzekoa("laukitap","moldaNull","ertzpok"+zk());
		zBet = -1;
		// Offset for the seat rotation below; a negative ikuspegi() counts as 0.
		int n = Math.max(txoko.ikuspegi(),0);
		Leku[] lKar = new Leku[zk()],lDeal = new Leku[zk()];
		Kokapen[] kIko = new Kokapen[zk()],kIzen = new Kokapen[zk()],kScore = new Kokapen[zk()],
			kBet = new Kokapen[zk()],kEsan = new Kokapen[zk()];
		double wg = 0.8,wesan = 0.5;
		double hEsan = 0.15,hIz = 0.15;
		// Fractions indexed by ip: prpx blends x between centre (1) and side edge (0), and prpy
		// moves the seat down by that share of the free height.
		double[] prpx = zk()==6? new double[]{0,0.45} : new double[]{0.02,0.23,0.615};
		double[] prpy = zk()==6? new double[]{0.5,0.05} : new double[]{0.6,0.13,0};
		for (int i=0; i<zk(); i++) {
			double erdix,erdiy;
			erdix = ref.x/2;
			erdiy = mg+tIk+hIz+kKarta.y*0.5;
			// Screen position 0 is at the bottom and is shifted 0.12 left unless zk() is 8.
			if (i==0) {
				erdiy = ref.y - erdiy;
				erdix -= zk()==8? 0 : 0.12; }
			int ip=-1;
			// Positions 0 and zk()/2 stay on the centre line; the others get a mirrored ip, e.g.
			// with zk()==8 positions 1 and 7 give ip 0.
			if (i % (zk()/2) !=0) {
				ip = i<zk()/2? i-1:zk()-i-1;
				double extrx = erdix + (i<zk()/2? -1 : +1)*(ref.x*0.5-mg-wg*0.5);
				erdix = erdix * prpx[ip] + extrx * (1-prpx[ip]);
				erdiy += prpy[ip] * (ref.y-hIz*2-tIk*2-mg*2-kKarta.y); }
			lKar[i] = new Leku(2,erdix,erdiy,i==0? kKarta.x*2+0.05 : wg,kKarta.y);
			lKar[i].banatuK(this);
			// Screen position i shows seat j=(i+n) mod zk(), so the Kokapen arrays are indexed by
			// seat and lKar and lDeal by position; with zk()=6 and n=2, position 0 shows seat 2.
			int j = (zk()+i+n)%zk();
			kIzen[j] = new Kokapen(erdix, erdiy + (i==0? 1 : -1)*(kKarta.y/2.0+tIk+hIz/2.0));
			double hIko = erdiy + (i==0? 1 : -1)*(kKarta.y+tIk)/2.0;
			kIko[j] = new Kokapen(erdix,hIko);
			kScore[j] = new Kokapen(erdix-tIk,hIko);
			kBet[j] = new Kokapen(erdix+tIk*0.9,hIko);
			lDeal[i] = new Leku(2,erdix +
				(i==0? -kKarta.x-mg*0.1-tIk*0.5 :
				i>1 && i<zk()-1? (wg+tIk)*0.5 : wg*(i==1? 1 : -1)/4),
				erdiy +
					(i==1? -kKarta.y/2-tIk*1.7-hIz/2 :
					i==zk()-1? kKarta.y*0.5+tIk*0.7 : 0),tIk,tIk);
			kEsan[j] = new Kokapen(
				erdix+(ip==0? (i<zk()/2? 1 : -1)*(wesan + wg)/2 :
					ip==1 && zk()==8? (i<zk()/2? 1 : -1)*(wg - wesan)/2 : 0),
				erdiy+(ip==0? 0 : (i==0? -1 : 1)*(kKarta.y+hEsan)/2)); }
					
		for (int i=0; i<zk(); i++) {
			// Inverse rotation (i-n) mod zk(), so seat i takes the screen slot prepared for it
			// above.
			int j = (zk()+i-n)%zk();
			berriTalde(new Talde("hand"+i,i+"",lKar,j));
			Alor a;
			berriAlor(a = new Alor("esan"+i,this,new Multzo(kEsan),i,"F"+i,null));
			a.zabal = hEsan*0.8;
			a.lodi = true;
			berriAlor(a = new Alor("score"+i,this,new Multzo(kScore),i,"F"+i,null));
			a.lodi = true;
			a.zabal = tIk*0.5;
			a.kolore = koloreScore;
			berriAlor(a = new Alor("sumbet"+i,this, new Multzo(kBet),i,"F"+i,null));
			a.zabal = tIk*0.4;
			a.lodi = true;
			a.kolore = koloreBet;
			berriTalde(new Talde("deal"+i,"",lDeal,j)); }
		
		Alor a;
		berriAlor(a = new Alor("pot",this,new Kokapen(ref.x/2,(ref.y+kKarta.y)*0.5+mg*0.2),"F",null));
		a.zabal = hIz;
		a.kolore = koloreBet;

		// The dealer button starts on the last deal spot; pictit moves it on rotatedealer.
		Talde t = taldeGako("deal"+(zk()-1));
		a = new Alor("dealer",t,"");
		a.zabal = tIk*0.8;
		a.marraski = "dealer,"+a.zabal+",D,moldaNull";
		berriAlor(a);
		hasiAlor(a);
		t.jarri(a);
		
		Leku lMaz = new Leku(52,ref.x*0.21,ref.y*0.79,kKarta.x+mg*0.2,kKarta.y+mg*0.2);
		lMaz.banatuMazo(kKarta);
		berriTalde(new Talde("pack","",lMaz));
		Leku lCen = new Leku(5,ref.x*0.5,ref.y*0.5-mg*0.2,kKarta.x*5+0.2*kKarta.x,kKarta.y);
		lCen.banatuK(this);
		berriTalde(new Talde("centre","",lCen));
		Leku l;
		Talde tKaka;
		// The bag sits below the table (y = 1.1 × ref.y) and is also hidden.
		berriTalde(tKaka = new Talde("bag","",l = new Leku(52,ref.x*0.2, ref.y*1.1, kKarta.x,kKarta.y) ));
		l.banatuMazo(kAlor);
		tKaka.setVisible(false);
		
		double hbot = 0.18;
		
		// Raise and bet share one spot, as do call and check.
		berriAlor(new Alor("allin",this,new Kokapen(ref.x*0.7,ref.y-mg-hbot*6),"A",null));
		berriAlor(aRaise = new Alor("raise",this,new Kokapen(ref.x*0.7,ref.y-mg-hbot*4.5),"A",null));
		berriAlor(aBet = new Alor("bet",this,new Kokapen(ref.x*0.7,ref.y-mg-hbot*4.5),"A",null));
		berriAlor(new Alor("call",this,new Kokapen(ref.x*0.7,ref.y-mg-hbot*3),"A",null));
		berriAlor(new Alor("check",this,new Kokapen(ref.x*0.7,ref.y-mg-hbot*3),"A",null));
		berriAlor(new Alor("fold",this,new Kokapen(ref.x*0.7,ref.y-mg-hbot*1.5),"A",null));
		
		for (int i=0; i<2; i++) {
			berriAlor(a = new Alor(i==0? "en":"es",this,
				new Kokapen(ref.x*(0.685+i*0.03),ref.y-mg-hbot*0.2),"F",null) {
					@Override public boolean isVisible() {
						return true; }});
			a.zabal=0.1;
			a.lodi = false; }

		nBet = new ArrayList<Alor>();
		for (int i=0; i<4; i++) {
			berriAlor(a = new Alor("zbet",this,
				new Kokapen(ref.x*0.70+(i/2-0.5)*(i%3==0? 1 : 1.3),ref.y-mg-hbot*4.5),"A",null) {
					@Override public boolean isVisible() {
						return aRaise.isVisible() || aBet.isVisible()? true : false; }
					@Override public boolean isEnabled() {
						return aRaise.isEnabled() || aBet.isEnabled()? true : false; }});
			nBet.add(a);
			a.altua = a.zabal = i%3==0 ? 0.14 : 0.11;
			a.esan = i<2? "-" : "+";
			a.lodi = true; }
		
		lekuIzen (new Multzo(kIzen), hIz*0.9, false, new Multzo(kIko), tIk*0.9);
		for (int i=0; i<zenbatAlor(); i++) {
			a = zeinAlor(i);
			if (a.horrelaDen("I"))
				a.horrelaDa("T"); }}
	
	/**
	 * Action buttons other than the step and language ones get their text cleared (msgs fills it)
	 * and a size of 1 by 0.18, or 0.8 wide for raise and bet.
	 */
	@Override protected void hasiAlor(Alor a) {
		if (a.horrelaDen("A")) {
			if (!nBet.contains(a) && ".en.es.".indexOf(a.gako)<0) {
				a.esan = "";
				a.zabal = a==aRaise || a==aBet? 0.8 : 1;
				a.altua = 0.18; }
			a.kolore = a.gako.equals("hizk")? KErab.kol("tit") : kolGorri;
			a.koloreEsan = Color.white; }}
	
	/**
	 * Holding a step button starts a Sakatu thread; a language button flips pok().spanish and
	 * relabels at once.
	 */
	@Override protected void pressed(Alor a) {
		for (int i=0; i<4; i++)
			if (a==nBet.get(i)) {
				sakatua = true;
				new Thread(new Sakatu(i)).start(); }
		if (".en.es.".indexOf(a.gako)>-1) {
			pok().spanish = a.gako.equals("es");
			msgs(); }}

	@Override protected void released(Alor a) {
		sakatua = false; }

	/**
	 * Repeats one step while its button is held: index above 1 steps up, index 0 or 3 steps by
	 * 2×smallBet, the others by 1. The first pause is 400 ms and later ones 80 ms, with at most 41
	 * steps; e.g. smallBet 10 on button 3 adds 20 per step.
	 */
	class Sakatu implements Runnable {
		boolean gehi,haundi;
		int konta;
		Sakatu(int bot) {
			gehi = bot>1;
			haundi = bot % 3 == 0;
			konta = 0; }
		@Override public void run() {
			for (;;) {
				aldaZBet(zBet+(gehi? +1 : -1)*(haundi? pok().smallBet*2 : 1));
				Kit.sleep(konta==0? 400 : 80);
				if (!sakatua || konta==40)
					break;
				konta++; }}}
	
	/**
	 * The amount from rangeBet is written into the raise and bet keys (zBet 30 gives raise30),
	 * which textCommand in msgs turns into labels; msgs is skipped when the amount is unchanged.
	 */
	void aldaZBet(int x) {
		int zen = zBet;
		zBet = pok().rangeBet(x);
		aRaise.gako = "raise"+zBet;
		aBet.gako = "bet"+zBet;
		if (zen!=zBet)
			msgs(); }
	
	@Override protected void hasiTalde(Talde t) {
		t.ertz = false; }

	@Override public boolean txatBakar() {
		return true; }

	private PokerModel04 pok() {
		return (PokerModel04)cgame(); }
	
	@Override public void showit() {
		// aldaZBet does not relabel when zBet is unchanged, so msgs is called explicitly.
		aldaZBet(zBet);
		msgs();
		super.showit(); }

	@Override public boolean pictit(Object obj) {
		// Each turn change resets the pending bet to the model's minimum increase.
		if (obj instanceof ChangeTurn)
			aldaZBet(pok().minimumIncrease);
		// Moves the dealer button to the deal spot of pok().dealer; the Dantza is created before
		// the move and played after it.
		if (Kit.equalString(obj,"rotatedealer")) {
			dantza = new Dantza(this);
			alorGako("dealer").jarri(taldeGako("deal"+pok().dealer));
			dantzatu(); }
		if (Kit.equalString(obj,"rotatedealer")) {
			dantza = new Dantza(this);
			alorGako("dealer").jarri(taldeGako("deal"+pok().dealer));
			dantzatu(); }
		msgs();
		return super.pictit(obj); }
		
	private void msgs() {
		for (int i=0; i<zenbatAlor(); i++) {
			Alor a = zeinAlor(i);
			// Action labels refresh only on the local turn; the step buttons keep their + and -
			// text.
			if (cont().isLocalTurn() && a.horrelaDen("A") && !nBet.contains(a))
				a.esan = pok().textCommand(a.gako);
			if (a.gako.startsWith("score"))
				a.esan = pok().controller.eliminated[a.jabe()] > 0? "" :
					pok().overallScore[a.jabe()]==0? "All In" : pok().overallScore[a.jabe()]+"";
			if (a.gako.startsWith("sumbet"))
				a.esan = pok().totalBets[a.jabe()]==0? "" : pok().totalBets[a.jabe()]+"";
			if (a.gako.equals("pot"))
				if (pok().msgBlinds==null) {
					a.kolore = koloreBet;
					LinkedList<int[]> pots = pok().potValues(false);
					a.esan = "";
					for (int x=pok().givenPots; x<pots.size(); x++)
						a.esan += (a.esan.length()==0? "" : "   ")+(pok().spanish? "Bote" : "Pot")+
							(pots.size()==1? "" : (x+1))+": "+pots.get(x)[1]; }
				else {
					a.esan = pok().msgBlinds;
					a.kolore = Color.yellow; }
			if (a.gako.startsWith("esan"))
				a.kolore = pok().handClosed? koloreScore :
					KErab.nahastu(Color.green,pok().recentTalk[a.jabe()]? Color.white : Color.gray);
			if (".en.es.".indexOf(a.gako)>-1) {
				a.esan = a.gako;
				// The active language is drawn gray and the other yellow.
				a.kolore = a.gako.equals(pok().spanish? "es" : "en")? Color.gray : Color.yellow; } }
		for (Alor a:nBet)
			a.setVisible(aRaise.isVisible() || aBet.isVisible());
		erakutsi(); }
	
	@Override protected Color kMsg() {
		// While a hand is open, messages use dark gray mixed with kolGorri at weight 0.2.
		return pok().handClosed? super.kMsg() : KErab.nahastu(Color.darkGray,kolGorri,0.2); }
}
