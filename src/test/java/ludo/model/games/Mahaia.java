package ludo.model.games;

import static org.junit.Assert.*;

import java.awt.Image;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import ludo.model.base.BoardGameModel;
import ludo.model.base.Card;
import ludo.model.base.CardGameModel;
import ludo.model.base.CardSet;
import ludo.model.base.Door;
import ludo.model.base.GameController;
import ludo.model.base.GameLog;
import ludo.model.base.GameModel;
import ludo.model.base.Kit;
import ludo.model.base.TrickCardGameModel;
import ludo.protocolo.KZubi;
import ludo.zerbitzari.Jokoak;
import ralnovik.jokoview.VJoko;

/**
 * One table of a game as the client plays it: conditions written as PBaldintza writes them, GameLog properties
 * from the stand-in (Jokoak.logProps), the log compressed and decompressed, a NET_MODE controller as ELehia
 * creates it (seat 0 is "me"), and moves fed in as the relay delivers them.
 */
public class Mahaia implements Door {
	public final GameLog glog;
	public final GameController c;
	public final GameModel g;
	/** Moves the controller sent out (own forced moves), as ELehia would send them to the server */
	public final List<String> sent = new ArrayList<>();

	/** Table of skin `izen` with zk players, options opz ("-" joined as PBaldintza, null = the defaults of azalak20.txt) */
	public static Mahaia ireki(String izen, int zk, String opz, long seed) {
		if (opz == null) opz = lehenetsiak(izen, zk);
		// The field order must match what PBaldintza writes, with the skin name first and the
		// options last.
		String bald = izen + KZubi.atal(zk) + KZubi.atal(false) + KZubi.atal("0") + KZubi.atal("0") + KZubi.atal("0")
				+ KZubi.atal(-1) + KZubi.atal(-1) + KZubi.atal(-1) + KZubi.atal("-") + KZubi.atal(opz);
		// The log goes through compress and decompress before use, so a property lost in that step
		// shows up as a failure here.
		return new Mahaia(GameLog.decompress(new GameLog(Jokoak.logProps(bald, seed)).compress()), seed);
	}

	public static Mahaia ireki(String izen, int zk, long seed) { return ireki(izen, zk, null, seed); }

	/** Default option values of a skin for zk players, as the open-table popup starts */
	static String lehenetsiak(String izen, int zk) {
		try {
			for (String s : Files.readAllLines(Paths.get(Jokoak.AZALAK))) {
				String[] ss = Kit.split(s.trim());
				// Lines with fewer than six fields, or for another skin, are skipped.
				if (ss.length < 6 || !ss[0].equals(izen)) continue;
				String[] zks = Kit.split(ss[3], "-");
				int iz = 0;
				// Index of zk among the player counts in field 3. It is 0 when none matches, and
				// the last index when several match.
				for (int i = 0; i < zks.length; i++) if (Kit.zb(zks[i]) == zk) iz = i;
				String r = "";
				// Options start at field 6, five fields each: j + 1 holds the allowed values per
				// player count, and j + 2 holds the default.
				for (int j = 6; j + 2 < ss.length; j += 5) {
					String[] bal = Kit.split(ss[j + 1], "|");
					// A list with fewer entries than player counts reuses its last entry.
					String[] aukerak = Kit.split(bal[Math.min(iz, bal.length - 1)], "-");
					String v = ss[j + 2];
					boolean bada = false;
					for (String a : aukerak) bada |= a.equals(v);
					// A default that is not among the allowed values falls back to the first
					// allowed value.
					r += (r.length() == 0 ? "" : "-") + (bada ? v : aukerak[0]);
				}
				return r;
			}
		} catch (Exception e) { throw new RuntimeException(e); }
		// fail throws, so the return below is never reached.
		fail("no skin " + izen);
		return null;
	}

	Mahaia(GameLog lg, long seed) {
		glog = lg;
		c = new GameController(glog, this, 3, glog.positions[0]);
		g = c.game;
		assertNotNull("model " + glog.props.getProperty("class"), g);
		g.freeRandom = new Random(seed); // the model's own (unsynchronised) choices, seeded by the clock: fixed here so that the moves are the same every run
		assertEquals(glog.players, g.getPlayerCount());
		// The game is initialised before it starts. The wait lets the constructor return with the
		// opening log already performed.
		c.initGame();
		c.startGame(0);
		itxaron();
	}

