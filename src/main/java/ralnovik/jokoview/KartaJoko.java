/*
 * Abstract card-game view that turns each model card into a drawable area and moves those areas
 * between groups as game events arrive. jkPrestatu must run first: it picks image names sized to
 * the applet and creates one area per deck card. pictit then handles card moves, reordering,
 * leader and trump changes and declarations, animating moves when possible, and redraws. showit
 * rebuilds the whole layout from the model's current state. Cards that land in a "table" group or
 * in a group flagged with TXIKITU switch to the small, uncropped card image.
 */
package ralnovik.jokoview;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;

import ludo.beti.KErab;
import ludo.model.base.Canticle;
import ludo.model.base.Card;
import ludo.model.base.CardGameModel;
import ludo.model.base.ChangeLeader;
import ludo.model.base.ChangeTrumpSuit;
import ludo.model.base.MoveCards;
import ludo.model.base.ShowOrderSet;
import ludo.model.base.ShowTalk;
import ludo.model.base.TrickCardGameModel;

import ralnovik.bakar.DefineBaraja;

public abstract class KartaJoko extends Joko {
	protected Kokapen kKarta = new Kokapen(.51,.80);
	protected double propTxiki = .6;
	String marrJoker, marrKarta;
    protected String ipaloak(int p){ return paloak[p]; }
    private final String paloak[] = { "urre","kopa","ezpata","bastoi" };
	protected String marrP[], marrPpaloak[][];
	String kartaTxiki;
	protected int rotsum;
	
	boolean haundiak;
    public boolean pokerSorta, hamarrekin;
    protected static final String TXIKITU="X";
    
	protected boolean betiHasi = false;
	public String h_t;
	
