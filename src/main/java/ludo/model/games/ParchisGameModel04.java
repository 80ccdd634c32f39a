/*
 * Holds the state and rules of a Parchís race board: coloured counters move from home around a
 * shared track, into their own seven rush steps and then to goal. `init` builds the steps and
 * counters, and `setInitialState` places them. After that, each command goes through
 * `searchValidMove` or `getMoveByKey`, and `perform` moves the counter, handles captures and bonus
 * advances, checks for a winner and calls `nextTurn`. `nextTurn` fills `moves` through
 * `getOptions`/`getNormalOptions`. `moves` is the state shared by validation, blind play and
 * forced-move marking, so it must be filled before any of them runs.
 */
package ludo.model.games;

import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import ludo.model.base.Counter;
import ludo.model.base.GameModel;
import ludo.model.base.Kit;
import ludo.model.base.MoveCounters;
import ludo.model.base.ScoreValue;
import ludo.model.base.ShowObject;
import ludo.model.base.Step;

public abstract class ParchisGameModel04 extends GameModel {
  
  /**
   * -3 means the game is still running (see `isOver`); otherwise it holds the winning player
   * index.
   */
  int winner;
  Counter[][] counters;
  Hashtable<String, Step> steps;
  
  int turnOwner;
  int playerCount;
  /**
   * Bonus steps owed after a capture (20) or after reaching goal (10); 0 means none. It also
   * stretches `timeFactor` and shows in the turn score.
   */
  public int extraAdvance;
    public int counterCount;
    public int colorCount;
    int rolledSixes;
    int startOut;
    
    int lastRoll;
  /**
   * Counter that the three-sixes penalty sends home; cleared on a turn change and when a counter
   * lands in rush or goal.
   */
  Counter lastMoved;
  
  /**
   * Colours owned by each player: colour i goes to player i%playerCount in slot i/playerCount, so
   * with 2 players and 4 colours player 0 has {0,2}.
   */
  int[][] owneredColors;
  int playersByTeam;
  
  int beginner;
  Vector<Move> moves;
  public int yourNextRoll;
  int[] nextRolls;
  /**
   * Only allocated for 2 players, 4 counters and 4 colours; slot n-1 records (player+1) of whoever
   * first had n counters at goal across a colour pair.
   */
  int[] primeroPorFichas;
  int primerEquipo;
  public int[] diceValues;
  
  
  public void init(Properties prop) {
    // Only one or two counters per colour start outside home, depending on the counter count.
    counterCount = Kit.zb(prop,"counters",4);
    startOut = (counterCount<=4?1:2);
    colorCount =  Kit.zb(prop,"colors",4);
    playerCount = Kit.zb(prop,"players",colorCount);
    
    primeroPorFichas = (playerCount==2&&counterCount==4&&colorCount==4)?new int[7]:null;
    
    playersByTeam = (prop.getProperty("teams","no").equals("yes"))?playerCount/2:1;
    
    owneredColors = new int[playerCount][colorCount/playerCount];
    // Fills every row completely only when colorCount is a multiple of playerCount, because the
    // row width is colorCount/playerCount.
    for(int i=0;i<colorCount;i++) owneredColors[i%playerCount][i/playerCount] = i;
    
    counters = new Counter[colorCount][counterCount];
    for(int i=0;i<colorCount;i++)for(int j=0;j<counterCount;j++)
      counters[i][j] = new Counter(i,j);
    
    diceValues = new int[colorCount];
    hideDices();
    
    yourNextRoll = 0;
    
    // Each colour owns a home, a goal, 17 track steps numbered colour*17+1 to colour*17+17, and
    // rush steps rush<colour>1 to rush<colour>7.
    steps = new Hashtable<String, Step>();
    for(int i=0;i<colorCount;i++){
      steps.put("home"+i, new Step("home"+i));
      steps.put("goal"+i, new Step("goal"+i));
      for(int j=1;j<18;j++)
        steps.put("track"+(i*17+j), new Step("track"+(i*17+j)));
      for(int j=1;j<8;j++)
        steps.put("rush"+i+j, new Step("rush"+i+j));
    }
  }
  
  public int getTeamCount() {return playerCount/playersByTeam;}
  
