/*
 * Tracks one game table on the client: its seats, sized by the player count in bald, its watchers,
 * its current phase and the GameController that runs play. Phase changes go through atal, which
 * updates the table view and starts or pauses the controller. checkIn decodes the compressed log,
 * obtains a view and builds the controller, and only one check-in runs at a time; gameCreated then
 * replays queued sync messages, attaches the view and starts play. As the controller's Door it
 * forwards moves, asynchronous messages and results to bb.sare, and supplies player names, icons
 * and blind state. Answers to Galdera questions come back through thEran, which maps each question
 * key to a network request.
 */
package ralnovik.zona;

import java.awt.Image;
import java.util.List;
import java.util.Vector;

import ludo.beti.KErab;
import ludo.model.base.Door;
import ludo.model.base.GameController;
import ludo.model.base.GameLog;
import ludo.model.base.GameView;
import ludo.model.base.Kit;
import ludo.protocolo.KZubi;

public class ELehia extends KObser implements Door {
	Buru bb;
	/**
	 * txek sends a gorra toggle only after this many KErab.ordu units have passed since the last
	 * click.
	 */
	private static long TARTE_GORRA=5000;
	public GameController controller;
	public GameLog glog;
	public MahaiIkus mahai;
	public boolean ixtekoMah;
	public boolean ixten;
	public long noizMahai;
	public long noizHasi;
	public long arteStop;
	public EBaldintza bald;
	public boolean ffinal;
	public EPartaide[]jokatu;
	public List<String>begiak;
	public long noizPhOk;
	private boolean zainPaintView;
	/**
	 * gameCreated reads each queued entry as four fields (sender, sequence, remaining time,
	 * command) and replays them in order.
	 */
	Vector<String>vsync;
	private CheckIn txekin;
	boolean bota;
	public long noizEkin;
	public boolean sameip;
	public boolean isilarazita;
	public int minustop;
	/**
	 * -1 means no end decision is pending, and checkIn and berriz reset it to -1; nahiBuka reads
	 * -2 as cancel, 1 as a win and any other value as a loss.
	 */
	public int surely;
	public boolean inoizstop;
	int traba;
	String taxuMsg;
	public int zenbaki;
	public int zZah;
	public int posicNeu;
	public int zbd;
	public int zk;
	public int atal;
	
	public ELehia(Buru b, EBaldintza bal, int zb,boolean ff) {
		bb=b;bald=bal;ffinal=ff;zk=bald.zK;zenbaki=zb;
		surely=-1;
		vsync=new Vector<>();
		// One seat is created for each position, so jokatu never holds a null seat.
		jokatu=new EPartaide[zk];
		for(int i=0;i<zk;i++) {
			jokatu[i]=new EPartaide(this,i);
		}
		begiak = new Vector<String>();
		atal(KZubi.L_BEGA);
	}
	public boolean cerrable() {
		// A table can be closed when it is finished, when it is in an opening phase outside
		// championship zones, or when the local member has no seat or has been eliminated.
		if((!bb.zonaCampeonato()&&(atal==KZubi.L_BEGA||atal==KZubi.L_ZAZA))||atal==KZubi.L_BUKA)return true;
		if(partaide(bb.neu)==null||niKanporatua())return true;
		return false;
	}
	public boolean errepikatzerik() {
		EPartaide p=partaide(bb.neu);
		if(atal==KZubi.L_BUKA&&p!=null&&p.stat==KZubi.P_BUKA&&bb.azalJokatzerik(bald.azal)) {
			return true;
		}
		return false;
	}
	public boolean eskeintzerik() {
		// Offered only for a finished two-seat table where both seats are still live and the local
		// member holds one of them.
		if(atal==KZubi.L_BUKA&&zEseri()==2&&zk==2&&partaide(bb.neu)!=null&&bb.azalJokatzerik(bald.azal))return true;
		return false;
	}
	/**
	 * Joins the names of the other seated members, or their placeholder names, with commas;
	 * watchers are added when beg is set, and the local member is left out of both lists.
	 */
	public String strKi(boolean beg) {
		String r="";
		for(int i=0;i<zk;i++) {
			EPartaide p;
			if((p=jokatu[i])!=null&&p.kide!=bb.neu) if(p.kide!=null||p.izenaltxa!=null)r+=(r.length()==0?"":",")+(p.kide!=null?p.kide.izen:p.izenaltxa);
		}
		if(beg) {
			for(String s:begiak) {
				if(!bb.neu.izen.equals(s))r+=(r.length()==0?"":",")+s;
			}
		}
		return r;
	}
	public boolean gorraDen(String k) {
		EPartaide p=partaide(k);
		if(p!=null&&p.gorra)return true;
		return false;
	}
	/**
	 * Only flips the flag and stamps the click time; txek sends the state later, so several quick
	 * toggles produce a single message.
	 */
	public boolean gorratu(EPartaide p) {
		p.klikg=KErab.ordu();
		return p.gorra=!p.gorra;
	}
	
