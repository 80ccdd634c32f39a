/*
 * Runs a game session: it keeps the model, the command log, an optional view and a Door that
 * relays names, icons, network commands and end-of-game notices. Commands enter the log through
 * fireFromGame (local, forced, blind or timeout moves) or fireSyncFromNet (from the door).
 * notifyPerformer then wakes a daemon performer thread whose round() applies each logged command
 * to the model in order, showing it, running teach actions and handling END commands and chronos.
 * In SERVER_MODE there is no thread, and cycleRound runs rounds inline instead. The expected order
 * is constructor, initGame, then startGame or initAndReach. The mouse methods track hover and drag
 * to highlight objects and build path commands that the model validates.
 */
package ludo.model.base;

import java.awt.Image;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

public class GameController implements java.lang.Runnable, Door {

    public GameView view;
    public GameModel game;
    public GameLog log;
    /**
     * Queue of out-of-band commands: each AsyncAction adds itself here, and round() drains it
     * before applying logged actions.
     */
    List<AsyncAction> async;
    /**
     * performing is true while round() is applying logged actions; willPause asks round() to pause
     * once no actions are pending.
     */
    public boolean performing, started, willPause, skipAnimation;
    /**
     * Scales pause delays by (111 - max(1, pressure)) / 110, so pressure 0 keeps the full delay
     * and pressure 100 keeps 11/110 of it; above 50 it also makes forced moves automatic in
     * checkBlind.
     */
    public int pressure;
    public boolean retainEnd;
    public boolean errorPerform = false;
    private boolean isFirstTurn, hasBeenForced;
    public int phase;
    public static final int INIT = 1, INITED = 2, STARTING = 3, PLAYING = 4, PAUSED = 5, ENDED = 6;
    /**
     * Delay in milliseconds for each pause type; pause(type) ignores types outside this range.
     */
    static long pauseTimes[] = {200, 800, 1500, 3000, 8000};
    /**
     * While performerLocked is set, notifyPerformer(false) only records performerInterr instead of
     * waking the thread; pauseAtCheckPoint makes the next checkPoint pause the game (clip step
     * mode).
     */
    private boolean performerLocked, performerInterr, pauseAtCheckPoint;
    boolean autoForced;
    public boolean continueTurn;
    private boolean ended;
    /**
     * results holds one value per player; eliminated holds each player's elimination rank, with 0
     * meaning still playing.
     */
    public int results[], eliminated[], endReason;
    public static int END_OK = 1, END_LEAVE = 2, END_FALL = 3, END_AGREE = 4, END_GIVEUP = 5, END_TIMEOUT = 6, END_BUG = 7;
    public String bitCommand;
    public Chrono chronos[];
    /**
     * checkCount counts checkpoints passed; while it is below a positive checkCountToReach, or
     * whenever that target is negative, isRestarting() is true and display and delays are skipped.
     */
    public int checkCount;
    private int checkCountToReach;
    public Thread performer;
    /**
     * performedActions is the index in log.history of the next command to apply; performedTeachs
     * is the index of the next entry in log.teach.
     */
    int performedActions, performedTeachs;
    Door door;
    /**
     * Space-delimited sets that start as " ", so membership is tested with indexOf(" " + s + " ").
     */
    private String lastMoved, marked, teachLighted;
    public int speed = 1;
    public static final int SLOW = 1, FAST = 5;
    public int mode;
    public static final int ALONE_MODE = 1, CLIP_MODE = 2, NET_MODE = 3, SERVER_MODE = 4;
    /**
     * One entry per player: REMOTE, LOCAL or BLIND, which decide who may act and who plays
     * automatically.
     */
    int pilots[];
    static final int REMOTE = 1, LOCAL = 2, BLIND = 3;
    public static final int CLIP_STOP = 0, CLIP_SLOW = 1, CLIP_FAST = 2, CLIP_STEP = 3;
    /**
     * In server mode with a time limit on a BoardGameModel, holds for each player the time used
     * per move, computed from the remaining times reported in fireSyncFromNet.
     */
    public List<List<Long>> logWaste;
    private long lastTimeRemain[];
    
    /**
     * pilots must be sized before the mode setter runs, because the setter fills it.
     */
    public GameController(GameLog lg, Door dr, int md, int player) {
        door = dr;
        log = lg;
        async = Collections.synchronizedList(new LinkedList<AsyncAction>());
        pilots = new int[log.players];
        mode = md;
        game = log.getGameModel();
        if (game != null) {
            game.setGameController(this);
        }
        // setTestMode calls game.playsBlind(), so ALONE_MODE needs a log that yields a game model.
        if (mode == ALONE_MODE) {
            setTestMode(player);
        }
        if (mode == CLIP_MODE) {
            setClipMode(player);
        }
        if (mode == NET_MODE || mode == SERVER_MODE) {
            setNetMode(player, log.limit);
        }
        if (game != null) {
            game.score = new ScoreTable(game);
        }
    }
    
    @Override
    public Image getIcon(int player) {
        Image img;
        img = door != null ? door.getIcon(player) : null;
        return img;
    }
    
