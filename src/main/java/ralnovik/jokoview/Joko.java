/*
 * Base view for a board game. It keeps Talde objects, which are board spots indexed by gako in
 * htaldeak, and Alor objects, which are items drawn on or beside those spots. It turns the model's
 * update messages into changes to them and paints everything through two Irudi buffers. Startup
 * runs through hasteko, which builds the tables, calls the subclass's prestatu, registers each
 * image key with berriMarraski, loads the images and starts the thMargo painting thread. moldatu
 * then derives eskala from the component size and ref, and builds the scaled images and Tankera
 * entries that painting looks up. Redraw requests only set the deiErak or deiArgi flags, which the
 * thread polls every 10 ms.
 */
package ralnovik.jokoview;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Polygon;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import ludo.beti.DThread;
import ludo.beti.KErab;
import ludo.model.base.BoardGameModel;
import ludo.model.base.BoardGameState;
import ludo.model.base.ChangeCell;
import ludo.model.base.GameController;
import ludo.model.base.Kit;
import ludo.model.base.MoveCell;
import ludo.model.base.RemoveCell;
import ludo.model.base.SetCell;
import ludo.model.base.ShowTalk;

import org.torsaza.lw.LwComponent;
import org.torsaza.lw.LwRasterLayout;

public abstract class Joko extends VJoko {
	public Joko() { setLwLayout(new LwRasterLayout()); }

	protected static final Color kolLurra=new Color(0xF2DBAA);
	protected static final Color kolBerde=new Color(0x008000);
	
	static final Color koloreIzenE=new Color(0x686868);
	static final Color koloreIzenTB=new Color(0xFFF000);

	protected static final Color kolGorri=new Color(0xc00000);

	// -- propioak
	public Map<String,Image> marraskiak;
	
	public boolean txoCuad;

	/**
	 * Margin in pixels kept free on every side; moldatu subtracts 2*bor from width and height
	 * before computing eskala.
	 */
	private int bor;
	// se puede sobrecargar. En sustitucion de bor
	@Override
	public void ertza(int bor) { this.bor = bor/(kenduErtz()?3:1); }
	/**
	 * When a subclass returns true, ertza keeps a third of the requested margin with integer
	 * division, e.g. ertza(30) stores 10 and ertza(5) stores 1.
	 */
	public boolean kenduErtz() { return false; }

	/**
	 * When true, skipPaint suppresses painting while a dantza exists or until nopaint, and the
	 * painting thread forces a full redraw once nopaint has passed.
	 */
	public boolean parpadeo;
	/**
	 * Set by itxiDantza to Kit.time()+200 and reset to 0 by the painting thread once it has
	 * passed.
	 */
	long nopaint; // hasta cuando se salta pintar
	
	/**
	 * Number of name Alor created by lekuIzen; jarriIzenak refreshes the text of each of them.
	 */
	int zIzenak;
	Kokapen lIkon;

	protected Kokapen kAlor;
	int txandaIrab;
	/**
	 * Once true, mezuJoko sends bukaMsg on the "sys" channel instead of the turn message.
	 */
	boolean bukatua;

	/**
	 * The painting thread loops while this is non-null, so itxi stops it by setting it to null.
	 */
	private DThread thMargo;
	/**
	 * Set by erakutsi and by the thread when nopaint expires; the thread clears it and runs
	 * eginErakutsi.
	 */
	boolean deiErak;	// dei bat dago pendiente?
	/**
	 * Set by argiAlor and argiTalde; while it or deiErak is set, segiArgi is false and margoArgi
	 * stops early.
	 */
	boolean deiArgi;	// dei bat dago pendiente?
	boolean margotzen;		// margotzen ari da
	/**
	 * Set once by itxi; moldatu and recalc then return at once, and moldatu leaves its image
	 * loops.
	 */
	boolean ixten;

	protected boolean taldeOsorikEz;	// argitzean alorra bakarrik margotu, ez talde osoa
	// proporción ancho/alto de la referencia
	@Override
	public double propxy() { return ref.x/ref.y; }
	@Override
	public boolean txatBakar() { return false; }

	int nolaKlok=-1;
	boolean klikBai=true;

	protected boolean bideGainean=true;
	protected boolean sailNireak=false;
	protected boolean argiBete=false;	// iluminarlo todo?


	String bukaMsg;

	// piezak <-> alorrak
	List<Alor> alorrak;
	// taldeak
	protected List<Talde> taldeak;
	/**
	 * Same Talde as taldeak keyed by gako; berriTalde fills both, and taldeGako reads only this
	 * map.
	 */
	protected Hashtable<String,Talde> htaldeak;

	// marrazkien gakoak: tamainak eta tankerak
	List<String> lgakotam;
	/**
	 * Full keys with four or more comma fields. Fields 0 to 2 pick a scaled image, field 3 names
	 * the Moldaketa that builds the Tankera, and later fields name Aldaketa applied in order;
	 * lgakotam holds the three-field form.
	 */
	List<String> ltankerak;
	/**
	 * Filled by moldatu, read through bilaTankera and cleared by ezkuta, so the next moldatu
	 * rebuilds every entry at the new scale.
	 */
	Hashtable<String,Tankera> tankerak;
	/**
	 * Comma-led list of distinct image names, e.g. ",board,piece"; hasteko drops the leading comma
	 * and loads each name once.
	 */
	String sImg;

	// sistema de moldaketa
	protected Hashtable<String,Aldaketa> aldaketak;

	int hazi;
	/**
	 * Per-player keys into aldaketak; kolTxanda turns a player's key into that Moldaketa's colour
	 * through zeinKol.
	 */
	protected String[] kolFi;
	protected String koloreFi(Alor a) { return koloreFi(a.jabe()); }
	protected String koloreFi(int j) { return kolFi[j]; }

	protected Color aurreKol=new Color(0xc08000);

	/**
	 * Assigned inside zamaAldak from the kolEgArgi and kolEgIlun entries before the border entries
	 * that mix them.
	 */
	protected static Color kolEgArgi;
	protected static Color kolEgIlun;
	
	protected static Color kolGo=new Color(0xd5b482);
	static final Color kolHexag=new Color(0xc2b89c);

	// mundo inferior
	Irudi irudiTaula;
	// mundo superior
	Irudi irudiAlor;

	/**
	 * moldatzeko turns true once hasteko has loaded the images. lehenMoldatua and ondoMoldatua
	 * turn true after a moldatu pass on a size above 10x10. arazoMoldatua marks a pass where an
	 * image failed, and moldatzen makes a second moldatu call wait.
	 */
	public boolean ondoMoldatua,moldatzeko,lehenMoldatua,arazoMoldatua,moldatzen;

