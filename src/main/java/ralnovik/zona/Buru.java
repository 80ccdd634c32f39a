/*
 * Client-side hub for one game zone: it connects to the server through an ESare, turns user
 * actions into `bez*` requests, and handles server messages in the `zerb*` callbacks of
 * ServidorCliente, keeping local tables of tables (lehiak), members (kideak), relations
 * (harremanak), topics (topak) and private chats (solasak) in step with them. `init` must run
 * first: it creates those tables, loads the azal list and starts `run`, a background loop that
 * wakes about every two seconds. That loop flushes pending preference, flag and search requests,
 * times out failed connections, refreshes zone info and topic counts, and refreshes friend status.
 * `sareMoztu` tears all shared state down, and the `KLog` methods collect log text that
 * `zerbKontsola` sends back to the server.
 */
package ralnovik.zona;

import java.io.BufferedReader;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import ludo.beti.DThread;
import ludo.beti.KErab;
import ludo.beti.KLog;
import ludo.model.base.Kit;
import ludo.protocolo.Extremo;
import ludo.protocolo.KZubi;
import ludo.protocolo.ServidorCliente;

public class Buru implements Runnable, ServidorCliente, KLog {
	
	/**
	 * Play permission level read by azalJokatzerik: BATERE allows no azal, JOKLIBRE only azalak
	 * marked libre (or no azal at all), DENA every azal.
	 */
	public enum Jokatzerik {
		BATERE, JOKLIBRE, DENA
	};
	
	/**
	 * Set by jasoInfoZona when the zone number in the info differs from Ekikus.mak (only for mak >
	 * 0); cleared by zerbAldaZona before reconnecting.
	 */
	boolean zonaIxten = false;
	
	Ekikus ekikus;
	
	public long desfase;
	/**
	 * Count of consecutive failed connection attempts: saiaKonek increments it on failure and sets
	 * it to -1 on success, and run clamps it to 0..3 to lengthen the retry wait.
	 */
	public int ezinKonek;
	public int ezinJoko;
	/**
	 * Only written by zerbNotifyKop.
	 */
	int zNotify = 0;

	public Buru.Jokatzerik jokatzerik;
	/**
	 * gunean is true only while jarriEzin was last given a null status; lortuGunean stays true
	 * once any connection has succeeded.
	 */
	public boolean gunean, lortuGunean;
	private long noizGC;
	private long noizAgortuEsanBehar;
	/**
	 * Last full-list request times, index 0 for alphabetic and 1 for the other order, each
	 * throttled separately by LAPSOKUXKU.
	 */
	private long[] noizDena = new long[2];
	public boolean eskaDena;
	/**
	 * Connection state as set here: 1 while waiting, 2 after a failure, 3 once the init request is
	 * sent or accepted, 0 after the failure wait expires or on disconnect.
	 */
	int nolaKonek;
	/**
	 * Time the state last entered 2; run waits from here before resetting to 0.
	 */
	private long noizEzinKonek;
	
	/**
	 * Time of the last friend-status request; zeroed whenever the friend view is hidden or the
	 * status changes, so the next visible pass asks at once.
	 */
	private long noizLagunik;
	
	/**
	 * When non-zero, a flag change is pending; run sends neu.kbaiez once LAPSOBILA ms have passed
	 * and then zeroes it.
	 */
	public long noizFlag;
	/**
	 * Absolute time at which run sends the search request set up by bilaBez; 0 means none pending.
	 */
	public long noizBila;
	public boolean eginBila;
	public Neu neu;
	public ESare sare;
	long noizTopak;
	public EKide noriNahi;
	public ELehia lehiaNahi;
	/**
	 * Stamped in init and in sareMoztu; run uses it in the zone-info refresh interval, which is
	 * capped at 240000 ms.
	 */
	private long noizGunetikKanpo;
	private long noizInfoZona;

	
	/**
	 * Table and seat remembered by galdeTaxu, used in thEran after a yes to the "taxutu" question
	 * to join that seat.
	 */
	ELehia taxuLeh;
	int taxuPos;
	/**
	 * Sender and azal of the offer currently being asked about, set by zerbEskeini and read by
	 * thEran and eaJokatzerik.
	 */
	EKide norkNahi;
	EAzal azalNahi;
	public boolean jokatuNahi;
	/**
	 * Answer to the "etsairik" question: etsairik sets it to -1 and polls until thEran stores the
	 * real answer.
	 */
	private int etsairikEran;
	/**
	 * Tables keyed by their number; members, relations and chats below are keyed by name (chats by
	 * the other party's name).
	 */
	Hashtable<Integer, ELehia> lehiak;
	Hashtable<String, ETopa> topak;
	Hashtocay<EKide> kideak;
	Hashtocay<EHarreman> harremanak;
	public Hashtocay<Irakur> solasak;
	/**
	 * Open questions keyed by their gako, read through galdera(g).
	 */
	Hashtable<String, Galdera> hgaldegako = new Hashtable<String, Galdera>();
	/**
	 * Topic counts are re-requested at most every 90000 ms.
	 */
	private static final long BETATOPAK = 90000l;
	/**
	 * Sleep between run passes; halved to 1000 ms while a table is stopped or has a fallen player.
	 */
	private static final int BETAALDIZKA = 2000;
	/**
	 * Time limit passed to every Galdera opened here.
	 */
	public static final long EGONGALDERA = 15000L;
	/**
	 * Delay before a pending flag change is sent; search requests wait this long, or a third of it
	 * (500 ms) when egin is true.
	 */
	private static final long LAPSOBILA = 1500;
	/**
	 * Minimum gap between two full-list requests of the same order, and base of the zone-info
	 * refresh interval.
	 */
	private static final long LAPSOKUXKU = 60000;

	/**
	 * azalak maps each azal by name; tAzal keeps them in source-line order with iAzal equal to the
	 * index, the same index used for neu.sailkak.
	 */
	Hashtable<String, EAzal> azalak;
	EAzal[] tAzal;

	public Buru(Ekikus ek) {
		ekikus = ek;
	}

	/**
	 * The steps run in this order because the loop thread started last iterates these tables, and
	 * neu must exist before run reads it; KErab.klog is pointed here so library logging lands in
	 * ksy/kakats.
	 */
	public void init() {
		KErab.klog = this;
		kideak = new Hashtocay<EKide>();
		lehiak = new Hashtable<Integer, ELehia>();
		harremanak = new Hashtocay<EHarreman>();
		topak = new Hashtable<String, ETopa>();
		solasak = new Hashtocay<Irakur>();
		noizGunetikKanpo = System.currentTimeMillis();
		irakurAzalak(this, ekikus.emanAzalak());
		neu = new Neu(this, "");
		new DThread(this).start();
	}

	/**
	 * True only for Ekikus.mak 0; jasoInfoZona also reads its player count from a different field
	 * in that zone.
	 */
	public boolean zonaCampeonato() {	return Ekikus.mak == 0; }
	
	/**
	 * Each line is split into fields: 0 is the name (map key untrimmed, EAzal name trimmed), 1-3
	 * go straight to EAzal, 4 and 5 are true only when equal to "bai", and the rest form groups of
	 * five of which the first three build an Opzio. With 16 fields there are (16-6)/5 = 2 options,
	 * read from fields 6-8 and 11-13; 15 fields give 1 option and the spare fields are ignored.
	 */
	private void irakurAzalak(Buru b, String s) {
		// Parsing happens once; later calls keep the first table.
		if (azalak != null)
			return;
		azalak = new Hashtable<String, EAzal>();
		String[] sa = Kit.split(s, "\n");
		tAzal = new EAzal[sa.length];
		for (int i = 0; i < sa.length; i++) {
			try {
				String[] ss = Kit.split(sa[i]);
				Opzio[] opz = new Opzio[(ss.length - 6) / 5];
				for (int j = 0; j < opz.length; j++) {
					opz[j] = new Opzio(ss[6 + j * 5], ss[6 + j * 5
							+ 1], ss[6 + j * 5 + 2]);
				}
				azalak.put(ss[0], tAzal[i] = new EAzal(b, ss[0].trim(),
						ss[1], ss[2], ss[3], ss[4].equals("bai"), ss[5]
								.equals("bai"), opz));
				tAzal[i].iAzal = i;
				tAzal[i].hasiBal();
			} catch (Exception e) {
				KErab.akats(e);
			}
		}
	}

	/**
	 * The key is the text before the first '.', so "abc.2" looks up "abc"; thEran passes the gako
	 * with its "taxutu" prefix removed.
	 */
	EAzal zeinAzal(String s) {
		return s == null ? null : azalak.get(Kit.split(s, ".")[0]);
	}

