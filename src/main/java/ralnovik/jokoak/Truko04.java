/*
 * Lays out a card table for two or four players, with lau true for four. Per seat, prestatu builds
 * a hand, a thrown-card slot and a table pile. It also builds a deck, three columns of "A" buttons
 * whose captions come from the TrucoModel02 game model, one speech marker per seat and the seat
 * labels. The seat with index 1 in four-player games, or index 0 in two-player ones, gets the hand
 * at the highest y. kokaNeu passes that same index to zureLekura before every showit.
 */
package ralnovik.jokoak;

import java.awt.Color;

import ludo.model.games.TrucoModel02;

import ralnovik.jokoview.Alor;
import ralnovik.jokoview.KartaJoko;
import ralnovik.jokoview.Kokapen;
import ralnovik.jokoview.Leku;
import ralnovik.jokoview.Multzo;
import ralnovik.jokoview.Talde;

public class Truko04 extends KartaJoko {	
private Alor[] aEsan;
private boolean lau;
@Override
public boolean txatBakar() {
	return true;
}
@Override
public void prestatu() {
	rotsum = 0;
	betaGurutzatu = 3;
	neurtu(4.1);
	jkPrestatu();
	// Decides the seat scheme: with four players seats 0 and 2 form one pair and seats 1 and 3
	// another; with two players only seats 0 and 1 exist, built like the 1/3 pair.
	lau = zk() == 4;
	Leku[] ll = new Leku[zk()]; 
	if (lau) { // N jug
		ll[0] = new Leku(3,0.58,1.5,0.9,kKarta.y);
		ll[0].banatuK(this);
		ll[2] = ll[0].simet(ref, true, false);
	}
	ll[lau?1:0] = new Leku(3, ref.x / 2, ref.y - 0.65, 1.7, kKarta.y);
	ll[lau?1:0].banatuK(this);
	// The partner seat is derived with simet, using false as the first flag here and true for seat
	// 2.
	ll[lau?3:1] =  ll[lau?1:0].simet(ref, false, false);
	// Each group gets the whole ll array plus its own index, so ll must be filled for every seat
	// before this loop.
	for (int i = 0; i < zk(); i++) berriTalde(new Talde("hand" + i,i + "",ll,i));
	ll = new Leku[zk()];
	if (lau) {
		ll[0] = new Leku(1,new Kokapen(ref.erdi().ken(new Kokapen(kKarta.x + 0.02, 0))), kKarta);
		ll[2] = ll[0].simet(ref, true, false);
	}
	ll[lau?1:0] = new Leku(1,new Kokapen(ref.erdi().gehi(new Kokapen(0,kKarta.y / 2 + 0.02))), kKarta);
	ll[lau?3:1] = ll[lau?1:0].simet(ref, false, false);
	for (int i = 0; i < zk(); i++) berriTalde(new Talde("thrown" + i,i + "",ll,i));
	ll = new Leku[zk()]; 
	if (lau) {
		ll[0] = new Leku(zk(),0.3,0.75,kKarta.x * 0.63,kKarta.y * 0.63);
		ll[0].banatuMazo(kKarta.bider(0.6));
		ll[2] = ll[0].simet(ref, true, false);
	}
	ll[lau?1:0] = new Leku(zk(),ref.x / 2 - 0.85,ref.y  - 0.5, kAlor.x * 0.63,kAlor.y * 0.62);
	ll[lau?1:0].banatuMazo(kKarta.bider(0.6));
	ll[lau?3:1] = ll[lau?1:0].simet(ref, false, false); 
	for (int i = 0; i < zk(); i++) berriTalde(new Talde("table" + i,i + "",ll,i));
	// The deck sits at x = -1; its y is ref.y + 1 with four players and half of ref.y with two.
	eginMazo(new Kokapen(-1,lau?ref.y + 1:ref.y / 2));
	
	double distx = 0.65;
	// The left column uses distx and the right column uses ref.x - distx. Some buttons share a
	// point: ackflor and env at y 3; contraflor, torne and real at 3.25; truco, retruco, four and
	// jocfora at 3.25; allflor and allenv at 3.5; awaytruco and gopack at 3.5.
	berriAlor(new Alor("ackflor", this, new Kokapen(distx,3), "A", null));
	berriAlor(new Alor("contraflor", this, new Kokapen(distx,3.25), "A", null));
	berriAlor(new Alor("allflor", this, new Kokapen(distx,3.5), "A", null));
	berriAlor(new Alor("awayflor", this, new Kokapen(distx,3.75), "A", null));
	
	berriAlor(new Alor("ackenv", this, new Kokapen(distx,2.75), "A", null));
	berriAlor(new Alor("env", this, new Kokapen(distx,3), "A", null));
	berriAlor(new Alor("torne", this, new Kokapen(distx,3.25), "A", null));
	berriAlor(new Alor("real", this, new Kokapen(distx,3.25), "A", null));
	berriAlor(new Alor("allenv", this, new Kokapen(distx,3.5), "A", null));
	berriAlor(new Alor("awayenv", this, new Kokapen(distx,3.75), "A", null));
	
	berriAlor(new Alor("acktruco", this, new Kokapen(ref.x - distx,3.), "A", null));
	berriAlor(new Alor("truco", this, new Kokapen(ref.x - distx,3.25), "A", null));
	berriAlor(new Alor("retruco", this, new Kokapen(ref.x - distx,3.25), "A", null));
	berriAlor(new Alor("four", this, new Kokapen(ref.x - distx,3.25), "A", null));
	berriAlor(new Alor("jocfora", this, new Kokapen(ref.x - distx,3.25), "A", null));
	berriAlor(new Alor("awaytruco", this, new Kokapen(ref.x - distx,3.5), "A", null));
	berriAlor(new Alor("gopack", this, new Kokapen(ref.x - distx,3.5), "A", null));
	
	aEsan = new Alor[zk()];
	// With four players the markers sit at (0.6, 2.2), (ref.x/2, ref.y - 1.13), (ref.x - 0.6, 2.2)
	// and (ref.x/2, 1.13) for seats 0 to 3. With two players x is ref.x/2 and y is ref.y - 1.13,
	// then 1.13.
	Multzo mu = (lau?new Multzo(new double[] {0.6,ref.x / 2,ref.x - 0.6,ref.x / 2}
		, new double[] {2.2,ref.y - 1.13,2.2,1.13})
		: new Multzo(ref.x / 2, new double[] {ref.y - 1.13,1.13})
	);
	for (int i = 0; i < zk(); i++) {
		berriAlor(aEsan[i] = new Alor("esan" + i, this, mu, i,"F" + i, null));
		aEsan[i].zabal = 0.12;
		aEsan[i].lodi = true;
	}
	
	// dd[0] and dd[1] are x values for the two Multzo passed to lekuIzen, and dd[2] is their
	// shared y. With four players, seat 0 gets x 0.75 and 0.22 at y 2, seat 2 mirrors these from
	// ref.x, seat 1 gets ref.x/2 + 0.3 and ref.x/2 - 0.5 at ref.y - 0.18, and seat 3 gets the same
	// x values at 0.18. With two players, seat 0 uses ref.y - 0.18 and seat 1 uses 0.18.
	double[][] dd = new double[3][zk()];
	for (int i = 0; i < zk(); i++) {
		dd[0][i] = lau && i % 2 != 1?(i == 0?0.75:ref.x - 0.75):ref.x / 2 + 0.3;
		dd[1][i] = lau && i % 2 != 1?(i == 0?0.22:ref.x - 0.22):ref.x / 2 - 0.5;
		dd[2][i] = lau && i % 2 == 0?2:i == (lau?1:0)?ref.y - 0.18:0.18;
	}lekuIzen(new Multzo(dd[0], dd[2]), 0.11, false, new Multzo(dd[1], dd[2]), 0.16);
}
@Override
protected void kokaNeu() {
	// This is the same index that got the highest-y hand in prestatu.
	zureLekura(lau?1:0);
}
@Override
protected void hasiTalde(Talde t) {
	t.ertz = false;
}
@Override
protected void hasiAlor(Alor a) {
	if (a.horrelaDen("A")) {
		// Only awayflor and allflor get width 1; every other "A" button gets 0.85.
		a.zabal = a.gako.equals("awayflor") || a.gako.equals("allflor")?1:0.85;
		a.altua = 0.15;
		a.kolore = kolGorri;
		a.koloreEsan = Color.white;
		// The caption text is looked up in the game model by the button's key.
		a.esan = truco().meaning(a.gako);
	}
}
@Override
public void showit() {
	// Re-applies the seat before the inherited drawing on every call.
	kokaNeu();
	super.showit();
}
/**
 * txoko.game() must be a TrucoModel02, or the cast throws ClassCastException.
 */
private TrucoModel02 truco() {return (TrucoModel02)txoko.game();}
}
