/*
 * Draws and drives the table of a lying-dice game on a lightweight widget toolkit. It lays out one
 * zone per player (name, five told dice, a result marker and a blind marker), a central panel of
 * dice left on the table, and a cup canvas that hides the thrown dice and is moved into the zone
 * of whoever owns the turn. hasteko builds the component tree once, and showit places the model's
 * dice and told combinations. pictit reacts to string events from the game and ends by calling
 * visButt, which recomputes what each command shows and whether it is active. Clicks arrive
 * through aginte and are forwarded to the controller as command strings through mouseOn, while tam
 * recomputes the sizes tamh and tamt that the inner canvases read for their preferred sizes.
 */
package ralnovik.jokoak;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.Vector;

import ludo.beti.KErab;
import ludo.model.base.Kit;
import ludo.model.base.PokerDice;
import ludo.model.games.LyingDicesModel01;

import org.torsaza.lw.LwCanvas;
import org.torsaza.lw.LwComponent;
import org.torsaza.lw.LwFlowLayout;
import org.torsaza.lw.LwPanel;
import org.torsaza.lw.LwToolkit;

import ralnovik.bakar.AgCanvas;
import ralnovik.bakar.AginteEntzule;
import ralnovik.bakar.GainPanel;
import ralnovik.bakar.Hilay;
import ralnovik.bakar.LTErab;
import ralnovik.bakar.LTHuts;
import ralnovik.bakar.LTLabel;
import ralnovik.jokoview.TJoko;

public class GezurtiDadoak03 extends TJoko implements AginteEntzule {

	/**
	 * kokaNeu shifts this array, pTell, blind, emaitz and dadotell by the same offset, so index i
	 * refers to the same player in all five.
	 */
	private LwPanel zHide[]; // jok. bakoitzaren eskularrua
	private LwPanel pErdi; // mahaiaren erdiko panela
	private LwPanel pHide0,pHide1,qHide; // eskularruetako panelak barruan
	private LwPanel pAg;
	/**
	 * Only one cup exists; visButt moves it, together with pAg and qHide, into the zHide panel of
	 * the turn owner.
	 */
	private Godalet god; // eskularruen oinarriak
	/**
	 * hHide[i] lays out the inner panel of zHide[i]; visButt fixes it to 2*tamh on each side.
	 */
	private Hilay hHide[]; // hauetan tirako dadoak
	private AgBota aBotIn,aBotOut; // dadoak tirako
	private AgMugi aOut; // dadoa ezkutatzeko
	private LwPanel[] pTell; // demagotutako dadoak dituen panela
	/**
	 * Five told dice per player; each Dado.owner must equal the first index, because flip commands
	 * and highlighting are built from owner.
	 */
	private VDado [][] dadotell; // demagotutako dadoak dadotell[x][y]
	private Blind blind[];
	private Emaitz emaitz[];

	/**
	 * Pixel size of a real die, clamped to 10..40 by tam; tamt below is the smaller size used for
	 * told dice.
	 */
	private int tamh;
	private int tamt;

	private PTapete ptap;
	private Hilay hErdi;

	// komandoak
	private LTLabel bNext;
	private LTLabel bFalse,bResign;
	private LTLabel bBlind;
	private LTLabel bTrue;

	LyingDicesModel01 lying() { return (LyingDicesModel01)(txoko.game()); }

	/**
	 * Shifts every per-player array by salto = new viewpoint minus last viewpoint. Adding zk()
	 * before the modulo keeps negative shifts in range: with zk()=3 and salto=-2, entry 0 moves to
	 * (0-2+3)%3 = 1.
	 */
	public void kokaNeu (){ 
		int n = txoko.ikuspegi();
		int salto = n-azkenIkuspegi;
		if(salto==0) return;
		LwPanel[] zh = new LwPanel[zk()];
		LwPanel[] pt = new LwPanel[zk()];
		Blind[] bl = new Blind[zk()];
		Emaitz[] em = new Emaitz[zk()];
		VDado[][] vd = new VDado[zk()][5];
		for(int i=0;i<zk();i++){
			int x = (i+salto+zk())%zk();
			zh[x] = zHide[i];
			pt[x] = pTell[i];
			bl[x] = blind[i];
			em[x] = emaitz[i];
			for(int j=0;j<5;j++) { 
				vd[x][j] = dadotell[i][j];
				// The die has moved to row x, so its owner is reset to x to keep "flip" commands
				// pointing at the right row.
				vd[x][j].dado.owner = x;
			}
		}
		zHide = zh;
		pTell = pt;
		blind = bl;
		emaitz = em;
		dadotell = vd;
		super.kokaNeu(); 
		pictit("changeplayer");
	}