	/**
	 * Sorts a copy by localized name, leaving tAzal and every iAzal index untouched.
	 */
	EAzal[] ordenHizk() {
		EAzal[] r = tAzal.clone();
		String[] s = new String[r.length];
		for (int i = 0; i < r.length; i++) {
			s[i] = KErab.hi(r[i].izen);
		}
		ordena(r, s);
		return r;
	}
	
	
	/**
	 * Does nothing while a connection object exists; the port is 8070 plus the zone number.
	 */
	public void saiaKonek() {
		if (sare != null)
			return;
		
		jarriEzin("porZain", 1);
		
		// The new ESare is not kept here; the next line relies on it being reachable through the
		// sare field.
		new ESare(this, 8070 + Ekikus.mak);
		if (!sare.stat.equals("ondo")) {
			sare.moztu("hasiez",false, "", false);
			// ezinKonek starts at 0, so the third failure in a row (counter reaching 3) switches
			// to the stronger message; after a success it restarts from -1, so four failures are
			// needed.
			jarriEzin(++ezinKonek >= 3 ? "porEzinezkoJar" : "porEzin", 2);
			Ekikus.puteki();
			return;
		}
		// -1 so the next failure counts from 0 again.
		ezinKonek = -1;
		sare.bezInit(null, neu.izen, "20", Ekikus.gako,
				System.getProperty("java.version", ""), "_"
						+ System.getProperty("os.name", ""),
				Ekikus.toki == null ? "" : Ekikus.toki);
		nolaKonek = 3;
	}

	/**
	 * A null zer means connected; any other value, even "", means offline, which drops the pending
	 * play wish, offer target and full-list request. Because saiaKonek passes through state 1
	 * first, each failed attempt records a fresh noizEzinKonek.
	 */
	public synchronized void jarriEzin(String zer, int nk) {
		gunean = zer == null;
		if (nk == 2 && nolaKonek != 2) noizEzinKonek = System.currentTimeMillis();
		nolaKonek = nk;
		eginBila = gunean;
		lortuGunean = lortuGunean || gunean;
		if (!gunean) {
			jokatuNahi(false, null);
			noriNahi = null;
			eskaDena = false;
		}
		if (lortuGunean)
			Ekikus.puteki();
		
		noizLagunik = 0;
		
		ekikus.jarriEzin(zer);
	}

	/**
	 * Loop runs until ekikus stops or is gone; every pass is wrapped so one exception is logged
	 * without ending the thread.
	 */
	public void run() {
		long orain;
		boolean eten = false;
		
		
		while (ekikus != null && ekikus.martxan()) {
			orain = KErab.ordu();
			try {


				
				if (neu != null) {
					// Sends pending preferences only after they have settled for 1.5 s.
					bidaliNahiago(false);

					if (sare != null &&noizFlag>0 && noizFlag + LAPSOBILA < orain) {
						noizFlag = 0;
						sare.bezFlag(null, neu.kbaiez);
					}
					if (sare != null && noizBila > 0 && noizBila < orain) {
						noizBila = 0;
						sare.bezBilatu(null, ekikus.flagsBila(), eginBila);
					}
				}
				
				// Failure wait is 3000 + 5000 * clamp(ezinKonek, 0, 3) ms: 8000 ms after the first
				// failure, 18000 ms from the third on; then the state returns to 0.
				if (nolaKonek == 2 && orain > noizEzinKonek + 3000 + 5000*Math.max(0, Math.min(3, ezinKonek)))
					jarriEzin("", 0);
				// Zone info is fetched by URL on a separate thread so a slow request does not
				// stall this loop.
				if (!gunean && System.currentTimeMillis() - noizInfoZona > Math
						.min(240000L, LAPSOKUXKU + noizGunetikKanpo / 4)) {
					new DThread(new Runnable() {
						public void run() {
							// Stamped before the fetch so later passes stop spawning new fetches
							// once this thread has begun.
							noizInfoZona = System.currentTimeMillis();
							String s = KErab.sUrl("infoz", false, false);	
							if (s != null) 
								jasoInfoZona(s);
							}
					}).start();
				}
				
				for (EHarreman h : harremanak.values()) {
					if (h.zikin()) {
						h.obser("kitto");
						harremanak.remove(h.izen);
					}
				}
				// Recomputed each pass: true if any table with an open mahai is stopped or has a
				// fallen player, which halves the sleep below.
				eten = false;
				for (ELehia leh : lehiak.values()) {
					if ((leh.atal == KZubi.L_ETEN || leh.atal == KZubi.L_EROR)
							&& leh.mahai != null)
						eten = true;
					if (leh.partaide(neu) != null)
						leh.txek();
				}
				// Topic counts are refreshed every BETATOPAK only when the UI wants them and neu
				// has the F_TXAT flag.
				if (noizTopak + BETATOPAK < orain && ekikus.topakBehar()) {
					if (neu.flagi(KZubi.F_TXAT))
						eskaZenbTopak();
				}
				if (orain - neu.noizKonta > 60000L)
					neu.kontaPlus();
				// Fires the delayed expiry notice scheduled by zerbPlus.
				if (noizAgortuEsanBehar > 0 && noizAgortuEsanBehar < orain) {
					ekikus.infoplus();
					noizAgortuEsanBehar = 0;
				}

				ekikus.aldizka();
				
				// Friend status is requested every 30 s while the friend view is visible.
				if (!ekikus.lagunBistan())
					noizLagunik = 0; 
				else
					if (orain-noizLagunik > 30000L) {
						sare.bezLagunik(null);
						noizLagunik = orain;
					}
				
				if (orain-noizGC > 180000L) {
					noizGC = orain;
					System.gc();
				}
			} catch (Exception e) {
				KErab.akats(e);
			}
			Kit.sleep(BETAALDIZKA/(eten ? 2 : 1));
		}
	}

	/**
	 * Stamps before sending so run does not repeat the request while the reply is pending;
	 * zerbTopak stamps again on arrival.
	 */
	private void eskaZenbTopak() {
		noizTopak = KErab.ordu(); 
		sare.bezTopak(null);
	}

	/**
	 * Matches neu's own name or the localized word for "jugador" in upper case.
	 */
	public boolean zeu(String s) {
		if (s != null
				&& (s.equals(neu.izen) || s.equals(KErab.hi("jugador").toUpperCase())))
			return true;
		return false;
	}

	
	/**
	 * Field 0 is compared with the zone number (only when mak > 0); the player count is field 2 in
	 * zone 0, otherwise field 1. With mak 3 and fields ["3","120"], zonaIxten stays false and the
	 * label shows 120.
	 */
	void jasoInfoZona(String s) {
		noizInfoZona = System.currentTimeMillis();
		String[] ss = Kit.split(s);
		if (Ekikus.mak > 0)
			zonaIxten = Kit.zb(ss[0]) != Ekikus.mak; 
		int jkop = Kit.zb(ss[Ekikus.mak == 0 ? 2 : 1]);
		if (ekikus.lKopuru != null)
			ekikus.lKopuru.setText("" + jkop);
	}


	/**
	 * The question gako is "taxutu" plus the azal name; thEran later cuts those 6 letters off to
	 * find the azal.
	 */
	public void galdeTaxu(EAzal az, ELehia leh, int z) {
		taxuLeh = leh;
		taxuPos = z;
		new Galdera(this, "taxutu" + az.izen, "", EGONGALDERA,
				Ekikus.hizk.que("galdeTaxu", true), null, false, null, false);
	}

	/**
	 * Answer callback for every Galdera opened here; r == 1 is treated as yes and the gako prefix
	 * picks the action.
	 */
	void thEran(Galdera galdera, int r) {
		String g = galdera.gako;
		if (g.startsWith("eskeini")) {
			// A yes becomes "bai" only if the offered azal is still allowed now, else
			// "ezinEskeini"; any other answer sends "ezinEzetz".
			sare.bezErantzun(null, norkNahi.izen, r == 1 ? (azalJokatzerik(azalNahi) ? "bai"
					: "ezinEskeini")
					: "ezinEzetz");
			if (r == 1 && azalJokatzerik(azalNahi))
				jokatuNahi(true, null);
		}
		if (r == 1 && g.equals("ospa")) {
			// Every table where neu is seated with an open mahai is closed before the connection
			// is cut.
			for (ELehia leh : lehiak.values()) {
				if (leh.mahai != null && leh.partaide(neu) != null)
					leh.itxi("erori");
			}
			sareMoztu("joan","ospa",false);
		}
		if (g.startsWith("taxutu") && r == 1) {
			zeinAzal(g.substring(6)).taxutu();
			// Preferences are flushed immediately so the server has them before the join request.
			bidaliNahiago(true);
			if (taxuLeh != null && taxuLeh.bald.phOk("-"))
				jokatuBez(taxuLeh, taxuPos);
		}
		if (g.equals("etsairik"))
			etsairikEran = r;

		// Gako carries two numbers, e.g. "puskatu_12_3" sends 12 and 3.
		if (r == 1 && g.startsWith("puskatu_")) {
			String[] ss = Kit.split(g, "_");
			sare.bezCtoPuskatu(null, Kit.zb(ss[1]), Kit.zb(ss[2]));
		}
		if (r == 1 && g.startsWith("utzicto_")) {
			String[] ss = Kit.split(g, "_");
			sare.bezCtoUtzi(null, Kit.zb(ss[1]), Kit.zb(ss[2]));
		}

	}

