/*
 * Displays one match held by an ELehia as a lightweight panel and serves as the GameView and Txoko
 * through which the match's controller draws. The constructor only stores references, and init
 * builds the layout once and then registers as an observer. From then on, each update recomputes
 * which buttons and icons show from the match state. createView loads the VJoko named in the match
 * properties, and showGame, showAction and updateChrono feed it and the clocks. runAginte handles
 * clicks by comparing the source with each stored control, runM does timed upkeep, and itxi or
 * isola tear everything down.
 */
package ralnovik.zona;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Point;
import java.util.LinkedList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import ludo.beti.KErab;
import ludo.model.base.CardGameModel;
import ludo.model.base.ChangeTurn;
import ludo.model.base.Chrono;
import ludo.model.base.GameController;
import ludo.model.base.GameModel;
import ludo.model.base.GameView;
import ludo.model.base.Kit;
import ludo.model.base.ShowScore;
import ludo.protocolo.KZubi;

import org.torsaza.lw.LwApplet;
import org.torsaza.lw.LwComponent;
import org.torsaza.lw.LwPanel;
import org.torsaza.lw.LwScrollPan;
import org.torsaza.lw.TooltipInfo;

import ralnovik.bakar.AginteEntzule;
import ralnovik.bakar.DefineBaraja;
import ralnovik.bakar.Hilarak;
import ralnovik.bakar.Hilay;
import ralnovik.bakar.IdatziPass;
import ralnovik.bakar.Isolable;
import ralnovik.bakar.LTButton;
import ralnovik.bakar.LTErab;
import ralnovik.bakar.LTImg;
import ralnovik.bakar.LTLabel;
import ralnovik.bakar.LTOpz;
import ralnovik.bakar.LTParr;
import ralnovik.bakar.LTTip;
import ralnovik.bakar.Tinlay;
import ralnovik.jokoview.KartaJoko;
import ralnovik.jokoview.ScoreTau;
import ralnovik.jokoview.TxErab;
import ralnovik.jokoview.Txoko;
import ralnovik.jokoview.VJoko;

public class MahaiIkus extends LwPanel implements TooltipInfo, Observer, Isolable, GameView, Txoko
{
	@Override
	public GameModel game()
	{
		// Yields null until the ELehia has a controller, which is why update guards each game()
		// call.
		return lehia != null && lehia.controller != null ? lehia.controller.game
				: null;
	}
	@Override
	public void isola()
	{
		irakur = null;
		pJok = null;
		pInfo = null;
		pEskuinM = null;
		pBegiak = null;
		panJoko = null;
		uScore = null;
		pScore = null;
		scBeg = null;
		lehia.deleteObserver(this);
		lehia.mahai = null;
		lehia = null;
		ekikus = null;
		pgoi = null;
		ltiNota = null;
		ltiIrit = null;
		ltiIrain= null;
		ltiGorra= null;
		ltiEtsai = null;
		ltiMaite = null;
		ltiAuto = null;
		ltiLag = null;
		ltiHegan = null;
		ltiBaraja = null;
		ltiMapa  = null;
		ltiJoko = null;
		ltiHots = null;
		ltiBegi = null;
		ltiStop = null;
		ltiGald = null;
		ltiBerd = null;
		ltiPiii = null;
		ltiAurrM =null;
		ltiNull = null;
		ltiIrau = null;
		vjoko = null;
		lzBeg = null;
		bBerriz = null;
		bEskeini = null;
		bEkin = null;
		bBuka = null;
		bEseri = null;
		bKanpo = null;
		opzInoiz = null;
		mTxan  = null;
		tSek = null;
		closeScore();
		erlojuFaro=null;
		erlojuGz=null;
		erlojuTx=null;
		if (barajapop != null)
			barajapop.hil();
		barajapop = null;
	}

	public Irakur irakur;
	private LwPanel panJoko, pZama;
	ELehia lehia;
	Ekikus ekikus;
	LTGoi pgoi;
	/**
	 * A previous table whose chat reader init takes over; cleared once init has used it.
	 */
	private MahaiIkus mzah;
	VJoko vjoko;
	private LwPanel pBegiak, pEskuinM;
	public LTImg
		ltiAurrM, ltiPiii, ltiBerd, ltiGald, ltiNull, ltiIrau, ltiBegi,
		ltiHots, ltiAuto, ltiLag, ltiStop,
		ltiJoko, ltiMapa, ltiMaite, ltiEtsai, ltiIrit, ltiHegan, ltiNota, ltiGorra, ltiIrain,
		ltiBaraja;
	private Hilarak plti;
	/**
	 * Set on the first init so later calls return at once.
	 */
	boolean prestMahai;
	private ScoreTau pScore, uScore;
	LwPanel pInfo, pJok;
	private LTLabel lzBeg;
	private LwScrollPan scBeg;
	LTButton bKanpo, bBuka, bEskeini, bIreki, bBerriz, bEseri, bEkin;
	private IdatziPass tSek;
	/**
	 * Time the password field was opened, or 0 when hidden. update shows tSek only while it is
	 * nonzero and bEseri only while it is zero, and runM hides the field after 15000 ms.
	 */
	private long noizTSek;
	/**
	 * Time of the last keep-alive sent by runM, which resends at most once every 60000 ms.
	 */
	long azkenBerri;
	/**
	 * Key "lehia" plus the match number, under which the table is registered with ekikus.krish and
	 * later looked up, minimized or removed.
	 */
	public String zein;
	private LTLabel mTxan;
	private LTPop tpscore;
	LTPop barajapop;
	Erloju erlojuTx, erlojuGz, erlojuFaro;
	LwPanel pErloju;
	LTOpz opzInoiz;
	/**
	 * Bit flags OR-ed in by baDabil. createView resets them to 0.
	 */
	private int xdabil;