	protected void jkPrestatu() {
		kAlor = kKarta;
		atzekoa("laukitap","moldaNull","ertzatap");
		Dimension d = txoko.applet().getSize();
		// Picks the "h" image set when the smaller of the two scaled card extents is at least 95
		// pixels, and "t" otherwise; 90 pixels of height are held back before scaling.
		h_t = Math.min((d.height-90)*kKarta.y/ref.y, d.width*kKarta.x/ref.x) >= 95 ? "h":"t";
	    aldaketak.put("karta",new LeunMoldaketa(null,0,Color.red,0.3,null,0,"karta"+(pokerSorta?"poker":"")+h_t));
		berriMarraski("karta"+(pokerSorta?"poker":"")+h_t+","+kKarta+",D");
	    berriMarraski(kartaTxiki = "karta"+(pokerSorta?"poker":"")+h_t+","+kKarta.bider(propTxiki)+",D,moldaNull");
		marrJoker = "joker"+h_t+","+kKarta+",D,karta";
	    // The sheet holds 4 suit rows and either 13 columns (with hamarrekin, using a "poker" or
	    // "pok" prefix) or 12 columns.
	    marrKarta = "sorta"+(hamarrekin?pokerSorta?"poker":"pok":"")+h_t+","+kKarta+","+(hamarrekin?"13":"12")+"-4,karta";
		marrP = new String[4];
		for(int i=0; i<marrP.length; i++) berriMarraski(marrP[i] = ipaloak(i)+",.3,D,ilunduAuk");
		marrPpaloak = new String[5][2];
	    aldaketak.put("kanturro",new RGBAldaketa(0xc9c8c8,0xffffff,40));
		// Rows 0 to 3 are the suits at scale .15 and row 4 is the "kanta" image at .3; column 1
		// adds the kanturro colour change, and ahkanta picks the column.
		for(int i=0; i<marrPpaloak.length; i++) for(int j=0; j<2; j++) berriMarraski(marrPpaloak[i][j] = (i==4?"kanta":paloak[i]+"t")+(i==4?",.3":",.15")+",D,moldaNull"+(j==1?",kanturro":""));
		Card kk[] = cgame().deck.cards;
		for(int i=0; i<kk.length; i++) hasiKarta(berriAlor(kk[i].key,null,"N"));
	}
	void hasiKarta(Alor a) {
		Card c = cgame().deck.getCard(a.gako);
        // Crops one cell from the sheet grid: column picture-1, row suit, so picture 1 of suit 2
        // gives (0,2,13,4) when hamarrekin is set.
        if(!c.isJoker()) a.krop = new Rectangle(c.picture-1,c.suit,hamarrekin?13:12,4);
        a.marraski = c.isJoker() ? marrJoker : marrKarta;
		a.zabal = kKarta.x;
        a.altua = kKarta.y;
	}
	void txikitu(Alor a) {
        a.marraski = kartaTxiki;
        a.krop = null;
	}
	protected CardGameModel cgame(){ return (CardGameModel)txoko.game(); }
	protected void eginMazo(Kokapen k0){
		Leku l;	
		berriTalde(new Talde("pack","",l=new Leku(kKop(),k0,kKarta.gehi(Math.min(.15,Math.max(.05,kKop()/400d))))));
		l.banatuMazo(kKarta);
	}
	int velo(MoveCards mc){
		// Speed factor: taking or dealing 10 cards gives ceil(sqrt(10)) = 4, packing gives 3, and
		// anything else 1; pictit multiplies abiadura by it and divides it back after the
		// animation.
		return mc.type==MoveCards.TAKING || mc.type==MoveCards.DEALING ? (int)Math.ceil(Math.sqrt(mc.cards.length)) : mc.type==MoveCards.PACKING ? 3 : 1; 
	}
	double dist(MoveCards mc){
		// Spacing between successive moving cards, for example 3/sqrt(9) = 1.0 for nine cards; it
		// is 0 for other move types.
		return mc.type==MoveCards.TAKING || mc.type==MoveCards.DEALING ? 3/Math.sqrt(mc.cards.length) : 0;
	}
	protected void ahkanta(Alor ak[], Alor ek[]) {
		if(ak!=null) for(int i=0; i<ak.length; i++) if(ak[i]!=null) ak[i].marraski = marrPpaloak[i][tgame().meAhead(i)?1:0];
		if(ek!=null) for(int i=0; i<ek.length; i++) if(ek[i]!=null) ek[i].esan = tgame().meAhead(i)?"-":"";
	}	
	@Override
	public boolean pictit(Object obj) {
		if(obj instanceof ShowTalk) return super.pictit(obj);
		try{
		if(obj instanceof MoveCards){
			MoveCards mc = (MoveCards) obj;
            Alor a = null;
            if((a = alorGako("numCards"))!=null) {
            	int z = cgame().pack().cardAmount();
            	a.esan = "";
            	// Shows one dot per remaining pack card only below 9; from 9 up the loop starts at
            	// z, so the text stays empty, while 5 cards give ".....".
            	for(int i = z>=9 ? z : 0; i<z; i++) a.esan += '.';
            }
			if(mc.type == MoveCards.PACKING || betiHasi) for(int i=0; i<mc.cards.length; i++){
				hasiKarta(alorGako(mc.cards[i].key));
			}
			if(mc.type == MoveCards.PACKING) {
				// Packing puts declaration images back into their kanta groups and drops the
				// hidden "twenty" placeholders.
				for(int i=0; i<5; i++) if((a=alorGako("w_cant"+i))!=null) taldeGako("kanta"+i).jarri(a);
				for(int i=0; i<4; i++) if((a=alorGako("twenty"+i))!=null) kenduAlor(a);
			}
			abiadura *= velo(mc);
			double dist = dist(mc);
			Card c = cgame().first(mc.cards);
			// Animation is set up only when the first moved card already sits in a group;
			// otherwise areas are simply placed.
			if(c!=null && alorGako(c.key).talde!=null) dantza = new Dantza(this);	
			for(int i=0, n=0; i<mc.cards.length; i++){
				if(mc.cards[i]==null) continue;
				a = alorGako(mc.cards[i].key);
				a.tzen = a.talde;
				taldeGako(mc.dst[i].name).jarri(a, mc.position[i]);
				// Start offsets grow per moved card: dealing 4 cards gives dist 1.5 and offsets
				// .01, 1.51, 3.01 and 4.51.
				if(dantza!=null && a.talde!=a.tzen){ dantza.dist(a,(dist==0?0:.01) + n*dist); n++; }					
			}
			if(dantza!=null) dantzatu();	
			abiadura /= velo(mc);
			for(int i=0; i<mc.cards.length; i++){
				if(mc.cards[i]==null) continue;
				a = alorGako(mc.cards[i].key);
				a.tzen = null;
				if(a.talde.gako.startsWith("table") || a.talde.horrelaDen(TXIKITU)) txikitu(a);
			}
		}
		if(obj instanceof ShowOrderSet){
			ShowOrderSet sos = (ShowOrderSet) obj;
			Talde t = taldeGako(sos.cset.name);
			Card cc[] = sos.cset.getCards();
			for(int i=0; i<cc.length; i++) t.aldatu(alorGako(cc[i].key),i); 
		}
		if(obj instanceof ChangeLeader) rotDealer();
		if(obj instanceof ChangeTrumpSuit) erakPinta();
		if(obj instanceof Canticle){
			Canticle c = (Canticle)obj;
			Talde tcp = taldeGako("kantatua"+c.player);
			// A shown declaration removes the hidden placeholder and animates the suit's w_cant
			// area into the player's group; a hidden one adds a small "twenty" area instead.
			if(!c.hide){
				dantza = new Dantza(this);
				Alor a = alorGako("twenty"+c.suit);
				if(a!=null) kenduAlor(a);
				tcp.jarri(alorGako("w_cant"+c.suit));
				dantzatu();
			}
			else{
				Alor a = new Alor("twenty"+c.suit, tcp, "G");
				a.zabal = .2;
				a.marraski = "kanta20,.2,D,moldaNull";
				berriAlor(a);
				hasiAlor(a);
				tcp.jarri(a);
			}
		}
		erakutsi();
		return true;
		}catch(Exception e){ KErab.akats(e); return false; }
	}