	// cuando se moldeó
	long noizMoldatua;
	/**
	 * Size used by the last moldatu; an unchanged size with ondoMoldatua set skips the rebuild.
	 */
	Dimension tam;
	/**
	 * Board width in pixels, and altu its height: ref scaled by eskala.
	 */
	protected int zabal;
	int altu;
	// complementa bor
	Point ertz;

	void zamaAldak() {
		try {
			aldaketak=new Hashtable<>();
			// moldaNull is the entry atzekoa uses when a border key names no filter.
			aldaketak.put("moldaNull",new Moldaketa());
			aldaketak.put("kolGo",new KoloreMoldaketa(0.3,0.52,0.1,0.2));

			aldaketak.put("kolMuyRojas",new KoloreMoldaketa(0,0.8,0,0.1));
			aldaketak.put("kolRojas",new KoloreMoldaketa(0,.5,0,0.15));

			aldaketak.put("kolMuyAzules",new KoloreMoldaketa(1.75,.8,0,.15));

			aldaketak.put("kolBerdeIlun",new KoloreMoldaketa(1,.5,0,0.5));

			aldaketak.put("kolMuyAmarillas",new KoloreMoldaketa(0.5d,.8,0.,0.2d));
			aldaketak.put("kolAmarillas",new KoloreAldaketa(0.5d,.5,0.,0.2d));
			aldaketak.put("kolVerdes",new KoloreMoldaketa(.75,.3,0.,0.2d));
			aldaketak.put("kolMuyVerdes",new KoloreMoldaketa(1,.7,0.,0.2d));

			aldaketak.put("kolBlancas",new GrisMoldaketa(0.35d,0.));
			aldaketak.put("kolNegras",new GrisMoldaketa(0,0.4d));
			aldaketak.put("kolMuyBlancas",new GrisMoldaketa(.55d,0.));
			aldaketak.put("kolMuyNegras",new GrisMoldaketa(0,.6d));

			aldaketak.put("kolEgArgi",new KoloreMoldaketa(0.3,0.5,0.,0.2));
			aldaketak.put("kolEgIlun",new KoloreMoldaketa(0.3,0.5,0.,0.35));
			kolEgArgi=zeinKol("kolEgArgi"); kolEgIlun=zeinKol("kolEgIlun");

			aldaketak.put("poker",new LeunMoldaketa(null,0.,Color.red,0.15,Color.black,.2,"poker0"));

			aldaketak.put("argituAuk",new LeunMoldaketa(null,0.,Color.white,.3,null,0.,null));
			aldaketak.put("ilunduAuk",new LeunMoldaketa(null,0.,Color.black,.3,null,0.,null));

			aldaketak.put("ilundu",new LeunAldaketa(Color.black,0.35));
			aldaketak.put("itzaldu",new LeunAldaketa(Color.black,0.2));
			aldaketak.put("gorritu",new LeunAldaketa(Color.red,0.2));

			aldaketak.put("borBarru",new AtzeAldaketa(.5,0.04,false,KErab.nahastu(kolEgArgi,kolEgIlun,.5)));
			aldaketak.put("borKanpoLT",new AtzeAldaketa(1.,0.05,true,kolLurra));
			aldaketak.put("borKanpo",new AtzeAldaketa(1.,0.05,true,KErab.nahastu(kolEgArgi,kolEgIlun,.5)));
			aldaketak.put("borKanpoArgi",new AtzeAldaketa(1.,0.05,true,kolEgArgi));
			aldaketak.put("borKanpoIlun",new AtzeAldaketa(1.,0.05,true,kolEgIlun));
			aldaketak.put("borKanpoBerde",new AtzeAldaketa(1.,0.05,true,kolBerde));
			aldaketak.put("borKanpoHexag",new AtzeAldaketa(1.,0.05,true,kolHexag));

			aldaketak.put("azurro",new TrukaAldaketa(0.416f, 0.53f, 0.6, 0.6, .05));
			aldaketak.put("tusurro",new TrukaAldaketa(0.416f, 0.12f, 0.55, 0.5, .05));
		} catch (Exception e) {}
	}

	// cm x cm totala la referencia y la que se escala
	public Kokapen ref=new Kokapen(1,1);
	/**
	 * Pixels per ref unit, chosen by moldatu so the whole ref area fits inside the component minus
	 * the margins.
	 */
	protected double eskala;

	// dantza aldiro
	protected Dantza dantza;
	int azkarGero=3;
	// tiempo de intervalo
	long tarte=40;
	/**
	 * Set by neurtu to (x+y)/(betaGurutzatu*500); e.g. ref 10x10 with betaGurutzatu 10 gives
	 * 0.004.
	 */
	protected double abiadura;

	protected long betaGurutzatu=10;

	// para lo de arrastrar
	Alor argiAlor;
	/**
	 * The highlighted Alor and Talde; argiAlor and argiTalde swap them and queue both the old and
	 * the new one for repaint.
	 */
	Talde argiTalde;
	// si arrastra (si el drag rompe el click)
	Object dagoXagu;


	protected Point luze(Kokapen k) {
		// Scales and then rounds each coordinate, e.g. (2.5,1.2) at eskala 20 gives (50,24).
		return new Point((int)Math.round(k.x*eskala),(int)Math.round(k.y*eskala));
	}
	public int luze(double z) { return luze(z,0); }
	// -1 para abajo, 0 normal y 1 para arriba
	int luze(double z, int nora) {
		// With eskala 10 and z 1.23, d is 12.3: nora 0 gives 12, -1 gives 12 and 1 gives 13.
		double d=z*eskala;
		return (int)(nora==0?Math.round(d):nora<0?Math.floor(d):Math.ceil(d));
	}