	public boolean pictit(Object obj) { 
		super.pictit(obj);

		// Dead dice are collected first and removed afterwards; removing them inside the loop
		// would shift the children read by p.get(i).
		if(Kit.equalString(obj,"moved")){
			Vector<JDado> vken = new Vector<JDado>();
			for(int j=0;j<3;j++){
				LwPanel p = j==0 ? pErdi : (j==1 ? pHide0 : pHide1);
				for(int i=0;i<p.count();i++){
					JDado d;
					if((d=(JDado)(p.get(i))).dice.dead) vken.addElement(d);
				}
			}
			// dadoak ken 
			for(JDado jd : vken){
				LTErab.remove(jd);
			}
			// The first pass (in=true) adds dice that are new in the cup and the second adds new
			// dice on the table; denak=false keeps the existing dice.
			for(int i=0;i<2;i++) jarriDadoak(i==0,false);
		}
		if(obj instanceof String){
			String str = (String)obj;
			// The player index is read by Kit.zb from offset 4, just after the four-letter prefix;
			// save sets the marker to 1 and lost sets it to -1.
			if(str.startsWith("lost") || str.startsWith("save")) 
				emaitz[Kit.zb(str,4)].state(str.startsWith("save") ? 1 : -1);
			if(str.equals("clean")) for (int i=0;i<zk();i++) emaitz[i].state(0);

			if(str.startsWith("tell")) jarriTell(Kit.zb(str,4));
			if(str.equals("secret")) qHide.repaint();
			// Each character after "throw" is one die index, so "throw024" animates dice 0, 2 and
			// 4, each found with bilaDado.
			if(str.startsWith("throw")){
				JDado[] jd = new JDado[str.length()-5];
				for(int i=0;i<str.length()-5;i++)
				    jd[i] = bilaDado(Kit.zb(str.substring(i+5,i+6)));
				eginRoll(jd); 
			}
			if(str.equals("begin")) {
				ptap.aldatu();
			}
		}
		visButt();
		return true;
	}

	/**
	 * Sets rolling so Dado.paint draws random dots, repaints ten times 40 ms apart, then clears
	 * the flag and repaints the real values. This blocks the calling thread for about 440 ms.
	 */
	private void eginRoll(JDado[] jd) {
		for(int i=0;i<jd.length;i++) jd[i].dado.rolling = true;
		for(int i=0;i<10;i++){
			for(int j=0;j<jd.length;j++) jd[j].repaint();
			Kit.sleep(40);
		}
		for(int i=0;i<jd.length;i++) jd[i].dado.rolling = false;
		for(int i=0;i<jd.length;i++) jd[i].repaint();
		Kit.sleep(40);
		visButt();
	}


	// lying().told[x] dadoak ikusten ditu
	private void jarriTell(int player) {
		// The model's told values are copied into the told dice; 0 means that position is not told
		// yet, and such a die draws no pips.
		for(int j=0;j<5;j++) {
			dadotell[player][j].dado.balio = lying().told[player][j];
			dadotell[player][j].repaint();
		}
	}