	/** The view named by the log loads */
	public void ikuspegia() {
		String v = glog.props.getProperty("jview");
		VJoko j = VJoko.load(v);
		assertNotNull(v, j);
		assertEquals(v, j.getClass().getName());
	}

	@SuppressWarnings("unchecked")
	public List<String> historia() {
		try {
			Field f = GameLog.class.getDeclaredField("history");
			f.setAccessible(true);
			return (List<String>) f.get(glog);
		} catch (Exception e) { throw new RuntimeException(e); }
	}

	int eginak() {
		try {
			Field f = GameController.class.getDeclaredField("performedActions");
			f.setAccessible(true);
			return f.getInt(c);
		} catch (Exception e) { throw new RuntimeException(e); }
	}

	/** Waits until the performer has done all the log and waits for more */
	public void itxaron() {
		long muga = System.currentTimeMillis() + 5000;
		int lasai = 0;
		// Three idle polls in a row are needed. A single idle poll could be a pause between two
		// actions, and any busy poll starts the count again.
		while (lasai < 3) {
			assertTrue("performer stuck at " + eginak() + "/" + glog.length() + " " + historia(), System.currentTimeMillis() < muga);
			Thread.State st = c.performer.getState();
			// A terminated performer counts as idle, so waiting still ends after the game is over.
			boolean bai = eginak() == glog.length() && (st == Thread.State.TIMED_WAITING || st == Thread.State.WAITING || st == Thread.State.TERMINATED);
			lasai = bai ? lasai + 1 : 0;
			try { Thread.sleep(bai ? 3 : 1); } catch (InterruptedException e) { }
		}
	}

	/** A move of the turn owner as the relay delivers it (sequence = log length); waits until performed */
	public Mahaia mugi(String cmd) {
		assertFalse("game over before " + cmd, g.isOver());
		// Models that play blind are not asked to validate first.
		if (!g.playsBlind()) assertTrue(cmd + " not valid (" + g.validate(cmd) + ")", g.validate(cmd) > 0);
		iritsi(cmd);
		assertFalse("error performing " + cmd, c.errorPerform);
		return this;
	}

	/** A move delivered without asking the model first (models that only validate the local player's moves) */
	public Mahaia iritsi(String cmd) {
		// The move goes into the next slot of the log. The check below confirms it landed there.
		int seq = glog.length();
		c.fireSyncFromNet(this, g.turnOwner(), seq, 0, cmd, false);
		itxaron();
		assertEquals(cmd, historia().get(seq));
		return this;
	}

	public Mahaia mugi(String... cmds) {
		for (String s : cmds) mugi(s);
		return this;
	}

	/** A legal move of the turn owner: the model's own choice (getBlind) for card/dice games, the first cell sequence the model accepts for board games */
	public String legezkoa() {
		if (g.playsBlind()) return g.getBlind(false);
		BoardGameModel b = (BoardGameModel) g;
		String r = bilatu(b, "", 0);
		// "pass" is tried only when no cell sequence is accepted.
		if (r == null && b.validate("pass") == 1) r = "pass";
		return r;
	}

	/**
	 * Depth-first search over cells joined by "-". Validate gives 1 for a complete move and 0 for
	 * an accepted prefix. The depth cap means at most four cells.
	 */
	String bilatu(BoardGameModel b, String aurre, int sakon) {
		for (int i = 0; i < b.rows; i++)
			for (int j = 0; j < b.cols; j++) {
				if (!b.existsCell(i, j)) continue;
				String s = aurre + (sakon == 0 ? "" : "-") + b.naming.getCellName(new int[] { i, j });
				int v = b.validate(s);
				if (v == 1) return s;
				if (v == 0 && sakon < 3) {
					String r = bilatu(b, s, sakon + 1);
					if (r != null) return r;
				}
			}
		return null;
	}