  // rolls come from a queue that is refilled at its end after each roll
  int getRoll(){
    if(nextRolls==null){
        // Queue length is three rolls per player; `setInitialState` nulls it so a new game refills
        // it lazily.
        nextRolls = new int[playerCount*3];
        for(int i=0;i<nextRolls.length;i++) nextRolls[i] = 1+controlledRndInt(6);
      }
      int ret = nextRolls[0];
      for(int i=0;i<nextRolls.length-1;i++) nextRolls[i] = nextRolls[i+1];
      nextRolls[nextRolls.length-1] = 1+controlledRndInt(6);
      
      return ret;
  }
  
  public boolean playsBlind() {return true;}
  public boolean usesCoord() {return false;}
  
  private Move iMove(int i){
    return moves.elementAt(i);
  }

  /**
   * Returns 0.5 whenever there are more than two teams; otherwise it compares the steps each side
   * still needs. A counter at home counts 17*colorCount+8; with 4 colours and 4 counters each side
   * starts from goal = 76*4*4/2 = 608.
   */
  public double surelyWinner(int team){
    if(getTeamCount()>2) return 0.5;
    
    int goal = (17*colorCount+8)*counterCount*colorCount/2;
    int[] pips = new int[]{goal, goal};
    for(int i=0;i<colorCount;i++) for(int j=0;j<counterCount;j++){
      Step st = counters[i][j].step;
      // Walks the counter's own route to goal one step at a time, so rush steps count as well.
      if(st!=home(i)) for(; st!=goal(i); st=nextStep(st,i))
        pips[i%2]--;
      else pips[i%2]-=17*colorCount+8;
    }
    
    return enoughDifference(team, goal, pips);
  }

  /**
   * Counts the steps each colour still needs, using the same walk as `surelyWinner`, and flags
   * with 1 the colour positions that `Kit.maxminValuePositions` picks.
   */
  public int[] getKillResults(){
    int[] pips= new int[colorCount];
    for(int i=0;i<colorCount;i++) for(int j=0;j<counterCount;j++){
      Step st = counters[i][j].step;
      if(st!=home(i)) for(; st!=goal(i); st=nextStep(st,i))
        pips[i]++;
      else pips[i]+=17*colorCount+8;
    }

    int[] winners = new int[colorCount];
    for(int x: Kit.maxminValuePositions(pips, false)) winners[x] = 1;
    return winners;
  }

    public String getBlind(boolean isTimeOut){
      if(moves.size()==0) return null;
      // A timeout or a single option skips scoring and picks a random move.
      if(isTimeOut||moves.size()==1) return getKeyMove(iMove(freeRndInt(moves.size())));
      
      double bestValue = 0;
      Move bestMove = null;
      for(int i=0;i<moves.size();i++){
        Move thisMove = iMove(i);
        double moveValue = howGoodMove(thisMove);
        // `howGoodMove` adds random noise in [0,1), so equal-looking moves are picked at random.
        if(bestMove==null||moveValue>bestValue){
          bestValue = moveValue;
          bestMove = thisMove;
        }
      }
      return getKeyMove(bestMove);
    }

    double howGoodMove(Move move){
      // Colours count as friends when colour%skipOwns matches: with two teams that is same parity,
      // otherwise the same player.
      int skipOwns = (getTeamCount()==2)?2:getPlayerCount();
      
      Counter c = null;
      double value = freeRandom.nextDouble();
      if(move.counter==null) return value;
      Step dst = move.path[move.path.length-1];
      // Leaving a pair costs 0.4 and leaving a safe step costs 0.3; landing on a safe step gains
      // 0.3. Landing on a single own counter gains 0.5, or loses 0.5 inside rush. Landing on a
      // single friendly counter loses 2, and on a single enemy counter gains 2.
      value += 
          (move.counter.step.counterAmount()==2?-0.4:0)+
          (isSure(move.counter.step)?-0.3:0)+
          ( isSure(dst)?0.3:( 
            dst.counterAmount()!=1?
              0: 
              ( (c=dst.getCounter(0)).color==move.counter.color? 
                (dst.key.startsWith("rush")?-0.5:0.5): 
                ( (c.color%skipOwns==move.counter.color%skipOwns)?-2:2 )
                )
            )
          )
      ;
      // Steps behind the destination that hold enemy counters cost 0.5 each. For an unsafe step
      // this applies only within its first seven indices. For a safe step it applies only when the
      // destination is unsafe and no more than 6 steps away.
      for(int i=0;i<move.path.length-2;i++)for(int j=0;j<move.path[i].counterAmount();j++)
        if(move.path[i].getCounter(j).color%skipOwns!=move.counter.color%skipOwns)
          value+= 
            (
                (!isSure(move.path[i])) ? 
                  ( i<7 ? -0.5 : 0 ) :
                  (( isSure(dst) ||move.path.length-i>6)?0:-0.5)
                )
            ;
      
      // After two sixes, ending in rush is preferred, because `perform` clears `lastMoved` there
      // and a third six then has no counter to send home.
      if(rolledSixes==2&&dst.key.startsWith("rush")) value+=0.7;
      
      return value;
    }
    
