/*
 * Lays out a trick-taking card table for zk() seats, with special cases for two and four. prestatu
 * computes six per-seat layout rows and two label rows, then assigns them to seats rotated by the
 * clamped ikuspegi value n. Each central kanta slot holds one "G" marker. showit moves that marker
 * into a seat's kantatua group as the model's canticles array reports, and both showit and pictit
 * refresh the markers through ahkanta.
 */
package ralnovik.jokoak;

import java.awt.Color;

import ludo.beti.KErab;
import ludo.model.base.TrickCardGameModel;

import ralnovik.jokoview.Alor;
import ralnovik.jokoview.KartaJoko;
import ralnovik.jokoview.Kokapen;
import ralnovik.jokoview.Leku;
import ralnovik.jokoview.Multzo;
import ralnovik.jokoview.Talde;

public class Tute04 extends KartaJoko {

private Alor[] aKantaZentruan;
private Alor[] aMarkaKanta;
private Talde[] tKanta;
@Override
public void prestatu() {
	betaGurutzatu = 5;
	rotsum = 0;
	neurtu(4);
	jkPrestatu();
	aKantaZentruan = new Alor[5];
	aMarkaKanta = new Alor[4];
	tKanta = new Talde[zk()];
	// Negative ikuspegi values are clamped to 0; n rotates which layout slot each seat index
	// receives.
	int n = Math.max(txoko.ikuspegi(),0);
	// Rows of ll per seat are 0 hand, 1 table pile, 2 thrown, 3 kantatua, 4 triunfo slot and 5
	// four-seat pack; kk holds the two label points.
	Leku[][] ll = new Leku[6][zk()];
	Kokapen[][] kk = new Kokapen[2][zk()];
	double x02 = ref.x / 2, y13 = ref.y / 2;
	for (int i = 0; i < zk(); i++) {
		double x13 = ref.x / 5 * (i == 1?4.1:0.9), y02 = i == 0?3.35:0.65;
		// Hands hold 10 slots with four seats and 9 otherwise.
		ll[0][i] = new Leku(zk() == 4?10:9
			,i == 1?(zk() == 4?x13 + 0.2:x02 +0.2):i == 3?(x13 - 0.2):i == 0?x02 -0.2:x02 +0.2
			,i % 2 == 1 && zk() == 4?y13 - 0.2:y02
			,i % 2 != 0 && zk() != 2?ref.x / 5 * 2 - 0.7:2.8
			,0.8
		);
		ll[0][i].banatuK(this);
		ll[1][i] = new Leku(kKop()
				, i == 0?3.6:i == 1?(zk() == 4?3.75:0.4):i == 2?0.5:0.35
					,i % 2 == 1?(zk() == 4?2.45:0.7):i == 0?3.15:0.7
					,0.4, 0.55);
		ll[1][i].banatuMazo(kAlor.bider(0.5));
		// Labels are stored at (i + n) mod zk() to match the group rotation below, which uses (i -
		// n) mod zk(). With zk()=4 and n=1, seat 0's groups take layout 3, and kk[0] is filled
		// when i=3.
		int j = (zk() + i + n) % zk();
		kk[0][j] = new Kokapen(i % 2 != 0 && zk() != 2?i == 1?x13 + 0.3:x13 - 0.1:x02 + 0.1,i % 2 == 1?(zk() == 4?1.3:0.17):i == 0?3.83:0.17);
		kk[1][j] = new Kokapen(i % 2 != 0 && zk() != 2?i == 1?x13 - 0.1:x13 - 0.5:x02 - 0.3, kk[0][j].y);
		ll[2][i] = new Leku(2,i % 2 != 0 && zk() != 2?i == 1?2.7:1.3:2
			, i % 2 == 1?(zk() == 4?1.8:1.4):i == 0?2.6:1.4
			,0.55,0.8);
		ll[2][i].banatuMazo(kKarta);
		double xPalo = i == 0?3.27:i == 1?(zk() == 4?3.42:0.73):i == 2?0.73:0.58;
		ll[3][i] = new Leku(4,xPalo, i % 2 == 1?(zk() == 4?2.5:0.77):i == 0?3.22:0.77,0.18,0.75);
		ll[3][i].banatu(ll[3][i].banaF(0.01, 0.18, true));
		ll[4][i] = new Leku(1,(i == 0 || i == 3?0.25:3.75), i >= zk() / 2?0.25:3.75,0.3,0.3);
		ll[5][i] = new Leku(40,(i == 0 || i == 3?0.55:3.45), i > 1?0.55:3.45, 0.7, 0.9);
		ll[5][i].banatuMazo(kAlor);
	}for (int i = 0; i < zk(); i++) {
		int j = (zk() + i - n) % zk();
		berriTalde(new Talde("hand" + i, i +"",ll[0],j));
		berriTalde(new Talde("table" + i, i +"",ll[1],j));
		berriTalde(new Talde("thrown" + i, i +"",ll[2],j));
		berriTalde(tKanta[i] = new Talde("kantatua" + i,"",ll[3],j));
	}berriTalde(new Talde("triunfo","",ll[4],0));
	if (zk() == 2) berriTalde(new Talde("trump","",new Leku(2,0.95,2,0.55,0.8)));
	Leku lek = new Leku(40,0.4,2,0.7,0.9);
	lek.banatuMazo(kAlor);
	// Four seats use the per-seat pack slot (zk() - n) mod zk(), the same slot seat 0 gets; other
	// seat counts use one pile at (0.4, 2).
	berriTalde(zk() == 4?new Talde("pack","",ll[5],(zk() - n) % zk()):new Talde("pack","", lek));
	if (zk() == 2) {
		Alor a = new Alor("numCards",this,new Kokapen(0.37, 2.4),"F",null);
		a.zabal = 0.27;
		berriAlor(a);
	}
	// There are four slots with two seats and five otherwise. p 0 to 3 sit in a row at x = 1.67 +
	// 0.22p (p=3 gives 2.33), and p=4 is a larger slot at (2, 1.92).
	for (int p = 0; p < (zk() == 2?4:5); p++) berriTalde(new Talde("kanta" + p, p + "",new Leku(1, p == 4?2.:(1.67 + p *0.22),p == 4?1.92:2.115,p == 4?0.3:0.18,0.18)));
	berriAlor(new Alor("pinta", taldeGako("triunfo"), ""));
	// Each slot gets a "G" marker valued by its index and drawn with marrPpaloak[i][0]; only the
	// first four also get a small numbered marker 0.1 above the slot centre.
	for (int i = 0; i < (zk() == 2?4:5); i++) {
		Talde ti = taldeGako("kanta" + i);
		berriAlor(aKantaZentruan[i] = new Alor("w_cant" + i,ti,"G"));
		if (i < 4) {
			berriAlor(aMarkaKanta[i] = new Alor(i + "", this, ti.leku[0].erdi.gehi(0,0.1),"F",null));
			aMarkaKanta[i].zabal = 0.16;
		}aKantaZentruan[i].balio = i;
		aKantaZentruan[i].marraski = marrPpaloak[i][0];
	}	
	
	if (zk() == 2)
		for (int i = 0; i < 2; i++) {
			Alor a;
			// Two-seat extras: capote at y 1.9 and get101 at y 2.1.
			berriAlor(a = new Alor(i == 0?"capote":"get101", this, new Kokapen(3.1, 1.9 + 0.2 * i), "A", null));
			a.esan = i == 0?KErab.hi("tuha." +  a.gako):"+ 100";
			a.balio = 0;
			a.altua = 0.15;
			a.zabal = 1.1;
			a.kolore = kolGorri;
			a.koloreEsan = Color.white;
		}
	lekuIzen(new Multzo(kk[0]),zk() == 2?0.12:0.1,false,new Multzo(kk[1]),0.17);
}

@Override
protected void hasiTalde(Talde t) {
	t.ertz = false;
}
@Override
public void showit() {
	// cgame() must be a TrickCardGameModel, or the cast throws ClassCastException.
	TrickCardGameModel tm = (TrickCardGameModel)cgame();
	for (int i = 0; i < 4; i++) {
		Talde t;
		// Once the game has started, marker i moves into the kantatua group whose index
		// canticles[i] gives; -1 or a missing group leaves it where it is. Only markers 0 to 3 are
		// checked.
		if (tm.controller.started && tm.canticles[i] > -1
				&& (t = taldeGako("kantatua" + tm.canticles[i])) != null
			)
			alorGako("w_cant" + i).jarri(t);
	}ahkanta(aKantaZentruan,aMarkaKanta);
	super.showit();
}
@Override
public boolean pictit(Object obj) {
	// Markers are refreshed before each inherited pictit call too.
	ahkanta(aKantaZentruan,aMarkaKanta);
	return super.pictit(obj);
}
}