	/**
	 * Stores references only. Widgets exist after init, and methods that touch them must not run
	 * earlier.
	 */
	MahaiIkus(ELehia leh, Ekikus ek, MahaiIkus mz)
	{
		ekikus = ek;
		lehia = leh;
		mzah = mz;
	}
	public void init()
	{
		if (prestMahai)
			return;
		prestMahai = true;
		ekikus.mezu("adi", "partidaMsgAbre", "ireki", true);
		// With a previous table, its Irakur is detached from that panel and rebound to this match.
		// Otherwise a new reader is made.
		irakur = mzah == null ? new Irakur(ekikus.bb, lehia) : mzah.irakur;
		if (mzah != null)
		{
			LTErab.remove(mzah.irakur);
			mzah.irakur = null;
			irakur.lehia = lehia;
		}
		// The previous table is closed only when it is a different object.
		if (mzah != null && mzah != this)
			mzah.itxi("joan");
		mzah = null;
		setLwLayout(new Hilay(true, 0, 0));
		LTErab.ertza(this, "raised", 1);

		add("z", pgoi = new LTGoi(ekikus, lehia));
		ppgoi();
		zein = "lehia"+lehia.zenbaki;
		
		// make it known
		Kard kard = new Kard(ekikus.bb,
				zein, null, xPart(),
				this, null, this, false);
		kard.joko(lehia.bald.azal.izen);
		// If ekikus.krish refuses the Kard, the match is closed with "akats".
		if (lehia != null && !ekikus.krish.sartu(kard))
			lehia.itxi("akats");
		ekikus.mahaiak.add(this);
		
		LTLabel lIrek;
		// pZama is the placeholder shown until the game view exists. init moves it into panJoko,
		// and recalc later swaps it for vjoko.
		add("zlm", pZama = Hilay.flow(false, 1, 0, 0, lIrek =
			new LTLabel(KErab.hi("partidaMsgAbre"), 1, true, 14, 10, 10, "ttit"),
		"e"));
		lIrek.kolore("ttit", "tit", 1);
		ekikus.krishP(zein);
		 
		// ezkutu btns first
		LwComponent ccc [] =
		{
			ltiNota = new LTImg("notazio", 2, ekikus,"notazio.TIP"),
			bKanpo = new LTButton(KErab.hi("aginteSalir"), null, ekikus),
			bEseri = new LTButton(KErab.hi("jokatu.ID"), null, ekikus),
			tSek = new IdatziPass(8, ekikus,"tabkey"),
			bEkin = new LTButton(KErab.hi("aginteEkin"), null, ekikus),
			bBuka = new LTButton(KErab.hi("aginteAcabarPartida"), null, ekikus),
			bEskeini = new LTButton(KErab.hi("aginteDesafiar"), null, ekikus),
			bBerriz = new LTButton(KErab.hi("jugarOtra"), null, ekikus),
		},
		cc[] =
		{
			ltiIrau = new LTImg("irauli", 2, ekikus, "giraTab.TIP"),
			ltiAurrM = new LTImg(null, 2, ekikus, "avisoVerTurno"),
			ltiPiii = new LTImg(null, 2, ekikus, "avisoOyeTurno"),
			ltiMapa = new LTImg(null, 2, ekikus, "verMapa"),
			ltiBaraja = new LTImg("auksorta", 2, ekikus, "elegirBaraja"),
			ltiHegan = new LTImg(null, 2, ekikus, "animaRapido"),
			ltiAuto = new LTImg(null, 2, ekikus, "autoForced"),
			ltiStop = new LTImg("stop", 2, ekikus, "stop.TIP"),
			ltiBerd = new LTImg("berdindu", 2, ekikus, "ofrecerEmpate"),
			ltiGald = new LTImg("galdu", 2, ekikus, "yoPierdo"),
			ltiNull = new LTImg("zabor", 2, ekikus, "anulaPartida"),
			ltiGorra = new LTImg("gorra", 2, ekikus, "gorra.kide"),
			ltiIrain = new LTImg("irain", 2, ekikus, "irain.TIP"),
			ltiMaite = new LTImg("maitek", 2, ekikus, "maiteBerri"),
			ltiEtsai = new LTImg("etsaik", 2, ekikus, "etsaiBerri"),
			ltiLag = new LTImg("galdetuk", 1, ekikus, "juegoNormas")
		};
		// The text buttons are kept out of keyboard focus. All of ccc start hidden, and update
		// reveals them according to match state.
		bKanpo.acceptKeyboard = false;
		bEseri.acceptKeyboard = false;
		bBuka.acceptKeyboard = false;
		bEskeini.acceptKeyboard = false;
		bBerriz.acceptKeyboard = false;
		for (int i = 0; i < ccc.length; i++)
			ccc[i].setVisible(false);

		// pInfo holds the status label mTxan. createView later adds the clocks and score to it,
		// and getTooltip may borrow it.
		pInfo = Hilay.flow(true, 0, 2, 2,
			Hilay.flow(false, 1, 1, 0,
				mTxan = new LTLabel("", 1, true, 13, 1, 2, null),
			"lmz"),
		"z");

		erlojuTx = new ErlojuTx(this);
		erlojuGz = new ErlojuGz(this);
		erlojuFaro = new ErlojuFaro(this);
		
		pErloju = Hilay.flow(false, 1, 1, 3, erlojuFaro,"e", erlojuGz,"e", erlojuTx,"em");

		mezu("sys", "partidaMsgAbre", true);
		
		LTErab.ertza(pInfo, "sunken2", 0);
		LTErab.bg(pInfo, "atze0");
		
		pEskuinM = Hilay.flow(true, 0, 2, 2, new LwComponent[]
		{
			plti = new Hilarak(cc, 2, 2, 3),
			pInfo,
			Hilay.flow(false, 1, 3, 10, ccc, null),
			scBeg = new LwScrollPan(
				Hilay.flow(true, 0, 2, 2,
					Hilay.flow(false, 0, 0, 3, new LwComponent[]
					{
						new LTLabel(KErab.hi("begiraleak"), 0, true, 11, 0, 0, null),
						lzBeg = new LTLabel("0", 0, true, 11, 0, 0, "adi"),
						ltiBegi = new LTImg(null, 2, ekikus, "permitirVer"),
						ltiHots = new LTImg(null, 2, ekikus, "permitirHablar")
					}, "m l e e"),
				"z",
				pBegiak = new LwPanel(),
				"e"),
			2),
			irakur,
		},
		"z z z z zml");
		pBegiak.setLwLayout(new Hilay(true, 0, 0));
		LTErab.ertza(scBeg, "sunken2", 1);
		// Splits the table between the game area and pEskuinM at 0.7. recalc later tunes this
		// proportion between 0.66 and 0.82.
		panJoko = Tinlay.bi(false, 2, 3, null,
			pEskuinM, 100, 100, 0.7);
		LTErab.remove(pZama);
		add("zlm", panJoko);
		LTErab.bg(panJoko, "atze");
		LTErab.ertza(panJoko, "sunken2", 2);
		panJoko.add("0", pZama);

		// Registered last, so no update can arrive before every widget it touches exists.
		lehia.addObserver(this);
	}
	private void ppgoi()
	{
		pgoi.iIko.jarri(ekikus.sImg(lehia.bald.azal));
		pgoi.tax(lehia.bald.taxu, lehia.bald.pMin > 0 || lehia.bald.pMax <= 9999);
		tit();
	}
	boolean lehiaDen()
	{
		// True when the current user has a partaide entry in the match. begiraDen is its exact
		// negation.
		if (lehia.partaide(ekikus.bb.neu) != null)
			return true;
		return false;
	}
	boolean begiraDen()
	{
		if (lehia.partaide(ekikus.bb.neu) == null)
			return true;
		return false;
	}
	/**
	 * Recomputes the visibility of every control from match state on each notification. Exceptions
	 * are logged so that the close check after the try still runs.
	 */
	public void update(Observable x, Object s)
	{
		try
		{
			boolean niJokoan = lehiaDen() && !lehia.niKanporatua();
			ltiNull.setVisible(niJokoan && lehia.jokoatal() && !ekikus.bb.zonaCampeonato());
			ltiNota.setVisible(lehiaDen() && lehia.zbd > 0 && game() != null && game().getNotation() != null && game().getNotation().length() > 0);
			ltiHots.setVisible(lehiaDen());
			// Stop shows only for a player still in the game, during L_JOKO, and when txandaz plus
			// guztiz is nonzero.
			ltiStop.setVisible(niJokoan &&
				lehia.bald.txandaz + lehia.bald.guztiz != 0 &&
				lehia.atal == KZubi.L_JOKO);
			ltiAurrM.setVisible(lehiaDen());
			ltiGorra.setVisible(lehiaDen());
			ltiIrain.setVisible(lehiaDen());
			ltiPiii.setVisible(lehiaDen());
			// Draw offers need exactly two players (zk == 2) and a game that allows them.
			ltiBerd.setVisible(lehiaDen()
				&& lehia.zk == 2
				&& game() != null
				&& game().offerDrawAllowed()
			);
			ltiGald.setVisible(lehiaDen()
				&& game() != null
				&& game().getTeamCount() == 2);
			ltiBegi.setVisible(lehiaDen() && !ekikus.bb.zonaCampeonato());
			ltiAuto.setVisible(lehiaDen()
				&& game() != null
				&& game().mayRequireForced());
			ltiIrau.setVisible(vjoko != null && vjoko.iraulible() );
			bEskeini.setVisible(lehiaDen() && lehia.eskeintzerik() && !ekikus.bb.zonaCampeonato());
			bBerriz.setVisible(lehiaDen() && lehia.errepikatzerik() && !ekikus.bb.zonaCampeonato());
			bEkin.setVisible(niJokoan && lehia.atal == KZubi.L_ETEN);
			bBuka.setVisible(niJokoan && lehia.atal == KZubi.L_EROR &&
			    	lehia.controller.phase != 4 && (!lehia.ffinal || lehia.surely == 1));
			// Leave stays available to watchers, before the view exists, when the match is
			// closable, after L_BUKA, or once the user is expelled.
			bKanpo.setVisible(!lehiaDen() || vjoko == null
				|| lehia.cerrable()
				|| lehia.atal == KZubi.L_BUKA
				|| lehia.niKanporatua());
			tSek.setVisible(noizTSek > 0);
			bEseri.setVisible(begiraDen() && ekikus.bb.jokatzerik(lehia, false)
                    && noizTSek == 0);
			bEseri.alferrik(!ekikus.bb.neu.taxurik(lehia.bald));
			
			if( lehia.controller != null )
				lehia.controller.paintView();
			mezustat();
			tit();
			
			// Only a "begiak" notification rebuilds the watcher list.
			if( s != null && s.equals("begiak") )
				infoBegiak();
			
			if( ekikus.zeMah() != this )
				LTErab.fokoIdatzi(irakur);
		}
		catch (Exception e) {
			KErab.akats(e);
		}
		// Runs outside the try, so an "itxi" or "kitto" notification closes the match even if the
		// refresh threw.
		if (lehia != null && s != null && (s.equals("itxi") || s.equals("kitto")))
			lehia.itxi("joan");
	}
	public ELehia lehia()
	{
		return lehia;
	}
	public LwComponent getTooltip(int x, int y)
	{
		// A tooltip is given only while the panel is detached. pInfo is moved into it, and biluztu
		// puts it back.
		if (getLwParent() != null)
			return null;
		LTErab.remove(pInfo);
		LTTip rtip = new LTTip(
			Hilay.flow(true, 0, 2, 2,
				new LTParr(
					lehia.bald.idatziOp(true, true),
					200, true, 0, 12, true,
					"adi", null),
				"z",
				pInfo,
				"z"),
			"atze0");
		rtip.gorde = true;
		return rtip;
	}
	public void mezu(String k, String s, boolean itz)
	{
		// Does nothing before init has created mTxan.
		if (mTxan != null)
		{
			mTxan.kolore("ttit", k, 0);
			mTxan.setText(itz ? KErab.hi(s) : s);
		}
	}
	void mezustat(String k, String s, boolean itz)
	{
		ekikus.mezu(k, s, zein, itz);
	}
	/**
	 * Picks the status text. If any player has stat P_BERR, the replay message is used, with "?"
	 * added when the user is a participant not yet at P_BERR. For example, with two players where
	 * only the other chose replay, the user sees the message with "?". Otherwise the text is
	 * TxErab.sstat, and if that is null, lehia.sAtal(true).
	 */
	void mezustat()
	{
		String s = null;
		EPartaide p = lehia.partaide(ekikus.bb.neu);
		boolean galde = p != null && p.stat != KZubi.P_BERR;
		for (int i = 0; i < lehia.zk; i++)
			if (lehia.jokatu[i].stat == KZubi.P_BERR)
				s = KErab.hi("partidaMsgBerriz") + (galde ? "?" : "");
		if (s == null)
			s = TxErab.sstat(lehia.controller);
		mezustat(
			TxErab.kstat(lehia.controller),
			s != null ? s : lehia.sAtal(true),
			false);
	}
	