	Irakur zeinSolas(String k) {
		return solasak.get(k);
	}

	public void eragin(String s) {
		if (s != null && s.length() > 0)
			sare.bezEragin(null, s);
	}

	/**
	 * Nothing is shown without an open table window; unless sartzean is set, messages are also
	 * held back during the first 10 s after noizMahai.
	 */
	void infoleh(ELehia leh, String s, boolean sartzean) {
		if (leh != null && leh.mahai != null && leh.mahai.irakur != null
				&& (sartzean || KErab.ordu() - leh.noizMahai > 10000))
			leh.mahai.irakur.esan(null, s);
	}

	void infobehar(String s) {
		ekikus.info(s);
	}

	/**
	 * noizNahiago > 0 marks unsent changes; they go out once 1500 ms old, or at once when buk is
	 * true, and the mark is cleared.
	 */
	void bidaliNahiago(boolean buk) {
		if (neu.noizNahiago > 0
				&& (buk || neu.noizNahiago + 1500 < KErab.ordu())) {
			sare.bezNahiago(null, neu.emanNahiago());
			neu.noizNahiago = 0;
		}

	}

	/**
	 * Refused with a notice while a full list is already on its way or the same order was
	 * requested less than 60 s ago; the timestamp moves only when a request is actually sent.
	 */
	public void eskaDena(boolean alfabet) {
		long noiz = KErab.ordu();
		if (noiz - noizDena[(alfabet ? 0 : 1)] < LAPSOKUXKU || eskaDena) {
			infobehar(KErab.hi("kuxkuRapido"));
		} else {
			noizDena[(alfabet ? 0 : 1)] = KErab.ordu();
			eskaDena = true;
			ekikus.visDena(false, KErab.hi("recibeDatos"));
			sare.bezDena(null,alfabet);			
		}
	}

	/**
	 * A null member opens a public table, otherwise the offer goes to k, who is remembered in
	 * noriNahi; both mark a play wish, which makes eaJokatzerik block further play.
	 */
	public void irekiBez(String bal, EKide k) {
		if (k == null)
			sare.bezIreki(null, bal);
		else {
			sare.bezEskeini(null, k.izen, bal);
			noriNahi = k;
		}
		jokatuNahi(true, null);
	}

	public void bilaBez(boolean egin) {
		noizBila = KErab.ordu() + LAPSOBILA/(egin ? 3 : 1);
		eginBila = egin;
	}

	/**
	 * A refusal reason from neu is shown instead; etsairik may block while asking the user, and
	 * the seat is remembered for zerbBegiraZuk.
	 */
	public void begiraBez(ELehia leh, int pos) {
		String motivo = neu.begiratzerik(leh);
		if (motivo != null)
			infobehar(KErab.hi(motivo));
		else if (!etsairik(leh)) {
			sare.bezBegira(null, leh.zenbaki);
			leh.posicNeu = pos;
		}
	}

	public void jokatuBez(ELehia l, int non) {
		// With a request already pending, the calling thread waits 3 s and warns only if the
		// earlier request is still unanswered.
		if (jokatuNahi) {
			Kit.sleep(3000);
			if (jokatuNahi)
				infobehar(KErab.hi("partidaMsgYaNahi"));
			return;
		}
		if (!etsairik(l)) {
			jokatuNahi(true, l);
			sare.bezLehiara(null, l.zenbaki, non);
		}
	}

	void jokatuNahi(boolean b, ELehia l) {
		jokatuNahi = b;
		lehiaNahi = l;
		eaJokatzerik();
	}


	/**
	 * Only DENA, or JOKLIBRE with a libre or null azal, allows play.
	 */
	boolean azalJokatzerik(EAzal az) {
		if (jokatzerik == Jokatzerik.DENA
				|| (jokatzerik == Jokatzerik.JOKLIBRE && (az == null || az.libre)))
			return true;
		return false;
	}
	
	/**
	 * Requires a table that is not marked bota, whose azal is allowed, that is in phase L_BEGA,
	 * and that neu is not seated at, with neu's rating for that azal inside [pMin, pMax]; a
	 * negative pMax means no upper bound. osorik also demands that neu is rated and phOk("-")
	 * holds. Example: pMin 1200, pMax -1, rating 1500 passes.
	 */
	public boolean jokatzerik(ELehia leh, boolean osorik) {
		if(leh != null &&
				 !leh.bota && azalJokatzerik(leh.bald.azal) && leh.atal == KZubi.L_BEGA && leh.partaide(neu) == null
				&& (!osorik || (neu.taxurik(leh.bald) && leh.bald.phOk("-")))
				&& neu.sailkak[leh.bald.azal.iAzal].trebep >= leh.bald.pMin
				&& (leh.bald.pMax < 0 || neu.sailkak[leh.bald.azal.iAzal].trebep <= leh.bald.pMax)
							)
							
			return true;
		return false;
	}

	
	/**
	 * Limits depend on the permission bj: for 3, zl[1] may be at most 1 and zl[0] at most 3; for 1
	 * or 2, zl[1] must be 0 and zl[0] at most 2; 0 or a pending wish blocks all. With bj 1 and zl
	 * {2,0}, the level becomes JOKLIBRE.
	 */
	public void eaJokatzerik() {
		final int[] zl = neu.zleh();
		int bj = neu.baimenikJokatu(); 
		Jokatzerik jwas = jokatzerik;

		if (bj == 0 || zl[1] >= (bj == 3 ? 2 : 1) || zl[0] >= (bj == 3 ? 4 : 3) || jokatuNahi)
			jokatzerik = Jokatzerik.BATERE;
		else
			jokatzerik = bj == 1 ? Jokatzerik.JOKLIBRE : Jokatzerik.DENA;
		// Side effects run only on a change of level.
		if (jwas == jokatzerik)
			return;

		// An open offer for an azal no longer allowed is answered automatically with 3.
		if (!azalJokatzerik(azalNahi) && galdera("eskeini") != null)
			galdera("eskeini").eran(3);
		ekikus.aldaItems();
		ekikus.pbald.biziAzalak();
	}

	Galdera galdera(String g) {
		return hgaldegako.get(g);
	}

	ETopa zeinTopa(String s) {
		return topak.get(s);
	}

	/**
	 * Returns the first topic with an open talk; Hashtable order is not defined, so with several
	 * open any may be returned.
	 */
	public ETopa topaIrekia() {
		for (ETopa t : topak.values())
			if (t.talk != null)
				return t;
		return null;
	}

	ELehia zeinLehia(int l) {
		return lehiak.get(l);
	}

	/**
	 * For neu's own entry, the configuration is applied to neu and neu itself is returned, so
	 * identity checks against neu elsewhere hold.
	 */
	EKide emanKide(String k) {
		EKide ki = EKide.kideStr(this, k);
		if (!ki.izen.equals(neu.izen))
			return ki;
		neuKonfig(k);
		return neu;
	}

	EKide zeinKide(String k) {
		return kideak.get(k);
	}

	public EHarreman zeinHarr(String k) {
		return harremanak.get(k);
	}

	/**
	 * A positive zl searches only the seats of that table, and gives null if the table is unknown;
	 * zl <= 0 uses the global member map.
	 */
	EKide zeinKide(int zl, String k) {
		if (zl <= 0)
			return zeinKide(k);
		EKide kid;
		ELehia leh = zeinLehia(zl);
		if (leh != null) {
			for (int i = 0; i < leh.zk; i++) {
				if ((kid = leh.jokatu[i].kide) != null && kid.izen.equals(k))
					return kid;
			}
		}
		return null;
	}

	public void sartuLehiaKide(ELehia leh, EKide k, int pos, int stat,
			boolean irekitzean, byte[] log) {
		if (leh == null)
			return;
		// True when neu already sat in this very seat, in which case its running controller is
		// kept.
		boolean banekien = k == neu && leh.jokatu[pos].kide == k; 
		leh.jokatu[pos].kide = k;
		leh.jokatu[pos].stat = stat;
		leh.obser(k);
		if (k == neu) {
			// A P_JOAN status for neu skips the reset; otherwise a replaced seat drops the old
			// controller, and a log is checked in unless the status is P_ITZU.
			if (stat != KZubi.P_JOAN) {
				eaJokatzerik();
				if (leh.controller != null && !banekien) {
					leh.controller.close();
					leh.controller = null;
				}
				if (log != null && stat != KZubi.P_ITZU && leh.controller == null)
					leh.checkIn(pos, log, true);
			}
		} 

		// Other players joining are announced only outside the initial table opening.
		if (k != neu && !irekitzean && leh.mahai != null)
			infoleh(leh, k.izen + " " + KErab.hi(false, "lehianInJok"), true);
		if (leh.mahai != null)
			leh.mahai.aldaKideak();
	}

