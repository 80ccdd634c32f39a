package ralnovik.jokoview;

/**
 *  2D eremu mugatu bat, errotu, stretch eta banatzeko modua eskeintzen duena
 *  Multzo batez egina dago
 *
 */
public class Leku {
	public Kokapen erdi, luze;
	Multzo muga;
	public Multzo[] bana;
	int mugaAlor;
	/**
	 * Normalised layout templates, each point an offset to be scaled by luze and shifted by erdi:
	 * one point at the origin, two points at x=±0.25, and four corners at ±0.25 on both axes.
	 */
	static final Multzo bat=new Multzo(0,0), bi=new Multzo(new double[]{-.25,.25},0), lau=new Multzo(new double[]{-.25,.25,.25,-.25},new double[]{-.25,-.25,.25,.25});
	public static final Multzo[] banatuBi={bat,bi}; // bi bana daude eskuin eta ezkerraldean
	/**
	 * Same two points as bi, but turned a quarter turn about new Kokapen() so that they spread
	 * along y instead of x.
	 */
	public static final Multzo[] banatuBiVert={bat,bi.konpas(new Kokapen(),Math.PI/2)}; // bi bana daude goian eta behealdean
	
	/**
	 * muga stays null here and only one slot exists, because batentzat sets mugaAlor to 1.
	 */
	public Leku() {erdi=new Kokapen(); luze=new Kokapen(); batentzat();}
	

	/** Kontruktorea leku bat klonatzeko */
	public Leku(Leku l) { erdi=new Kokapen(l.erdi); luze=new Kokapen(l.luze); muga=new Multzo(l.muga);
		// Deep copy, because irauli and simet change the copy's muga and bana in place and the
		// source must stay untouched.
		bana=new Multzo[l.bana.length]; for (int i=0;i<bana.length;i++) bana[i]=new Multzo(l.bana[i]);
		mugaAlor=l.mugaAlor;
	}
	
	/** Konstruktorea lauki baten erdigunea eta luzeraren erdia emanda
	 * @param ma Banaketaren maximoa (gehien txertatu daitezkeen kartak)
	 * @param cx Erdigunearen X koordenatua
	 * @param cy Erdigunearen Y koordenatua
	 * @param xx X luzeraren erdia
	 * @param yx Y luzeraren erdia
	 */
	public Leku(int ma, double cx, double cy, double xx, double yx) { 
		this(ma,new Kokapen(cx,cy), new Kokapen(xx,yx));
	}

	/** Konstruktorea lauki baten erdigunea eta luzeraren erdia emanda
	 * @param ma Banaketaren maximoa
	 * @param luze Laukiaren erdigunea
	 * @param erd Laukiaren luzeraren erdia
	 */
	public Leku(int ma, Kokapen luze, Kokapen erd) { 
		// The argument named luze is used as the centre. Corners land at ±0.25·(2·erd), so
		// erd=(4,2) puts them at luze±(2,1).
		this(ma,lau.bider(luze,erd.bider(2),false));
	}
	
	/** Konstruktorea muga puntuen koordenatuen bidez sortzeko
	 * @param ma Banaketaren maximoa
	 * @param ukix Muga puntuen x koordenatuak
	 * @param ukiy Muga puntuen y koordenatuak
	 */
	public Leku(int ma, double[] ukix, double[] ukiy) { this(ma,new Multzo(ukix,ukiy)); }
	
	/** Konstruktorea muga bektore baten bidez sortzeko
	 * @param ma Banaketaren maximoa
	 * @param m Muga bektorea
	 */	
	public Leku(int ma, Multzo m) {
		// mugaAlor must be set before banaF, which sizes its table by it. kokatu must come first
		// too, because banaF reads luze.
		mugaAlor=ma;
		kokatu(m);
		// With zobj and tarte both 0, every dist is 0, so all slots start stacked on the centre.
		banatu(banaF(0,0,false));
		
	}
	
	/** Leku bat batentzat sortzen du, kokapen bakarrarekin */
	private void batentzat() { bana=new Multzo[]{bat}; mugaAlor=1; }
	