	void ezkuta()
	{
		if (lehia.controller != null)
			lehia.controller.hideView();
		LTErab.remove(this);
	}
	void erak()
	{
		foko();
	}
	void foko()
	{
		if( lehia.controller != null )
			lehia.controller.paintView();
		
		if (!ekikus.solasten())
			LTErab.fokoIdatzi(irakur);
	}
	/**
	 * For team play, the names at even indexes, joined by ",", form the first side and those at
	 * odd indexes the second. " - " is placed between the sides only if both are non-empty. For
	 * example, zk=4 with A,B,C,D gives "A,C - B,D". Otherwise every name is joined with " - ".
	 * Empty seats (null kide) are skipped in both cases.
	 */
	String xPart()
	{
		if( lehia.bald.taldeka() )
		{
			String rr[] = { "", "" };
			for (int i = 0; i < 2; i++)
				for (int j = i; j < lehia.zk; j+=2)
				{
					EKide k = lehia.jokatu[j].kide;
					rr[i] += (k == null ? ""
						: ((rr[i].length() == 0 ? "" : ",") + k.izen));
				}
			return rr[0] + (rr[0].length() * rr[1].length() == 0
				? "" : " - ")+rr[1];
		}
		String r = "";
		for (int i = 0; i < lehia.zk; i++)
		{
			EKide k = lehia.jokatu[i].kide;
			r += (k == null ? ""
				: ((r.length() == 0 ? "" : " - ") + k.izen));
		}
		return r;
	}
	/**
	 * The order matters. A pending table close (ixtekoMah) is handled first, then a missing Kard
	 * closes with "akats". After that the card label and chat state are refreshed, the password
	 * field times out, a keep-alive is sent, layout is recalculated and the status is refreshed.
	 */
	void runM()
	{
		Kard k = ekikus.krish.zein(zein);
		if (lehia.ixtekoMah)
		{
			lehia.itxi("joan");
			return;
		}
		if (lehia != null && k == null)
		{
			lehia.itxi("akats");
			return;
		}
		long orain = KErab.ordu();
			k.lh.setText(xPart());
		if (irakur != null)
		{
			irakur.taxek();
			irakur.ixo(!ekikus.bb.neu.berbarik(lehia));
		}
		
		// The password field closes after it has been open more than 15000 ms.
		if (noizTSek > 0 && noizTSek + 15000 < orain)
			hideSek();

		// A keep-alive with myRemain is sent during L_JOKO when it is the local turn or no one
		// owns the turn (owner < 0), and at least 60000 ms after the last one.
		if (lehiaDen() && lehia != null
			&& lehia.controller != null
			&& lehia.atal == KZubi.L_JOKO
			&& (lehia.controller.isLocalTurn() || lehia.controller.gameTurnOwner() < 0)
			&& azkenBerri + 60000 < orain)
		{
			ekikus.bb.sare.bezLehBizi(null,
				lehia.zenbaki, lehia.controller.myRemain());
			azkenBerri = KErab.ordu();
		}
		
		if (ekikus != null && ekikus.noizResize > 0 || vjoko != null && vjoko.moldatuBehar())
			recalc();
		// Status keeps refreshing for 3000 ms after the later of arteStop and noizEkin.
		if (Math.max(lehia.arteStop, lehia.noizEkin) > orain - 3000)
			mezustat();
			
		plti.txek();
	}
	/**
	 * Zeroing noizTSek is what update uses to hide tSek and show bEseri again.
	 */
	void hideSek()
	{
		noizTSek = 0;
		lehia.obser(null);
	}
	public LwApplet applet()
	{
		return ekikus;
	}
	public void baDabil(int x)
	{
		// For example, after calls with 1, 4 and 2, xdabil becomes 7 and lehia.viewPainted runs.
		// It runs again on any later call while the value stays 7.
		xdabil |= x;
		if (xdabil == 7 && lehia != null)
			lehia.viewPainted();
	}
	public boolean istalita()
	{
		// Counts as covered whenever another table is current. Otherwise it asks whether a popup
		// overlaps vjoko's rectangle in root coordinates. On any error it logs and answers false.
		if( ekikus.zeMah() != this )
			return true;
		
		try
		{
			Point p = LTErab.location(vjoko, ekikus.getRoot());
			
			return ekikus.popistali(p.x, p.y, vjoko.getSize().width, vjoko.getSize().height);
		}
		catch (Exception e)
		{
			KErab.akats(e);
			return false;
		}
	}

