package ralnovik.jokoview;

/** Kokapenen sekuentzia bektore bat */
public class Multzo {
	private Kokapen[] k;

	/** Konstruktorea, puntu sekuentzia hutsa sortzen du
	 * @param kopurua Zenbat puntu sartuko duen bektoreak
	 */
	public Multzo(int kopurua) { k=new Kokapen[kopurua]; }

	/** Konstruktorea puntu bektore batetik
	 * @param vec Erabiliko den puntu bektorea
	 */
	public Multzo(Kokapen[] vec) { k=vec; }

	
	/** Konstruktorea multzo bat kopiatzeko
	 * @param a Kopiatutako multzoa
	 */
	public Multzo(Multzo a) { 
		// Each point is copied, so moving points in one Multzo never moves them in the other.
		k=new Kokapen[a.zenbat()]; for (int i=0;i<k.length;i++) k[i]=new Kokapen(a.zein(i)); }
	
	/** Konstruktorea puntu bakar batekin
	 * @param k0 Sartutako puntua
	 */
	public Multzo(Kokapen k0) { k=new Kokapen[] {k0}; }

	/** Konstruktorea koordenatuek emandako puntu bakar batekin */
	public Multzo(double x, double y) { k=new Kokapen[] {new Kokapen(x,y)}; }

	
	public Multzo(Kokapen h, Kokapen b) { k=new Kokapen[] {h,b}; }

	/** k0 eta k1 arteko lerroan puntuKop puntu jartzen ditu, tarte berdinetan */
	public Multzo(int puntuKop, Kokapen k0, Kokapen k1) { 
		// Point i sits at fraction i/(puntuKop−1). With 3 points the fractions are 0, 0.5 and 1,
		// so both ends are included.
		this(puntuKop); for (int i=0;i<puntuKop;i++) k[i]=k0.bide(k1,1d*i/(puntuKop-1)); }

	/** Konstruktorea koordenatu bektoreetatik
	 * @param x Puntuen x koordenatuak
	 * @param y Puntuen y koordenatuak
	 */
	public Multzo(double[] x, double[] y) { 
		k=new Kokapen[x.length];
		for (int i=0;i<k.length;i++) k[i]=new Kokapen(x[i],y[i]);
	}
	public Multzo(double x, double[] y) { this(x,y,false); }
	public Multzo(double[] x, double y) { this(y,x,true); }
	public Multzo(double x, double y[], boolean alder) { 
		k=new Kokapen[y.length];
		for (int i=0;i<k.length;i++) k[i]=new Kokapen(alder?y[i]:x,alder?x:y[i]);
	}

	/**	Konstruktorea puntu bat erdigune baten inguruan biratuz sortutako puntuekin
	 * @param c Biraketaren erdigunea
	 * @param k Biratuko den puntua
	 * @param kop Zenbat puntu, angelu berdinetan banatuta
	 */ 
	public Multzo(Kokapen c, Kokapen k, int kop) {
		// The angles are 2πi/kop, so the first point is k itself, unturned.
		this(kop); for (int i=0;i<kop;i++) this.k[i]=k.konpas(c,2*Math.PI*i/kop);
	}
	
	/** Puntu bektore baten luzera kalkulatzen du */
	int zenbat() { return k.length; }
	
	/** Puntu bakoitza luze-z biderkatu eta erdi gehitzen dio
	 * @param erdi Gehitzen den puntua
	 * @param luze Biderkatzen den luze bektorea
	 * @param bitarak true bada puntuen ardatzak elkar trukatzen dira
	 * @return Emaitza multzo berria
	 */
	Multzo bider(Kokapen erdi, Kokapen luze, boolean bitarak) { 
		// Each point p maps to erdi + luze scaled by (p.x, p.y), or by (p.y, p.x) when bitarak is
		// set. The result is a new Multzo and this one is untouched.
		Multzo m=new Multzo(zenbat()); for (int i=0;i<zenbat();i++) m.k[i]=erdi.gehi(luze.bider(bitarak?k[i].y:k[i].x,bitarak?k[i].x:k[i].y)); return m;
	}

	/** Bektorearen elementu bat ematen du
	 * @param i Zein puntu emango duen
	 * @return Puntu hori
	 */
	public Kokapen zein(int i) { return k[i]; }
	