  public String getForced(boolean isUserRequired){
    if(mayRequireForced()&&!isUserRequired) return null;
    Move m0 = iMove(0);
    // Only when every option is the same counter from the same step with the same advance is the
    // move forced; `getBlind` then picks one.
    for(int i=1;i<moves.size();i++) if(!iMove(i).isSame(m0))
      return null;
    return getBlind(false);
  }
    
    public void setInitialState(){
      winner = -3;
      
      nextRolls = null;
      for(int i=0;i<colorCount;i++) for(int j=0;j<counterCount;j++)
        moveCounter( counters[i][j], new Step[]{( (j<startOut) ? nextStep(home(i), i): home(i) )} );
    }
    
    void getBeginner(){
      boolean isDraw = true;
      int maxValue=0, maxPlayer=0;
      
      boolean[] tied = null;
      
      while(isDraw){
        isDraw = false;
        maxValue = -1;
        maxPlayer = -1;
        for(int i=0;i<playerCount;i++) {
          // After a tie, only the tied entries roll again.
          if(tied!=null&&!tied[i]) continue;
          
          int v = getRoll();
          // A player's roll is shown on the dice of all the colours they own.
          for(int j=0;j<owneredColors[i].length;j++) diceValues[owneredColors[i][j]] = v;
          if(v==maxValue) isDraw = true;
          if(v>maxValue){
            maxValue = v;
            maxPlayer = i;
          }
        }
        controller.picture("dices");
        
        if(isDraw){
          tied = new boolean[playerCount];
          for(int i=0;i<playerCount;i++) tied[i] = ( diceValues[i]==maxValue );
        }
        
        controller.pause(3);
        
        hideDices();
      }
      
      beginner = turnOwner = maxPlayer;
    }
    
    
    void hideDices(){
      // -1 marks a hidden die; the controller calls are skipped while no controller is attached.
      for(int i=0;i<colorCount;i++) diceValues[i] = -1;
      if(controller!=null){
        controller.picture("dices");
        controller.pause(0);
      }
    }
    
    void moveCounter(Counter counter, Step[] path){
      // Only multi-step paths are animated; a previous step is null when a counter is first
      // placed.
      if(path.length>1)controller.picture(new MoveCounters(new Counter[]{counter}, new Step[][]{path}));
      if(counter.step!=null)counter.step.removeCounter(counter);
      Step dst = path[path.length-1];
      counter.step = dst;
      dst.addCounter(counter);
      controller.setLast(counter.key);
      controller.picture(new ShowObject(counter.key));
    }
    
    Step home(int color){return getStep("home"+color);}
    private Step goal(int color){return getStep("goal"+color);}
    Step getStep(String s){return steps.get(s);}
    Step nextStep(Step step, int color){
      String k = step.key;
      if(k.startsWith("goal")) return null;
      // Leaving home always enters the colour's exit step, track 17*colour+5.
      if(k.startsWith("home")) return getStep("track"+((17*color)+5));
      if(k.startsWith("rush")) {
        int x = Kit.zb(k,5);
        return (x<7)?getStep("rush"+(color)+(x+1)):goal(color);
      }
      if(k.startsWith("track")){
        int x = Kit.zb(k,5);
        // The last track step of a colour's own segment turns into its rush lane. With 4 colours,
        // colour 1 leaves at track 17, while colour 0 wraps to track 68; otherwise numbering wraps
        // after colorCount*17.
        if(x%17==0&&((x/17)%colorCount)==color) return getStep("rush"+(color)+(1));
        return getStep("track"+(x%(colorCount*17)+1));
      }
        
      return null;
    }
    
    public int getPlayerCount() {return playerCount;}
    public int turnOwner() {return turnOwner;}
    