	void biluztu()
	{
		// Returns pInfo to index 1 of pEskuinM if getTooltip moved it elsewhere.
		if (pInfo != null && pInfo.getLwParent() != pEskuinM)
		{
			LTErab.remove(pInfo);
			pEskuinM.insert(1, "z", pInfo);
		}
	}

	void tit()
	{
		if (pgoi != null)
			pgoi.esan();
	}
	// GameView interface
	public GameView createView(int erabiliEz)
	{
		xdabil = 0;
		try
		{
			ekikus.ltiflag(-1);
			closeScore();
			if (vjoko == null)
			{
				EAzal az = lehia.bald.azal;
				String kla = lehia.glog.props.getProperty("jview");
				if (az.c_view == null || !az.c_view.startsWith(kla))
					az.c_view = kla;
				VJoko vj = VJoko.load(az.c_view);
				
				vj.txoko = this;
				if (!vj.hasteko())
				{
					lehia.itxi("akats");
					return null;
				}
				vjoko = vj;
				uScore = new ScoreTau(game().score, izjoko(), this);
				pScore = new ScoreTau(game().score, izjoko(), this);
				pInfo.add("z", pJok = Hilay.flow(true, 1, 0, 2, pErloju,"z", uScore,"z"));
			}
			ltiHegan.setVisible(game().isAnimated());
			ltiMapa.setVisible(game().usesCoord());
			// The deck icon is shown for card games except the "texa" and "suec" skins.
			ltiBaraja.setVisible(game() instanceof CardGameModel
				&& !lehia.bald.azal.izen.equals("texa")
				&& !lehia.bald.azal.izen.equals("suec"));
			uScore.score = game().score;
			pScore.score = game().score;
			irakur.ixo(!ekikus.bb.neu.berbarik(lehia));
			
			biluztu();
			ppgoi();
			ekikus.krishP(zein);
			if (!ekikus.bb.zonaCampeonato())
				ekikus.lotupop("ireki").hil();
			erak();
			ekikus.mezu("gris", "", "ireki", false);
			return this;
		}
		catch (Exception e)
		{
			KErab.akats(e);
			if( lehia != null )
				lehia.itxi("akats");
			return null;
		}
	}
	public void bukaJoko() { }
	/**
	 * Each check compares x by identity and runs in turn. A click normally matches a single
	 * control, but the LTImg and LTOpz checks match by type.
	 */
	void runAginte(Object x)
	{
		if (x == irakur)
			ekikus.bb.talkEsan(irakur);
		if (x != null && x == opzInoiz)
		{
			opzInoiz.flip();
			lehia.inoizstop = opzInoiz.hauxe;
		}

		if (lehia != null && x == bKanpo && lehia.cerrable())
			lehia.itxi("ospa");

		// With phOk("-"), the user joins the first free seat directly. Otherwise the password
		// field opens and noizTSek is stamped, with a hint in chat if the field is still empty.
		if (x == bEseri && ekikus.ondoTaxu(lehia.bald, lehia, lehia.lehenHuts()) )
		{
			if( lehia.bald.phOk("-") )
				ekikus.bb.jokatuBez(lehia, lehia.lehenHuts());
			else
			{
				if (tSek.id.esan().length() == 0)
					irakur.esan(null, KErab.hi("passwordLehiara"));
				noizTSek = KErab.ordu();
				lehia.obser(null);
				tSek.requestFocus();
			}
		}
		// A correct password is acted on only if more than 20000 ms have passed since the last
		// accepted one. The field is cleared and the user joins.
		if (x == tSek && lehia.bald.phOk(tSek.id.esan()) && lehia.noizPhOk + 20000 < KErab.ordu())
		{
			tSek.id.setText("");
			lehia.noizPhOk = KErab.ordu();
			ekikus.bb.jokatuBez(lehia, lehia.lehenHuts());
			hideSek();
		}

		if (x == bEkin)
			lehia.nahiEkin();
		if (x == bBuka)
			lehia.nahiBuka();
		if (x == bBerriz && !ekikus.bb.zonaCampeonato())
			lehia.nahiBerriz();
		if( x == bEskeini && !ekikus.bb.zonaCampeonato())
				ekikus.gonbidatu(lehia.aurkari().kide, lehia.bald);

		if (x == ltiIrau && vjoko != null)
			vjoko.iraulith();

		if( x == ltiJoko )
			ekikus.browServ(lehia.bald.azal.izen, false);
		if (x == ltiAurrM)
			ekikus.ltiflag(KZubi.F_VETU);
		if (x == ltiPiii)
			ekikus.ltiflag(KZubi.F_OYTU);
		if (x == ltiBegi)
			ekikus.ltiflag(KZubi.F_UTVE);
		if (x == ltiHots)
			ekikus.ltiflag(KZubi.F_UTHA);

		if (x == ltiNota)
			Ekikus.browse("notazio?lehia="+lehia.zbd);

		if (x == ltiNull)
			lehia.nahiAnula();
		if( x == pgoi )
		{
			if (pgoi.sakaIxt)
			{
				// In a championship zone, closing is allowed only after L_BUKA. An active local
				// player is first asked through a 15000 ms Galdera whose text key ends in "2" for
				// two players or "Gehi" otherwise. Anyone else closes at once.
				if (!ekikus.bb.zonaCampeonato() || lehia.atal == KZubi.L_BUKA)
				{
					if (lehiaDen() && lehia.jokoatal() && lehia.controller != null && lehia.controller.localPlayer() > -1 && !lehia.niKanporatua())
					{
						new Galdera(ekikus.bb, "ospa", "", 15000,
							KErab.hi("ospa"
								+ (lehia.zk == 2 ? "2" : "Gehi"))
							+ " " + KErab.hi("galdeOspa"),
							lehia, false, null, false);
					}
					else if (lehia != null)
						lehia.itxi("ospa");
				}
			}
			else
				ekikus.krish.mini(zein);
		}


		if (x == ltiStop)
		{
			// During one's own turn in a game without zorteDuen, an info message is shown instead
			// of requesting a stop.
			if ( lehia.atal == KZubi.L_JOKO
				&& lehia.controller.isLocalTurn()
				&& !lehia.bald.azal.zorteDuen)
				ekikus.info(KErab.hi("stopGalderaTxandan"));
			else
				lehia.nahiStop();
		}

		// && binds tighter than ||, so resign always qualifies, while a draw offer qualifies only
		// when allowed. The message key is "ofrecerEmpate", "yoPierdo" for two players, or
		// "nosRendimos".
		if( x == ltiGald ||
			x == ltiBerd && game() != null && game().offerDrawAllowed()
		)
		{
			if (lehia.controller != null && lehia.jokoatal())
			{
				String msg = Ekikus.hizk.que(
					x == ltiBerd ? "ofrecerEmpate" : lehia.zk == 2
						? "yoPierdo" : "nosRendimos", true);
				new Galdera(ekikus.bb,
					x == ltiBerd ? "berdinGald" : "galduNi", "", 15000,
						lehia.controller.game.questionFinal(msg, lehia.posicNeu, x == ltiBerd),
					lehia, false, null, false);
			}
		}
		if (x == ltiMapa)
		{
			ekikus.ltiflag(KZubi.F_MAPA);
			lehia.controller.paintView();
		}
		if (x == ltiBaraja)
			barajaPop();

		if (x == ltiHegan)
			ekikus.ltiflag(KZubi.F_QUIK);
		if( x == ltiAuto )
		{
			ekikus.ltiflag(KZubi.F_AUTO);
			lehia.controller.setAutoForced(ekikus.bb.neu.flagi(KZubi.F_AUTO));
		}
		if (x == ltiLag)
				ekikus.browServ(lehia.bald.azal.izen, false);
		
		// Matches the watcher icons from infoBegiak, whose gako is "BOTA " plus a name. The name
		// after those 5 characters is sent with bezBota.
		if (x instanceof LTImg)
		{
			LTImg lti = (LTImg) x;
			if(lti.gako != null
				&& lti.gako.startsWith("BOTA ") )
				ekikus.bb.sare.bezBota(null, lehia.zenbaki, lti.gako.substring(5));
		}

		if (x == ltiMaite || x == ltiEtsai)
		{
			String s = lehia.strKi(true);
			// The string from strKi is passed on only when it is at most 80 characters, otherwise
			// "" is passed.
			ekikus.harrePop(x == ltiMaite ? 0 : 1,
				s.length() > 80 ? "" : s);
		}

		if (x == ltiGorra)
		{
			String s = lehia.strKi(false);
			if (s.length() > 0)
			{
				// One LTOpz per comma-separated entry, each preset from gorraDen. Clicking one
				// reaches the LTOpz branch below, which toggles gorratu for that partaide.
				String sk[] = Kit.split(s, ",");
				LTOpz [] opg = new LTOpz[sk.length];
				for (int i = 0; i < opg.length; i++)
				{
					opg[i] = new LTOpz(sk[i], ekikus, 12, false);
					opg[i].aukera(lehia.gorraDen(sk[i]));
				}
				new LTPop(ekikus.bb,
					Hilay.flow(true, 1, 10, 2, opg, "i"),
					null, "gorrau",
					KErab.hi("gorra.kide"), this,
					true, false, null, KErab.nahastu(KErab.kol("azul0"), new Color(0xBB4040), 0.9));
			}
		}
		if (x != null && x == ltiIrain)
			IrainPop.ireki(ekikus.bb, "leh", irakur.log());
		if (x instanceof LTOpz)
		{
			LTOpz opg = (LTOpz) x;
			EPartaide p = lehia.partaide(opg.esan);
			if (p != null)
				opg.aukera(lehia.gorratu(p));
		}
	}
	/**
	 * The popup is built once and reused. Its agHil callback clears the field when it dies, so the
	 * next call builds a new one. The colour 7*16*16*16 is 0x7000, giving RGB (0, 0x70, 0).
	 */
	void barajaPop()
	{
		if (barajapop == null)
		{
			LwScrollPan sp = new LwScrollPan(new BarajaList(this), 2);
			LTErab.ertza(sp, "sunken2", 2);
			barajapop = new LTPop(ekikus.bb,
				sp, null, null,
				KErab.hi("elegirBaraja") + " ("+ KErab.hi(false, lehia.bald.azal.izen) + ")",
				this, true, false, null, new Color(7 * 16 * 16 * 16));
			barajapop.agHil = new AginteEntzule()
			{
				public void aginte(Object x)
				{
					barajapop = null;
				}
			};
		}
		barajapop.erak();
	}
	Thread thSorta;
	/**
	 * Returns at once if this deck is already the game's choice. Otherwise images are loaded on a
	 * background thread. thSorta always points to the newest thread, so an older load that
	 * finishes late neither installs nor clears anything.
	 */
	void eligeBaraja(final DefineBaraja baraja)
	{
		final DefineBaraja actual = DefineBaraja.barajasJuegos
			.get(lehia.bald.azal.izen);
		if (actual != null && actual == baraja)
			return;
		final KartaJoko kjoko = (KartaJoko) vjoko;
		thSorta = new Thread(new Runnable()
		{
			public void run()
			{
				try
				{
					// Two images are always requested, plus a joker image when the deck has
					// comodines. Each is read from "img/nojar/" + clave + name + ".gif".
					LinkedList<String> simg = new LinkedList<String>();
					simg.add("karta" + kjoko.h_t);
					simg.add("sorta"
						+ (kjoko.hamarrekin ? "pok" : "")
						+ kjoko.h_t);
					if (baraja.comodines)
						simg.add("joker" + kjoko.h_t);
					Image[] img = new Image[simg.size()];
					boolean denaOk = true;
					for(int i = 0; i < img.length; i++)
					{
						// Loading stops at the first null, leaving the rest unread, and nothing is
						// installed unless all were loaded.
						if (denaOk)
						{
							img[i] = KErab.agif("img/nojar/"
								+ baraja.clave + simg.get(i) + ".gif", false);
							denaOk = img[i] != null;
						}
					}
					if (denaOk
						&& thSorta == Thread.currentThread())
					{
						// Fitxategi guz deskargatu dira, markak aldatu daitezke
						for(int i = 0; i < img.length; i++)
							kjoko.marraskiak.put(simg.get(i), img[i]);
						// Forces the card view to lay out again with the new images. The choice is
						// stored and sent only when the game name is non-empty.
						kjoko.moldatzeko = true;
						kjoko.ondoMoldatua = false;
						kjoko.moldatu();
						String izj = izjoko();
						if (izj != null && izj.length() > 0)
						{
							DefineBaraja.barajasJuegos.put(izjoko(), baraja);
							ekikus.bb.sare.bezSortak(null,
								DefineBaraja.strJuegos());
						}
					}
				}
				catch (Exception e)
				{
					KErab.akats(e);
				}
				if (thSorta == Thread.currentThread())
					thSorta = null;
			}
		});
		thSorta.start();
	}
	protected void recalc()
	{
		if( vjoko != null )
		{
			Dimension dtot = ekikus.krish.pkom.getSize();
			// For example, with a 1000x800 area, bor = round(8 + 7) = 15 and h = 800 - 24 - 30 =
			// 746. If propxy is 1, pw = 646 / 763 ≈ 0.85, which is clamped to 0.82.
			int bor = (int) Math.round(dtot.height * 0.01 + dtot.width * 0.007);
			vjoko.ertza(bor);
			
			int h = dtot.height - 24 - bor * 2;
			double pw = (h * vjoko.propxy() - 100) / (dtot.width - 207 - bor * 2);
		
			((Tinlay)panJoko.getLwLayout()).prop(
				Math.max(0.66, Math.min(0.82, pw)));
			// The first time vjoko lacks a parent, it takes the placeholder's slot and pZama is
			// dropped.
			if (vjoko.getLwParent() == null)
			{
				LTErab.remove(pZama);
				pZama = null;
				panJoko.add("0", vjoko);
			}
			vjoko.moldatu();
		}
		super.recalc();
	}

