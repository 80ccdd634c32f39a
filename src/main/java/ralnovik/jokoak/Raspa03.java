/*
 * Lays out a two-player Raspa card table: for each player a hand and a three-card thrown row,
 * mirrored across the table, plus a two-card centre, a deck, bet buttons 1 to 4, yes and no
 * buttons, a bet label and talk labels. msgs copies RaspaModel.betValue into the bet label and
 * runs on every pictit and showit.
 */
package ralnovik.jokoak;

import java.awt.Color;

import ludo.beti.KErab;
import ludo.model.games.RaspaModel;

import ralnovik.jokoview.Alor;
import ralnovik.jokoview.KartaJoko;
import ralnovik.jokoview.Kokapen;
import ralnovik.jokoview.Leku;
import ralnovik.jokoview.Multzo;
import ralnovik.jokoview.Talde;

/** View for RaspaModel. */

public class Raspa03 extends KartaJoko {
	Alor aBet;
	
	@Override public void prestatu() {
		rotsum = 0;
		betaGurutzatu = 3;
		neurtu(4);
		jkPrestatu();
		
		Leku[] ll = new Leku[2];
		ll[0] = new Leku(12,ref.x/2,ref.y-0.65,3.7,kKarta.y);
		ll[0].banatuK(this);
		// Player 1's row is player 0's mirrored through simet, keeping both layouts symmetric.
		ll[1] = ll[0].simet(ref,false,false);
		for (int i=0; i<2; i++)
			berriTalde(new Talde("hand"+i,i+"",ll,i));
		
		ll = new Leku[2];
		ll[0] = new Leku(3,ref.x/2,ref.y/2+0.04+kKarta.y/2,kKarta.x*2+0.05,kKarta.y);
		ll[0].banatuK(this);
		ll[1] = ll[0].simet(ref,false,false);
		for (int i=0; i<2; i++)
			berriTalde(new Talde("thrown"+i,i+"",ll,i));
		
		Leku l = new Leku(2,ref.x-0.7,ref.y/2,kKarta.x*2+0.05,kKarta.y);
		l.banatuK(this);
		berriTalde(new Talde("centre","",l));
		
		eginMazo(new Kokapen(0.75,ref.y/2));
		
		// ll now holds the thrown rows, so the bet buttons share player 0's thrown row, from
		// ref.x/2-0.6 for bet1 to ref.x/2+0.6 for bet4.
		for (int i=1; i<=4; i++)
			berriAlor(new Alor("bet"+i,this,new Kokapen(
				ref.x/2-1+i*0.4,ll[0].erdi.y),"A",null));
		
		berriAlor(new Alor("yes",this,new Kokapen(
			ref.x-0.9,ref.y/2+0.65),"A",null));
		berriAlor(new Alor("no",this,new Kokapen(
			ref.x-0.5,ref.y/2+0.65),"A",null));
		// Unnamed label for the current bet, filled by msgs.
		berriAlor(aBet = new Alor("",this,new Kokapen(
				1.3,ref.y/2),"F",null));
			aBet.zabal = 0.22;
			aBet.kolore = Color.white;
		
		Multzo
			mu = new Multzo(ref.x/2,new double[] {ref.y-1.11,1.11});
		
		for (int i=0; i<2; i++) {
			Alor a;
			berriAlor(a = new Alor("esan"+i,this,mu,i,"F"+i,null));
			a.zabal = 0.12;
			a.lodi = true; }
		
		double[] dd = {ref.y-0.17,0.17};
		lekuIzen(new Multzo(ref.x/2+0.2,dd),0.11,false,new Multzo(ref.x/2-0.25,dd),0.16); }

	@Override protected void hasiTalde(Talde t) {
		t.ertz = false; }
	
	@Override protected void hasiAlor(Alor a) {
		if (a.horrelaDen("A")) {
			a.zabal = 0.2;
			a.altua = 0.15;
			a.kolore = kolGorri;
			a.koloreEsan = Color.white;
			// Bet buttons show the digits after bet, e.g. bet3 shows 3; yes and no go through
			// KErab.hi.
			a.esan = a.gako.startsWith("bet")? a.gako.substring(3) : KErab.hi(a.gako); }}
	
	@Override public boolean pictit(Object obj) {
		msgs();
		return super.pictit(obj); }
	
	@Override public void showit() {
		kokaNeu();
		msgs();
		super.showit(); }
	
	private void msgs() {
		int bet = ras().betValue;
		// A bet below 1 leaves the label blank.
		aBet.esan = bet < 1? "" : bet+""; }
	
	private RaspaModel ras() {
		return (RaspaModel)txoko.game(); }
	
}