	private void visButt(){
		// In clip mode every command is hidden and every die is inactive.
		boolean clip = cont().isClipMode();
		bResign.setVisible(!clip && lying().isCommandVisible("resign") && !lying().isBetter(konbiTurn())); 
		bFalse.setVisible(!clip && lying().isCommandVisible("false")); 
		bTrue.setVisible(!clip && lying().isCommandVisible("true")); 
		// next and blind carry the current combination, which is empty while any told die is still
		// 0, so the model can check that string.
		bNext.setVisible(!clip && lying().isCommandVisible("next"+konbiTurn())); 
		bBlind.setVisible(!clip && lying().isCommandVisible("blind"+konbiTurn())); 
 		
 		for(int j=0;j<zk();j++){
 			// Told dice of row j can be flipped only by the turn owner, on a local turn, and while
 			// believe is false.
 			boolean b = !clip && lying().turnOwner()==j && !lying().believe && cont().isLocalTurn();

 			for(int i=0;i<5;i++) {
 				dadotell[j][i].aNext.bizi = b; 
 				dadotell[j][i].dado.bizi = b;
 				// The viewer's own arrows stay visible even when inactive, and AgGezi.paint then
 				// draws nothing.
 				dadotell[j][i].aNext.setVisible(b || (j==txoko.ikuspegi()));
 			}

 			boolean eli = cont().eliminated[j]>0;

 			lEsan[j].setVisible(eli || cont().localPlayer() != j);
 			pTell[j].setVisible(!eli);
 			// Only the player whose index equals blindThrown shows the blind marker.
 			blind[j].setVisible(j==lying().blindThrown);
 			emaitz[j].setVisible(!eli);
 		}

 		for(int i=0;i<5;i++){
 			JDado jd = bilaDado(i);
 			if(jd!=null){
 				jd.dado.bizi = !clip && lying().isCommandVisible("move"+i); 
 				jd.aBot.bizi = !clip && lying().isCommandVisible("throw"+i);
 				// A single-die throw button is shown only for dice lying on the table panel, not
 				// for dice inside the cup.
 				jd.aBot.setVisible(!clip && jd.getLwParent()==pErdi);
 			}
 		}

 		aBotIn.bizi = !clip && lying().isCommandVisible("throwin");
 		aBotOut.bizi = !clip && lying().isCommandVisible("throwout");
 		aOut.setVisible(!clip && lying().isCommandVisible("moveout"));

 		// eskularrua nori dagokion
 		synchronized(god) {
 			int who = lying().turnOwner();
 			// The cup and its panels are detached and re-added only when the turn owner's zone
 			// does not already contain the cup.
 			if(!LwToolkit.isAncestorOf(zHide[who],god)){
 				LTErab.remove(qHide);
 				LTErab.remove(god);
 				LTErab.remove(pAg);
 				zHide[who].add(god);
 				zHide[who].add(pAg);
 				zHide[who].add(qHide);
 			}
		}

		// For example, tamh=20 gives 20+19+2 = 41 as the second value passed to dfix.
		hErdi.dfix(0,tamh + 19+tamh/10);
		for(int i=0;i<zk();i++) hHide[i].dfix(tamh*2,tamh*2);
		
		LTErab.inv(ptap);
			
	}

	
	/* txandako jokalariak esandako konbinazioa, osatu gabe badago hutsa */
	private String konbiTurn(){
		String ret = "";
		int x = lying().controller.gameTurnOwner();
		if(x>=0) for(int i=0;i<5;i++) ret += dadotell[x][i].dado.balio;
		return ret.indexOf("0")>-1 ? "" : ret;
	}

	// dadoak jartzen ditu dagozkien paneletan
	private void jarriDadoak(boolean in,boolean denak){
		// Dice in the cup go to pHide0 and pHide1, and dice out of the cup go to pErdi.
		Vector<PokerDice> v = in ? lying().dicesIn : lying().dicesOut;
		// With denak set, only the panels of that side are cleared: indices 1 and 2 (the cup) for
		// in, and index 0 (the table) for out.
		if(denak) for(int i=in ? 1 : 0;i<(in ? 3 : 1);i++) 
			(i==0?pErdi : (i==1?pHide0 : pHide1)).removeAll();
		for(int i=0;i<v.size();i++){
			PokerDice pd = v.elementAt(i);
			// Without denak, only dice flagged born are added, which avoids duplicating dice that
			// are already shown; dead dice are always skipped.
			if(denak || pd.born) {
				// pHide0 fills to 2, then pHide1 fills to 2, then pHide0 takes the rest: five dice
				// end as three in pHide0 and two in pHide1.
				if(!pd.dead) (!in ? pErdi : (pHide0.count()<2 || pHide1.count()==2 ? pHide0 : pHide1)).add(new JDado(pd,in));
			}
		}
	}

	/**
	 * Maps each command component to the string the controller's mouseOn expects; next and blind
	 * append konbiTurn().
	 */
	public void aginte(Object obj){
		for(int i=0;i<zk();i++) {
			if(obj==aBotIn) lying().controller.mouseOn("throwin");
			if(obj==aBotOut) lying().controller.mouseOn("throwout");
			if(obj==aOut) lying().controller.mouseOn("moveout");
		}
		if(obj==bResign) lying().controller.mouseOn("resign");
		if(obj==bFalse) lying().controller.mouseOn("false");
		if(obj==bTrue) lying().controller.mouseOn("true");
		if(obj==bNext) lying().controller.mouseOn("next"+konbiTurn());
		if(obj==bBlind) lying().controller.mouseOn("blind"+konbiTurn());
	}

	public void moldatu(){
		// tamainak beste hari batean kalkulatzen dira
		new Thread(new Runnable(){
			public void run(){
				tam();
				visButt();
				LTErab.inv(ptap);
			}
		}).start();
		super.moldatu();
	}