	public void abisuHasi(boolean msg)
	{
		// The "started" chat line goes only to participants, but the alert is raised for everyone.
		if (msg && !begiraDen())
			txatLudo(KErab.hi("partidaMsgHasita"));
		ekikus.adi(lehia, false);
	}
	public void txatLudo(String s)
	{
		irakur.esan(null,s);
	}
	public void txat(String s, Color k)
	{
		irakur.txat(null, null, s, k);
	}
	public void txat(String s0, Color k0, String s1, Color k1)
	{
		irakur.txat(s0, k0, s1, k1);
	}
	public void itxi(String nola)
	{
		// Each "akats" close counts a failure. Every third one (count % 3 == 0, for example the
		// 3rd or 6th) shows avisoMemo instead of the load error.
		if (nola.equals("akats"))
		{
			ekikus.bb.ezinJoko++;
			ekikus.mezuPop(null,
				KErab.hi(ekikus.bb.ezinJoko % 3 == 0 ? "avisoMemo" : "partidaMsgErrorCarga"),
				null, null, null);
		}
		ekikus.krish.kendu(zein);
		ekikus.mahaiak.remove(this);
		if (lehiaDen() && ekikus.bb.gunean)
			ekikus.krishP("luditxo");
		if (ekikus.popcto != null)
			ekikus.popcto.pop.erak();
		if( irakur != null )
			irakur.itxi();
		itxi(vjoko);
		vjoko = null;
		LTErab.isola(pJok, false);
		
		// The player and match lists are refreshed for participants, except after "erori" or
		// "ospa".
		if (lehiaDen() && !nola.equals("erori") && !nola.equals("ospa") && ekikus != null && ekikus.lKide != null)
		{
			ekikus.lKide.denakIkusi();
			ekikus.lLehia.denakIkusi();
		}
		ekikus.repaint();
		LTErab.isola(this, true);
		System.gc();
	}
	