	/**
	 * sailkak and tAzal share the same index, so each azal's last value takes neu's rating for it.
	 */
	void neuKonfig(String s) {
		neu.jarriKonfig(s);
		for (int i = 0; i < tAzal.length; i++) {
			tAzal[i].azkenBal.taxu = neu.sailkak[i].taxu; 
			tAzal[i].obser(null);
		}
		ekikus.aldaItems();
		ekikus.aldaOpzs();
	}

	
	/**
	 * Preferences are flushed while the link is still up; afterwards every table and member goes
	 * through zerbKanpora and relations and topics get "kitto". The loops work on copies because
	 * those calls remove from the maps. The final clears run even if a step threw.
	 */
	public void sareMoztu(String nola, String zehatz, boolean lehio) {
		if (sare == null)
			return;
		try {
			noizGunetikKanpo = System.currentTimeMillis();
			bidaliNahiago(true);
			if (sare != null)
				sare.moztu(nola, false, zehatz, lehio);
			sare = null;
			// "hasiez" leaves the status alone; "joan" sets an empty status, other reasons "por"
			// plus KErab.may(nola).
			if (!nola.equals("hasiez"))
				jarriEzin(nola.equals("joan") ? "" : "por"
						+ KErab.may(nola), 0);
			ekikus.itxiSare();
			for (Integer leh : new LinkedList<Integer>(lehiak.keySet()))
				zerbKanpora(null, leh.toString());
			for (String ki : new LinkedList<String>(kideak.keySet()))
				zerbKanpora(null, ki);
			for (EHarreman ha : new LinkedList<EHarreman>(harremanak.values()))
				ha.obser("kitto");
			if (lehio)
				for (Irakur so : new LinkedList<Irakur>(solasak.values()))
					so.itxi();
			for (ETopa to : new LinkedList<ETopa>(topak.values()))
				to.obser("kitto");

		} catch (Exception e) {
			KErab.akats(e);
		}
		sare = null;
		lehiak.clear();
		kideak.clear();
		harremanak.clear();
		topak.clear();
	}
	
	boolean etsaiDen(String k) {
		EHarreman ha;
		if ((ha = zeinHarr(k)) != null && ha.lagun == false)
			return true;
		return false;
	}

	/**
	 * Returns false at once without enemies; otherwise asks and polls every 200 ms until thEran
	 * stores the answer, blocking the caller, and returns true (do not enter) unless the answer
	 * was 1.
	 */
	boolean etsairik(ELehia leh) {
		boolean bada = false;
		EKide ki;
		for (int i = 0; i < leh.zk; i++)
			if ((ki = leh.jokatu[i].kide) != null && etsaiDen(ki.izen))
				bada = true;
		if (!bada)
			return false;
		etsairikEran = -1;
		new Galdera(this, "etsairik", "", EGONGALDERA, KErab
				.hi("etsaiDagoela")
				+ " " + Ekikus.hizk.que("aginteEntrar", true), null, false, null, false);
		while (etsairikEran < 0)
			Kit.sleep(200);
		if (etsairikEran != 1)
			return true;
		return false;
	}

	public void botaHarre(EHarreman ha) {
		if (ha == null)
			return;
		sare.bezHarrEzab(null, ha.izen);
		ha.obser("kitto");
		harremanak.remove(ha.izen);
	}

	/**
	 * True when s matches, by KZubi.tocayoak, an opponent of neu at another table that has more
	 * than two seats, an open mahai, a running game with useSecrets, and phase L_JOKO, L_EROR or
	 * L_ETEN; hemenEzBegira is skipped.
	 */
	private boolean nirePartidan(String s, ELehia hemenEzBegira) {
		EPartaide p;
		for (ELehia leh : lehiak.values()) {
			if (leh.mahai != null && leh.zk > 2
					&& (leh.atal == KZubi.L_JOKO
							|| leh.atal == KZubi.L_EROR || leh.atal == KZubi.L_ETEN)
					&& hemenEzBegira != leh && leh.controller != null
					&& leh.controller.game.useSecrets()
					&& (p = leh.partaide(neu)) != null) {
				for (int i = 0; i < leh.zk; i++)
					if (i != p.posic && KZubi.tocayoak(leh.jokatu[i].izen(), s))
						return true;
			}
		}
		return false;
	}

	void emanAbisu() {
		for (ELehia leh : lehiak.values())
			infoleh(leh, KErab.hi("conexionLentaTu"), true);
	}

	public void iraindua(String nork, String non, String zer) {
		if (sare != null)
			sare.bezIrain(null, nork, non, zer);
	}

	/**
	 * talk.non() is a partner name for a private chat or an ETopa for a topic room.
	 */
	public void itxiTalk(Irakur talk) {
		Object zer;
		if (talk == null || (zer = talk.non()) == null)
			return;
		if (zer instanceof String) {
			String s = (String) zer;
			solasak.remove(s);
			sare.bezBisHuts(null, s, "chatElCierra", true);
		}
		if (zer instanceof ETopa) {
			ETopa topa = (ETopa) zer;
			topa.talk = null;
			if (sare != null) {
				sare.bezKideTopa(null, topa.izen, 0);
				eskaZenbTopak();
			}
		}
	}

	/**
	 * Table chat is withheld if any player named by strKi(false) is also an opponent at another
	 * secret game of neu; private chat additionally needs a connection and permission. Withheld
	 * messages get the chatEnPartida notice.
	 */
	public void talkEsan(Irakur talk) {
		Object x = talk.non();
		String s = talk.zer();
		if (s.length() == 0)
			return;
		boolean ahaltranpa = false;
		if (x instanceof ELehia) {
			ELehia leh = (ELehia) x;
			String[] ss = Kit.split(leh.strKi(false), ",");
			for (int i = 0; i < ss.length; i++)
				if (nirePartidan(ss[i], leh))
					ahaltranpa = true;
			if (!ahaltranpa)
				sare.bezEsanLehia(null, leh.zenbaki, s, false);
		}
		if (x instanceof ETopa) {
			sare.bezEsanTopa(null, ((ETopa) x).izen, s);
		}
		if (x instanceof String) {
			if (!gunean) {
				talk.esan(null, KErab.hi("errorSinConexion"));
			} else if (!neu.ahalBis((String)x)) {
				talk.esan(null, KErab.hi("chatInhabilitado") + " " + (String)x);
			} else {
				if (!(ahaltranpa = nirePartidan((String) x, null)))
					sare.bezEsanBis(null, (String) x, s);
			}
		}
		if (ahaltranpa) {
			talk.esan(null, KErab.hi("chatEnPartida"));
		}
	}

	/**
	 * Empty names and neu's own name are ignored; an existing chat is only focused, otherwise one
	 * is created through ekikus and registered.
	 */
	public void saiaSolas(String iz) {
		if (iz.length() == 0 || KZubi.tocayoak(neu.izen, iz))
			return;
		if (zeinSolas(iz) != null) {
			zeinSolas(iz).foko();
			return;
		}
		Irakur talk = zeinSolas(iz);
		if (talk == null && (talk = ekikus.emanTalk(iz, true, false)) != null)
			solasak.put(iz, talk);
		if (talk != null)
			talk.foko();
	}

	public void utziLehia(ELehia l) {
		if (sare != null)
			sare.bezLehiatik(null, l.zenbaki);
		l.begiak.clear();
	}

	public void gorraBez(String ki, boolean b) {

		neu.gorratutx(ki, b);
		sare.bezGorraTopa(null, ki, b);
	}

	/**
	 * Stored locally before the server is told, so the relation is visible at once.
	 */
	public void sartuHarrBez(EHarreman ha) {
		harremanak.put(ha.izen, ha);
		
		sare.bezHarrDat(null, ha.izen, ha.lagun, ha.bell);
	}

	void sartuHarrZerb(EHarreman ha) {
		harremanak.put(ha.izen, ha);
		ekikus.baDator(ha);
	}

	public void bezLehPrest(ELehia leh, boolean konf) {
		sare.bezLehPrest(null, leh.zenbaki, konf);
	}

	public boolean nahiagoZerbait() {
		boolean gus = false;
		for (int i = 0; i < tAzal.length; i++)
			gus = gus || tAzal[i].sa().nahiago;
		return gus;
	}


	
	//////////////////////////  ZERBAITEN IRAKURKETAK ///////////////////////////////

	public void zerbInit(Collection<? extends Extremo> x, String r, String kf) {
		// Waits, polling every 70 ms, until the UI is ready; "BAI" means accepted and applies kf
		// as neu's configuration, any other reply is treated as a failure status.
		while (!ekikus.prest())
			Kit.sleep(70);
		if (r.equals("BAI")) {
			neuKonfig(kf);
			jarriEzin(null, 3);
			sare.bezNotifyOk(null);
			ekikus.gustokoVis(true);
		} else
			jarriEzin(r, 2);

		neu.jasoPlus = false;
		eaJokatzerik();
	}
	