	class Godalet extends LwCanvas { // dadoak estaltzeko eskularrua
		/**
		 * Reports no component at any point inside the cup.
		 */
		public LwComponent getLwComponentAt(int xx,int yy){ return null; }
		public Dimension getPreferredSize(){
			// For example, tamh=20 gives t=90 and a preferred size of 131 by 90.
			int t = (9*tamh)/2;
			return new Dimension(t+35+tamh/3,t); 
		}
		public void paint(Graphics g){

			Dimension d = getSize();
			boolean beh = lying().turnOwner()==txoko.ikuspegi();
			// Each light has a centre, distance breakpoints d and weights p. The fourth light
			// exists only at secretLevel 1 and is shifted 2*tamh towards the viewer's side when
			// the turn is the viewer's, and away from it otherwise.
			Argi arg[] = new Argi[]{
				new Argi(kolTapete,(d.width-1)/2.0, (d.height-1)/2.0,
						 new double[]{tamh*2.22-.5,tamh*2.22+.5,tamh*10},new double[]{0,1,-20}),
				new Argi(lying().secretLevel==0 ? kolTapete : KErab.nahastu(Color.black,kolTapete,.3), (d.width-1)/2.0,(d.height-1)/2.0,
						 new double[]{0,tamh*1.93-.5,tamh*1.93+.5},new double[]{1,1,0}),
				new Argi(KErab.nahastu(kolCub,kolTapete,lying().secretLevel==0 ? .3 : 1.0), (d.width-1)/2.0,(d.height-1)/2.0,
						 new double[]{tamh*1.93-.5,tamh*1.94+.5,tamh*2.22-.5,tamh*2.22+.5},new double[]{0,2,3,0}),
				lying().secretLevel!=1 ? null :
				new Argi(KErab.nahastu(new Color(0xffff77),kolTapete,.15), (d.width-1)/2.0,(d.height-1)/2.0 + (beh ? 1 : -1)*tamh*2.0,
						 new double[]{0,tamh*1.5,tamh*3},new double[]{2.5,2.0,0})
					
			};
			
			Rectangle rec = g.getClipBounds();
			// Each pixel in the clip takes the weighted average of the light colours, with each
			// weight interpolated linearly inside its distance segment. A distance exactly halfway
			// between weights 0 and 1 gives 0.5.
			for(int i=rec.x;i<rec.x+rec.width;i++)
				for(int j=rec.y;j<rec.y+rec.height;j++){
					boolean bai = true; double sum=0.0;
					double sumrgb[] = new double[3];
					for(int k=0;bai && k<arg.length;k++){
						if(arg[k]!=null){
							Argi cur = arg[k];
							double dis = KErab.dist(i,j,cur.x,cur.y);
							for(int m=0;m<cur.d.length-1;m++){
								if(dis>=cur.d[m] && dis<=cur.d[m+1]){
									// A negative weight at the end of a segment leaves the pixel
									// unpainted. The first light ends with -20, so nothing beyond
									// about 2.22*tamh from the centre is painted and the cup stays
									// round.
									bai = bai && cur.p[m+1]>=0.0;
									if(bai){
										double p = (cur.p[m]*(cur.d[m+1]-dis)+cur.p[m+1]*(dis-cur.d[m]))/(cur.d[m+1]-cur.d[m]);
										sum += p;
										for(int n=0;n<3;n++) sumrgb[n] += p*cur.rgb[n];
									}
								}
							}
						}
					}
					if(bai){
						g.setColor(new Color((int)Math.round(sumrgb[0]/sum),(int)Math.round(sumrgb[1]/sum),(int)Math.round(sumrgb[2]/sum)));
						g.fillRect(i,j,1,1);
					}
				}

			// Two eyes are drawn above the centre when the model reports watching and the turn is
			// not the viewer's. With tamh=20, r=5 and the eyes sit 7.5 px left and right of the
			// centre.
			if(lying().isWatching() && !beh){
				double r = 3+tamh*.1;
				double yy = (d.height-1)/2.0 + 1.5*tamh*(beh ? 1 : -1); 
				for(int i=0;i<2;i++){
					double xx = (d.width-1)*.5 + (r*1.8+5.0)*(i-.5);
					g.setColor(Color.black); 

					g.drawLine((int)Math.round(xx),(int)Math.round(yy),(d.width-1)/2,(int)Math.round(yy));
					KErab.drawPunto(g,xx,yy,r,Color.black,kolTapete);
					KErab.drawPunto(g,xx,yy,(r-1)*.95,Color.white,Color.black);
					KErab.drawPunto(g,xx,yy+(r-1)*.15*(beh ? -1 : 1),.4+(r)*.15,Color.black,Color.white);
				}
			}
		}
	} 

	


	private static Color kolTapete = new Color(0x78a078);
	private static Color kolCub = KErab.nahastu(kolTapete,Color.black);