	void infoBegiak()
	{
		KErab.sy("infobegiak");
		// Locks lehia.begiak while it is read. The rebuild is skipped when the row count already
		// equals the watcher count.
		synchronized( lehia.begiak )
		{
			int z = lehia.begiak.size();
			if (pBegiak.count() == z)
				return;
			KErab.sy("infobegiak "+z);
			
			lzBeg.setText(""+z);
			List<String> vbeg = new LinkedList<String>();
			for (int i = 0; i < lehia.begiak.size(); i++)
				vbeg.add(lehia.begiak.get(i));
			LTLabel [] ll = new LTLabel[pBegiak.count()];
			LwPanel[] pp = new LwPanel[pBegiak.count()];
			for (int i = 0; i < ll.length; i++)
				ll[i] = (LTLabel) (pp[i] = (LwPanel) pBegiak.get(i)).get(0);
			// Rows whose label is no longer listed are isolated. Names that already have rows are
			// removed from vbeg, so only new names get rows.
			for (int i = 0; i < ll.length; i++)
				if( vbeg.contains(ll[i].esan) )
					vbeg.remove(ll[i].esan);
				else
					LTErab.isola(pp[i], true);
			for( String sbeg : vbeg )
			{
				LTImg im = null;
				// Participants get a kick icon tagged "BOTA " plus the name, which runAginte
				// sends. In a championship zone it uses another image and no tooltip.
				if( lehia.partaide(ekikus.bb.neu) != null )
				{
					im = new LTImg(ekikus.bb.zonaCampeonato() ? "solasez" : "bota",
						0, ekikus, ekikus.bb.zonaCampeonato() ? null : "bota.TIP");
					im.gako = "BOTA "+sbeg;
				}
				pBegiak.add("i",
					Hilay.flow(false, 0, 0, 3,
						new LTLabel(sbeg),
					"m", im,"e"));
			}
			// With more than 3 rows, the list height is fixed at 50 and scrolls.
			scBeg.setPSSize(-1, pBegiak.count() > 3 ? 50 : -1);
		}
	}