	protected void kutxa(Irudi ts, Color hatz, Color bord, Kokapen zentr, double a) {
		kutxa(ts,hatz,bord,zentr.ken(a/2),zentr.gehi(a/2));
	}
	protected void kutxa(Irudi ts, Color hatz, Color bord, Kokapen ema1, Kokapen ema2) {
		// The two other corners pair one point's x with the other's y, listed ema1, ema3, ema2,
		// ema4 so the polygon goes round the rectangle instead of crossing itself.
		Kokapen ema3=new Kokapen(ema1.x,ema2.y);
		Kokapen ema4=new Kokapen(ema2.x,ema1.y);
		kutxa(ts,hatz,bord,new Multzo(new Kokapen[]{ema1,ema3,ema2,ema4}));
	}
	protected void marra(Irudi ts, Color hatz, Color bord, Kokapen ema1, Kokapen ema2, double luzera) {
		// Draws a plain line when luzera is 0; otherwise a filled band luzera wide along the
		// segment.
		if (ts==null) return;
		ts.lanpetu();
		// dis is twice the length, so ber and bere are luzera/2 projected on the normal. From
		// (0,0) to (4,0) with luzera 1: dis=8, ber=0, bere=0.5, giving corners at y ±0.5.
		double dis=2*ema1.dist(ema2);
		double ber=luzera*(ema2.y-ema1.y)/dis,bere=luzera*(ema2.x-ema1.x)/dis;
		// Drawing on ts.g happens under the Irudi's monitor, as in kutxa and borobil.
		synchronized (ts) {
			if (luzera==0) {
				ts.g.setColor(hatz);
				ts.g.drawLine(luze(ema1.x),luze(ema1.y),luze(ema2.x),luze(ema2.y));
			} else kutxa(ts,hatz,bord,new Multzo(
					new double[]{ema1.x-ber,ema1.x+ber,ema2.x+ber,ema2.x-ber},
					new double[]{ema1.y+bere,ema1.y-bere,ema2.y-bere,ema2.y+bere}));
		}
	}
	protected void gurutze(Irudi ts, Kokapen k, Color kol, double a) {
		// i=0 offsets k by (a,0) and i=1 by (0,a) in both directions, giving two thin lines
		// crossing at k.
		for (int i=0;i<2;i++) {
			Kokapen ka=new Kokapen(i==0?a:0,i==1?a:0);
			marra(ts,kol,null,k.ken(ka),k.gehi(ka),0);
		}
	}
	protected void lauki(Irudi ts, Kokapen k, Kokapen k2, Color kol, double luzera) {
		// i=0 and 1 draw the horizontal sides at k.y and k2.y, and i=2 and 3 the vertical sides at
		// k.x and k2.x. Each side is lengthened by luzera/2 at both ends so the thick sides cover
		// the corners.
		for (int i=0;i<4;i++)
			marra(ts,kol,kol,new Kokapen(i!=3?k.x:k2.x,i!=1?k.y:k2.y)
					.ken(new Kokapen(i<2?luzera/2:0,i<2?0:luzera/2)),
					new Kokapen(i!=2?k2.x:k.x,i!=0?k2.y:k.y)
					.gehi(i<2?luzera/2:0,i<2?0:luzera/2),luzera);
	}

	protected void kutxa(Irudi ts, Color hatz, Color bord, Multzo pol) {
		// Each point is scaled with luze, then margoPoli fills with hatz and outlines with bord; a
		// null colour skips that step.
		if (ts==null) return;
		Polygon p=new Polygon();
		for (int i=0;i<pol.zenbat();i++) {
			Point ka=luze(pol.zein(i));
			p.addPoint(ka.x,ka.y);
		}
		synchronized (ts) {
			ts.lanpetu();
			margoPoli(ts.g,p,hatz,bord);
		}
	}

	protected void borobil(Irudi ts, Color kol, Kokapen k, double r) {
		if (ts==null) return;
		synchronized (ts) {
			ts.lanpetu();
			margoOval(ts.g,luze(k.ken(r)),luze(2*r),kol);
		}
	}

	private void margoPoli(Graphics g, Polygon p, Color hatz, Color bord) {
		if (hatz!=null) { g.setColor(hatz); g.fillPolygon(p); }
		if (bord!=null) { g.setColor(bord); g.drawPolygon(p); }
	}
	private void margoOval(Graphics g, Point p, int zabal, Color kol) { margoOval(g,p.x,p.y,zabal,kol); }
	/**
	 * Every oval gets a black outline after the fill.
	 */
	private void margoOval(Graphics g, int x, int y, int zabal, Color kol) {
		g.setColor(kol);
		g.fillOval(x,y,zabal,zabal);
		g.setColor(Color.black);
		g.drawOval(x,y,zabal,zabal);
	}

	// qué alorrak hay que repintar
	List<LwComponent> argiAldatuak=new LinkedList<>();
	long azkenDrag;
	void argiAlda(Alor a) {
		// Queues the Alor's Talde unless it has none or taldeOsorikEz is set, so a highlight
		// repaints the whole group; an entry already in argiAldatuak is not added again.
		LwComponent lw=a.talde==null||taldeOsorikEz?a:a.talde;
		if (!argiAldatuak.contains(lw)) argiAldatuak.add(lw);
	}

	protected void argiAlor(Alor a, boolean bat) {
		// bat=true highlights a and also queues the previous one; bat=false clears the highlight
		// only when a is the current one, otherwise nothing happens. Moving from X to Y queues Y,
		// then X, and leaves argiAlor=Y.
		if (!bat&&argiAlor!=a) return;
		argiAlda(a);
		if (argiAlor==a&&!bat) argiAlor=null;
		if (bat&&argiAlor!=null) argiAlda(argiAlor);
		if (bat) argiAlor=a;
		deiArgi=true;
	}
	protected void argiTalde(Talde a, boolean bat) {
		if (!bat&&argiTalde!=a) return;
		// Same rule as argiAlor, but the Talde goes straight into argiAldatuak.
		argiAldatuak.add(a);
		if (argiTalde==a&&!bat) argiTalde=null;
		if (bat&&argiTalde!=null) argiAldatuak.add(argiTalde);
		if (bat) argiTalde=a;
		deiArgi=true;
	}

	boolean argiBerezi(Talde a) { return false; }
	boolean argiBerezi(Alor a) { return false; }

	@Override
	public Dimension getPreferredSize() { return new Dimension(300,300); }

	// prepara taldeak y alorrak
	public abstract void prestatu();
	// ¿hay alguna acción al hacer como que se mueve?
	boolean jarraitzerik() { return false; }

	// sobrecargar si hace falta pintar antes o después
	protected void margoAurretik(Alor a, Irudi ts, Kokapen m) {}
	protected void margoAurretik(Talde a, Irudi ts) {}
	protected void margoOndoren(Alor a, Irudi ts, Kokapen m) {}
	protected void margoOndoren(Talde a, Irudi ts) {}
	// sobrecargar si es necesario. Configura alguna cosa, pero aun no se sabe posición
	protected void hasiAlor(Alor a) {}
	protected void hasiTalde(Talde a) {}

	// (normalmente redundante) localiza abajo mis piezas
	protected void kokaNeu() { zureLekura(0); }
	// gira hasta que la mano propia quede en "nora"
	protected void zureLekura(int nora) {
		// Calls irauli(false) until the Talde "hand"+ikuspegi sits at nora, at most zk() times.
		// Nothing turns when ikuspegi or nora is negative or there is no such hand.
		int j=0,iku=txoko.ikuspegi();
		Talde t;
		if (iku>=0&&nora>=0&&(t=taldeGako("hand"+iku))!=null)
			while (j<zk()&&t.non!=nora) { irauli(false); j++; }
	}