	/** n legal moves of whoever has the turn; returns the players who moved */
	public java.util.Set<Integer> jokatu(int n) {
		java.util.Set<Integer> r = new java.util.TreeSet<>();
		for (int i = 0; i < n && !g.isOver(); i++) {
			// The mover is recorded before the move, because the move may pass the turn.
			r.add(txanda());
			String s = legezkoa();
			assertNotNull("no legal move for " + g.turnOwner(), s);
			mugi(s);
		}
		return r;
	}

	public int txanda() { return g.turnOwner(); }

	/** Board games: value of a cell by name (-1 empty) */
	public int gelaxka(String izen) {
		BoardGameModel b = (BoardGameModel) g;
		int[] k = b.naming.getCell(izen);
		assertNotNull(izen, k);
		return b.state.getCellValue(k);
	}

	/** The card games: all card sets as text */
	public String sortak() {
		CardGameModel k = (CardGameModel) g;
		String r = "";
		for (CardSet cs : k.sharedCardSet) r += cs.name + ":" + gakoak(cs) + " ";
		for (CardSet[] css : k.ownedCardSet) for (CardSet cs : css) r += cs.name + ":" + gakoak(cs) + " ";
		return r;
	}

	static String gakoak(CardSet cs) {
		String r = "";
		for (Card k : cs.cards) r += k.key + ",";
		return r;
	}

	/** A legal move of the turn owner; a card played leaves the set it was in */
	public String karta() {
		String s = legezkoa();
		assertNotNull("no move for " + txanda(), s);
		Card k = ((CardGameModel) g).deck.getCard(s);
		// Moves that name no card skip the check that the card left its set.
		CardSet lehen = k == null ? null : k.set;
		mugi(s);
		if (k != null) assertNotSame(s + " stays in " + lehen.name, lehen, k.set);
		return s;
	}

	/** n moves of whoever has the turn; the cards changed and the turn passed */
	public Mahaia kartak(int n) {
		String lehen = sortak();
		java.util.Set<Integer> txandak = new java.util.HashSet<>();
		for (int i = 0; i < n && !g.isOver(); i++) {
			txandak.add(txanda());
			karta();
		}
		// The turn after the last move also counts, so one move that passes the turn is enough.
		txandak.add(txanda());
		assertNotEquals("no card moved", lehen, sortak());
		assertTrue("the turn never passed", txandak.size() > 1);
		return this;
	}

	/** Trick games: moves from the start until a trick is taken; its cards go to the table pile of one player, who leads the next one */
	public int baza() {
		TrickCardGameModel k = (TrickCardGameModel) g;
		int[] lehen = new int[k.playerCount];
		for (int p = 0; p < lehen.length; p++) lehen[p] = k.table(p).cardAmount();
		int kartak = 0;
		// Sixty moves at most before the test fails.
		for (int i = 0; i < 60; i++) {
			// Only moves that name a deck card count as cards of the trick.
			if (k.deck.getCard(karta()) != null) kartak++;
			int irabazle = -1, gehi = 0;
			for (int p = 0; p < lehen.length; p++)
				if (k.table(p).cardAmount() > lehen[p]) { irabazle = p; gehi += k.table(p).cardAmount() - lehen[p]; }
			if (irabazle >= 0) {
				assertEquals("cards of the trick", kartak, gehi);
				assertTrue(kartak >= 2);
				// With an empty hand there is no next lead to check.
				if (!k.hand(irabazle).isEmpty()) assertEquals("winner of the trick leads", irabazle, txanda());
				return irabazle;
			}
		}
		fail("no trick taken");
		return -1;
	}

	// Door, as ELehia answers it
	public void fireSyncFromNet(Door door, int p, int seq, long t, String cmd, boolean timedOut) { sent.add(cmd); }
	public void fireAsyncFromNet(Door door, int p, int to, int seq, String cmd) { }
	public Image getIcon(int win) { return null; }
	public String getName(GameController gc, int win) { return "p" + win; }
	public void endGame(String line, GameController gc) { }
	public boolean isBlind(int win) { return false; }
	public boolean isReady() { return true; }
	public boolean isBrother() { return false; }
	public void eliminate(int win) { }
	public void pause(boolean pause) { }
	public String translate(String line) { return line; }
	public void log(String line) { }
}