    public String getName(int player) {
        String name;
        // Without a door, the name falls back to a numbered label.
        name = door != null ? door.getName(this, player) : "Jugador #" + player;
        return name;
    }

    public void rndc(String event, boolean found) {
        // Counting is forwarded only when the door also implements RndCounter.
        if (hasRndc()) {
            ((RndCounter) door).rndCount(event, found);
        }
    }

    public boolean hasRndc() {
        if (door != null && door instanceof RndCounter) {
            return true;
        }
        return false;
    }

    @Override
    public String getName(GameController gc, int player) {
        return getName(player);
    }

    @Override
    public boolean isReady() {
        return true;
    }

    public boolean hidePositions() {
        // In a network game, positions stay hidden until the first round has begun the game.
        if (mode == NET_MODE && !started) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean isBrother() {
        // Excluding door == this prevents isBrother() from calling itself without end.
        if (door != null && door != this && door.isBrother()) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public String translate(String s) {
        return door == null ? "" : door.translate(s);
    }

    public int gameTurnOwner() {
        // Returns -1 when there is no game, it is over, or round() has not begun it; isLocal and
        // the other callers rely on that -1.
        return game != null && !game.isOver() && started ? game.turnOwner() : -1;
    }

    public String getTurnName() {
        int t = gameTurnOwner();
        return t < 0 ? null : getName(this, t);
    }

    public String getTeamName(int team) {
        String ret = "";
        // Team members are team, team + teamCount, and so on; with 4 players and 2 teams, team 1
        // is players 1 and 3, joined as "name1 - name3".
        for (int i = team; i < game.getPlayerCount(); i = i + game.getTeamCount()) {
            ret += (ret.length() > 0 ? " - " : "") + getName(this, i);
        }
        return ret;
    }

    public void setNetMode(int player, TimeLimit tl) {
        // Chronos exist only for NET_MODE with a time limit; a player index outside the range
        // leaves every seat REMOTE, which makes isWatching() true.
        if (tl != null && mode == NET_MODE) {
            chronos = new Chrono[log.players];
        }
        for (int i = 0; i < pilots.length; i++) {
            pilots[i] = i == player ? LOCAL : REMOTE;
            if (tl != null && mode == NET_MODE) {
                chronos[i] = new Chrono(this, i, tl);
            }
        }
        // Each player's time-use record starts from the initial time, timeStart.
        if (tl != null && game != null && game instanceof BoardGameModel && mode == SERVER_MODE) {
            logWaste = new LinkedList<List<Long>>();
            lastTimeRemain = new long[log.players];
            for (int i = 0; i < log.players; i++) {
                lastTimeRemain[i] = tl.timeStart;
                logWaste.add(new LinkedList<Long>());
            }
        }
    }

    public void setTestMode(int pos) {
        // In a blind game, the human seat is pos, or a random seat when pos is negative, and every
        // other seat is BLIND; in other games player is -1, so every seat is LOCAL.
        int player = game.playsBlind() ? (pos >= 0 ? pos
                : Kit.rndInt(game.freeRandom, log.players)) : -1;
        for (int i = 0; i < pilots.length; i++) {
            pilots[i] = i != player && player >= 0 ? BLIND : LOCAL;
        }
    }

    public void setClipMode(int player) {
        for (int i = 0; i < pilots.length; i++) {
            pilots[i] = i == player ? LOCAL : REMOTE;
        }
    }

    public boolean isClipMode() {
        if (mode == CLIP_MODE) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isWatching() {
        // Clip replays are always watched; a network game is watched when there is not exactly one
        // local seat.
        if (mode == CLIP_MODE || mode == NET_MODE && localPlayer() < 0) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean isBlind(int player) {
        if (player >= 0 && pilots[player] == BLIND) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isLocal(int player) {
        if (player >= 0 && pilots[player] == LOCAL) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isLocalTurn() {
        if (phase == PLAYING && isLocal(gameTurnOwner())) {
            return true;
        } else {
            return false;
        }
    }

    public int localPlayer() {
        // A seat is reported only when exactly one pilot is LOCAL; with none or several, the
        // result is -1.
        if (countLocal() == 1) {
            for (int i = 0; i < pilots.length; i++) {
                if (pilots[i] == LOCAL) {
                    return i;
                }
            }
            return -1;
        } else {
            return -1;
        }
    }

    public int localTeam() {
        int x = localPlayer();
        return x < 0 ? x : game.getTeam(x);
    }

    public boolean waitingLocal() {
        // True when the turn owner is local and no action is being applied, that is, the game is
        // waiting for local input.
        if (!performing && isLocal(gameTurnOwner())) {
            return true;
        } else {
            return false;
        }
    }

    public void setAutoForced(boolean af) {
        autoForced = af;
    }

    boolean showScoreChrono() {
        return chronos != null && !game.playsBlind() ? true : false;
    }

    /**
     * initGame must precede startGame; it stops any previous performer before the model is reset.
     */
    public void initGame() {
        phase = INIT;
        checkCount = 0;
        started = false;
        // getPerformer stops and joins the old thread before anything else is reset, so a stale
        // performer cannot touch the new state.
        performer = getPerformer();
        // Seeding from the log makes replaying the same log produce the same random draws.
        game.controlledRandom = new Random(log.randomSeed);
        results = null;
        eliminated = new int[log.players];
        game.setInitialState();
        cleanLast();
        cleanMark();
        cleanMouse();
        phase = INITED;
    }

    public void close() {
        stopChrono();
        performer = null;
    }

    /**
     * reach 0 skips catch-up, a positive reach silently replays logged actions until that many
     * checkpoints have passed, and -1 replays the whole log silently.
     */
    public void startGame(int reach) {
        checkCountToReach = reach;
        phase = STARTING;
        if (chronos != null) {
            for (int i = 0; i < chronos.length; i++) {
                chronos[i].remainTotal = log.times[i];
            }
        }
        if (reach != 0) {
            // In STARTING phase, round() applies only while isRestarting() holds, so the catch-up
            // is limited by reach.
            round();
        }
        // Resetting to 0 ends restarting, because checkCount is never negative.
        checkCountToReach = 0;
        showGame(true);
        testOver();
        if (phase == ENDED) {
            return;
        }
        phase = PLAYING;
        if (performer != null) {
            performer.start();
        }
    }

    /**
     * Counts all checkpoints in a full silent replay, then resets the game; the second initGame
     * also replaces the performer the first pass started.
     */
    public int initGameWithCheck() {
        initGame();
        startGame(-1);
        int ret = checkCount;
        initGame();
        return ret;
    }

    private boolean isRestarting() {
        return checkCountToReach < 0 || checkCount < checkCountToReach ? true : false;
    }

    public void initAndReach(int reach) {
        initGame();
        startGame(reach);
    }

    public void willPauseGame() {
        // While actions are running or pending, the pause is deferred through willPause and
        // carried out by round().
        if (performing || actionsToDo() || performerLocked) {
            willPause = true;
        } else {
            pauseGame(true);
        }
    }

    public void pauseGame(boolean pause) {
        willPause = false;
        // Only PLAYING to PAUSED or PAUSED to PLAYING changes phase; resuming wakes the performer
        // and restarts the turn owner's chrono.
        if (phase == (pause ? PLAYING : PAUSED)) {
            phase = pause ? PAUSED : PLAYING;
            if (phase == PLAYING) {
                notifyPerformer(false);
                playChrono();
            }
        }
        if (door != null) {
            door.pause(pause);
        }
    }

    public long timeScoreMax() {
        if (chronos == null) {
            return 60000;
        }
        // 5000 ms plus 1.5 times the added and per-turn time; for timeAdd 2000 and timeTurn 10000
        // that gives 5000 + 18000 = 23000.
        return 5000 + 3 * (chronos[0].limit.timeAdd + chronos[0].limit.timeTurn) / 2;
    }

    public void clipControl(int comm) {
        // CLIP_STOP pauses, and every other command resumes; CLIP_STEP also pauses at the next
        // checkpoint.
        speed = comm == CLIP_FAST ? FAST : SLOW;
        pauseAtCheckPoint = comm == CLIP_STEP;
        pauseGame(comm == CLIP_STOP);
    }

    public void checkPoint(String label) {
        checkCount++;
        if (pauseAtCheckPoint) {
            pauseGame(true);
        }
    }

    /**
     * Synchronized, so two initGame calls cannot each build a performer at once.
     */
    private synchronized Thread getPerformer() {
        if (mode == SERVER_MODE) {
            return null;
        }
        if (performer != null) {
            stopChrono();
            Thread th = performer;
            try {
                th.interrupt();
            } catch (Exception e) {
            }
            notify(th);
            performer = null;
            // Busy-waits until the old thread has actually exited.
            while (th.isAlive()) {
                Kit.sleep(20);
            }
        }
        performedActions = 0;
        performedTeachs = 0;
        performer = new Thread(this, "controller");
        // A daemon thread does not keep the JVM alive after the UI closes.
        performer.setDaemon(true);
        return performer;
    }

    public synchronized void setView(GameView gv) {
        view = gv;
        showGame(false);
    }

    public void paintView() {
        if (view != null) {
            view.doPaint();
        }
    }

    public void hideView() {
        if (view != null) {
            view.doHide();
        }
    }

    public int validate(String command) {
        // -1 (rejected) unless the game is playing and not locked, and either the model accepts
        // asynchronous input or it is a local seat's turn with no action running; otherwise the
        // model decides.
        return ended || phase != PLAYING
                || !(game.acceptASync() || !performing
                && gameTurnOwner() >= 0 && pilots[gameTurnOwner()] == LOCAL) ? -1 : game.validate(command);
    }

    public int countLocal() {
        int ret = 0;
        for (int i = 0; i < pilots.length; i++) {
            if (pilots[i] == LOCAL) {
                ret++;
            }
        }
        return ret;
    }

    public int fireFromView(String command) {
        int ret = validate(command);
        // Only a result of 1 makes the model record the command; a human action also resets the
        // timeout count.
        if (ret == 1) {
            game.checkFromLocal(command);
            countTimedOut = 0;
        }
        return ret;
    }

    static void notify(Thread th) {
        if (th != null) {
            // Object.notify requires holding the thread's monitor, hence the synchronized block.
            synchronized (th) {
                th.notify();
            }
        }
    }

    public void cycleRound() {
        boolean r = true;
        // Repeats while rounds keep applying actions, since an action can lead to further forced
        // or blind commands.
        while (r) {
            r = round();
        }
    }

    private void notifyPerformer(boolean evenIfLocked) {
        // With no performer thread in server mode, rounds run on the caller's thread.
        if (mode == SERVER_MODE) {
            cycleRound();
            return;
        }
        if (performerLocked) {
            performerInterr = true;
        }
        if (evenIfLocked || !performerLocked) {
            notify(performer);
            performerLocked = false;
        }
    }

    @Override
    public void fireSyncFromNet(Door door, int playerFrom, int sequence, long time, String command, boolean timedOut) {
        // A sequenced command must be exactly the next log index; any other is reported through
        // the door and dropped. A negative sequence skips this check.
        if (sequence >= 0 && log.length() != sequence) {
            door.log("Error de nº de secuencia de acción " + sequence + " " + command
                    + ". Nº acciones en log: " + log.length() + " (" + door.getName(this, 0) + ")");
            return;
        }
        log.putCommand(command, playerFrom, time);
        notifyPerformer(false);
        if (lastTimeRemain != null && playerFrom > -1 && log.limit.timeAdd > 0) {
            // Records time used as previous remaining time plus the increment minus the new
            // remaining time; for example, 60000 + 5000 - 52000 records 13000.
            logWaste.get(playerFrom).add(lastTimeRemain[playerFrom] + log.limit.timeAdd - time);
            lastTimeRemain[playerFrom] = time;
        }
    }

    @Override
    public void fireAsyncFromNet(Door door, int playerFrom, int playerTo, int sequence, String command) {
        // The constructor queues the action and wakes the performer.
        new AsyncAction(playerFrom, sequence, command);
    }

    public void fireFromGame(String command, boolean timedOut, boolean isAhead) {
        // Passing performedActions rejects the command if the log has grown since the caller
        // looked at it.
        fireFromGame(command, timedOut, isAhead, performedActions);
    }

    public synchronized void fireFromGame(String command, boolean timedOut, boolean isAhead, int checkSequence) {
        // Accepted only when no logged actions are pending or the caller is the performer, and
        // when the command is ahead, unchecked, or the log size still matches checkSequence.
        if ((!actionsToDo() || isPerformer()) && (isAhead || checkSequence < 0 || log.history.size() == checkSequence)) {
            int p = gameTurnOwner();
            // The stored time is the turn owner's chrono total, else the logged time, else 0.
            long rem = chronos != null ? chronos[p].remainTotal
                    : log.times != null ? log.times[p] : 0;
            log.putCommand(command, p, rem);
            if (door != null) {
                // The door receives the new entry's index as its sequence number.
                door.fireSyncFromNet(this, p, log.length() - 1, rem, command, timedOut);
            }
            notifyPerformer(false);
        }
    }

    public void sendTo(int playerFrom, int playerTo, boolean seq, String command) {
        if (door != null) {
            // With seq, the current log length tags the command so that round() ignores it once
            // the log has passed that point; without seq, -1 means apply it whenever it arrives.
            door.fireAsyncFromNet(this, playerFrom, playerTo, seq ? log.length() : -1, command);
        }
    }

    public long myRemain() {
        int p = localPlayer();
        return p < 0 || chronos == null ? -1 : chronos[p].remainTotal;
    }

    @Override
    public void pause(boolean p) {
    }

    @Override
    public void eliminate(int player) {
        int count = 0;
        for (int i = 0; i < eliminated.length; i++) {
            if (eliminated[i] > 0) {
                count++;
            }
        }
        // The rank is the number of players already out plus one, and an existing rank is kept;
        // with two players already out, the next gets 3.
        eliminated[player] = eliminated[player] > 0 ? eliminated[player] : count + 1;
        picture(new Elimination(player, log.entry(player)));
        if (door != null && door != this) {
            door.eliminate(player);
        }
    }

    @Override
    public void endGame(String c, GameController gc) {
    }

    void testOver() {
        if (game.isOver()) {
            endReason = END_OK;
            // Results set earlier, for example by an END command, are not overwritten.
            if (results == null) {
                results = game.getResults();
            }
            phase = ENDED;
            if (door != null) {
                door.endGame(endOkCommand() + finalScores(), this);
            }
            picture("end");
        }
    }

    private String finalScores() {
        String fs[] = game.getFinalScores();
        if (fs == null) {
            return "";
        }
        String ret = "";
        for (int i = 0; i < fs.length; i++) {
            // Empty scores become "." so each player keeps a token position when the string is
            // split.
            ret += " " + (fs[i].length() == 0 ? "." : fs[i]);
        }
        return ret;
    }

    public void cleanMark() {
        marked = " ";
    }

    public void cleanLast() {
        lastMoved = " ";
    }

    public void setLast(String s) {
        // Records the opponent's moves only in a single-local-seat game; they are highlighted on
        // the local turn through isLastMoved.
        if (countLocal() == 1 && !isLocalTurn()) {
            lastMoved += s + " ";
        }
    }

    public boolean isLastMoved(String s) {
        if (mode == CLIP_MODE || !isLocalTurn() || lastMoved.indexOf(" " + s + " ") < 0) {
            return false;
        } else {
            return true;
        }
    }

    private void setTeachLight(String s) {
        teachLighted += s + " ";
    }

    public void setMark(String s) {
        marked += s + " ";
    }

    public boolean isMarked(String s) {
        if (marked.indexOf(" " + s + " ") < 0) {
            return false;
        } else {
            return true;
        }
    }

    public void pause(int type) {
        pause(type, true);
    }

    public void pause(int type, boolean mayInterrupt) {
        // No delay in server mode, without a view, during silent catch-up, off the performer
        // thread, or for an unknown type.
        if (mode == SERVER_MODE
                || view == null || isRestarting() || !isPerformer() || type < 0 || type >= pauseTimes.length) {
            return;
        }
        // A non-interruptible delay sets performerLocked so that ordinary notifications do not cut
        // it short.
        if (!mayInterrupt) {
            performerLocked = true;
        }
        // For type 1 (800 ms), pressure 0 and speed 1, the delay is 800 * 110 / 110 = 800 ms; at
        // FAST speed it is 160 ms.
        Kit.waith(performer, pauseTimes[type] * (111 - Math.max(1, pressure)) / (speed * 110));
        if (!mayInterrupt) {
            performerLocked = false;
        }
    }

    public boolean lock() {
        // Setting ended makes validate reject every command from now on; the result tells whether
        // the local seat held the turn.
        ended = true;
        picture("end");
        return isLocalTurn();
    }

    public boolean ended() {
        return phase == ENDED || ended ? true : false;
    }

    private void performTeachs() {
        TeachAction tac;
        do {
            // Teach entries are tied to the action index; every consecutive entry whose sequence
            // equals performedActions runs, and the loop stops at the first that does not.
            tac = log.teach.size() > performedTeachs ? log.teach.get(performedTeachs) : null;
            if (tac != null) {
                if (tac.sequence != performedActions) {
                    tac = null;
                } else {
                    teach(tac);
                    performedTeachs++;
                }
            }
        } while (tac != null);
    }

    public void endBit(String command) {
        bitCommand = command;
        // The recipient is computed as 1 - localPlayer, so this addresses seats 0 and 1.
        sendTo(localPlayer(), 1 - localPlayer(), false, command);
    }

    private void teach(TeachAction tac) {
        if (view == null || tac.action == null || isRestarting()) {
            return;
        }
        if (tac.action.equals("wait")) {
            // Waits for the entry's duration, with at least 1 ms.
            Kit.waith(performer, Math.max(1, tac.millis()));
        }
        if (tac.action.equals("stop")) {
            view.teachStop();
            Kit.waith(performer, 0);
        }
        if (tac.action.equals("msg")) {
            view.showAction(new TeachMessage(tac.params));
        }
        if (tac.action.equals("speed")) {
            speed = Kit.zb(tac.params);
        }
        if (tac.action.equals("animation")) {
            skipAnimation = tac.params.equals("no");
        }
        if (tac.action.startsWith("set")) {
            // Actions starting with "set" add objects to the marked set when they end with "mark",
            // and to the teach-highlight set otherwise.
            boolean isMark = tac.action.endsWith("mark");
            String objs[] = Kit.split(tac.params);
            for (int i = 0; i < objs.length; i++) {
                if (isMark) {
                    setMark(objs[i]);
                } else {
                    setTeachLight(objs[i]);
                }
            }
        }
        if (tac.action.startsWith("cleanmark")) {
            cleanMark();
        }
        if (tac.action.startsWith("cleanlight")) {
            cleanMouse();
        }
        view.doPaint();
    }

    public boolean picture(Object obj) {
        return picture(obj, false);
    }

    public boolean picture(Object obj, boolean mayNotBePerformer) {
        boolean okShow;
        if (view == null) {
            return false;
        }
        // On the performer thread, display blocks in one-second waits while the game is paused.
        while (isPerformer() && phase == PAUSED) {
            Kit.waith(performer, 1000);
        }
        // Display happens only on the performer thread, unless the caller allows otherwise, and
        // never during silent catch-up; the result is true only when display was attempted.
        if (mayNotBePerformer || isPerformer()) {
            if (!isRestarting()) {
                okShow = false;
                try {
                    okShow = view.showAction(obj);
                } catch (Exception e) {
                    System.out.println(e.getMessage());
                    e.printStackTrace();
                }
                // When the view refuses the action or throws, the whole board is redrawn instead.
                if (!okShow) {
                    view.showGame();
                }
            } else {
                return false;
            }
        } else {
            return false;
        }
        return true;
    }

    public void showGame(boolean isStart) {
        if (view != null && (isStart || phase == INITED)) {
            view.showGame();
        }
        // The score is not shown during catch-up, except for the explicit redraw at the start.
        if (view != null && (isStart || phase != STARTING)) {
            view.showAction(new ShowScore(game, false));
        }
    }

    public void doPauseScore() {
        checkPoint("beforescore");
        if (picture(new ShowScore(game, true))) {
            if (!game.isOver()) {
                performerInterr = false;
                // During the minimum display time, notifications only set performerInterr; if one
                // arrived, the rest of the time up to the maximum is skipped. With min 2000 and
                // max 6000, an uninterrupted pause lasts 6000 ms.
                performerLocked = true;
                long tMin = game.minTimeScore();
                Kit.waith(performer, tMin);
                performerLocked = false;
                if (!performerInterr) {
                    Kit.waith(performer, Math.max(0, game.maxTimeScore() - tMin));
                }
                closeScore();
            }
        }
        checkPoint("afterscore");
    }

    public void closeScore() {
        view.closeScore();
        wakeUp();
    }

    public void wakeUp() {
        // Wakes the performer even when it is locked in an uninterruptible wait.
        notifyPerformer(true);
    }

    void timeOutReached() {
        if (game.playsBlind()) {
            // Blind games play an automatic move instead of losing; otherwise the local side
            // loses, with result 0 for its team and 1 for the others.
            countTimedOut++;
            String command = game.getBlind(true);
            if (command != null) {
                fireFromGame(command, false, true);
            }
        } else {
            fireFromGame(endCommand(END_TIMEOUT, 0, 1), true, false);
        }
    }

    public String endOkCommand() {
        String comm = "END " + END_OK;
        for (int i = 0; i < results.length; i++) {
            comm += " " + results[i];
        }
        return comm;
    }

    public String endCommand(int reason, int localResult, int remoteResult) {
        // Builds "END reason" followed by one result per player, chosen by whether the player
        // shares the local team; with no local player, localTeam is -1.
        String comm = "END " + reason;
        int lp = localPlayer();
        int localTeam = lp < 0 ? lp : game.getTeam(lp);
        for (int i = 0; i < pilots.length; i++) {
            comm += " " + (game.getTeam(i) == localTeam ? localResult : remoteResult);
        }
        return comm;
    }

    void startTurn(boolean actionReady) {
        if (phase == PLAYING) {
            // A turn continues only if the previous command was not a forced one.
            continueTurn = continueTurn && !hasBeenForced;
            isFirstTurn = false;
            int to = gameTurnOwner();
            if (chronos != null) {
                // The clock runs if the total plus the remaining turn time (continuing) or the
                // full turn and increment (new turn) is positive; for example, -3000 + 2000 + 0 =
                // -1000 reaches the timeout.
                if (chronos[to].remainTotal
                        + (continueTurn ? chronos[to].remainTurn : log.limit.timeTurn + log.limit.timeAdd) > 0) {
                    chronos[to].play(continueTurn);
                } else {
                    // A timeout is raised only for a local seat that has no logged action ready.
                    if (isLocal(to) && !actionReady) {
                        timeOutReached();
                    }
                }
            }
            if (!continueTurn) {
                picture(new ChangeTurn(to, isLocalTurn()));
            }
        }
    }
    public int countTimedOut;

    /**
     * Scale from 1.0 down to 0.3: 0 or 1 timeouts give 1.0, 3 give 0.8, 8 or more give 0.3.
     */
    double timedOutFactor() {
        return Math.max(0.3, Math.min(1.0, 1.1 - 0.1 * countTimedOut));
    }

    public void makeBlind(int player, boolean blind) {
        pilots[player] = blind ? BLIND : REMOTE;
    }

    private void checkBlind() {
        // Snapshot of the action index, so fireFromGame drops the command if the log moved
        // meanwhile.
        int pAc = performedActions;
        String command;
        if (!actionsToDo() && gameTurnOwner() >= 0) {
            command = null;
            if (pilots[gameTurnOwner()] == BLIND) {
                command = game.getBlind(false);
            }
            hasBeenForced = false;
            if (pilots[gameTurnOwner()] == LOCAL) {
                // A local seat may get a forced move; it is automatic when autoForced is set or
                // pressure is above 50, and hasBeenForced records it for startTurn.
                command = game.getForced(autoForced || pressure > 50);
                hasBeenForced = command != null;
            }
            // Generated commands are logged only from the performer thread, or during startup
            // catch-up, and only if still nothing is pending.
            if (command != null && (isPerformer() || phase == STARTING)
                    && !actionsToDo()) {
                fireFromGame(command, false, false, pAc);
            }
        }
    }

    boolean actionsToDo() {
        if (log.length() > performedActions) {
            return true;
        } else {
            return false;
        }
    }

    private boolean isPerformer() {
        // In server mode every thread counts as the performer, because there is no performer
        // thread.
        if (mode != SERVER_MODE && Thread.currentThread() != performer) {
            return false;
        } else {
            return true;
        }
    }

    private void stopChrono() {
        if (chronos != null && gameTurnOwner() > -1) {
            chronos[gameTurnOwner()].stop();
        }
    }

    private void playChrono() {
        if (chronos != null && gameTurnOwner() > -1) {
            chronos[gameTurnOwner()].play(true);
        }
    }

    public double surelyWinner(int team) {
        double gvalue = game.surelyWinner(team);
        // An undefined estimate counts as even (0.5).
        if (Double.isNaN(gvalue)) {
            gvalue = 0.5;
        }
        // In two-player games the estimate is shifted by the difference in time pressure, then
        // kept within range by between01.
        return game.between01(gvalue + (game.getPlayerCount() > 2
                ? 0
                : shortTime(0) - shortTime(1)));
    }

    private double shortTime(int player) {
        if (game.getPlayerCount() > 2 || chronos == null
                || chronos[player] == null || chronos[player].limit.timeStart == 0) {
            return 0;
        }
        // Time pressure is 0.3 * max(0, 1 - 0.1 * sqrt(...)), which shrinks to 0 as the remaining
        // time and limits grow; it is 0 with more than two players or no time limit.
        return 0.3 * Math.max(0, 1 - 0.1 * Math.sqrt(0.002 * chronos[player].remainTotal
                * 0.015 * chronos[player].limit.timeAdd + 0.008 * chronos[player].limit.timeTurn));
    }

    @Override
    public void run() {
        isFirstTurn = true;
        // The loop ends once getPerformer has installed a new thread or the game has left the
        // PLAYING and PAUSED phases.
        while (isPerformer() && (phase == PLAYING || phase == PAUSED)) {
            round();
        }
    }

    public boolean round() {
        String nextAction;
        boolean moved;
        // The first round begins the model and starts the first turn.
        if (!started) {
            game.begin();
            started = true;
            showGame(false);
            startTurn(false);
        }
        checkBlind();
        mouseTestIn();
        // When nothing is pending, the thread waits up to a second for a notification.
        if (mode != SERVER_MODE && !actionsToDo()) {
            Kit.waith(performer, 1000);
        }
        if (willPause && !actionsToDo()) {
            pauseGame(true);
            return false;
        }
        while (!async.isEmpty()) {
            AsyncAction asa = async.get(0);
            // Async commands apply when they are unsequenced or the log has not yet reached their
            // sequence; stale ones are discarded.
            if (asa.sequence < 0 || log.length() <= asa.sequence) {
                game.checkFromRemote(asa.player, asa.command);
            }
            async.remove(0);
        }
        moved = false;
        nextAction = null;
        // Actions run during catch-up while restarting, or during play on the performer thread,
        // and only while the door is ready.
        while (((phase == STARTING && isRestarting()) || (phase == PLAYING && isPerformer()))
                && actionsToDo() && (door == null || door.isReady())) {
            performing = true;
            // startTurn runs between consecutive actions, so each applied action is followed by
            // its turn bookkeeping.
            if (moved) {
                startTurn(true);
            }
            moved = true;
            if (phase == PLAYING) {
                stopChrono();
            }
            continueTurn = false;
            if (isLocal(gameTurnOwner()) && game.readyToClean()) {
                cleanLast();
            }
            performTeachs();
            nextAction = log.history.get(performedActions);
            picture(new ChangeTurn(-1, false));
            // An END entry has the form "END reason r0 r1 ..."; for example, "END 6 0 1" gives
            // endReason 6 and results [0, 1].
            if (nextAction.startsWith("END")) {
                String sEnd[] = Kit.split(nextAction);
                phase = ENDED;
                endReason = Kit.zb(sEnd[1]);
                results = new int[sEnd.length - 2];
                for (int i = 0; i < results.length; i++) {
                    results[i] = Kit.zb(sEnd[i + 2]);
                }
                performedActions++;
                if (door != null) {
                    door.endGame(nextAction + finalScores(), this);
                }
                picture("end");
            } else {
                // Moves the local player did not make are slowed by pause type 1 so they can be
                // followed.
                if (mode == CLIP_MODE
                        || (!isLocalTurn() && mode == ALONE_MODE)
                        || (door != null && door.isBlind(game.turnOwner()) && mode == NET_MODE)) {
                    pause(1);
                }
                game.perform(nextAction);
                checkPoint(null);
                showGame(false);
                performedActions++;
                testOver();
            }
        }
        if (game.isOver()) {
            performTeachs();
        }
        performing = false;
        if (willPause) {
            pauseGame(true);
            return false;
        }
        // Starts the turn after the last applied action, or on the first round even if nothing was
        // applied.
        if ((moved || isFirstTurn) && phase != ENDED) {
            startTurn(false);
        }
        if (moved && mode == NET_MODE) {
            // Remote chronos in network games are resynced from the times stored in the log.
            for (int i = 0; i < game.getPlayerCount(); i++) {
                if (pilots[i] == REMOTE && chronos != null && chronos[i] != null) {
                    chronos[i].remainTotal = log.times[i];
                }
            }
        }
        return moved;
    }

    class AsyncAction {

        int player;
        int sequence;
        String command;

        AsyncAction(int p, int s, String c) {
            player = p;
            sequence = s;
            command = c;
            async.add(this);
            notifyPerformer(false);
        }
    }
    @Override
    public void log(String s) {
    }
    /**
     * mouseObj is the hovered object, mouseDst the current drag target, mouseRoute the waypoints
     * between them, and mouseNexts the continuations suggested by the model.
     */
    private String mouseObj, mouseDst;
    private boolean objLight, dstLight;
    private List<String> mouseRoute, mouseNexts;
    private boolean wasInRoute;

    private void cleanMouse() {
        mouseDst = null;
        mouseObj = null;
        dstLight = false;
        objLight = false;
        mouseRoute = new LinkedList<String>();
        mouseNexts = new LinkedList<String>();
        teachLighted = " ";
    }

    public boolean isMouseLighted(String obj) {
        if (phase <= INIT || obj == null) {
            return false;
        } else if ((objLight && obj.equals(mouseObj))
                || (dstLight && obj.equals(mouseDst))
                || mouseRoute.contains(obj)
                || mouseNexts.contains(obj)
                || teachLighted.indexOf(" " + obj + " ") >= 0) {
            return true;
        } else {
            return false;
        }
    }

    public void mouseIn(String obj) {
        if (obj == null) {
            return;
        }
        mouseObj = obj;
        mouseTestIn();
    }

    public void mouseOut(String obj) {
        if (obj == null) {
            return;
        }
        if (obj.equals(mouseObj)) {
            if (objLight) {
                turnObj(false);
            }
            mouseObj = null;
        }
    }

    /**
     * Joins the object, the waypoints and the target with dashes; for example, "a3", ["b4"] and
     * "c5" give "a3-b4-c5".
     */
    private String mousePath() {
        String ret = mouseObj;
        for (String mr : mouseRoute) {
            ret += "-" + mr;
        }
        if (mouseDst != null) {
            ret += "-" + mouseDst;
        }
        return ret;
    }

    public void mouseOn(String obj) {
        if (mode == CLIP_MODE || obj == null) {
            return;
        }
        fireFromView(obj);
    }

    public void mouseOff(String obj) {
        if (mode == CLIP_MODE) {
            return;
        }
        // Releasing the mouse over a target submits the whole path, then resets the drag state.
        if (mouseDst != null) {
            fireFromView(mousePath());
        }
        mouseDst = null;
        dstLight = false;
        mouseRoute.clear();
        mouseNexts.clear();
        wasInRoute = false;
    }

    public void mouseFly(String obj, String dst) {
        // Outside clip mode, a repeated report for the same target changes nothing.
        if (mode != CLIP_MODE && dst.equals(mouseDst)) {
            return;
        }
        if (mouseDst != null && dstLight) {
            // The previous target becomes a waypoint when it was not reached by backtracking and
            // the model says the path may continue from it.
            if (!wasInRoute && game.mayBe(mousePath())) {
                mouseRoute.add(mouseDst);
                mouseNexts.clear();
            }
            turnDst(false);
            wasInRoute = false;
        }
        mouseDst = dst;
        // Moving back onto a waypoint truncates the route from that point and removes the
        // highlights.
        if (mouseRoute.contains(dst)) {
            wasInRoute = true;
            int from = mouseRoute.indexOf(dst);
            while (mouseRoute.size() > from) {
                String r = mouseRoute.get(from);
                mouseRoute.remove(from);
                mouseNexts.clear();
                game.controller.picture(new ShowLight(r, false), true);
            }
        }
        // The target is highlighted exactly when the current path validates.
        if (mouseDst != null && dstLight == (validate(mousePath()) == -1)) {
            turnDst(!dstLight);
        }
        // If the target is not valid through the route, dropping the last waypoint is tried, and
        // the waypoint is restored when that also fails.
        if (!dstLight && !mouseRoute.isEmpty()) {
            String last = mouseRoute.get(mouseRoute.size() - 1);
            mouseRoute.remove(mouseRoute.size() - 1);
            if (validate(mousePath()) != -1) {
                turnDst(true);
            } else {
                mouseRoute.add(last);
            }
        }
        if (dstLight) {
            game.getNexts(mousePath(), mouseNexts);
        }
    }

    void mouseTestIn() {
        if (mode == CLIP_MODE) {
            return;
        }
        // Re-highlights the hovered object whenever its validity changes; round() calls this on
        // each pass.
        if (mouseObj != null && objLight == (validate(mouseObj) == -1)) {
            turnObj(!objLight);
        }
    }

    private void turnObj(boolean on) {
        objLight = on;
        // mayNotBePerformer is true because these calls come from the UI thread.
        game.controller.picture(new ShowLight(mouseObj, on), true);
    }

    private void turnDst(boolean on) {
        dstLight = on;
        game.controller.picture(new ShowLight(mouseDst, on), true);
    }
}