	/** Leku berri bat sortzen du, honen irauliera
	 * @param k Biraketa puntua
	 * @param alag Angelua
	 * @param gauzak true bada muga eta banaketak biratzen dira, bestela lekualdatu baino ez
	 * @return Honen biraketaren emaitzako leku berria
	 */

	public Leku irauli(Kokapen k, double alag, boolean gauzak) {
		Leku ll=new Leku(this);
		Kokapen k1=new Kokapen(erdi);
		// k1 becomes the displacement of the centre caused by the rotation.
		ll.erdi=ll.erdi.konpas(k,alag);
		k1=ll.erdi.ken(k1);
		// With gauzak true, kokatu recomputes erdi and luze from the rotated outline, replacing
		// the rotated centre set above. Otherwise muga and bana are only shifted by k1 and keep
		// their orientation.
		if (gauzak) ll.kokatu(ll.muga.konpas(k,alag));
		else ll.muga.gehi(k1);
		for (int i=0;i<ll.bana.length;i++)
			if (gauzak) ll.bana[i]=bana[i].konpas(k,alag);
			else ll.bana[i].gehi(k1);
		return ll;
	}
	/** Leku honen biraketa berdinetan banatutako lekuak sortzen ditu
	 * @param erdi Biraketa puntua
	 * @param bira Zenbat leku sortu, 0 etik 2PI radarainoko angeluetan
	 * @param gauzak true bada muga eta banaketak biratzen dira, bestela lekualdatu baino ez
	 * @return Honen biraketek emandako lekuen bektorea
	 */
	public Leku[] gurpil(Kokapen erdi, int bira, boolean gauzak) {
		// Copy i is turned by 2πi/bira, so copy 0 is unturned. bira=0 gives an empty array.
		Leku[] l=new Leku[bira];
		for (int i=0;i<bira;i++)
			l[i]=irauli(erdi,2*Math.PI*i/bira,gauzak);
		return l;
		
	}

	/**
	 * Leku honetatik eta bere simetrietatik lau leku emango dituen bektorea aterako du
	 * @param lauPuntu Simetriarako puntua
	 * @param gauzak true bada muga eta banaketak simetrizatzen dira, bestela lekualdatu baino ez
	 * @return Lau lekuren bektorea
	 */
	public Leku[] lauLeku(Kokapen lauPuntu, boolean gauzak) {
		// The result order is this, the first reflection, both reflections, then the second
		// reflection alone.
		Leku l1=simet(lauPuntu,false,gauzak), l2=l1.simet(lauPuntu,true,gauzak);
		return new Leku[]{this,l1,l2,simet(lauPuntu,true,gauzak)};
	}
	
	/** Bi lekuren bektore bat lortzen du partiketa puntu simetrikotik */
	Leku[] biLeku(Kokapen lauPuntu) { return new Leku[]{this,simet(lauPuntu,true,false).simet(lauPuntu,false,false)}; }
	
	/** Emandako puntuarekiko simetria aplikatzen du leku berri bat sortzeko
	 * @param puntu Simetriarako puntua
	 * @param alderantz Simetriaren norabidea
	 * @param gauzak true bada muga eta banaketak simetrizatzen dira, bestela lekualdatu baino ez
	 * @return Simetriako leku berri bat
	 */
	public Leku simet(Kokapen puntu, boolean alderantz, boolean gauzak) {
		Leku ll=new Leku(this); Kokapen k1=new Kokapen(erdi);
		// ll.erdi is changed in place. This is only harmless because the copy constructor gave ll
		// its own Kokapen.
		ll.erdi.simet(puntu,alderantz);
		k1=ll.erdi.ken(k1);
		if (gauzak) ll.muga.simet(puntu,alderantz);
		else ll.muga.gehi(k1);
		
		for (int i=0;i<ll.bana.length;i++)
			if (gauzak) ll.bana[i].simet(puntu,alderantz);
			else ll.bana[i].gehi(k1);
		return ll;
	}

	/** 
	 * Muga puntuen kopurua emango du
	 * @return Mugaren puntu kopurua
	 */

	int zenbatMuga() { return muga.zenbat(); }
	