	protected GameController cont() {
		// Any exception while reaching the controller yields null.
		try { return txoko.game().controller; } catch (Exception e) { return null; }
	}
	/**
	 * -1 while the controller is performing; otherwise the turn owner's index.
	 */
	int txanda() { return cont().performing?-1:cont().gameTurnOwner(); }
	boolean bereTxanda(Alor a) { return a==null?false:a.jabe()==txanda(); }

	protected void dantzatu() {
		// Runs the dantza built by pictit if there is one, then always closes it, which also opens
		// the 200 ms nopaint window.
		if (dantza!=null) dantza.dantzatu();
		itxiDantza();
	}

	@Override
	public boolean skipPaint() {
		// Always false when parpadeo is off.
		return parpadeo&&(dantza!=null||nopaint>Kit.time())?true:false;
	}

	protected void dantzaOndoren() {}

	protected void kenduPiezak() {
		// Each pass re-reads zeinAlor(0) because kenduAlor detaches the Alor from its Talde.
		for (int i=0;i<taldeak.size();i++) {
			Talde t;
			while ((t=zeinTalde(i)).zenbatAlor()>0)
				kenduAlor(t.zeinAlor(0));
		}
	}

	void mezuJoko(String msg) {
		// Channel is "sys" once the game is over, "adi" on the local turn and "tit" otherwise.
		// When over, the text is bukaMsg, followed by ". "+msg only if jarraitzerik is true.
		txoko.mezu(bukatua?"sys":nireTxanda()?"adi":"tit",
		(bukatua?(bukaMsg+(jarraitzerik()?(". "+msg):"")):msg),false);
	}
	// mensaje adicional
	public String msgExtra() { return null; }

	protected Talde zeinTalde(int x) { return taldeak.get(x); }
	protected Alor zeinAlor(int x) { return alorrak.get(x); }

	/**
	 * Only sets the flag; the thread redraws once noizMoldatua is set and no started dantza is
	 * running.
	 */
	@Override public void erakutsi() { deiErak=true; }

	/**
	 * Full redraw: the board into irudiTaula, then the board and all Alor into irudiAlor, which is
	 * then shown. baDabil gets 5 after a good moldatu and 4 otherwise.
	 */
	void eginErakutsi() {
		try {
			margoTaula(irudiTaula);
			margoAlorrak(irudiAlor);
			if (irudiAlor!=null) irudiAlor.atera();
			txoko.baDabil(ondoMoldatua?5:4);
		} catch (Exception e) { KErab.akats(e); }
	}

	public boolean semiTransp(Alor a) {
		// True for "I" or "O" Alor of a valid player with a positive eliminated count, and for "P"
		// Alor whenever the controller hides positions. && binds tighter than ||, so the player
		// range test applies only to the first branch.
		return (a.horrelaDen("O")||a.horrelaDen("I"))&&a.jabe()>-1&&a.jabe()<zk()&&
				cont().eliminated[a.jabe()]>0||a.horrelaDen("P")&&cont().hidePositions()?true:false;
	}

	// repinta sólo los componentes de argiAldatuak
	void margoArgi() {
		// Stops between components once segiArgi turns false and clears argiAldatuak only after
		// finishing, so an interrupted list is kept for the next pass.
		try {
			for (LwComponent lw:argiAldatuak) {
				if (!segiArgi()) return;
				if (lw instanceof Alor) ((Alor)lw).margotu(irudiAlor);
				else ((Talde)lw).margotu(irudiAlor,true);
			}
			if (segiArgi()&&irudiAlor!=null&&dantza==null) irudiAlor.atera();
			if (segiArgi()) argiAldatuak.clear();
		} catch (Exception e) { KErab.akats(e); }
	}

	boolean segiArgi() { return !deiArgi&&dantza==null&&!deiErak; }

	protected void margoAlorrak(Irudi dest) { margoAlorrak(dest,new LinkedList<Alor>()); }

	protected void margoAlorrak(Irudi dest, List<Alor> nonEz) {
		// Order sets the overlap. The board comes first, then loose Alor without margotuGero, then
		// every Alor of each Talde in list order, then loose Alor with margotuGero on top. Alor in
		// nonEz are skipped in all three passes.
		if (dest==null) return;
		jarriIzenak();
		// dejamos el tablero antes de poner nada
		dest.margotu(irudiTaula);
		// las que no están en un talde
		for (int i=0;i<zenbatAlor();i++) {
			Alor a;
			if ((a=zeinAlor(i)).talde==null &&
					!a.margotuGero&&!nonEz.contains(a))
				a.margotu(dest);
		}

		// las de la mesa
		for (int i=0;i<taldeak.size();i++) {
			Talde t=zeinTalde(i);
			for (int j=0;j<t.zenbatAlor();j++) {
				Alor a;
				if (!nonEz.contains(a=t.zeinAlor(j)))
					a.margotu(dest);
			}
		}
		// y las que se pintan al final
		for (int i=0;i<zenbatAlor();i++) {
			Alor a;
			if ((a=zeinAlor(i)).talde==null &&
					a.margotuGero&&!nonEz.contains(a))
				a.margotu(dest);
		}
	}

	// devuelve la primera posición donde los strings a y b son distintos
	static int lehenDif(String a, String b) {
		// Returns -1 when either is null or both are equal. If one is a prefix of the other, the
		// shorter length is returned: "abc" and "abd" give 2, and so do "ab" and "abc".
		if (a==null||b==null||a.equals(b)) return -1;
		int l=Math.min(a.length(),b.length());
		for (int j=0;j<l;j++)
			if (a.charAt(j)!=b.charAt(j)) return j;
		return l;
	}

	//-----------------------------------------------------------------------------------------------------
	// METODOS PARA IZENAK
	//-----------------------------------------------------------------------------------------------------