    Counter getCounter(String key){
      try{
        // Keys are two letters: colour 'a'+c, index 'a'+j, so "bc" is counters[1][2]; anything out
        // of range is turned into null by the catch.
        return (key==null||key.length()!=2)?null:counters[key.charAt(0)-'a'][key.charAt(1)-'a'];
      }catch (Exception e){ return null; }
    }
    
    public int validate(String command) {
      Vector<Object> vmov = searchValidMove(command);
    // -1 means no match or an ambiguous step click, 0 means a counter matched several different
    // moves and needs a destination, and 1 means exactly one move.
    return (vmov==null)?-1:(vmov.size()==0?0:1);
    }
    
    abstract boolean clickByStep();
  Vector<Object> searchValidMove(String command) {
    
    String tokens[] = Kit.split(command,"-");
    
    Vector<Object> ret = new Vector<Object>();
    Counter counter = getCounter(tokens[0]);
    // With a single token, the same text is tried as both a counter key and a step key.
    Step dst = getStep(tokens[(tokens.length>1?1:0)]);
    
    if(counter==null&&(!clickByStep()||dst==null)) return null;

    for(int i=0;i<moves.size();i++){
      Move mi = iMove(i);
      if(mi.counter!=null&&(dst==null||dst==mi.path[mi.path.length-1])&&
          (counter==null||counter==mi.counter))
        ret.addElement(mi);
    }

    if(ret.size()==0) return null;
    else if(ret.size()==1) return ret;
    
    boolean areSame = true;
    Move m0 = (Move)ret.elementAt(0);
    for(int i=0;i<ret.size();i++) areSame = areSame && ((Move)ret.elementAt(i)).isSame(m0);
    
    // A bare step click that fits different moves is rejected; a counter given with several
    // different moves yields an empty vector.
    if(!areSame&&counter==null) return null;
    
    Object obj = areSame?ret.elementAt(freeRndInt(ret.size())):null;
    ret.removeAllElements();
    if(obj!=null)ret.addElement(obj);

    return ret;
  }
  
  abstract String getKeyMove(Move move);
  
     public int whichColorGoes(String cell){
     for(int i=0;i<moves.size();i++){
         Move m;
         if((m=iMove(i)).path==null) continue;
         // Reports the colour of the first move ending on the cell, or -1.
         if(m.path[m.path.length-1].key.equals(cell)) return m.counter.color;
     }
      return -1;
     }

   /**
    * finds the move matching the given command and fires it when it is the only one
    */
   public void checkFromLocal(String command) {
     Vector<Object> v = searchValidMove(command);
     if(v.size()==1) controller.fireFromGame(getKeyMove((Move)v.elementAt(0)),false,false);
   }
    
  public void perform(String command) {
    controller.cleanMark();
    
    Move move = getMoveByKey(command);
    if(move==null) return;
    
    Step dst = null;
    Counter cpt = null;
    boolean isCapture = false;
    if(move.counter!=null){
      dst = move.path[move.path.length-1];
      // A normal capture needs an unsafe destination whose first counter has another colour.
      isCapture =!isSure(dst) && dst.counterAmount()>0 && (cpt= dst.getCounter(0)).color!=move.counter.color;
      // Leaving home onto a non-barrier pair captures regardless of safety; the captured counter
      // is the one whose colour differs from the mover's.
      if(move.counter.step==home(move.counter.color)&&dst.counterAmount()==2&&!isBarrier(dst)){
        isCapture = true;
        for(int i=0;i<2;i++) if(dst.getCounter(i).color!=move.counter.color) cpt = dst.getCounter(i);
      }
    }
    
    doMove(move);
    
    // Moves that use a bonus only update `lastMoved` when they move the same counter again; rush
    // and goal exempt the counter from the three-sixes penalty.
    if((extraAdvance==0||move.counter==lastMoved)&&move.counter!=null)
      lastMoved = (dst==goal(move.counter.color)||(dst.key.startsWith("rush")))?null:move.counter;
    
    extraAdvance = 0;
    
    
    if(controller.hasRndc()){
      if(primeroPorFichas!=null&&dst==goal(move.counter.color)){
        // Adds the goal counts of the colour and its opposite colour, which one player owns in
        // this 2-player setup, so kop ranges from 1 to 8.
        int kop = goal(move.counter.color).counterAmount()+goal((move.counter.color+2)%4).counterAmount();
        if(kop<8&&primeroPorFichas[kop-1]==0) primeroPorFichas[kop-1] = turnOwner+1;
      }
        
      // Remembers the team (1 or 2, by colour parity) of the first colour to get all four counters
      // home.
      if(primerEquipo==0&&dst==goal(move.counter.color)&&playerCount==4&&counterCount==4&&playersByTeam==2&&colorCount==4&&
        goal(move.counter.color).counterAmount()==4) primerEquipo = 1+(move.counter.color%2);
    }
    
    
    boolean hasWon  = true;
    // In team games every team colour must be full; otherwise every colour the player owns must be
    // full.
    for(int colors[] = ((playersByTeam>1)?teamColors(turnOwner):owneredColors[turnOwner]),i=0;i<colors.length;i++)
      if(goal(colors[i]).counterAmount()<counterCount) hasWon = false;
    if(hasWon) {
      winner = turnOwner;
      
      if(controller.hasRndc()){
        if(primeroPorFichas!=null) for(int p=0;p<7;p++) controller.rndc("parc-prim"+(p+1), primeroPorFichas[p]==winner+1);
        if(primerEquipo>0) controller.rndc("parc-primEq", primerEquipo==1+(move.counter.color%2));
      }
    }
    else{ 
      if(isCapture){
        Step cptDst = home(cpt.color);
        moveCounter(cpt, new Step[]{cpt.step, cptDst});
        // A capture grants 20 steps, but reaching goal then sets 10 instead.
        extraAdvance = 20;
      }
      if(dst==goal(move.counter.color)) extraAdvance = 10;
      
      nextTurn(false);
      markForced();
    }

  }
  