	public int lehenHuts() {
		for(int i=0;i<zk;i++)if(jokatu[i].kide==null)return i;
		return -1;
	}
	public int zEseri() {
		int n=0; for(int i=0;i<zk;i++)n+=KZubi.pBizi(jokatu[i].stat)?1:0;
		return n;
	}
	/**
	 * Maps a board position back to the seat whose log position equals it, and returns null when
	 * there is no controller or no match.
	 */
	public EPartaide aulki(int x) {
		if(controller!=null) {
			for(int i=0;i<zk;i++)if(controller.log.positions[i]==x) return jokatu[i];
			return null;
		}
		else return null;
	}
	public EPartaide partaide(EKide k) {
		for(int i=0;i<zk;i++) {EPartaide p;if((p=jokatu[i]).kide==k)return p;}
		return null;
	}
	public EPartaide partaide(String izen) {
		for(int i=0;i<zk;i++) {EPartaide p;if((p=jokatu[i]).kide!=null&&KZubi.tocayoak(p.kide.izen,izen))return p;}
		return null;
	}
	public boolean niKanporatua() {
		if(controller!=null&&controller.localPlayer()>-1&&controller.eliminated!=null&&controller.eliminated[controller.localPlayer()]>0)
		return true;
		else return false;
	}
	/**
	 * Both callbacks only notify observers; the state itself is read from the controller.
	 */
	public void eliminate(int p) {
		obser(null);
	}
	public void pause(boolean p) {
		obser(null);
	}
	public void nahiBerriz() {
		bb.sare.bezBerriz(null,zenbaki);
	}
	public void nahiAnula() {
		if(!niKanporatua()&&!(atal==KZubi.L_EROR&&surely==0))new Galdera(bb,"anulaGald","",15000,Ekikus.hizk.hi("anulaPeroConfirmar")+". "+Ekikus.hizk.que("anulaPartida",true),this,false,null,false);
	}
	public void nahiStop() {
		if(!niKanporatua()&&controller.pressure<=1)new Galdera(bb,"stopGald","",15000,bb.ekikus.zerGaldeStop(this),this,false,null,false);
	}
	
	public void nahiEkin() {
		if(!niKanporatua())new Galdera(bb,"ekinGald","",15000,(arteStop>KErab.ordu()?Ekikus.hizk.hi("ekinPeroConfirmar")+". ":"")+Ekikus.hizk.que("ekinPartida",true),this,false,null,false);
	}
	public void nahiBuka() {
		if(atal==KZubi.L_EROR&&surely!=-1) {
			String msg=Ekikus.hizk.que(surely==-2?"anulaPartida":"decideSi"+(surely==1?"Ganas":"Pierdes"),true);
			new Galdera(bb,"buka","",15000,msg,this,false,null,false);
		}
	}
	public EPartaide aurkari() {
		EPartaide ep=partaide(bb.neu);
		// The opponent is seat 1-posic, which works because a two-seat table only has positions 0
		// and 1.
		return ep==null||zk!=2?null:jokatu[1-ep.posic];
	}
	