	// miz: multzo de izenes (por juego), liz: la anchura de las mismas
	void lekuIzen(Multzo miz, double liz, boolean ord) { lekuIzen(new Multzo[]{miz},liz,ord,null,0); }
	protected void lekuIzen(Multzo miz, double liz, boolean naturalez, Multzo mik, double lik) {
		lekuIzen(new Multzo[]{miz},liz,naturalez,new Multzo[]{mik},lik);
	}
	protected void lekuIzen(Multzo[] miz, double liz, boolean naturalez, Multzo[] mik, double lik) {
		// With one Multzo, there is one name per point and Alor i takes point i. With several,
		// there is one name per Multzo, each at its point 0.
		zIzenak=miz.length==1?miz[0].zenbat():miz.length;
		lIkon=new Kokapen(lik);
		for (int i=0;i<zIzenak;i++) {
			Alor a;
			// Name Alor get type "I"+i, or "IE"+i when naturalez is set; an icon Alor "O"+i is
			// added for each name only when lik is positive.
			berriAlor(a=new Alor("izen"+i,this,miz.length==1?miz[0]:miz[i],miz.length==1?i:0,"I"+
					(naturalez?"E":"")+i,null));
			a.zabal=liz;
			if (lik>0) {
				berriAlor(a=new Alor("ikono"+i,this,mik.length==1?mik[0]:mik[i],mik.length==1?i:0,"O"+i,null));
				a.zabal=lik;
			}
		}
		jarriIzenak();
	}
	/**
	 * Slot i shows player i%zk(), so extra slots repeat names: 6 slots with 3 players show
	 * 0,1,2,0,1,2.
	 */
	void jarriIzenak() {
		// las de nombres
		for (int i=0;i<zIzenak;i++)
			alorDen("I"+i).esan=cont().getName(i%zk());
	}

	protected int zk() { return txoko.game().getPlayerCount(); }
	//-----------------------------------------------------------------------------------------------------
	// METODOS PARA TALDES
	//-----------------------------------------------------------------------------------------------------

	/**
	 * Pone todas automáticamente
	 * @param zenbatX nº de columnas
	 * @param zenbatY nº de filas
	 * @param kind origen
	 * @param habe distancia entre cada talde
	 * @param tarteX anchura de cada talde
	 * @param nolaL tankera de cada talde
	 */
	protected void
	malla(int zenbatX, int zenbatY, Kokapen kind, double habe, double tarteX,String nolaL, String nolaB) {
		malla(zenbatX,zenbatY,kind,new Kokapen(habe),tarteX,nolaL,nolaB);
	}

	protected void
	malla(int zenbatX, int zenbatY, Kokapen kind, Kokapen habe, double tarteX,String nolaL, String nolaB) {
		// Builds a zenbatX by zenbatY grid of Leku, stepped by habe from kind.
		Leku[] l=new Leku[zenbatX*zenbatY];
		for (int y=0;y<zenbatY;y++)
			for (int x=0;x<zenbatX;x++)
				l[y*zenbatX+x]=new Leku(1,
						kind.gehi(x*habe.x,y*habe.y),new Kokapen(tarteX));
		for (int y=0;y<zenbatY;y++)
			for (int x=0;x<zenbatX;x++) {
				Talde t;
				// Each Talde gets its own Leku and the point-symmetric one. In a 3x2 grid,
				// (x=0,y=0) pairs index 0 with 5, and (x=2,y=1) pairs 5 with 0.
				berriTalde(t=new Talde(gakoLH(y,x),nolaL,new Leku[]{
						l[y*zenbatX+x],l[(zenbatY-y)*zenbatX-x-1]},0));
				// Row and column let tlh find the Talde later.
				t.lerro=y; t.habe=x;
			}
	}

	// Normalmente se corresponde con el alias del tablero
	protected String gakoLH(int lerro, int habe) {
		// Talde keys come from the model's cell naming, so pictit and showPiezak resolve cells
		// with the same keys.
		return bgame().getNaming().getCellName(lerro,habe);
	}

	protected void berriTalde(Talde t) {
		// A repeated gako replaces the map entry, but both Talde stay in taldeak.
		t.joko=this; taldeak.add(t); htaldeak.put(t.gako,t); add(t);
	}

	//-----------------------------------------------------------------------------------------------------
	// METODOS PARA ALORRES
	//-----------------------------------------------------------------------------------------------------

	protected void kenduAlor(Alor a) {
		// Detaches the Alor from its Talde, the list and txoko's components.
		if (a.talde!=null) a.talde.kendu(a);
		alorrak.remove(a);
		txoko.remove(a);
	}
	protected void berriAlor(Alor a) {
		// Unlike the overload below, this does not set a.joko.
		alorrak.add(a);
	}
	protected Alor berriAlor(String gako, Talde t, String ezau) { return berriAlor(gako,t,ezau,null); }
	protected Alor berriAlor(String gako, Talde t, String ezau, String ezau2) {
		Alor a;
		alorrak.add(a=new Alor(gako,t,ezau,ezau2));
		a.joko=this; return a;
	}

	//-----------------------------------------------------------------------------------------------------

	@Override
	public abstract void showit();

	/**
	 * Read by kolMark to choose its colour set.
	 */
	protected boolean lastInAlor=false;
	protected boolean lastInTalde=false;
	/**
	 * Image that paint draws; ezkuta resets it along with the other buffers.
	 */
	Irudi irudip;

	@Override
	public boolean pictit(Object m) {
		// Applies each update message in place and ends by requesting a full redraw; any exception
		// is reported and yields false. Cells are found through taldeGako, and the code reads each
		// cell's Alor at index 0.
		try {
			if (m instanceof SetCell) {
				SetCell sc=(SetCell)m;
				hasiAlor(berriAlor("",taldeGako(sc.dst),ezauValue(sc.value)));
			}
			if (m instanceof RemoveCell) {
				RemoveCell rc=(RemoveCell)m;
				kenduAlor(taldeGako(rc.cell).zeinAlor(0));
			}
			if (m instanceof ChangeCell) {
				ChangeCell cc=(ChangeCell)m;
				Alor a=taldeGako(cc.cell).zeinAlor(0);
				a.ezaugarriak=ezauValue(cc.value);
				hasiAlor(a);
			}
			if (m instanceof MoveCell) {
				MoveCell mc=(MoveCell)m;
				// A new Dantza is set before the moves and run by dantzatu after them. The Alor
				// already at each destination are collected first and removed only after the
				// animation.
				dantza=new Dantza(this);
				// antes de arrancar, las de destino
				List<Alor> ken=new LinkedList<>();
				for (int i=0;i<mc.src.length;i++) {
					Alor a=taldeGako(mc.src[i]).zeinAlor(0);
					Alor b=taldeGako(mc.dst[i]).zeinAlor(0);
					if (b!=null) ken.add(b);
					a.jarri(taldeGako(mc.dst[i]),0);
				}
				dantzatu();
				// una vez acabe, quitar las eliminadas
				for (Alor a:ken) kenduAlor(a);
			}
			if (m instanceof ShowTalk) {
				ShowTalk st=(ShowTalk)m;
				// With translate, KErab.hi gets txoko.izjoko()+"."+message plus the raw message.
				// Text goes to the "esan"+player Alor when tap is set. It is logged as system text
				// for player<0 or under the player's name otherwise, and empty text is not logged.
				String msg=st.translate?KErab.hi(txoko.izjoko()+"."+st.message,
						st.message):st.message;
				Alor a;
				if (st.player>=0&&st.tap&&(a=
						alorGako("esan"+st.player))!=null) a.esan=msg;
				if (st.log&&msg.length()>0)
					if (st.player<0) txoko.txat(msg,kSys());
					else txoko.txat(cont().getName(st.player),kPlayer(st.player),msg,kMsg());
			}
			erakutsi();
			return true;
		}
		catch (Exception e) { KErab.akats(e); return false; }
	}