  Move getMoveByKey(String key){
    for(int i=0;i<moves.size();i++){
      Move m;
      if(getKeyMove(m=iMove(i)).equals(key)) return m;
    }
  return null;
  }
    
  void doMove(Move move){
    moveCounter(move.counter, move.path);
  }
  
  void nextPlayer(){
    turnOwner = rightPlayer(turnOwner);
  }
  
  void nextTurn(boolean firstMove){
    
    // A pending bonus is offered to the same player; if nothing can use it, it is dropped and
    // normal play continues.
    if(extraAdvance>0){
      getOptions(extraAdvance);
      if(cantMove())
        extraAdvance = 0;
      else return;
    }
        
    do{
      // A six keeps the turn; otherwise the next player goes and the penalty target is cleared.
      if(!firstMove&&lastRoll<6){
        nextPlayer();
        lastMoved = null;
      }
      hideDices();
      getNormalOptions();
      
        // Three sixes send `lastMoved` home and empty `moves`, so the loop goes on and, with
        // `lastRoll` 0, passes the turn.
        if(rolledSixes==3){
          if(lastMoved!=null)
            moveCounter(lastMoved, new Step[]{lastMoved.step, home(lastMoved.color)});
          else controller.pause(1);

          lastRoll = 0;
          rolledSixes = 0;

          moves.removeAllElements();
        }
        
    } while(controller.retainEnd = cantMove());
  }
  
  private boolean cantMove(){
    if(moves.size()==0) controller.pause(2);
    
    if(moves.size()==0) return true;
    else return false;
  }
  
  abstract void getNormalOptions();
  
  void markForced(){
    String sf;
    if(controller.isLocalTurn()&&!controller.isClipMode()&&(sf=getForced(true))!=null){
      // Every counter on the same step as the forced move's counter is marked.
      Step p = getCounter(sf).step;
      for(int i=0;i<counters.length;i++) for(int j=0;j<counters[i].length;j++)
        if(counters[i][j].step==p) controller.setMark(counters[i][j].key);
    }
  }
  
  /**
   * Non-track steps are always safe; on the track, offsets 0, 5 and 12 within each 17-step segment
   * are safe.
   */
  private boolean isSure(Step step){
    if(!step.key.startsWith("track")) return true;
    
    int number = Kit.zb(step.key,5)%17;
    
    if(number==0||number==5||number==12)
      return true;
    
    return false;
  }
  
   private int[] teamColors(int player){
    int[] ret = new int[playersByTeam];
    // Team members are spaced teamCount apart: with four players in pairs, player 1 gets colours
    // {1,3}.
    for(int i=0;i<ret.length;i++) ret[i] = (player+i*getTeamCount())%colorCount;
    return ret;
  }
    