	/**
	 * Fills pTell[x], lEsan[x], emaitz[x] and blind[x] as side effects, so those arrays must be
	 * allocated before it is called. For the bottom player the four slots are reversed, which puts
	 * the identity panel last.
	 */
	private LwPanel zonaJugador(int x,boolean behean){
		LwComponent[] c = new LwComponent[4];
		LwPanel pid = identif(x);
		c[behean?3:0] = pid;
		c[behean?2:1] = pTell[x] = Hilay.flow(false,1,3,1,dadotell[x],"e");
		c[behean?1:2] = Hilay.flow(false,1,0,3,lEsan[x]=new LTLabel(" ",1,true,13,1,1,"ttit"),"e",emaitz[x]=new Emaitz(),"e");
		c[behean?0:3] = blind[x] = new Blind();
		lEsan[x].kolore = Color.yellow;
		return Hilay.flow(true,1,0,4,c,"e");
	}

	class AgGezi extends AgCanvas {

		AgGezi(AginteEntzule ag){ super(ag,"ment.mark.TIP"); }
		/**
		 * Preferred size is 13 by 8 when tamt>12 and 11 by 7 otherwise.
		 */
		public Dimension getPreferredSize() { return new Dimension(tamt>12 ? 13 : 11,tamt>12 ? 8 : 7); }
		public void paint(Graphics g) {
			if(!bizi) return;
			g.setColor(Color.black);
			boolean big = getSize().width>12;
			// Each row i draws from c-i to c+i, where c is 5 or 6, so the triangle widens downward
			// and points up.
			for(int i=0;i<(big ? 6 : 5);i++) g.drawLine( (big ? 6 : 5)-i,i+1,(big ? 6 : 5)+i,i+1);
		}
	}

	class AgMugi extends AgCanvas {

		AgMugi(AginteEntzule ag){ super(ag,"ment.out.TIP"); }
		public Dimension getPreferredSize() { 
			// For example, tamh=20 gives t=9, and the value is capped at 15 once tamh reaches 50.
			int t = 5+2*Math.min(tamh/10,5);
			return new Dimension(t,t);
		}
		public void paint(Graphics g) {
			if(!bizi) return;
			g.setColor(Color.white);
			int t = getSize().width;
			boolean behera = false;
			// Rows in the top half widen as a triangle, and the remaining rows form a shaft
			// (t-3)/6 on each side of the middle. For t=9 that is a four-row head and a
			// three-pixel shaft.
			for(int i=0;i<t;i++) {
				int gez = behera ? t-1-i : i;
				int zab = (t-3)/6;
				g.drawLine( gez<t/2 && gez>=0 ? t/2-gez : t/2-zab,i,
							gez<t/2 && gez>=0 ? t/2+gez : t/2+zab,i);
			}
		}
	}

	class AgBota extends AgCanvas {
		boolean haundi;
		AgBota(AginteEntzule ag,boolean big,String tip){ super(ag,"ment.throw."+tip+".TIP"); haundi = big; }
		public Dimension getPreferredSize(){ 
			// The big variant serves the throw-in and throw-out controls; both sizes grow by one
			// pixel for every ten of tamh.
			int t = (haundi ? 18 : 12)+tamh/10;
			return new Dimension(t,t); }
		public void paint(Graphics g){
			int t = getSize().width;
			if(!bizi) return;
				KErab.drawPunto(g,(t-1)/2,(t-1)/2,t/2.0-(haundi ? 3 : 2.2),Color.white,kolTapete);
				KErab.drawPunto(g,(t-1)/2,(t-1)/2,t/2.0-(haundi ? 5 : 3.8),kolTapete,Color.white);
				g.setColor(kolTapete);
				// Clearing the top-left quarter of the ring and drawing short diagonal lines there
				// gives the arrow ending of the circular sign.
				g.fillRect(0,0,t/2,t/2);
				g.setColor(Color.white);
				for(int i=0;i<(haundi ? 5 : 4);i++) g.drawLine(i,t/2-i,(haundi ? 8 : 6)-i,t/2-i);
		}
	}

	// jokalariaren emaitza: salbatu (1), galdu (-1) edo ezer ez (0)
	class Emaitz extends LwCanvas {
		/**
		 * nola is 1 for saved, -1 for lost and 0 for nothing drawn, as set by state().
		 */
		int nola; 
		public Dimension getPreferredSize() { return new Dimension(1+2*rad(),1+2*rad()); }
		private int rad() { return 3+tamh/12; }
		void state(int x){ nola = x; repaint(); }
		public void paint(Graphics g){
			int r = rad();
			if(nola==0) return;
			for(int i=0;i<2;i++)
				KErab.drawPunto(g,r,r,r,nola>0 ? KErab.nahastu(Color.green,Color.yellow) : Color.red,kolTapete);
		}
	}