	public void zerbBegira(Collection<? extends Extremo> x, int l, String k, boolean jokzen) {
		ELehia leh = zeinLehia(l);
		// Repeated notices for the same watcher are ignored, and neu's own arrival is not
		// announced.
		if (leh == null || leh.begiak.contains(k))
			return;

		leh.begiak.add(k);
		if (!KZubi.tocayoak(k, neu.izen))
			infoleh(leh, k + " "
					+ KErab.hi(false, jokzen ? "lehianJokBeg"
							: "lehianInBeg"), false);
		leh.obser("begiak");
	}

	public void zerbBegiraEz(Collection<? extends Extremo> x, int l, String k) {
		ELehia leh = zeinLehia(l);
		if (leh == null)
			return;
		for (Iterator<String> it = leh.begiak.iterator(); it.hasNext();) {
			if (it.next().equals(k))
				it.remove();
		}
		boolean ni = KZubi.tocayoak(k, neu.izen);
		boolean jokden = leh.partaide(neu) != null;
		// neu leaving a table it is not seated at closes the table view; other changes just
		// refresh the watcher list.
		leh.obser(ni && !jokden ? "itxi" : "begiak");
		if (!ni && jokden)
			infoleh(leh, k + " "
					+ KErab.hi(false, "lehianOutBeg"), false);
	}

	/**
	 * If neu was seated, the seat becomes P_ALTX under neu's name before the log is checked in at
	 * the position saved by begiraBez.
	 */
	public void zerbBegiraZuk(Collection<? extends Extremo> x, int l, byte[] log) {
		ELehia leh = zeinLehia(l);
		if (leh == null)
			return;
		EPartaide p = leh.partaide(neu);
		if (p != null) {
			infoleh(leh, KErab.hi("ahoraMiras"), true);
			p.stat = KZubi.P_ALTX;
			p.izenaltxa = neu.izen;
			p.kide = null;
		}
		leh.checkIn(leh.posicNeu, log, false);
		leh.obser("begiak");
	}

	public void zerbEskeini(Collection<? extends Extremo> x, String k, String b, int pun) {
		EKide kide = zeinKide(k);
		EBaldintza bal = new EBaldintza(this, b);
		KErab.sy("recibido bezeskeini");
		// Unknown senders, disallowed azalak, or offers neu refuses are declined without asking
		// the user.
		if (kide == null || bal == null || !azalJokatzerik(bal.azal)
				|| !neu.jasoErronkarik(kide)) {
			sare.bezErantzun(null, k, "ezinEskeini");
			return;
		}
		norkNahi = kide;
		azalNahi = bal.azal;
		// A negative pun carries no rating for the sender.
		if(pun>=0)
			kide.sailkaPun(bal.azal.iAzal, pun);
		new Galdera(this, "eskeini", kide.izen + " "
				+ KErab.hi(false, "quiereJugar"), EGONGALDERA, ekikus
				.zerGaldeEskeini(kide, bal), null, neu.flagi(KZubi.F_VEOF),
				null, false);
	}

	public void zerbEaStop(Collection<? extends Extremo> x, int l, String k, int minu) {
		ELehia leh = zeinLehia(l);
		if (leh == null || leh.mahai == null)
			return;
		Galdera g;
		// A non-empty k is a stop request; if the table already had one it is refused
		// automatically, and stops over 5 minutes add a warning. An empty k, or neu being
		// expelled, cancels any open stop question with 0.
		if (k.length() > 0 && !leh.niKanporatua()) {
			if (leh.inoizstop) {
				sare.bezStopEran(null, leh.zenbaki, minu, "ez");
				return;
			}
			leh.minustop = minu;
			new Galdera(
					this,
					"stopEran",
					"",
					EGONGALDERA,
					ekikus.zerEranStop(leh, k + " "
							+ KErab.hi(false, "quiereStop") + " " + minu
							+ "'. "
							+ Ekikus.hizk.que("deAcuerdo", true),
							minu <= 5 ? null : KErab.hi("stop.luzea.abisu")),
					leh, true, null, true);
		} else {
			if ((g = galdera("stopEran")) != null)
				g.eran(0);
			infoleh(leh, KErab.hi("ezinEzetz"), false);
		}
	}

	public void zerbEtenInfo(Collection<? extends Extremo> x, int l, int secs) {
		ELehia leh = zeinLehia(l);
		if (leh == null)
			return;
		// E.g. secs 90 puts the stop end 90000 ms from now; the resume time is cleared.
		leh.arteStop = KErab.ordu() + secs * 1000;
		leh.noizEkin = 0;
		leh.obser(null);
	}
	
	
	public void zerbSurely(Collection<? extends Extremo> x, int l, int em, int secs_izango, boolean lurrik) {
		ELehia leh = zeinLehia(l);
		// Acts only on an open table in phase L_EROR where neu is not expelled.
		if (leh == null || leh.mahai == null || leh.niKanporatua() || leh.atal != KZubi.L_EROR) return ;
		leh.surely = em;
		// On a final table only em 1 is shown; the key is "surely.emaitza." plus em, with
		// ".lurrik" added when em is -2 and lurrik is set.
		if (!leh.ffinal || em == 1) {
			leh.mahai.irakur.esan(null, KErab.hi("surely.emaitza." + em + (em == -2 && lurrik ? ".lurrik" : ""))); 
		}
		// The key suffix is -2 when em is 0, otherwise 1, followed by the time as minutes and
		// seconds.
		if (secs_izango > 0) {
			leh.mahai.irakur.esan(null, KErab.hi("surely.emaitza.izango." + (em == 0 ? -2 : 1)) + " " + Kit.mmss(secs_izango*1000));
		}
		leh.obser(null);
		return; 
	}

	public void zerbEaBerd(Collection<? extends Extremo> x, String k, int l) {
		ELehia leh = zeinLehia(l);
		if (leh != null)
			new Galdera(this, "berdinEran", "", EGONGALDERA, Ekikus.hizk.que(
					"galdeAceptasEmpate", true), leh, false, null,true);
	}

	public void zerbEaGaldu(Collection<? extends Extremo> x, int l) {
		ELehia leh = zeinLehia(l);
		if (leh != null)
			new Galdera(this, "galduBeste", "", EGONGALDERA, Ekikus.hizk
					.que("nosRendimos", true), leh, false, null,false);
	}

	public void zerbEsanLehia(Collection<? extends Extremo> x, int le, String k, String m,
			boolean itz) {
		ELehia leh = zeinLehia(le);
		if (leh == null || leh.mahai == null)
			return;

		// Lines from a muted participant are dropped.
		EPartaide p = leh.partaide(k);
		if (p != null && p.gorra)
			return;
		// With itz, m is a text key to translate; the key "isilarazita" mutes the table chat
		// instead of printing.
		if (itz && m.equals("isilarazita")) {
			leh.isilarazita = true;
			leh.mahai.irakur.ixo(true);
		} else
			leh.mahai.irakur.esan(k, itz ? KErab.hi(m) : m);
	}

	public void zerbEsanTopa(boolean b, Collection<? extends Extremo> x, String t, String k,
			String m) {
		ETopa topa = zeinTopa(t);
		if (topa == null || topa.talk == null)
			return;
		topa.talk.esan(k, m);
	}

	public void zerbEsanBis(Collection<? extends Extremo> x, String nork, String nori, String m) {
		// The chat is keyed by the other party, which is nori when neu sent the line.
		String beste = KZubi.tocayoak(nork, neu.izen) ? nori : nork;
		Irakur talk = zeinSolas(beste);
		if (talk == null) {
			// If no window can be opened, the server is told the user is not there.
			if ((talk = ekikus.emanTalk(beste, neu.flagi(KZubi.F_VECH),
					true)) == null)
				sare.bezBisHuts(null, beste, "chatElNoEsta", false);
			else
				solasak.put(beste, talk);
		}
		if (talk != null)
			talk.esan(nork, m);
	}

	public void zerbEsanLudo(Collection<? extends Extremo> x, String m, boolean itz) {
		infobehar(itz ? KErab.hi(m) : m);
	}

	public void zerbLehiaBD(Collection<? extends Extremo> x, int l, int bd) {
		ELehia leh = zeinLehia(l);
		if (leh != null) {
			leh.zbd = bd;
			leh.obser(null);
		}
	}

	public void zerbLagunik(Collection<? extends Extremo> x, String ki) {
		String[] ss;
		Map<String,String> h = new HashMap<String, String>();
		// ki alternates name and zone, e.g. "a 3 b 5"; friends missing from it get a null zone,
		// and non-friend relations are untouched.
		ss = Kit.split(ki);
		for (int i = 0; i < ss.length; i+=2)
			h.put(ss[i], ss[i+1]);
		for (EHarreman ha : harremanak.values()) {
			if (ha.lagun) {
				ha.zona = h.get(ha.izen);
				ha.obser(null);
				
			}
		}

	}


	public void zerbBisHuts(Collection<? extends Extremo> x, String k, String mot, int nonizen,
			boolean moztu) {
		Irakur talk = zeinSolas(k);
		if (talk != null) {
			// nonizen -1 puts the name before the text, 1 after it, 0 leaves it out; moztu closes
			// the chat and forgets it.
			talk.esan(null, (nonizen == -1 ? k + " " : "")
					+ KErab.hi(nonizen > -1, mot)
					+ (nonizen == 1 ? " " + k : ""));
			if (moztu)
				talk.ixo(true);
			else
				talk.zona(null);
		}
		if (moztu)
			solasak.remove(k);
	}