	/**
	 * All three clocks share one Chrono. The turn clock repaints on a turn change, and the other
	 * two on a total change.
	 */
	public void updateChrono(Chrono chrono, boolean changedTurn,
		boolean changedTot)
	{
		if (erlojuTx != null)
			erlojuTx.krono = chrono;
		if (erlojuGz != null)
			erlojuGz.krono = chrono;
		if (erlojuFaro != null)
			erlojuFaro.krono = chrono;
		pErloju.invalidate();
		pErloju.validate();
		if (changedTurn && erlojuTx != null)
			erlojuTx.repaint();
		if (changedTot && erlojuGz != null)
			erlojuGz.repaint();
		if (changedTot && erlojuFaro != null)
			erlojuFaro.repaint();
	}
	
	public void aldaKideak()
	{
		if (lehia.controller != null && game() != null)
		{
			lehia.controller.picture(new ShowScore(game(), false),true);
			lehia.controller.picture("changeplayer", true);
		}
	}
	public void teachStop()
	{
	}
	public boolean showAction(Object obj)
	{
		// A turn change or "end" refreshes the status and the clock layout.
		if (obj instanceof ChangeTurn ||
			Kit.equalString(obj, "end"))
		{
			mezustat();
			pErloju.validate();
		}
		// Alerts the user on a local turn with no forced move and no continued turn.
		if (obj instanceof ChangeTurn
			&& ((ChangeTurn)obj).isLocal
			&& lehia.controller.game.getForced(ekikus.bb.neu.flagi(KZubi.F_AUTO)) == null
			&& !lehia.controller.continueTurn)
		{
			ekikus.adi(lehia, false);
		}
		if (obj instanceof ShowScore)
		{
			ShowScore sc = (ShowScore)obj;
			ScoreTau stau = sc.withPause ? pScore : uScore;

			// A paused score reports the results to the server. For example, ires {3,1} sends "3 1
			// " followed by sres().
			if (sc.withPause)
			{
				int [] ires = lehia.controller.game.ires();
				if (ires != null)
				{
					String sir = "";
					for (int i : ires)
						sir += i + " ";
					ekikus.bb.sare.bezTute(null, lehia.zenbaki,
						sir
						+ lehia.controller.game.sres()
					);
				}
			}
			// ShowScore counts as handled even without a score panel. Anything else goes to
			// vjoko.pictit.
			if (stau == null)
				return true;
			
			stau.view(sc.withPause);
			if (sc.withPause)
			{
				closeScore();
				tpscore = new LTPop(ekikus.bb,
					pScore, null, ekikus.sImg(lehia.bald.azal), KErab.hi("marcador"), this, true, false, null, KErab.kol("atze0"));
				tpscore.tam();
				LTErab.fokoIdatzi(irakur);
			}
			return true;
		}
		return vjoko.pictit(obj);
	}
	public void closeScore()
	{
		if (tpscore == null)
			return;
		// pScore is detached before the popup dies, so the next paused score can place it in a new
		// popup.
		LTErab.remove(pScore);
		tpscore.hil();
		tpscore = null;
		LTErab.fokoIdatzi(irakur);
	}
	public void showGame()
	{
		if (vjoko != null)
			vjoko.showit();
		pErloju.validate();
		doPaint();
		baDabil(2);
	}
	public GameController controller()
	{
		return lehia.controller;
	}
	public void doPaint()
	{
		vjoko.erakutsi();
	}
	public void doHide()
	{
	}
	public Component etxe()
	{
		return ekikus;
	}
	public double abiadura()
	{
		// F_QUIK gives 2.5. Otherwise the speed is 1 + 0.75 * zeinAzkar, so zeinAzkar 2 also gives
		// 2.5.
		return ekikus.bb.neu.flagi(KZubi.F_QUIK) ? 2.5 : 1 + 0.75 * lehia.bald.zeinAzkar();
	}
	public void itxi(VJoko j)
	{
		// LTErab.isola is called even when j is null, and only itxi is guarded.
		LTErab.isola(j, true);
		if( j != null )
			j.itxi();
	}
	public void mezuPop(String s)
	{
	}
	public byte [] by(String s)
	{
		return KErab.byUrl(s, false, true, false);
	}
	public boolean maparik()
	{
		// True only with the map flag set and positions not hidden by the controller.
		if (ekikus.bb.neu.flagi(KZubi.F_MAPA) && !lehia.controller.hidePositions())
			return true;
		return false;
	}
	public String izjoko()
	{
		// Any failure reaching the skin name, such as a missing link in the chain, yields "".
		try
		{
			return lehia.bald.azal.izen;
		}
		catch (Exception e)
		{
			return "";
		}
	}
	public String opzioa(int x)
	{
		return lehia.bald.opzioa(x);
	}
	public int ikuspegi()
	{
		// Maps the user's position index (posicNeu) through the positions table in glog.
		return lehia.glog.positions[lehia.posicNeu];
	}
}