	// puede sobrecargarse
	protected Color kSys() { return new Color(0xCC00B6); }
	protected Color kPlayer(int pl) {
		// The local team gets the lighter green.
		return cont().localTeam()==pl?new Color(0x55B503):new Color(0x3A7B00); }
	protected Color kMsg() { return new Color(0x79b8);}

	protected BoardGameModel bgame() { return (BoardGameModel) txoko.game(); }

	// color de marca
	protected Color kolMark(int tx, boolean merc) {
		// With lastInAlor, merc gives the contrast of player tx's colour, otherwise a half mix of
		// kolBerde and green; without it, red or white.
		return lastInAlor?(merc?KErab.contraste(kolTxanda(tx)):KErab.nahastu(kolBerde,Color.green,.5))
				:(merc?Color.red:Color.white);
	}

	protected void showPiezak() {
		// Rebuilds all pieces from the model state: every Alor in a Talde is removed, then each
		// Talde whose gako names a cell with value >= 0 gets one new Alor.
		kenduPiezak();
		BoardGameState bgs=bgame().state;
		for (int i=0;i<taldeak.size();i++) {
			Talde t;
			int[] zz;
			int v;
			if ((zz=bgame().getNaming().getCell(
					(t=zeinTalde(i)).gako))!=null && (v=bgs.getCellValue(zz))>=0)
				hasiAlor(berriAlor("",t,ezauValue(v)));
		}
	}
	protected String ezauValue(int value) {
		// "B" plus the value modulo 2, e.g. 3 gives "B1" and 4 gives "B0"; Java's % keeps the
		// sign, so -3 gives "B-1".
		return"B"+value%2;
	}

	boolean sekretu(Alor a) { return false; }

	protected int zenbatAlor() { return alorrak.size(); }

	// gira todos los taldeak y alorrak
	protected void irauli(boolean pin) {
		// With pin=true it is skipped while a dantza exists and is followed by a redraw;
		// zureLekura calls it with pin=false, which redraws nothing.
		if (pin&&dantza!=null) return;
		for (Talde a:taldeak) a.rot();
		for (Alor a:alorrak) a.rot();
		if (pin) erakutsi();
	}

	@Override
	public boolean iraulible() { return false; }
	// al girar el tablero
	@Override
	public void iraulith() {
		// Runs the rotation on its own DThread.
		new DThread(new Runnable() { public void run() { irauli(true); } } ).nice();
	}
	boolean tapete() {
		// True only when a background texture is set and its key starts with "laukitap".
		return texturAtzean==null||!texturAtzean.startsWith("laukitap")?false:true;
	}
	// firulitas atrás
	String texturAtzean, ertzAtzean;
	protected static final String imgTapete="laukitap";
	/**
	 * Where the border image set by atzekoa is drawn; refAtze is passed to imErrep for the
	 * repeated texture.
	 */
	Kokapen nonErtza;
	Kokapen refAtze;

	protected void margoAtzean(Irudi ts) {
		// Draws the repeated texture, then the border image, each only when atzekoa registered its
		// key and moldatu built its Tankera.
		if (ts==null) return;
		Tankera tk=texturAtzean==null?null:bilaTankera(texturAtzean);
		if (tk!=null&&ts!=null) ts.imErrep(tk.beti,refAtze);
		tk=ertzAtzean==null?null:bilaTankera(ertzAtzean);
		if (tk!=null&&ts!=null) ts.margotu(tk.beti,nonErtza);
	}

	protected void margoAurrean(Irudi ts) {}

	protected void margoMapa(Irudi ts, Color kol, double aur, double alb, double tam) {
		// x=0 walks rows using the Talde in columns 0 and 1, and x=1 walks columns using rows 0
		// and 1, stopping at the first missing Talde. When the pair share an x centre, the heading
		// goes at (t0 x, alb), otherwise at (aur, t0 y).
		if (txoko.maparik()&&ts!=null) {
			for (int x=0;x<2;x++) {
				Talde t0,t1; for (int y=0;;y++)
					if ((t0=tlh(x==0?y:0,x==0?0:y))==null||
					(t1=tlh(x==0?y:1,x==0?1:y))==null) break;
					else ts.mezu(new Kokapen(t0.erdi().x==t1.erdi().x?t0.erdi().x:aur,
							t0.erdi().x==t1.erdi().x?alb:t0.erdi().y),
					tam,bgame().naming.heading(x==1,y),kol,null,false);
			}
		}
	}

	protected Tankera bilaTankera(String s) {
		// Null for a null or unknown key, and when tankerak is not built.
		try { return s==null?null:tankerak.get(s); } catch (Exception e) { return null; }
	}

	protected void margoTaula(Irudi ts) {
		// Background, then each Talde in list order, then margoAurrean on top.
		margoAtzean(ts);
		for (Talde t:taldeak) t.margotu(ts);
		margoAurrean(ts);
	}
	protected void neurtu(double z) { neurtu(z,z); }

	protected void neurtu(double x, double y) {
		// eskala is recomputed only on the next moldatu.
		ref=new Kokapen(x,y);
		abiadura=(x+y)/(betaGurutzatu*500);
	}

	// dos decimales
	protected static String decBi(double d) {
		// 3.456 rounds to 346, giving the whole part 3 and the two-digit fraction field 46.
		int s=(int)Math.round(d*100);
		return (s/100)+"."+KErab.str0(s%100,2);
	}

	void erak() { moldatu(); }
	void ezkuta() {
		// Zeroing noizMoldatua keeps the painting thread idle until moldatu runs again.
		noizMoldatua=0;
		if (irudiTaula!=null) irudiTaula.itxi();
		if (irudiAlor!=null) irudiAlor.itxi();
		irudip=irudiTaula=irudiAlor=null;
		tankerak.clear();
	}
	// si hubo error espero quince segundos y me vuelvo a intentar
	@Override
	public boolean moldatuBehar() {
		// True before the first good pass. After a pass with image errors, it is true again once
		// 15000 ms have passed since that pass ended.
		return moldatzeko&&(!lehenMoldatua||arazoMoldatua&&noizMoldatua>0&&
				noizMoldatua+15000<KErab.ordu())?true:false;
	}