	class Blind extends AgCanvas {
		Blind(){ super(null,"ment.blind.TIP"); }
		/**
		 * Fixed 30 by 15 size; the drawing coordinates below assume it.
		 */
		public Dimension getPreferredSize() { return new Dimension(30,15); }
		public void paint(Graphics g){
			for(int i=0;i<2;i++)
				KErab.drawPunto(g,3.6+i*11,9.5,3.5,Color.black,kolTapete);
			g.setColor(Color.black);
			g.drawLine(0,10,15,10);
			g.drawLine(0,10,10,0);
			g.drawLine(10,0,12,2);
			g.drawLine(18,10,27,1);
			g.drawLine(27,1,29,3);
		}
	}

	// dadoen panela
	class JDado extends LwPanel implements AginteEntzule {
		PokerDice dice; 
		AgBota aBot;
		Dado dado;
		/**
		 * A die in the cup (ingod) gets no single-die throw button, and its pips may be hidden by
		 * Dado.paint.
		 */
		boolean ingod;
		JDado(PokerDice pd,boolean in){
			super();
			dice = pd;
			ingod = in;
			setLwLayout(new Hilay(true,0,2));
			aBot = new AgBota(this,false,"one");
			if(!ingod) add("e",aBot);
			add("e",dado = new Dado(this));
		}
		public void aginte(Object obj){
			// Sends "throw" or "move" plus the die's model index, for example "move3".
			cont().mouseOn((obj==aBot ? "throw" : "move")+dice.index);
		}
	}


	class VDado extends LwPanel implements AginteEntzule {
		AgGezi aNext;
		Dado dado;
		int order;
		VDado(int ow,int or){
			super();
			order = or;
			setLwLayout(new Hilay(true,0,2));
			add("e",dado = new Dado(ow,this));
			add("e",aNext = new AgGezi(this));
		}
		public void aginte(Object obj) {
			// For example, owner 1 and order 3 send "flip13".
			cont().mouseOn("flip"+dado.owner+order);
		}
	}
	
	
	class Dado extends AgCanvas {
		JDado jdado;
		
		int balio;
		int owner;
		Color [] kolRoll = {KErab.kol("atze0"),Color.black,KErab.kol("adi")};
		Color kolRolled; 

		boolean rolling; 

 		Dado(JDado jd) { 
			super(jd,null);
			jdado = jd; 
			kolRolled = KErab.nahastu(KErab.kol("atze0"),kolCub);
		}
		Dado(int ow,VDado vd) { 
			super(vd,null);
			balio = 0;
			owner = ow;
			kolRolled = KErab.nahastu(KErab.kol("atze0"),kolCub);
		}
		public void paint(Graphics g){
			int w = getSize().width;
			int h = getSize().height;
			// Corner radius is 0 below 15 px and 1+min(w/15,2) otherwise, so w=30 gives 3.
			int rr = w<15 ? 0 : 1+Math.min(w/15,2);
			// Pips show for told dice, dice on the table, rolling dice, when secretLevel is 0, or
			// when secretLevel is 1 on a local turn.
			boolean ver =
				jdado==null || !jdado.ingod || rolling || (lying().secretLevel==0) || 
				     (lying().secretLevel==1 && cont().isLocalTurn());
			Color kol = jdado != null ? KErab.kol("atze0") : (lying().whoTells()==owner ? Color.white : Color.lightGray);
			
			// A dirty real die that is not rolling gets its top-left corner, up to i+j<3+w/4,
			// painted in kolRolled.
			int muesca = jdado!=null && jdado.dice.dirty && !rolling ? 3+w/4 : 0;
			
			for(int i=0;i<w;i++) {
				int ei = Math.min(i,w-i-1);
				for(int j=0;j<h;j++) {
					int ej = Math.min(j,h-j-1);
					// k=0 lies outside the rounded corner, k=1 is the border (an edge pixel or the
					// corner diagonal), and 2 or 3 is the interior fill.
					int k = ei+ej<rr ? 0 : (
						ei!=0 && ej!=0 && ei+ej!=rr ? (i+j<muesca ? 2 : 3) : 1
					);
					if(k>0) {
						g.setColor(k==1 ? Color.black : (k==2 ? kolRolled : kol));
						g.fillRect(i,j,1,1);
					}
				}
			}

			if(rolling){
				for(int i=0;i<3;i++)
					for(int j=0;j<3;j++)
						KErab.drawPunto(g,(w-1)*(i+1)*.25,(h-1)*(j+1)*.25,0.1*(w-1),kolRoll[lying().freeRndInt(kolRoll.length)],kol); 
				// Returns before balio is read, so a rolling die shows only the random dots.
				return;
			}
			// Real dice take their value from the model on each paint, while told dice keep the
			// value set by jarriTell.
			balio = jdado!=null ? jdado.dice.value : balio;

			int rrr = Math.max(1,rr);
			// Hidden dice are drawn in a dark colour with value -1 instead of their real value.
			if(balio>0) KErab.drawDicePoker(g,rrr,rrr,w-rrr*2,
								ver ? KErab.kol(lying().red(balio) ? "adi" : "lin") : new Color(0x7700), kol,
										ver ? balio : -1);

		}
		public boolean isOpaque(){ return false; }
		public Dimension getPreferredSize(){
			int t = jdado!=null ? tamh : tamt;
			return new Dimension(t,t);
		}
	}