	/**
	 * Setting the same phase again returns at once, so observers see only real changes. Any phase
	 * other than L_ETEN clears arteStop. When a view exists, entering L_JOKO starts the controller
	 * if needed and unpauses it, while L_ETEN and L_EROR warn the controller of the coming pause.
	 */
	public void atal(int at) {
		if(at==atal)return;
		int azen=atal;
		atal=at; if(atal!=KZubi.L_ETEN)arteStop=0;
		if(mahai!=null) {
			if(partaide(bb.neu)!=null&&(atal==KZubi.L_ETEN||atal==KZubi.L_EROR))mahai.irakur.esan(null,KErab.hi("eten.azaldu.ados"+(atal==KZubi.L_ETEN?"Bai":"Ez")));
			EPartaide p=partaide(bb.neu);
			if(atal==KZubi.L_JOKO&&p!=null&&(azen==KZubi.L_ETEN||azen==KZubi.L_EROR||bb.zonaCampeonato()))bb.ekikus.adi(this,true);
			if(atal==KZubi.L_JOKO&&controller!=null){
				mahai.abisuHasi(!controller.started);
				noizHasi=KErab.ordu();
				if(!controller.started)controller.startGame(0);
				controller.pauseGame(false);
			}			
			if(atal==KZubi.L_PRZA&&p!=null)new Galdera(bb,"prest",KErab.hi("partidaMsgPrest"),15000,bb.ekikus.zerGaldePrest(this),this,true,null,false);
			
			if((atal==KZubi.L_ETEN||atal==KZubi.L_EROR)&&controller!=null) {controller.willPauseGame();}
				
			bb.eaJokatzerik();
		}
		obser("atal");
	}
	public String sAtal(boolean mah) {
		long orain=KErab.ordu();
		// While paused with a resume time still ahead, only the countdown to noizEkin is shown.
		// Otherwise the phase name is shown, plus the stop countdown when mah is set and arteStop
		// lies ahead.
		return atal==KZubi.L_ETEN&&noizEkin>orain?Kit.mmss(noizEkin-orain):KErab.hi("partidaEst"+KErab.may(KZubi.ssAtal[atal]))+(atal==KZubi.L_ETEN&&arteStop>=orain&&mah?("  "+Kit.mmss(arteStop-orain)):"");
	}
	
	/**
	 * Each branch checks both the question key and the current phase, so an answer that arrives
	 * after the phase has moved on does nothing.
	 */
	public void thEran(Galdera galdera, int r) {
		String g=galdera.gako;

		// With two players a resign ends only the current bit in bit-by-bit games, and ends the
		// whole game as a give-up otherwise.
		if(controller!=null&&zk==2&&g.startsWith("galdu")&&r==1&&jokoatal()) {
			if(controller.game.bitByBit())controller.endBit("resign"+controller.localPlayer());
			else bukaNik(0,1,GameController.END_GIVEUP);
		}
		
		// With more than two players the resign goes out as a request; r is already 1 here, so
		// "galduBeste" sends 1 and the other galdu keys send 0.
		if(controller!=null&&zk>2&&g.startsWith("galdu")&&r==1&&jokoatal()) { 
			bb.sare.bezEaGaldu(null,zenbaki,g.equals("galduBeste")?(r==1?1:2):0);
		}
		if(g.equals("stopGald")&&atal==KZubi.L_JOKO) {
			if(r==1)bb.sare.bezEaStop(null,zenbaki,minustop);
		}
		if(g.equals("berdinGald")) {
			if(r==1&&jokoatal())bb.sare.bezEaBerd(null,zenbaki);
		}
		if(g.equals("berdinEran")&&jokoatal()) {
			
			bb.sare.bezEsanLehia(null,zenbaki,r==1?"empateBai":"empateEz",true);
			if(r==1)
				{if(controller.game.bitByBit())controller.endBit("draw"); else bukaNik(-1, -1, GameController.END_AGREE);}
		}
		if(g.equals("berriz")) {
			bb.sare.bezBerrizEran(null,zenbaki, r==1);
		}
		if(g.equals("prest")&&atal==KZubi.L_PRZA) {
			if(r==1)bb.bezLehPrest(this,true);
			if(r!=1)itxi("ezetz");
		}
		if(g.equals("anulaGald")&&jokoatal()) {
			if(r==1)bb.sare.bezAnula(null,zenbaki,"nik");
		}
		if(g.equals("anulaEran")&&jokoatal()) {
			bb.sare.bezAnula(null,zenbaki,r==1?"bai":"ez");
		}
		if(g.equals("stopEran")&&atal==KZubi.L_JOKO) {
			bb.sare.bezStopEran(null, zenbaki,minustop, r==1?"bai":"ez");
		}
		if(g.equals("ekinGald")&&atal==KZubi.L_ETEN) {
			if(r==1)bb.sare.bezEkin(null,zenbaki,"nik");
		}
		if(g.equals("ekinEran")&&atal==KZubi.L_ETEN) {
			bb.sare.bezEkin(null,zenbaki,r==1?"bai":"ez");
		}
		if(atal==KZubi.L_EROR) {
			if(r==1&&g.equals("buka")) {
				int[] killres=null;
				// When the local player claims the win (surely 1) in a game with more than two
				// teams, it is ranked first and everyone ranked ahead of it moves down one place;
				// with local seat 0, ranks [2,1,3] become [1,2,3].
				if(controller.game.getTeamCount()>2&&surely>-1) {
					killres=controller.game.getKillResults();
					if(killres!=null&&surely==1) {
						int mypos=killres[controller.localPlayer()];
						if(mypos>1) {
							for(int i=0;i<zk;i++) {
								killres[i]=i==controller.localPlayer()?1:(killres[i]<mypos?(1+killres[i]):killres[i]);
							}
						}
					}
					
				}
				if(killres!=null)
				{
					String comm="END "+GameController.END_FALL;
					for(int i=0;i<zk;i++)comm+=" "+killres[i];
					bb.sare.bezBukaLehia(null, zenbaki,comm);
				}
				else
					bukaNik(surely, surely<0?surely:1-surely, GameController.END_FALL);
			}
		}
		if(r==1&&g.equals("ospa"))itxi("ospa");
	}
	