	public void zerbErantzun(Collection<? extends Extremo> x, String eran) {
		// Ignored unless a play request is pending; "bai" clears it silently, other replies are
		// shown translated.
		if (!jokatuNahi)
			return;
		noriNahi = null;
		jokatuNahi(false, null);
		if (!eran.equals("bai"))
			infobehar(KErab.hi(eran));
	}

	public void zerbKontsola(Collection<? extends Extremo> x, String ctx) {
		// Sends everything collected by ksy and kakats so far.
		sare.bezKontsola(null, ctx, swout.toString());
	}

	public void zerbLehAkzio(Collection<? extends Extremo> x, int l, int k, int seq, long t, String m) {
		ELehia leh = zeinLehia(l);
		if (leh == null)
			return;
		// The action text is decoded with the table's random seed; without a controller yet it is
		// queued in vsync as "k seq t kod".
		String kod = KZubi.ludodek(m, leh.glog.randomSeed);
		if (leh.controller != null) {
			leh.controller.fireSyncFromNet(leh, k, seq, t, kod, false);
		} else
			leh.vsync.addElement(k+" "+seq+" "+t+" "+kod);
	}

	public void zerbLehAsync(Collection<? extends Extremo> x, int l, int k, int kto, int seq, String m) {
		ELehia leh = zeinLehia(l);
		if (leh == null || leh.controller == null)
			return;
		// Seat indexes map through glog.positions; a negative kto is passed unchanged.
		leh.controller.fireAsyncFromNet(leh, leh.glog.positions[k],
				kto < 0 ? kto : leh.glog.positions[kto], seq, KZubi
						.ludodek(m, leh.glog.randomSeed));
	}

	public void zerbKide(Collection<? extends Extremo> x, String k, boolean b) {
		EKide kide = emanKide(k);
		kide.jokaahal = b;
		kideak.put(kide.izen, kide);
		
		ekikus.baDator(kide);
	}

	public void zerbKanpora(Collection<? extends Extremo> x, String it) {
		// Numeric ids name tables, anything else a member.
		if (KErab.zenbakiDen(it)) {
			ELehia leh = zeinLehia(Kit.zb(it));
			lehiak.remove(Kit.zb(it));
			if (leh != null)
				leh.obser("kitto");
		} else {
			EKide kid = zeinKide(it);
			kideak.remove(it);
			if (kid != null)
				kid.obser("kitto");
		}
	}
	
	public void zerbFlag(Collection<? extends Extremo> x, int zl, String k, int be, boolean eaj) {
		EKide kid = zeinKide(zl,k);
		ELehia leh = zeinLehia(zl);
		if (kid != null && kid != neu) {
			kid.kbaiez = be;
			// Can-play is set only for a lobby-wide notice (no table with that number) and only
			// for other members.
			kid.jokaahal = (leh == null && eaj);
			kid.obser(null);
		}
		if (leh != null)
			leh.obser(null);
	}

	public void zerbIreki(Collection<? extends Extremo> x, int l, String b, int at, byte[] by, int lzah, boolean ff) {
		EBaldintza bal = new EBaldintza(this, b);
		ELehia leh = new ELehia(this, bal, l, ff);
		leh.zZah = lzah;
		// Registered and shown before the phase is applied, so atal works on a known table.
		lehiak.put(l, leh);
		
		ekikus.baDator(leh);
		leh.atal(at);
	}

	public void zerbBota(Collection<? extends Extremo> x, int l, boolean bot, String mot) {
		ELehia leh;
		if ((leh = zeinLehia(l)) == null)
			return;
		if (bot)
			leh.bota = true;
		infobehar(KErab.hi(mot));
	}

	public void zerbLehiara(Collection<? extends Extremo> x, String k, int l, int pos, int stat, byte[] eg) {
		ELehia leh = zeinLehia(l);
		// Any status other than P_ALTX or P_HUTS seats the member; those two empty the seat,
		// P_ALTX remembering the name.
		if (stat != KZubi.P_ALTX && stat != KZubi.P_HUTS)
			sartuLehiaKide(leh, emanKide(k), pos, stat, false, eg);
		else {
			leh.jokatu[pos].stat = stat;
			leh.jokatu[pos].kide = null;
			if (stat == KZubi.P_ALTX)
				leh.jokatu[pos].izenaltxa = k;
		}
	}

	public void zerbGorraLeh(Collection<? extends Extremo> x, int l, String k, boolean b) {
		ELehia leh = zeinLehia(l);
		if (leh == null || leh.mahai == null)
			return;
		leh.mahai.irakur.esan(null, k + " "
				+ KErab.hi(false, "gorra." + (b ? "bai" : "ez")));
	}

	public void zerbLehLog(Collection<? extends Extremo> x, int l, byte[] log) {
		ELehia leh = zeinLehia(l);
		if (leh != null) {
			EPartaide pn;
			pn = leh.partaide(neu);
			if (pn != null)
				leh.checkIn(pn.posic, log, false);
		}
	}

	public void zerbAbisu(Collection<? extends Extremo> x) {
		sare.bidAbisu();
	}

	public void zerbLehAtal(Collection<? extends Extremo> x, int l, int a) {
		ELehia leh = zeinLehia(l);
		if (leh != null)
			leh.atal(a);
	}
	
	public void zerbLehSameIp(Collection<? extends Extremo> x, int l) {
		ELehia leh = zeinLehia(l);
		if (leh != null)
			leh.sameip = true;
	}
	
	/**
	 * Message shows old and new rating; with F_EHUN the levels from KZubi.puntuToEhun are added
	 * when they differ. It is held in taxuMsg until the table reaches L_BUKA, otherwise shown now.
	 */
	public void zerbTaxuAlda(Collection<? extends Extremo> x, int l, int iaz, int tr0, int tr1) {
		ELehia leh = zeinLehia(l);
		String msg = KErab.hi("taxuTuPuntuacion") + ": " + tr0 + " => " + tr1; 
		if (neu.flagi(KZubi.F_EHUN)) {
			int n0 = KZubi.puntuToEhun(tr0);
			int n1 = KZubi.puntuToEhun(tr1);
			if (n0 != n1)
				 msg += ". " + KErab.hi("taxuTuNivel") + ": " + n0 + " => " + n1;
		}
		if (leh != null && leh.atal != KZubi.L_BUKA)
			leh.taxuMsg = msg;
		else
			infoleh(leh, msg, true);
		
		neu.sailkak[iaz].trebep = tr1;
		if (leh != null) leh.bald.azal.obser(null);
	}

	public void zerbCtoAldaClas(Collection<? extends Extremo> x, int l, String sit, int pjug, int ptot,
			boolean sonPuntos, int vidEdoPun, int restaOsuma) {
		ELehia leh = zeinLehia(l);
		if (leh == null) return;
		// Shows previous, change and new value: with points, previous is vidEdoPun - restaOsuma,
		// so 12 and 3 print "9 + 3 = 12"; with lives it is vidEdoPun + restaOsuma, so 4 and 1
		// print "5 - 1 = 4". "Bat" is used when the result is 1.
		infoleh(leh, 
				pjug + "/" + ptot + " " + KErab.hi(false, "cto.partidas.zuk") + ". "
				+ (vidEdoPun + restaOsuma*(sonPuntos ? -1 : 1)) + (sonPuntos ? " + " : " - ") + restaOsuma + " = " + vidEdoPun + " "
				+ KErab.hi(false, "cto." + (sonPuntos ? "puntu" : "bizi") + (vidEdoPun == 1 ? "Bat" : "ak"))
		 , true);
		if (sit.length() > 0)
			infoleh(leh, KErab.hi("cto.zaude." + sit), true);
		leh.bald.azal.obser(null);
	}
	
	public void zerbCtoBikEz(Collection<? extends Extremo> x, String izenBik) {
		infobehar(KErab.hi("cto.bik.ez") .replaceFirst("BIKOTE", izenBik));
	}

	
	public void zerbCtoAldaFin(Collection<? extends Extremo> x, int l, int sit, int ron, int secs, boolean rep) {
		ELehia leh = zeinLehia(l);
		if (leh == null) return;
		// A negative sit means eliminated; otherwise the round passed is shown, with sit lives
		// when above 0.
		infoleh(leh, (sit < 0 ? KErab.hi("cto.zaude.ELIMINADO") : (KErab.hi("cto.gaindi.ronda") + " " + ron + (sit == 0 ? "" 
				: ". " + sit + " " + KErab.hi(false, "cto.bizi" + (sit == 1 ? "Bat" : "ak")))))
		 , true);
		if (rep) infoleh(leh, KErab.hi("cto.adi.repesca"), true);
		// The next-round time is shown unless eliminated without a repesca.
		if (sit >= 0 || rep) infoleh(leh, KErab.hi("cto.time.prox.ronda") + " " + Kit.mmss(secs*1000), true);
		leh.bald.azal.obser(null);
	}
	