	public boolean hasteko(){
		super.hasteko();
		longTick = true;
		tam();
		// The told dice are created before zonaJugador runs, because it places dadotell[x] in each
		// zone.
		dadotell = new VDado[zk()][5];
		for(int i=0;i<zk();i++)
			for(int j=0;j<5;j++)
				dadotell[i][j] = new VDado(i,j);
		// Label keys map to fields by position: "pass" becomes bNext and "passb" becomes bBlind.
		String[] tbot = {"resign","pass","false","true","passb"};
		LTLabel[] lab = new LTLabel[5];
		for(int i=0;i<5;i++){
			lab[i] = new LTLabel("HI.ment."+tbot[i],1,true);
			lab[i].jarriAginte(this,lab[i],false); 
			lab[i].eginBotoi(Color.black,Color.white,KErab.kol("atze0"));
			lab[i].kolore("adi",null,1);
		}
		bResign = lab[0];
		bNext = lab[1];
		bFalse = lab[2]; 
		bTrue = lab[3];
		bBlind = lab[4];

		pTell = new LwPanel[zk()];
		lEsan = new LTLabel[zk()];
		blind = new Blind[zk()];
		emaitz = new Emaitz[zk()];
		

		setLwLayout(new Hilay(false,1,10));
		
		LwPanel[] pAurka = new LwPanel[zk()-1];
		zHide = new LwPanel[zk()];
		hHide = new Hilay[zk()];
		for(int i=0;i<zk();i++){
			LwPanel p = new LwPanel();
			zHide[i] = new GainPanel();
			zHide[i].add(p);
			hHide[i] = new Hilay(true,1,0);
			p.setLwLayout(hHide[i]);
			LTErab.kristala(p);
		}
		god = new Godalet();
		aBotIn = new AgBota(this,true,"in");
		aBotOut = new AgBota(this,true,"out");
		aOut = new AgMugi(this); aOut.bizi = true;
		pAg = Hilay.flow(true,1,0,0,aOut,"e",Hilay.flow(true,2,0,0,aBotIn,"e"),"ld");
		LTErab.kristala(pAg);
		// Opponents are stored in reverse seat order: with zk()=4, seat 1 goes to slot 2, seat 2
		// to slot 1 and seat 3 to slot 0.
		for(int i=0;i<zk()-1;i++) {
			int y = (1+i)%zk();
			pAurka[zk()-2-i] = zonaJugador(y,false);
		}

		LwPanel[] zHideGoi = new LwPanel[zk()-1];
		for(int i=0;i<zk()-1;i++){
			int y = (1+i)%zk();
			zHideGoi[zk()-2-i] = Hilay.flow(false,1,2,0,zHide[y],"e");
		}

		pErdi = new LwPanel(); 
		LwPanel[] pb = new LwPanel[2];
		hErdi = new Hilay(false,1,7);
		pErdi.setLwLayout(hErdi);
		pHide0 = new LwPanel();
		pHide1 = new LwPanel();
		pHide0.setLwLayout(new Hilay(false,1,2));
		pHide1.setLwLayout(new Hilay(false,1,2));
		// eskularruko dadoen panelak
		qHide = Hilay.flow(true,1,0,3,Hilay.flow(true,1,0,2,pHide0,"e",pHide1,"e"),"e");

		LwPanel p1 = Hilay.flow(true,1,2,2,
			Hilay.flow(false,1,0,5,pAurka,"ilm"),"zm",
			Hilay.flow(true,1,0,0,
			   Hilay.flow(false,1,0,10,zHideGoi,"lm"),"zm",
			   Hilay.flow(true,1,0,0,Hilay.flow(false,1,0,6,pErdi,"e",aBotOut,"d"),"e"),"l",zHide[x],"m"),"lzm",
			Hilay.flow(false,1,0,10,
			   pb[0]=Hilay.flow(true,1,0,0,Hilay.flow(true,1,0,5,bTrue,"z",bFalse,"z"),"e",new LTHuts(1,null),"e"),"ml",
					   zonaJugador(x,true),"m",
					   pb[1]=Hilay.flow(true,1,0,0,Hilay.flow(true,1,0,5,bNext,"z",bBlind,"z",bResign,"z"),"e",new LTHuts(1,null),"e"),"ml"
					   ), "zem");
		// Both button columns are fixed with dfix(120,0).
		for(int i=0;i<2;i++) ((Hilay)(pb[i].getLwLayout())).dfix(120,0);
		ptap = new PTapete();
		ptap.setLwLayout(new Hilay(true,1,0));
		ptap.add("zlm",p1);
		LwPanel p0;
		add("zlm",p0 = Hilay.flow(true,1,1,0,ptap,"zlm"));
		LTErab.bg(p0,new Color(0x6000));
		
		return true;
	}
	