	/** Banaketa multzo bat aplikatzen du leku honentzat
	 * @param b Banaketa multzo bat, luze normalizatuetan emanda
	 */
	public void banatu(Multzo[] b) {
		// Only the first mugaAlor templates are kept. For example, bi with erdi (10,10) and luze
		// (8,2) gives points (8,10) and (12,10).
		bana=new Multzo[Math.min(b.length,mugaAlor)]; for (int i=0;i<bana.length;i++) bana[i]=b[i].bider(erdi,luze,false);
	}

	/** Banaketa horizontala, jokoaren karta zabaleraren araberakoa
	 * @param j Kartaren tamaina ematen duen jokoa
	 */
	public void banatuK(KartaJoko j) {
		// tarte is added to the card width before dividing by luze.x, so it uses the same units as
		// kKarta.x.
		banatu(banaF(0.05,j.kKarta.x,false));
	}

	
	public void banatuMazo(Kokapen k) {
		// kk is half of (luze−k) with y negated, so the slots run diagonally. With luze (10,6) and
		// k (2,2), kk=(4,−2) and the line goes from erdi+(−4,2) to erdi+(4,−2).
		Kokapen kk=luze.ken(k).erdi(); kk.y=-kk.y;
		bana=new Multzo[]{new Multzo(mugaAlor,erdi.ken(kk),erdi.gehi(kk))}; // erdi-kk eta erdi+kk arteko lerroan banatzen du
	}

	/** Banaketa funtzioa eskeintzen du
	 * @param tarte Objektuen arteko tarte gehigarria
	 * @param zobj Objektu baten tamaina
	 * @param vert true bada bertikalki banatzen du, bestela horizontalki
	 * @return Lekua nola banatu
	 */
	public Multzo[] banaF(double tarte, double zobj, boolean vert) {
		// This also overwrites this.bana with normalised data. banatu replaces it straight after.
		bana=new Multzo[mugaAlor];
		for(int n=1;n<=mugaAlor;n++) { 
			// The spacing is the smaller of "one object plus gap" and "the remaining width shared
			// out", and never below 0. With luze.x=10, zobj=2, tarte=0.05 and n=3, the spacing is
			// min(0.205, 0.4)=0.205.
			double dist=n==1?0: Math.max(0,Math.min((zobj+tarte)/(vert?luze.y:luze.x),(1-zobj/(vert?luze.y:luze.x))/(n-1))), // karta arteko distantzia, objektuz osatuta
				d0=dist*0.5*(1-n); // lehen karta leku mugatutik urrundutakoa
			// Row n−1 holds the layout for exactly n objects.
			bana[n-1]=new Multzo(n);
			for (int j=0;j<n;j++) bana[n-1].sartu(j,vert?0:(d0+dist*j),vert?(d0+dist*j):0);
		}
		return bana;
		
	}
	
	/** Leku objektu baten mugak ezartzen ditu
	 * @param k Mugatzen dituen koordenatuen bektorea
	 */
	void kokatu(Multzo k) { muga=k; neurtu(); }
	
		
	/** Mugatzen duen lekuaren tamaina eta erdigunea kalkulatzen ditu */
	void neurtu() {
		// muga needs at least one point. The first point is copied so that the min/max updates
		// don't alter muga.
		Kokapen txiki=new Kokapen(muga.zein(0)), handi=new Kokapen(muga.zein(0));
		for (int i=1;i<muga.zenbat();i++) {
			txiki.x=Math.min(txiki.x,muga.zein(i).x); handi.x=Math.max(handi.x,muga.zein(i).x);
			txiki.y=Math.min(txiki.y,muga.zein(i).y); handi.y=Math.max(handi.y,muga.zein(i).y);
		}
		// luze is the full bounding-box size, not half of it, and erdi is the box centre.
		luze=handi.ken(txiki);
		erdi=txiki.gehi(luze.erdi());
	}

	/** Itxi objektua kentzeko idatzitakoa */
	void itxi() { erdi=null; luze=null; muga=null; bana=null; } 

	/** Garbiketa */
	protected void finalize() { itxi(); }
	
}