	public void zerbCtoLehHasi(Collection<? extends Extremo> x, int l, String nom, int numl, boolean esdivi, int ron) {
		ELehia leh = zeinLehia(l);
		if (leh == null) return;
		// A negative ron means a final (-1) or semifinal; otherwise numl > 0 selects the regular
		// or classification phase with the game number, and 0 the final phase with the round.
		infoleh(leh, (KErab.hi("cto.torneo")) + " " + nom + (ron < 0
		
				? ", " + (KErab.hi(false, ron == -1 ? "cto.final" : "cto.semifinal"))
				: ", " + KErab.hi(false, "cto.fase." + (numl > 0 ? (esdivi ? "regu" : "clasif") : "final")) + ", "
				+ KErab.hi(false, numl > 0 ? "partida" : "cto.ronda") + " " + (numl > 0 ? numl : ron))
		, true);
		leh.bald.azal.obser(null);
	}
	
	/**
	 * Static, so the heading is added only to the first estimate in the whole process.
	 */
	static boolean bproby = false;
	
	public void zerbLehProby(Collection<? extends Extremo> x, int l, String proby) {
		// proby alternates name and percent: "a,60,b,40" appends " a(60%), b(40%)".
		String[] sp = Kit.split(proby, ",");
		String s = bproby ? "" : (KErab.hi("estimaProbGanar") + ":");
		bproby = true;
		for (int j = 0; j < sp.length; j+=2)
			s+= (j == 0 ? "" : ",") + " " + sp[j] + "(" + sp[j+1] + "%)";
		infoleh(zeinLehia(l), s , true);
	}

	
	/**
	 * Created lazily by ksy or kakats and never reset, so zerbKontsola sends the whole history.
	 */
	StringWriter swout;
	PrintWriter sout;
	
	public String khi(boolean b, String s) {
		return Ekikus.hizk.hi(b, s);
	}

	public void ksy(Object x) {
		// Failures are swallowed so logging never throws; with Ekikus.berritxu the text is also
		// echoed to standard output.
		try {
		if (sout == null)
			sout = new PrintWriter(swout = new StringWriter());
		sout.write(x + "\n");
		if (Ekikus.berritxu)
			System.out.println(x);
		} catch (Exception e) {}
	}

	public void kakats(Exception e) {
		try {
		if (sout == null)
			sout = new PrintWriter(swout = new StringWriter());
		sout.write(e.getMessage() + "\n");
		e.printStackTrace(sout);
		if (Ekikus.berritxu) {
			System.out.println(e.getMessage());
			e.printStackTrace();
		}
		} catch (Exception e1) {}
	}

	public void zerbPresion(Collection<? extends Extremo> x, int l, int p) {
		ELehia leh = zeinLehia(l);
		// Announced only when pressure crosses from below 50 to 50 or more; it is stored whenever
		// a controller exists.
		if (leh != null && leh.controller != null && leh.controller.pressure < 50 && p >= 50)
			infoleh(leh, KErab.hi("cto.presion"), false);
		if (leh != null && leh.controller != null) leh.controller.pressure = p;
	}


	//////// PRIMITIBOEN LAGUNTZAILEAK //////////////////////////////////////////


	public static void ordena(Object[] x, String[] k) {
		// Bubble sort on k that applies each swap to x too, so both arrays stay paired; only
		// strictly smaller keys move, which keeps equal keys in order. Works in place with
		// k.length as the size.
		for (int i = k.length - 1; i > 0; i--) {
			for (int j = 0; j < i; j++) {
				if (k[j + 1].compareTo(k[j]) < 0) {
					Object obj = x[j];
					x[j] = x[j + 1];
					x[j + 1] = obj;

					String s = k[j];
					k[j] = k[j + 1];
					k[j + 1] = s;
				}
			}
		}
	}


	public void zerbTopak(Collection<? extends Extremo> x, String ts) {
		// ts alternates a '|'-separated topic description, whose first field is the name, and a
		// people count, e.g. "t1|x#4#t2|y#0".
		String[] ss = Kit.split(ts, "#");
		ETopa t;
		List<String> hilTopak = new LinkedList<String>(topak.keySet());
		noizTopak = KErab.ordu();
		for (int i = 0; i < ss.length; i += 2) {
			if ((t = zeinTopa(Kit.split(ss[i], "|")[0])) == null) {
				t = new ETopa(this, Kit.split(ss[i], "|"));
				topak.put(t.izen, t);
				ekikus.baDator(t);
				
			}
			hilTopak.remove(t.izen);
			t.jende = Kit.zb(ss[i + 1]);
			t.obser(null);
		}
		// Topics missing from the reply are closed and removed.
		for (String hilt : hilTopak) {
			zeinTopa(hilt).obser("kitto");
			topak.remove(hilt);
		}
	}

	public void zerbHarrInit(Collection<? extends Extremo> x, boolean lagun, String iz, int iko,
			boolean dg, boolean be) {
		sartuHarrZerb(new EHarreman(this, lagun, iz, iko, dg, be));
	}

	public void zerbHarrDat(Collection<? extends Extremo> x, String iz, int iko, boolean dg, boolean be) {
		EHarreman ha;
		if ((ha = zeinHarr(iz)) == null)
			return;
		ha.ikono = iko;
		ha.izen = iz;
		ha.dagoen = dg;
		// The bell sounds only if the relation asks for it, the person is present and the server
		// flags it.
		if (ha.bell && ha.dagoen && be) {
			ekikus.bell(ha);
		}
		ha.obser(null);
	}

	public void zerbHarrEzab(Collection<? extends Extremo> x, String iz, String mot) {
		EHarreman ha;
		if ((ha = zeinHarr(iz)) == null)
			return;
		ha.noizAk = KErab.ordu();
		ha.sAkats = mot;
		ha.obser("akats");
	}

	public void zerbAbisuLehia(Collection<? extends Extremo> x, int l, String k) {
		EKide kide = zeinKide(l, k);
		if (kide != null)
			infoleh(zeinLehia(l), k + " "
					+ KErab.hi(false, "conexionLentaOtro"), false);
	}

	public void zerbZInfo(Collection<? extends Extremo> x, String info) {
		jasoInfoZona(info);
	}


	public void zerbKideTopatik(Collection<? extends Extremo> x, String t, String k) {
		ETopa topa;
		if ((topa = zeinTopa(t)) == null || topa.talk == null)
			return;
		topa.talk.atera(k);
	}

	public void zerbTopaIxo(Collection<? extends Extremo> x, String t) {
		ETopa topa;
		if ((topa = zeinTopa(t)) != null && topa.talk != null)
			topa.talk.ixo(true);
	}

	public void zerbKideTopara(Collection<? extends Extremo> x, String t, String k, int ik,
			String az) {
		ETopa topa;
		if ((topa = zeinTopa(t)) == null)
			return;
		// When neu enters, the talk is opened; if it cannot be, the server is told neu left.
		if (k.equals(neu.izen)) {
			topa.talk = ekikus.emanTalk(topa);
			if (topa.talk != null)
				topa.talk.ixo(false);
			topa.obser(null);
			if (topa.talk == null)
				sare.bezKideTopa(null, t, 0);
			else
				ekikus.akopla(true);
		}
		if (topa.talk == null)
			return;
		// Removed first so a repeated entry does not list the member twice.
		topa.talk.atera(k);
		topa.talk.sartu(k, ik, az);
	}

	public void zerbAzalJok(Collection<? extends Extremo> x, String k, String az) {
		ETopa t;
		for (Iterator<ETopa> it = topak.values().iterator(); it.hasNext();)
			if ((t = it.next()).talk != null)
				t.talk.aldaAzal(k, az);
	}

	public void zerbJokoDebalde(Collection<? extends Extremo> x, String azs) {
		// Every azal is reset before the listed names are marked free, so absent names lose the
		// mark.
		for (EAzal az : azalak.values())
			az.libre = false;
		EAzal az;
		for (String saz : Kit.split(azs)) {
			az = azalak.get(saz);
			if (az != null)
				az.libre = true;
		}
		ekikus.promozioak();
	}

	
	public void zerbBukaLehia(Collection<? extends Extremo> x, int l, String comm) {
		ELehia leh = zeinLehia(l);
		// Controllers in phase 6 are skipped; others get an end event with -1 seat and sequence.
		if (leh != null && leh.controller != null && leh.controller.phase != 6)
			leh.controller.fireSyncFromNet(leh, -1, -1, 0, comm, false);
	}


	public void zerbAnula(Collection<? extends Extremo> x, int l, String k) {
		ELehia leh = zeinLehia(l);
		if (leh == null || leh.mahai == null)
			return;
		Galdera g;
		// A non-empty k asks the user about cancelling; otherwise an open cancel question is
		// answered with 0.
		if (k.length() > 0 && !leh.niKanporatua()) {
				new Galdera(
						this,
						"anulaEran",
						"",
						EGONGALDERA,
						k
								+ " "
								+ KErab.hi(false, "quiereAnular")
								+ " "
								+ Ekikus.hizk.que("deAcuerdo", true),
						leh, true, null, true);
		} else {
			if ((g = galdera("anulaEran")) != null)
				g.eran(0);
		}
	}
	
	
	