	private void bukaNik(int nireEm,int besteEm,int buk) {
		bb.sare.bezBukaLehia(null, zenbaki,controller.endCommand(buk, nireEm,besteEm));
	}
	
	/**
	 * Sends each seat's gorra state once TARTE_GORRA has passed since its last toggle, then clears
	 * the stamp so each state is sent only once.
	 */
	void txek() {
		for(int i=0;i<zk;i++)
		if(jokatu[i].klikg>0&&(jokatu[i].klikg+TARTE_GORRA)<KErab.ordu()){
			bb.sare.bezGorraLeh(null,zenbaki,jokatu[i].kide.izen,jokatu[i].gorra);
			jokatu[i].klikg=0;
		}
	}

	/**
	 * Ignored while an earlier CheckIn is still pending. After resetting the per-game state, the
	 * check-in runs on a new thread when th is set, or on the caller's thread otherwise.
	 */
	public void checkIn(int pos, byte[] log,boolean th) {
		if(txekin!=null)return;
		taxuMsg=null;
		inoizstop=false;
		zbd=0;
		surely=-1;vsync=new Vector<>();
		txekin=new CheckIn(pos,log);
		for(int i=0;i<zk;i++) {
			jokatu[i].hasteko();
		}
		if(th)txekin.start();
		else txekin.run();
	}
	class CheckIn extends Thread {
		int pos;byte[]log;
		CheckIn(int p,byte[]lg) {pos=p;log=lg;}
		public void run() {
		for(int i=0;i<zk;i++) {
			jokatu[i].hasteko();
		}
		// posicNeu is set before the controller is built because it indexes glog.positions.
		posicNeu=pos;
		if(log!=null)glog=GameLog.decompress(log);
		ELehia lzah=bb.zeinLehia(zZah);
		// The view of the earlier table zZah, if there is one, is handed to emanMahai.
		mahai=bb.ekikus.emanMahai(ELehia.this,lzah!=null?lzah.mahai:null);
		noizMahai=KErab.ordu();
		mahai.init();
		// A controller is created only when a log was decoded and none exists yet; seat -1 is
		// passed when the local member is not seated.
		if(mahai!=null&&controller==null&&glog!=null){
			controller=new GameController(glog,ELehia.this,3,partaide(bb.neu)==null?(-1):glog.positions[posicNeu]);
			gameCreated();
		}
		// Cleared last, so checkIn stays blocked until the whole sequence has finished.
		txekin=null;
		}
	}
	public void gameCreated() {
		if(controller==null)return;
		KErab.sy("eleh.initGame");
		controller.initGame();
		KErab.sy("eleh.initGame ya");
		// Queued sync messages are replayed only after initGame, in the order they arrived.
		while(vsync.size()>0) {
			String[] vs=Kit.split(vsync.elementAt(0));
			vsync.removeElementAt(0);
			controller.fireSyncFromNet(ELehia.this, Kit.zb(vs[0]),Kit.zb(vs[1]), Kit.zbl(vs[2]),vs[3],false);
		}
		KErab.sy("eleh fire ya");
		GameView gv=this.mahai.createView(glog.positions[posicNeu]);
		// Without a view the method stops here, so the controller is neither given a view nor
		// started.
		if(gv==null)return;
		controller.setAutoForced(bb.neu.flagi(KZubi.F_AUTO));
		controller.setView(gv);
		if(atal==KZubi.L_JOKO)mahai.abisuHasi(false);
		// Play also starts for finished tables, and a paused phase is paused again right after
		// starting.
		if(jokoatal()||atal==KZubi.L_BUKA) {
			KErab.sy("eleh.startGame");
			controller.startGame(-1); KErab.sy("eleh.startGame ya"); if(atal==KZubi.L_ETEN||atal==KZubi.L_EROR) {controller.willPauseGame();}
			}
		obser("begiak");
		bb.ezinJoko=0;
 // viewPainted later reports readiness once, at the first paint after this point.
 zainPaintView=true;
		obser(null);
	}
	public boolean jokoatal() {
		if(atal!=KZubi.L_JOKO&&atal!=KZubi.L_ETEN&&atal!=KZubi.L_EROR)return false;
		else return true;
	}
	/**
	 * The flag is cleared first, so readiness is sent at most once per created game.
	 */
	public void viewPainted() {
		if(zainPaintView&&partaide(bb.neu)!=null) {
			zainPaintView=false;
			bb.bezLehPrest(this,false);
		}
	}
	/**
	 * Restarts with a fresh log: seats keep their members, seats in P_ALTX become empty, and a new
	 * controller replaces the old one.
	 */
	public void berriz(byte[] log) {
		taxuMsg=null; inoizstop=false; zbd=0; surely=-1;
		for(int i=0;i<zk;i++) {
			jokatu[i].berriz();
		}
		glog=GameLog.decompress(log
		);
		vsync=new Vector<>();
		controller=new GameController(glog,ELehia.this,3,partaide(bb.neu)!=null?glog.positions[posicNeu]:(-1));
		gameCreated();
	}
	/**
	 * With no view yet, only ixtekoMah is set and ixten stays true. Otherwise the view is detached
	 * before it is closed, bb.utziLehia is skipped when nola is "erori", and any exception is
	 * reported through KErab.akats.
	 */
	public void itxi(String nola) {
		ixten=true;
		if(controller!=null) controller.close();
		controller=null;
		if(mahai==null) {
			ixtekoMah=true;
			return;
		}
		else {
			MahaiIkus m=mahai; mahai=null;
			try {if(!nola.equals("erori"))bb.utziLehia(this);m.itxi(nola);}catch(Exception e) {KErab.akats(e);}
		}
		ixten=false;
	}
	@Override
	public void fireSyncFromNet(Door rgc, int playerFrom, int sequence, long remain, String command, boolean timedOut) {
		bb.sare.bezLehAkzio(null,zenbaki,playerFrom,sequence,remain,command,timedOut);
	}
	@Override
	public void fireAsyncFromNet(Door rgc, int playerFrom, int playerTo, int sequence, String command) {
		// Player indexes are converted to log entries before sending.
		bb.sare.bezLehAsync(null,zenbaki,glog.entry(playerFrom),glog.entry(playerTo),sequence,command);
	}
	@Override
	public boolean isReady() {
		return true;
	}
	@Override
	public void endGame(String comm, GameController gc) {
		if(gc!=controller) return;
		String[] ord=Kit.split(comm);
		int mot=Kit.zb(ord[1]);
		String msg=KErab.hi("partidaMsgAcaba");
		if(mot==GameController.END_OK)
			bb.sare.bezBukaLehia(null, zenbaki,comm);
		if(mot!=GameController.END_OK)msg+=". "+KErab.hi("finalMotiv")+": "+
			KErab.hi(false,"finalMotiv"+KErab.may(KZubi.ssBuka[mot]));
		if(mahai!=null) {
			mahai.irakur.esan(null, msg);
			if(taxuMsg!=null)mahai.irakur.esan(null, taxuMsg);
		}
	}
	@Override
	public Image getIcon(int player) {
		try {
		EKide k=jokatu[controller.log.entry(player)].kide;
		return k!=null?k.imgIkono():null;
		}catch(Exception e) {KErab.akats(e); return null;}
	}
	@Override
	public String getName(GameController gc, int player) {
		try {
		return jokatu[controller.log.entry(player)].izen();
		}catch(Exception e) {KErab.akats(e); return "";}
	}
	@Override
	public boolean isBlind(int turn) {
		return KZubi.pMamu(jokatu[controller.log.entry(turn)].stat);
	}
	@Override
	public boolean isBrother() {return false;}
	@Override
	public String translate(String s) {
		return KErab.hi(s);
	}
	public void log(String s) {
		
	}
}