	@Override
	public void moldatu() {
		// Waits in 100 ms steps while another moldatu runs. It then returns if closing, not yet
		// allowed, hidden, or if the size is unchanged after a good pass.
		Dimension xtam=null;
		while (moldatzen&&!ixten&&isVisible()) Kit.sleep(100L);
		if (ixten||!moldatzeko||!isVisible()||
				((xtam=getSize()).equals(tam)&&ondoMoldatua)) return;
		noizMoldatua=0; tam=xtam;
		try {
			moldatzen=true;
			if (tam.width>10&&tam.height>10) {
				arazoMoldatua=false;
				// lo del "menor" es para que ambas dimensiones se vean enteras
				if (dantza!=null) itxiDantza();
				// For 500x300 pixels, bor 10 and ref 10x5, the ratios are 48 and 56. So eskala is
				// 48, zabal 480, altu 240, and ertz centres the board at (10,30).
				eskala=Math.min((tam.width-2*bor)/ref.x,(tam.height-2*bor)/ref.y);
				zabal=luze(ref.x); altu=luze(ref.y);
				ertz=new Point((tam.width-zabal)/2,(tam.height-altu)/2);
				irudiTaula=new Irudi(this);
				irudiAlor=new Irudi(this);
				Hashtable<String,Image> tamainak=new Hashtable<>();
				// Each "name,size,mode" key scales marraskiak[name] to the size in field 1; a
				// failure sets arazoMoldatua so that moldatuBehar retries later.
				for (String s:lgakotam) {
					if (ixten) return;
					String[] ss=Kit.split(s,",");
					try {
						tamainak.put(s,eskalatu(marraskiak.get(ss[0]),
								new Kokapen(ss[1]),ss[2]));
					} catch (Exception ex) {
						arazoMoldatua=true;
						KErab.sy("error con "+s+" en tamainak");
						KErab.akats(ex);
					}
				}
				// esperar a que se carguen
				KErab.itxaroni(tamainak,txoko.etxe());

				for (String s:ltankerak) {
					if (ixten) return;
					String[] ss=Kit.split(s,",");
					try {
						// The Tankera's krop comes from the mode field, the same crop grid
						// eskalatu used.
						Tankera tk=((Moldaketa)aldaketak.get(ss[3])).
								emanTankera(tamainak.get(ss[0]+","+ss[1]+","+ss[2]),this,tamainak);
						tankerak.put(s,tk);
						for (int i=4;i<ss.length;i++)
							tk.aldatu(aldaketak.get(ss[i]),this);
						tk.krop=dKrop(ss[2]);
					} catch (Exception ex) { arazoMoldatua=true;
					KErab.akats(ex); KErab.sy("error con "+s+" en filtmarraskiak"); }
				}
				// liberando memoria
				tamainak.clear();
				txoko.baDabil(1);
				ondoMoldatua=true; lehenMoldatua=true;
			}
			// Set even when the size was too small, which lets the painting thread run; erakutsi
			// then queues a full redraw.
			noizMoldatua=KErab.ordu();
			erakutsi();
		} catch (Exception e) { KErab.akats(e); }
		moldatzen=false;
	}

	void lok(LwComponent c, Kokapen k) {
		// Only direct children are offset by ertz; nested components get board offsets within
		// their parent.
		boolean zuzenean=c.getLwParent()==this;
		Point p=luze(k);
		c.setLocation((zuzenean?ertz.x:0)+p.x,(zuzenean?ertz.y:0)+p.y);
	}
	@Override
	public void paint(Graphics g) {
		// Waits up to 800 × 10 ms for irudip, then draws it at the ertz offset under the buffer's
		// lock.
		int saia=800;
		while (irudip==null&&saia>0) { saia--; Kit.sleep(10L); }
		if (g==null||irudip==null||irudip.im==null) return;
		synchronized (irudip) {
			if (g==null||irudip==null||irudip.im==null) return;
			if (ertz==null) ertz=new Point();
			g.drawImage(irudip.im,ertz.x,ertz.y,null);
		}
	}

	@Override
	public boolean hasteko() {
		// Order matters. First the tables, then zamaAldak so keys can name aldaketak, then
		// prestatu builds Talde and Alor. Each then gets hasiTalde or hasiAlor and registers its
		// image key, and tokitu runs once every Alor exists.
		taldeak=new ArrayList<>();
		htaldeak=new Hashtable<>();
		alorrak=new ArrayList<>();
		sImg="";
		tankerak=new Hashtable<>();
		lgakotam=new LinkedList<>();
		ltankerak=new LinkedList<>();
		zamaAldak();
		// el trabajo propiamente dicho
		prestatu();
		for (Talde t:taldeak) { hasiTalde(t); berriMarraski(t.marraski); }
		for (Alor a:alorrak) {
			// berriMarraski runs for every Alor, and hasiAlor only where hasiBehar is true.
			if (a.hasiBehar()) hasiAlor(a); berriMarraski(a.marraski); }
		for (Talde t:taldeak) t.tokitu();
		ertz=new Point();
		// sImg begins with a comma, so substring(1) yields the plain name list.
		String[] simg=Kit.split(sImg.substring(1),",");
		marraskiak=new HashMap<>();
		// One failed load sets marraskiak to null, which skips the remaining names and makes
		// hasteko return false; names without a dot get ".gif".
		try { for (String s:simg)
			if (marraskiak!=null) {
				String ni = nombreImagen(s);
				Image img = KErab.agif("img/nojar/"+ni+(ni.indexOf(".")>-1?"":".gif"),false);
				if (img!=null) marraskiak.put(s,img);
				else marraskiak=null;
			}
		} catch (Exception e) { KErab.akats(e); }
		if (marraskiak==null) {
			txoko.mezuPop("cargaImgNoCompleta");
			return false;
		}
		// moldatu does nothing until this is set.
		moldatzeko=true;
		(thMargo=new DThread(new Runnable() {
			// Partial repaints run only when no full redraw is pending and no dantza exists; full
			// redraws need only that no started dantza is running. Each flag is cleared just
			// before its work, so a request made during painting triggers another pass.
			public void run() {
				while (thMargo!=null) {
					Kit.sleep(10L);
					// pasó tiempo suficiente. Probar lo del deiErak
					if (parpadeo&&nopaint>0&&nopaint<KErab.ordu()) {
						deiErak=true;
						nopaint=0;
					}
					if (deiArgi&&!deiErak&&noizMoldatua>0&&dantza==null) {
						Kit.sleep(10L);
						deiArgi=false;
						margotzen=true;
						// Re-checked after the sleep so that a full redraw requested meanwhile
						// takes over.
						if (!deiErak) margoArgi();
						margotzen=false;
					}
					if (deiErak&&noizMoldatua>0&&(dantza==null||!dantza.hasita)) {
						Kit.sleep(10L);
						deiErak=false;
						margotzen=true;
						eginErakutsi();
						margotzen=false;
					}
				}
			}
		})).nice();
		return true;
	}
	/**
	 * Identity mapping from an image key to the file name hasteko loads.
	 */
	String nombreImagen (String s) { return s; }