	/** Puntuak biratuta dituen multzo berri bat ematen du
		@param c Biraketaren puntua
		@param alag Angelua
	*/
	Multzo konpas(Kokapen c, double alag) { 
		Multzo ku=new Multzo(zenbat());
		for (int i=0;i<zenbat();i++) ku.k[i]=k[i].konpas(c,alag);
		return ku;
	}

	/** Puntu bakoitzari simetria aplikatzen dio
		@param c Simetriarako puntua
		@param osagai Simetriaren norabidea
	*/
	void simet(Kokapen c, boolean osagai) { 
		// This moves the stored Kokapen objects themselves, so any Multzo sharing them sees the
		// change.
		for (int i=0;i<zenbat();i++) k[i].simet(c,osagai);
	}
 
	/** Puntu bakoitzari k0 gehitzen dio
	 * @param k0 Gehitua den puntua
	 */
	void gehi(Kokapen k0) { 
		for (int i=0;i<zenbat();i++) k[i]=k[i].gehi(k0);
	}
	
	/** Puntu bat sartzen du bektorearen lehen hutsunean
	 * @param kk Txertatua den puntua
	 */
	void sartu(Kokapen kk) { sartu(lehenNull(),kk); }

	/** Multzo bat txertatzen du lehen hutsunearen lekuan
	 * @param m Txertatua den multzoa
	 */
	void sartu(Multzo m) { sartu(lehenNull(),m); }

	
	/** Lehen hutsunearen posizioa ematen du, hutsunerik ez bada luzera */
	int lehenNull() { for (int i=0;i<k.length;i++) if (k[i]==null) return i; return k.length; }
	
	/** Kokapen bat ezartzen du posizio batean
	 * @param i Zein posizio
	 * @param kk Ezarritako puntua
	 */
	void sartu(int i, Kokapen kk) {  k[i]=kk; }	
	
	void insert(int n, Kokapen kp) {
		// This grows the array by one. Points at index n and above shift up one place. n may equal
		// the length, which appends.
		Kokapen[] kk=new Kokapen[k.length+1]; for (int i=0;i<kk.length;i++) kk[i]=i<n?k[i]:(i==n? kp : k[i-1]); k=kk;
	}
	
	/** Multzo bat txertatzen du bestearen barrenean, i posizioko elementua ordezkatuz
	 * @param i Nongo posizioan txertatu
	 * @param m Txertatua den multzoa
	 */
	void sartu(int i, Multzo m) { 
		// The size grows by m.zenbat()−1 because m replaces the point at i. For example, length 4
		// with a 3-point m inserted at i=1 gives a length of 6.
		Kokapen[] kk=new Kokapen[k.length+m.zenbat()-1]; for (int j=0;j<kk.length;j++) kk[j]=j<i?k[j]:(j<i+m.zenbat()?m.zein(j-i):k[j-m.zenbat()+1]); k=kk;
	}

	/** Bektore bat luzatuko du */
	void luzatu(Multzo m) {
		Kokapen[] kk=new Kokapen[zenbat()+m.zenbat()]; for (int j=0;j<kk.length;j++) kk[j]=j<zenbat()?zein(j):m.zein(j-zenbat()); k=kk;
	}
	
	/** Bektore bat luzatuko du */
	public void luzatu(Kokapen k) { luzatu(new Multzo(k)); }
	
	
	/** Koordenatuek emandako puntu bat ezartzen du posizio batean
	 * @param i Zein posizio
	 * @param x0 Puntuaren x koordenatua
	 * @param y0 Puntuaren y koordenatua
 	*/
	void sartu(int i, double x0, double y0) { sartu(i,new Kokapen(x0,y0)); }
 

	
	/** Multzoaren distantzia kalkulatzen duen funtzioa */
	double dist() {
		// This is the length of the open path through the points in order. It is 0 for fewer than
		// two points.
		double r=0; for (int i=1;i<zenbat();i++) r+=zein(i).dist(zein(i-1));
		return r;
	}
	

	/** Itxi objektua kentzeko idatzitakoa */
	void itxi() { k=null; } 

	/** Garbiketa */
	protected void finalize() { itxi(); }

}