	/**
	 * Rotates the pack and trump groups until their slot plus rotsum, modulo zk(), matches the
	 * dealer's hand slot; groups with a single slot or a missing dealer are left as they are.
	 */
	private void rotDealer(){
		int d = cgame().getDealLeader(); 
		Talde p = taldeGako("pack");
		Talde h = taldeGako("hand"+d);
		if(p!=null && p.leku.length>1 && h!=null && d>=0 && h.non >= 0) 
			while((p.non + rotsum) % zk() != h.non) p.rot();
		Talde tr = taldeGako("triunfo");
		if(tr!=null && tr.leku.length>1 && h!=null && d>=0 && h.non >= 0) 
			while((tr.non + rotsum) % zk() != h.non) tr.rot();
	
	}
	private void erakPinta(){
	    Alor a = alorGako("pinta");
	    int t = cgame().getTrumpSuit();
	    if(a!=null) a.marraski = t>=0 ? marrP[t] : null;
	}

	protected int kKop(){ return cgame().deck.cards.length; }
	TrickCardGameModel tgame(){ return (TrickCardGameModel)cgame(); }
	@Override
	public void showit(){
		kokaNeu();
		showKartak();
		rotDealer();
		erakPinta();
		erakutsi();
	}
	void showKartak() {
		Card[] c = cgame().deck.cards;
		for(int i=0; i<c.length; i++) {
			if(c[i].set==null) continue;
			Talde t = taldeGako(c[i].set.name);
			Alor a = alorGako(c[i].key);
			a.jarri(t);
			if(a.horrelaDen("N")) hasiKarta(a);
			if(t.horrelaDen(TXIKITU) || c[i].set.name.startsWith("table")) txikitu(a);
		}
	}
	@Override
	boolean sekretu(Alor a){
		Card c = cgame().deck.getCard(a.gako);
		// A card counts as secret when the model says it is not face-up, judged against its origin
		// group while it is moving.
		return  (c!=null && !cgame().isFaceUp(c, a.tzen!=null ? a.tzen.gako : null)) ? true : false;
	}
	public boolean valeBaraja(DefineBaraja baraja){
		return true;
	}
    @Override
    String nombreImagen(String nombre) {
    	String ret= null;
    	boolean png = false;
        if(nombre.startsWith("karta") || nombre.startsWith("sorta") || nombre.startsWith("joker")) {
        	DefineBaraja db = DefineBaraja.barajasJuegos.get(txoko.izjoko());
            // Falls back to the first deck accepted by valeBaraja when the game has none of its
            // own, and prefixes that deck's key to card, sheet and joker image names; other names
            // pass through unchanged.
            for(DefineBaraja d:DefineBaraja.barajas) if(db==null && valeBaraja(d)) db = d;
            ret = db.clave;
        	}
        return 	(ret!=null?ret:"") +
        		nombre +
        		(png?".png":"");
    }
    @Override
    protected void margoAtzean(Irudi ir) {
		super.margoAtzean(ir);
		if(txoko==null) return;
		DefineBaraja db = DefineBaraja.barajasJuegos.get(txoko.izjoko());
		if(db==null || db.txtCopy==null) return;
		ir.g.setColor(Color.white);
		Graphics2D g = (Graphics2D)ir.g;
		Composite c = g.getComposite();
		Dimension d = getSize();
		// Text size is 6 plus 1% of the smaller side, so a 600-pixel side gives 12.
		int w = Math.min(d.width, d.height);
        Font f = new Font(db.fuente,Font.BOLD,8);
        float fw = 6 + w*.01F;
        g.setFont(f.deriveFont(fw));
        int wcpy = g.getFontMetrics().stringWidth(db.txtCopy);
        f = new Font(db.fuente,Font.PLAIN,8);
        g.setFont(f.deriveFont(fw));
        String disbar = KErab.hi("diseinuBaraja");
        wcpy = Math.max(wcpy, g.getFontMetrics().stringWidth(disbar));
        g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER,0.35f));
        g.drawString(disbar, (float)(ref.x*eskala * 0.975) - wcpy, (float) (ref.y*eskala * 0.975) - g.getFontMetrics().getDescent() - g.getFontMetrics().getHeight());
        f = new Font(db.fuente,Font.BOLD,8);
        g.setFont(f.deriveFont(fw));
        g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER,0.4f));
        g.drawString(db.txtCopy, (float)(ref.x*eskala * 0.975) - wcpy, (float) (ref.y*eskala * 0.975) - g.getFontMetrics().getDescent());
        // Restores the caller's composite so later drawing is not translucent.
        g.setComposite(c);
    }
}