	@Override
	protected void recalc() {
		if (ixten) return;
		moldatu();
		super.recalc();
	}

	protected void atzekoa(String beti, String mk, String ertz) { atzekoa(beti,mk,ref.ken(.1),ertz); }

	protected void atzekoa(String beti, String mk, Kokapen americ, String ertz) {
		atzekoa(beti,mk,americ,ertz,ref.erdi(),ref.x);
	}

	protected void atzekoa(String beti, String mk, Kokapen americ, String ertz, Kokapen nonAtze, double zabalErtz) {
		if (beti!=null) {
			// The texture key has size field "0." and mode D, and mk fills the Moldaketa field.
			berriMarraski(texturAtzean=beti+",0.,D,"+mk);
			refAtze=americ;
		}
		if (ertz!=null) {
			// "frame" becomes "frame,<zabalErtz>,H,moldaNull", while "frame,kolGo" becomes
			// "frame,<zabalErtz>,H,kolGo".
			String[] sertz=Kit.split(ertz,",");
			String ste=sertz.length==1?",moldaNull":"";
			for (int i=1;i<sertz.length;i++) ste+=","+sertz[i];
			berriMarraski(ertzAtzean=sertz[0]+","+zabalErtz+",H"+ste);
			nonErtza=nonAtze;
		}
	}

	protected Color zeinKol(String id) {
		// The kol of the named Moldaketa entry, or null for a null or unknown id.
		Object ob=id==null?null:aldaketak.get(id);
		return ob==null?null:((Moldaketa)ob).kol;
	}

	protected Color kolTxanda() { return kolTxanda(txoko.game().turnOwner()); }
	protected Color kolTxanda(int jab) { return zeinKol(koloreFi(jab)); }
	protected void berriMarraski(String id) { berriMarraski(id,null); }

	void berriMarraski(String id, Image img) {
		// Adds the name to sImg once: with sImg ",a", id "b,1.,S" gives ",a,b", while "a,2.,S"
		// leaves it unchanged. Every id's first three fields go to lgakotam, with duplicates kept;
		// ids with a fourth field also go to ltankerak.
		if (id==null) return;
		String[] marraski=Kit.split(id,",");
		String goTenplo=""+marraski[0]+","+marraski[1]+","+marraski[2];
		if ((sImg+",").indexOf(","+marraski[0]+",")<0) sImg+=","+marraski[0];
		lgakotam.add(goTenplo);
		if (marraski.length>3) ltankerak.add(id);
	}
	Image eskalatu(Image irudi, Kokapen non, String mota) {
		// Returns the image unchanged for a null image or position or a zero size. Otherwise one
		// factor dh fits the image into krop.width×non.x by krop.height×non.y, and each pixel side
		// is rounded down to a multiple of the crop counts.
		if (irudi==null||non==null||non.x==0||non.y==0) return irudi;

		try {
			int zb=irudi.getWidth(null),al=irudi.getHeight(null);
			Dimension krop=dKrop(mota);
			int krop0=mota.equals("F")?Image.SCALE_FAST:
					mota.equals("S")?Image.SCALE_SMOOTH:Image.SCALE_DEFAULT;
			double dh=Math.min(krop.width*non.x/zb,krop.height*non.y/al);
			int divi=multi(luze(dh*zb),krop.width);
			int divh=multi(luze(dh*al),krop.height);
			// The original is kept only when neither side would shrink, unless mode is "H", which
			// always rescales. A 100x50 image fitted to 40x20 pixels becomes
			// getScaledInstance(40,20).
			return !(divi<zb||divh<al||mota.equals("H")) ? irudi:
				irudi.getScaledInstance(divi,divh,krop0);
		}
		catch (Exception e) { KErab.akats(e); return irudi; }
	}
	/**
	 * Rounds n down to a multiple of div for non-negative n, e.g. multi(47,4)=44.
	 */
	int multi(int n, int div) { return n/div*div; }
	Dimension dKrop(String s) {
		// "3-2" gives 3x2; a string that splits into fewer than two parts gives 1x1.
		String[] krop=Kit.split(s,"-");
		return new Dimension(krop.length<2?1:Integer.parseInt(krop[0]),
				krop.length<2?1:Integer.parseInt(krop[1]));
	}

	// primer alor de ese tipo
	Alor alorDen(String den) {
		// First match in alorrak order, or null.
		for (Alor a:alorrak)
			if (a.horrelaDen(den)) return a;
		return null;
	}

	protected Alor alorGako(String gako) {
		for (Alor a:alorrak)
			if (a.gako.equals(gako))
				return a;
		return null;
	}

	protected void pressed(Alor a) {}
	protected void released(Alor a) {}

	// talde por gako; tlh por lerro y habe
	protected Talde taldeGako(String gako) {
		// Null for null, empty and unknown keys.
		return gako==null||gako.length()<=0?null:htaldeak.get(gako);
	}
	/**
	 * Null when no Talde has that row and column, which margoMapa uses to stop.
	 */
	protected Talde tlh(int lerro, int habe) {
		for (int i=0;i<taldeak.size();i++) {
			Talde t;
			if ((t=zeinTalde(i)).lerro==lerro&&t.habe==habe)
				return t;
		}
		return null;
	}

	// la acción se puede hacer ya
	boolean nireTxanda() {
		return cont().isLocalTurn();
	}

	boolean nireTxanda(int pl) { return cont().isLocal(pl); }

	@Override
	public void itxi() {
		// Only the first call proceeds; finalize also calls it. Clearing thMargo ends the painting
		// loop after its current pass.
		if (ixten) return;
		ixten=true;
		ezkuta();
		thMargo=null;
		try {
			itxiDantza();
			txoko.itxi(this);
			marraskiak.clear();
		} catch (Exception e) { KErab.akats(e); }
	}

	void itxiDantza() {
		// Works without a dantza, and always opens a 200 ms window in which skipPaint, with
		// parpadeo set, returns true.
		if (dantza!=null) dantza.itxi();
		// para no pintar durante 200 ms
		nopaint=Kit.time()+200;
		dantza=null;
	}
	@Override
	protected void finalize() { itxi(); }

	protected Color koloreArgi(Talde t) {
		return KErab.satbri(t.kolore,.8d,.6d);
	}
}