  Move getMove(Counter c, int advance){
    // A counter at home can only move on a 5.
    if(advance==0||((c.step==home(c.color))&&advance!=5)) return null;
    
    // Leaving home on a 5 is one step. A 6 with an empty home moves seven steps (path length 8);
    // otherwise the path has advance+1 entries.
    Step[] path = new Step[(advance==5&&c.step==home(c.color))?2:(advance==6&&home(c.color).isEmpty())?8:advance+1];
    path[0] = c.step;

    for(int i=1;i<path.length;i++){
      path[i] = nextStep(path[i-1], c.color);
      // Overshooting goal or crossing any barrier, including on the last step, rules the move out.
      if(path[i]==null) return null;
      if(isBarrier(path[i])) return null;
    }

      // Pairs block landing, except when leaving home (capture) or entering goal.
      if((path[path.length-1].counterAmount()==2)&&path[0]!=home(c.color)&&
        path[path.length-1]!=goal(c.color))
          return null;
    
    return new Move(c,path,advance);
  }
  
  private boolean isBarrier(Step step){
    return step.counterAmount()==2&&!step.key.startsWith("goal")&&!step.key.startsWith("home")&&
      step.getCounter(0).color==step.getCounter(1).color;
  }
  
  public int[] getResults() {
    if(playersByTeam==1) return onlyWinner(winner);
    
    int[] ret = new int[playerCount];
    // Players on the winner's team share index modulo the team count.
    for(int i=0;i<ret.length;i++) ret[i] = ((winner%getTeamCount())==(i%getTeamCount()))?1:0;
    return ret;
  }
  
  public boolean isOver(){
    if(winner!=-3) return true;
    else return false;
  }
  
  public Counter[] getCounters(){
    Counter[] ret = new Counter[colorCount*counterCount];
    for(int i=0;i<ret.length;i++) ret[i] = counters[i/counterCount][i%counterCount];
    return ret;
  }
  
    public void getScoreValue(ScoreValue sv, String heading, int player, boolean wp){
      if(heading.equals("turn")&&extraAdvance>0&&player==turnOwner)
        sv.value = "+ "+extraAdvance;
    }
  
  /**
   * For example, a 20-step bonus gives 160.
   */
  public int timeFactor() {return (extraAdvance==0)?100:(100+(extraAdvance*3));}
  

  void getOptions(int advance) {getOptions(new int[]{advance});}
  
  void getOptions(int[] advances){
    moves = new Vector<Move>();
    
    for(int i=0;i<advances.length;i++) addOptions(advances[i]);
  }
  
  /**
   * Adds nothing here; `addOptions` calls it with the list before priorities are filtered.
   */
  void addNoMove(Vector<Move> v, int advance) {}
  
  private void addOptions(int advance) {
    Vector<Move> vmov = new Vector<Move>();
    for(int i=0;i<colorCount;i++) for(int j=0;j<counterCount;j++) {
        Move m;
        // A counter is eligible when its colour belongs to the turn owner's team slot.
        if(counters[i][j].color%getTeamCount()==turnOwner%getTeamCount()&&
          (m=getMove(counters[i][j], advance))!=null) vmov.addElement(m);
    }
    addNoMove(vmov, advance);
    
    // Only the moves with the highest priority survive, so higher-priority cases exclude all
    // others.
    int maxpri = -2;
    for(int i=0;i<vmov.size();i++) {Move m; if((m=vmov.elementAt(i)).priority>maxpri) maxpri = m.priority;}
    for(int i=0;i<vmov.size();i++) {Move m; if((m=vmov.elementAt(i)).priority==maxpri) moves.addElement(m);}
  }

    class Move{
        Counter counter;
        Step[] path;
        int priority;
        int advance;
        Move(Counter c, Step[] p, int a){
            counter = c;
            path = p;
            advance = a;
            // Own colours outrank a partner's (+2). Breaking one's own barrier on a 6 and leaving
            // home on a 5 each add 1; a counterless move gets -1.
            priority = (counter==null)?-1:
              ((((counter.color%playerCount)==turnOwner)?2:0)+
            
            ((advance==6&&isBarrier(counter.step))?1:0)+
            
            ((advance==5&&(counter.step==home(counter.color)))?1:0)
            );
        }
        
        boolean isSame(Move m){
          // Moves count as the same when they use the same colour, start step and advance, even if
          // they move different counters.
          if(!(counter!=null&&m.counter!=null&&counter.color==m.counter.color&&path[0]==m.path[0]&&
            advance==m.advance)) return false;
          return true;
        }
    }

}