	class HidePanel extends LwPanel {
		HidePanel(){
			super(); 
			setLwLayout(new LwFlowLayout(0,0));
		} 
		/**
		 * Preferred size is a square of 4*tamh.
		 */
		public Dimension getPreferredSize() { return new Dimension(4*tamh,4*tamh); }
	}
		
	@Override
	public void showit() {
		// kokaNeu runs first, so all per-player arrays are aligned with the current viewpoint
		// before being filled.
		kokaNeu();
		// Full rebuild (denak=true) of both sides from the model, unlike the incremental updates
		// made in pictit.
		jarriDadoak(true,true);
		jarriDadoak(false,true);
		for(int i=0;i<zk();i++){
			jarriTell(i);
			lEsan[i].setText(cont().eliminated[i]>0 ? KErab.hi("eliminated") : " ");
		}
		visButt();
		repaint();
	}
	private JDado bilaDado(int x){
		try {
		// Looks in the cup panels first, then on the table, and returns the first die whose model
		// index is x, or null. Any exception is reported through KErab.akats and also yields null.
		for(int j=0;j<3;j++){ // lehenengoa hide izango da...
			LwPanel p = j==0 ? pHide0 : (j==1 ? pHide1 : pErdi);
			for(int i=0;i<p.count();i++){
				JDado d;
				if((d=(JDado)(p.get(i))).dice.index==x) return d;
			}
		}
		return null; } catch(Exception e){ KErab.akats(e); }
		return null;
	}
	
	class PTapete extends LwPanel {

		int [] val;
		double [][] puntuak;
		double [] tam;
		Color [] kol;

		private double DIST = .4; // bitarteko distantzia erdigunetik
		private double MG = .12; // ertzetik duten distantziaren gutxienekoa
		private int SIMB = 4;

		public PTapete(){
			super();
			diseinu();
		}

		private void diseinu(){
			val = new int[SIMB];
			tam = new double[SIMB];
			// Places the four decorative symbols at random points, using the parameters DIST and
			// MG.
			puntuak = KErab.puntuRnd(SIMB,DIST,MG,lying().freeRandom);
			kol = new Color[SIMB];
 			for(int i=0;i<SIMB;i++) {
				// The size factor ranges from 0.75 to 1.0 times DIST*sqrt(2), roughly 0.42 to 0.57
				// of the scale used in update.
				tam[i] = DIST*Math.sqrt(2)*(3.0+r01())/4;
				val[i] = 2+i;
				// The symbols show values 2 to 5, each blended with the cloth colour by a weight
				// between 0.05 and 0.10.
				kol[i] = KErab.nahastu(KErab.kol(lying().red(val[i]) ? "adi" : "sys"),kolTapete,.05+.05*r01());
			}
		}

		private double r01() { return lying().freeRandom.nextDouble(); }

		void aldatu() { diseinu(); repaint(); } 
		public void update(Graphics g){
			g.setColor(kolTapete);
			Dimension d = getSize();
			g.fillRect(0,0,d.width,d.height); 
			// The scale is min(width, height) raised to 0.9; for example, 400 gives about 220, so
			// a factor of 0.5 draws a 110 px symbol.
			double esk = Math.pow(Math.min(d.width,d.height),.9);
			for(int i=0;i<SIMB;i++) {
				int siz = (int)Math.round(esk*tam[i]);
				KErab.drawDicePoker(g,(int)(Math.round(d.width*puntuak[i][0]))-siz/2,
								(int)(Math.round(d.height*puntuak[i][1]))-siz/2,siz,kol[i],kolTapete,val[i]);
					 }
		}
			
		public boolean isOpaque(){ return true; }
	} 

	/**
	 * Example: an 800x600 panel with zk()=4 gives min(45, 66) = 45 for tamh, clamped to 40; tamt =
	 * min(round(sqrt(40*15)) = 24, 800/20-1 = 39) = 24.
	 */
	private synchronized void tam(){
		Dimension d = getSize();
		tamh = Math.max(10,Math.min(40,Math.min(d.height/10-15,d.width/(3*zk()))));
		tamt = Math.min((int)Math.round(Math.sqrt(tamh*Math.min(15,tamh))), d.width/(5*zk())-1);
		if(tamt>1) txoko.baDabil(5);
	}

}