	public void zerbEkinBai(Collection<? extends Extremo> x, int l, int secs) {
		ELehia leh = zeinLehia(l);
		if (leh == null || leh.mahai == null)
			return;
		zerbEsanLehia(null, l, "", "partidaEkinOrain", true);
		leh.noizEkin = KErab.ordu() + secs * 1000;
		leh.obser(null);
	}



	public void zerbEkin(Collection<? extends Extremo> x, int l, String k) {
		ELehia leh = zeinLehia(l);
		if (leh == null || leh.mahai == null)
			return;
		Galdera g;
		// The special k "inorkez" asks with a generic text instead of a player's name.
		if (k.length() > 0 && !leh.niKanporatua())
			new Galdera(this, "ekinEran", "",
							EGONGALDERA,
							k.equals("inorkez") ? Ekikus.hizk.que("ekinPartida", true)
											: k+ " " + KErab.hi(false, "quiereEkin")+ " " + Ekikus.hizk.que("deAcuerdo", true), 
							leh, true, null, true);				
		else {
			if ((g = galdera("ekinEran")) != null)
				g.eran(0);
		}
	}

	public void zerbBerrizGalde(Collection<? extends Extremo> x, int l) {
		ELehia leh = zeinLehia(l);
		if (leh == null) return;
		if (leh.mahai != null)
			new Galdera(this, "berriz", "", EGONGALDERA, leh.aurkari().kide.izen + " " + KErab.hi(false, "quiereOtra") + " " + Ekikus.hizk.que("deAcuerdo", true),						
						leh, true, null, false);
	}

	public void zerbBerrizLehia(Collection<? extends Extremo> x, int l, int aul, byte[] log, String pun) {
		ELehia leh = zeinLehia(l);
		if (leh == null)
			return;
		leh.bald.aulkiAuk = aul;
		// The table is restarted only if neu is seated or watching, but ratings are updated either
		// way.
		if (leh.partaide(neu) != null || leh.begiak.contains(neu.izen))
			leh.berriz(log);
		try {
			for (int i = 0; i < leh.zk; i++) {
				EKide k;
				ESailka sa;
				if ((k = leh.jokatu[i].kide) != null) {
					if((sa = k.sailkak[leh.bald.azal.iAzal]) != null) {
						// pun holds 4 characters per seat: "15001320" gives 1500 to seat 0 and
						// 1320 to seat 1.
						sa.trebep = Kit.zb(pun.substring(i * 4, i * 4 + 4));
					}
				}
			}
		} catch (Exception e) {
			KErab.akats(e);
		}

	}

	public void zerbBerrizKide(Collection<? extends Extremo> x, int l, String k) {
		infoleh(zeinLehia(l), k + " " + KErab.hi(false, "quiereOtra"), false);
	}

	public void zerbPartaideStat(Collection<? extends Extremo> x, int zl, int z2, int stat) {
		ELehia leh = zeinLehia(zl);
		if (leh == null)
			return;
		EPartaide part = leh.jokatu[z2];
		// A returning player is marked back and its fall time cleared before the status is
		// replaced.
		if (stat == KZubi.P_ITZU) {
			part.itzulita = true;
			part.noizErori = 0;
		}
		int statZen = part.stat;
		EKide kzen = part.kide;
		part.stat = stat;
		// A seat left without a person keeps the previous name only for P_ALTX, and the same-IP
		// mark is cleared.
		if (KZubi.pInor(stat)) {
			part.izenaltxa = (stat == KZubi.P_ALTX && kzen != null ? kzen.izen
					: null);
			part.kide = null;
			part.lehia.sameip = false;
		}
		if (leh.mahai != null) {
			if (stat == KZubi.P_EROR && !part.itzulita)
				part.noizErori = KErab.ordu();
			// neu losing its seat closes the table view: "akats" if the old status was P_ZAZA,
			// otherwise "joan".
			if ((stat == KZubi.P_HUTS || stat == KZubi.P_ALTX)
					&& kzen == neu) {
				leh.mahai.itxi(statZen == KZubi.P_ZAZA ? "akats"
						: "joan");
			}
			EPartaide pneu = leh.partaide(neu);
			// Status changes of others are announced unless they are now watching or neu's own
			// seat is P_ITZU.
			if (kzen != neu && kzen != null && stat != statZen
					&& (pneu == null || pneu.stat != KZubi.P_ITZU)
					&& !leh.begiak.contains(kzen.izen)) {
				String s = (stat == KZubi.P_EROR ? "Erori"
						: stat == KZubi.P_HIL ? "Hil"
								: stat == KZubi.P_ITZU ? "Itzuli"
										: stat == KZubi.P_JOKO
												&& statZen == KZubi.P_ITZU ? "InJok"
												: !KZubi.pBizi(stat)
														&& KZubi
																.pBizi(statZen) ? "OutJok"
														: null);
				if (s != null)
					infoleh(leh, kzen.izen + " "
							+ KErab.hi(false, "lehian" + s), false);
			}
			leh.obser("stat");
			if (leh.mahai != null)
				leh.mahai.aldaKideak();
		}
		eaJokatzerik();
		leh.obser(null);
	}

	public void zerbElkarTopa(Collection<? extends Extremo> x, int le, String t, String k1, String k2) {
		ELehia leh = zeinLehia(le);
		if (leh != null && leh.mahai != null)
			leh.mahai.irakur.esan(null, k1 + " " + KErab.hi(false, "Y")
					+ " " + k2 + " "
					+ KErab.hi(false, "chatMismaSala") + " "
					+ KErab.hi("topa" + t));
	}

	public void zerbKlik(Collection<? extends Extremo> x, String s) {
		// Numeric text means a table, otherwise a member; both receive the "klik" notice.
		KObser kedol = KErab.zenbakiDen(s) ? zeinLehia(Kit.zb(s))
				: zeinKide(s);
		if (kedol == null)
			return;
		kedol.obser("klik");
	}

	public void zerbDena(Collection<? extends Extremo> x, String s) {
		try {
			ekikus.jasoDena(new BufferedReader(new StringReader(s)));
		} catch (Exception e) {
			KErab.akats(e);
		}
	}

	public void zerbPlus(Collection<? extends Extremo> x, boolean dbal, long h, int secsdeb) {
		// Whether any play permission existed before this message; false on the first report since
		// jasoPlus is still unset.
		boolean lehenBai = neu.jasoPlus
				&& (neu.debalde || neu.betaHarpid > 0 || neu.debaldeSecs > 0);
		
		neu.debaldeSecs = secsdeb;
		neu.debalde = dbal;
		neu.betaHarpid = h;

		neu.noizKonta = KErab.ordu();
		neu.kontaPlus();
		
		boolean orainBai = dbal || h > 0 || secsdeb > 0;
		boolean orainPlus = dbal || h > 0;
	
		// With no permission now, an expiry notice is scheduled 5 s ahead if permission existed
		// before or this is the first report.
		if (noizAgortuEsanBehar == 0
				&& (lehenBai || !neu.jasoPlus)
				&& !orainBai) {
			noizAgortuEsanBehar = KErab.ordu() + 5*1000;
		}
		// A gained permission is announced, but not on the first report.
		if (neu.jasoPlus && !lehenBai && orainBai)
			infobehar(KErab.hi("baimen." + (orainPlus ? "plus" : "egunero"))
					+ ". " + KErab.hi("baimen.orain"));
		neu.jasoPlus = true;
		eaJokatzerik();
	}

	public void zerbCtoInfo(Collection<? extends Extremo> x, int zcto, int zedi, int tips, String sinfo) {
		ekikus.infoCto(zcto,zedi,tips,sinfo);
		
	}

	public void zerbCtoAbisu(Collection<? extends Extremo> x, String joko, String tit, int minu) {
		for (ELehia leh : lehiak.values()) {
			infoleh(leh, KErab.hi("cto.abisu.zona")
						.replaceFirst("JOKO", KErab.hi(joko))
						.replaceFirst("TIT", tit)
						.replaceFirst("MINU", minu+""),
						true);
		}
	}

	public void zerbAldaZona(Collection<? extends Extremo> x, final int zon) {
		// The old link is cut first because saiaKonek does nothing while sare is set; after 300 ms
		// the new zone number is used to reconnect.
		sareMoztu("joan","aldazona",false);
		new Thread(new Runnable() {
			public void run() {
				Kit.sleep(300);
				zonaIxten = false;
				Ekikus.mak = zon;
				saiaKonek();
			}
			
		}).start();
	}
	
	public void zerbNotifyKop(Collection<? extends Extremo> x, int znot) {
		System.out.println("llega zerbNotifyKop");
		zNotify = znot;
	}

}
