/*
 * Lays out and animates a Quarto board: sixteen named cells in a 4x4 grid, sixteen storage slots
 * in two columns of eight, and a hurren slot for the piece to be placed next. The sixteen pieces
 * are Alors whose index bits choose shape, hollowness, size and colour. showit rebuilds every
 * placement from the QuartoModel01 state. pictit animates single moves: a SetCell sends the
 * waiting piece to a cell, and a piece name sends that piece to hurren.
 */
package ralnovik.jokoak;

import ludo.beti.KErab;
import ludo.model.base.BoardGameState;
import ludo.model.base.SetCell;
import ludo.model.games.QuartoModel01;

import ralnovik.jokoview.Alor;
import ralnovik.jokoview.Dantza;
import ralnovik.jokoview.Joko;
import ralnovik.jokoview.Kokapen;
import ralnovik.jokoview.Leku;
import ralnovik.jokoview.Talde;

/** Quarto, mark four in a row. */

public class Quarto01 extends Joko {
	
	private static final String ZULO="z", BETE="b", ARGI="a", ILUN="i",
		TXIK="t", HAUN="h", HURREN="u", SAKU="s";
	
	private static final double zabalAlor = 1, haundi = 0.85, txiki = 0.55;
	
	@Override public void prestatu() {
		betaGurutzatu = 5;
		kolFi = new String[]{"kolMuyRojas","kolMuyAzules"};
		neurtu(7.84,7.84);
		atzekoa("lauki","kolEgArgi","ertzakarr");
		lastInTalde = true;
		
		for (int i=0; i<16; i++) {
			Talde t;
			// Cells are created first, so zeinTalde(k) for k below 16 is cell (k/4,k%4) and
			// storage starts at group 16.
			berriTalde(t = new Talde(bgame().getNaming().getCellName(i/4,i%4),i+"",
				new Leku(1,3.42+i%4,2.42+i/4,1,1)));
			t.marraski = "lauki,1.,D,kolEgIlun"; }
		
		for (int i=0; i<8; i++)
			for (int j=0; j<2; j++)
				berriTalde(new Talde("saku"+j+i,SAKU,new Leku(1,1+j,0.8+i*haundi,haundi,haundi)));
		berriTalde(new Talde("hurren",HURREN,new Leku(1,4.92,6.67,1,1)));
		
		prestGurpil();
		
		// Piece n = i*8+j*4+p*2+q starts in group 16+n; e.g. n=13 gets tag Kbti and the drawing
		// karratu,0.55,D,kolMuyAzules.
		for (int i=0; i<2; i++)
			for (int j=0; j<2; j++)
				for (int p=0; p<2; p++)
					for (int q=0; q<2; q++)
						berriAlor(new Alor(""+(i*8+j*4+p*2+q),
							zeinTalde(16+i*8+j*4+p*2+q),(i==0? "B":"K")+(j==0? ZULO:BETE)+
							(p==0? TXIK:HAUN)+(q==0? ARGI:ILUN),
							(i==0? (j==0? "borzulo":"borobil") : (j==0? "karrazulo":"karratu"))+","+
								zabalAlor*(p==0? txiki : haundi)+",D,"+
								kolFi[q]+(i==0? ",borKanpo" : "")+(j==0? ",borBarru" : "")));}

	private QuartoModel01 quarto() {
		return (QuartoModel01)bgame(); }
	
	/**
	 * All pieces first return to their storage slots so pieces no longer on the board leave it;
	 * each cell holding x>=0 then gets piece x, and the chosen piece goes on hurren.
	 */
	@Override public void showit() {
		BoardGameState bgs = bgame().state;
		for (int i=0; i<16; i++)
			zeinAlor(i).jarri(zeinTalde(16+i));
		for (int i=0; i<4; i++)
			for (int j=0; j<4; j++) {
				int x;
				if ((x = bgs.getCellValue(i,j))>=0)
					zeinAlor(x).jarri(taldeGako(bgame().getNaming().getCellName(i,j))); }
		if (quarto().chosen > -1)
			zeinAlor(quarto().chosen).jarri(taldeGako("hurren"));
		erakutsi(); }
	
	/**
	 * Other objects only redraw; any exception is reported through KErab.akats and returns false.
	 */
	@Override public boolean pictit(Object obj) {
		Alor azein = null;
		Talde tnora = null;
		try {
		if (obj instanceof SetCell) {
			azein = taldeGako("hurren").zeinAlor(0);
			tnora = taldeGako(((SetCell)obj).dst); }
		if (obj instanceof String) {
			azein = alorGako((String)obj);
			tnora = taldeGako("hurren"); }
		if (azein != null) {
			dantza = new Dantza(this);
			tnora.jarri(azein);
			dantzatu(); }
		erakutsi();
		return true; }
		catch (Exception e) {
			KErab.akats(e);
			return false; }}
	
	void prestGurpil() {
		// Runs after all groups exist and before the pieces, replacing each group's leku with
		// leku[0].gurpil(ref.erdi(),4,true).
		for (int i=0; i<taldeak.size(); i++) {
			Talde t = zeinTalde(i);
			t.leku = t.leku[0].gurpil(ref.erdi(),4,true); }}
	
	Kokapen tamMarraski(int i) {
		return new Kokapen(1).bider(
			i%2==0? 0.55:0.85); }
	
	@Override protected void hasiAlor(Alor a) {
		// Tag h makes a piece 0.85 wide and any other 0.55, matching the drawing sizes set in
		// prestatu.
		a.zabal = a.horrelaDen(HAUN) ? haundi : txiki; }

	@Override protected void hasiTalde(Talde t) {
		// Only the sixteen board cells get a border.
		t.ertz = !t.gako.equals("hurren") && !t.gako.startsWith("saku"); }
}
