/*
 * Runs a two-player backgammon match for the game framework: init reads the options and builds the
 * board, setInitialState and initRound lay out the counters, and begin opens each round with a
 * dice duel. perform applies every command (move keys, "r" to roll, "x2" to offer a double,
 * "yes"/"no" to answer it, "resign"), then hands play on through doRoll. getOptions rebuilds the
 * list of legal moves in moves from the current dice, and validate, searchValidMove, getForced,
 * getBlind and getMoveByKey all read that list, so it must be refreshed after each roll or move.
 * The shared state is turnOwner, the dice arrays, selectedDice and the per-player step table.
 */
package ludo.model.games;

import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import ludo.model.base.Counter;
import ludo.model.base.ExtraValue;
import ludo.model.base.GameModel;
import ludo.model.base.Kit;
import ludo.model.base.MoveCounters;
import ludo.model.base.ScoreValue;
import ludo.model.base.ShowObject;
import ludo.model.base.Step;

public class BackGammonModel02 extends GameModel
{
	/**
	 * Indexed as [colour][index]; getCounter resolves a key by reading its first two characters as
	 * offsets from 'a' into these two indices.
	 */
	public Counter counters[][];
	private int turnOwner;
	/**
	 * Four slots per player: slots 0 and 1 hold the roll and slots 2 and 3 are filled only on
	 * doubles; 0 means no die shown.
	 */
	public int diceValues[][];
	/**
	 * Either null or a pair {player, slot} naming the die the next move must use.
	 */
	public int[] selectedDice;
	private boolean forcedSelected;
	/**
	 * True while that die slot has been rolled for this turn but not yet spent by a move.
	 */
	public boolean freeDices[][];
	/**
	 * Legal moves for turnOwner, rebuilt from scratch by getOptions.
	 */
	Vector<Move> moves;
	private int scoreToReach;
	private int[] overall;
	/**
	 * Each player's own view of the track: index 0 is the start (where hit counters wait), 1 to 24
	 * the road in that player's direction, and 25 the goal. Road cells are shared, so the same
	 * Step sits at mirrored indices for the two colours.
	 */
	private Step steps[][];
	public boolean[] autoRoll;
	public int roundValue;
	/**
	 * While an offer is pending, turnOwner has already been switched to the player who must
	 * answer.
	 */
	private boolean isX2Offer;
	private boolean forcedTwo;
	/**
	 * Set to the player who doubled once the offer is accepted; mayOfferDouble refuses that player
	 * until the other side doubles.
	 */
	private int whoDoubled;
	/**
	 * Stays -1 while a round is in play; initRound reads the previous value to decide the Crawford
	 * rule before clearing it.
	 */
	private int roundWinner;
	/**
	 * Multiplier (1, 2 or 3) from watchPieces, kept only for the partial-score display.
	 */
	private int valueGammon;
	private Hashtable<String,Step>hsteps;
	private boolean isCrawford;
	/**
	 * Counts moves performed this round; getForced honours a remote bit command only after more
	 * than two of them.
	 */
	private int countBitMoves;
	private boolean wasDouble[];
	private boolean useBackgammon;
	private boolean hyperBackgammon;
	private int counterCount;
	
	public void init(Properties prop)
	{
		// Options: "score" is the match target (default 7), "triple" enables the triple-value
		// backgammon and "hyper" plays with three counters per side instead of fifteen.
		this.scoreToReach = Kit.zb(prop,"score",7);
		this.useBackgammon = prop.getProperty("triple","no").equals("yes");
		this.hyperBackgammon = prop.getProperty("hyper","no").equals("yes");
		this.counterCount = this.hyperBackgammon? 3:15;
		this.counters = new Counter[2][this.counterCount];
		this.diceValues = new int[2][4];
		this.freeDices = new boolean[2][4];
		this.autoRoll = new boolean[2];
		this.wasDouble = new boolean[2];
		this.steps = new Step[2][26];
		for (int i=0; i<2; i++)
		{
			for (int j=0; j<this.counterCount; j++)
				this.counters[i][j] = new Counter(i,j);
		}
		this.hsteps = new Hashtable<String,Step>();
		// Example: i=0 stores "road0" as steps[0][1] and steps[1][24], so one physical cell is
		// near the start for white and near the goal for black.
		for (int i=0; i<24; i++)
			this.hsteps.put("road"+i,this.steps[0][i+1] = this.steps[1][24-i] = new Step("road"+i));
		for (int i=0; i<2; i++)
			this.hsteps.put("start"+i,this.steps[i][0] = new Step("start"+i));
		for (int i=0; i<2; i++)
			this.hsteps.put("goal"+i,this.steps[i][25] = new Step("goal"+i));
		// The controller is not yet attached here, so hideDices only clears the arrays and skips
		// drawing.
		hideDices();
	}
	
	public int getPlayerCount()
	{  return 2;
	}

	public boolean playsBlind()
	{  return true;
	}
	public boolean usesCoord()
	{  return true;
	}
	public boolean usesPauseScore()
	{  return true;
	}
	public boolean bitByBit()
	{
		return true;
	}
	public void checkFromRemote(int player, String command)
	{  this.controller.bitCommand = command;
	}
	public String questionFinal(String byDefault,int player,boolean toDraw)
	{
		// watchPieces judges the given player's own counters, giving 1 normally, 2 for a gammon
		// and 3 for a backgammon.
		int multiply = this.watchPieces(player);
		return (multiply==1? "" : multiply==2? "Gammon(x2)!  " : "Backgammon(x3)!!!!!  ")+byDefault;
	}

	///////////////////////////////////////////////////////////////////////////////////
	///      Helpers
	///////////////////////////////////////////////////////////////////////////////////
	
	private Move iMove( int i)
	{  return this.moves!=null && this.moves.size() > i? this.moves.elementAt(i) : null;
	}
	/**
	 * This "counter-finalStep" string is the command format that perform and getMoveByKey expect
	 * for a move.
	 */
	private String getKeyMove(Move move)
	{  return move.counter.key+"-"+move.dst[move.dst.length-1].key;
	}
	public boolean isCasual()
	{
		if (this.scoreToReach==1) return true;
		return false;
	}
	
	public boolean isCommandVisible(String command)
	{return isCommandEnabled(command)
	 || (command.equals("x2")
	     && this.mayOfferDouble(this.controller.localPlayer()));
	}
	/**
	 * For "x2" the extra autoRoll clause reduces to requiring autoroll to be off, since
	 * mayOfferDouble is already required. "r" is also blocked while an offer is pending or dice
	 * remain unused.
	 */
	public boolean isCommandEnabled(String command)
	{
		return 
		command.startsWith("autoroll")?
				   mayOfferDouble(Kit.zb(command,8)) && controller.isLocal(Kit.zb(command,8))
				: command.equals("x2")?
				   mayOfferDouble(this.turnOwner) && controller.isLocalTurn() && !hasPendingMoves(this.turnOwner) 
				   && (!autoRoll[turnOwner] || !mayOfferDouble(this.turnOwner))
				: 
				command.equals("r")?
						controller.isLocalTurn() && !hasPendingMoves(this.turnOwner)
						&& (!autoRoll[turnOwner] || !mayOfferDouble(this.turnOwner)) && !this.isX2Offer
						&& super.isCommandVisible(command)
				: super.isCommandVisible(command);
	}
	/**
	 * Each side's figure is 375 times its points, plus its remaining pips to go (375 minus its pip
	 * count) weighted by the lesser of the points still needed and the cube value. 375 is fifteen
	 * counters at the full distance of 25.
	 */
	public double surelyWinner( int player)
	{
		int[] pips = new int[2];
		for (int i=0; i<2; i++)
			pips[i] = 375*this.overall[i] + Math.min(this.scoreToReach-this.overall[i],this.roundValue)*(375-pips(i));
		return enoughDifference(player,375*this.scoreToReach,pips);
	}
	/**
	 * The opponent's pip count plus one, divided by the total pip count. Example: own 60 and
	 * opponent 90 gives 91/150, about 0.61, so a player who is ahead gets values above one half.
	 */
	private double pipsy(int who)
	{
	 return (this.pips(1-who)+1.0)/(this.pips(who)+this.pips(1-who));
	}
	/**
	 * Only cells from 0 to 24 whose first counter is this player's colour count, each counter
	 * adding its distance 25-i to the goal. Example: two counters on index 19 add 12.
	 */
	public int pips(int player)
	{
		int ret = 0;
		for (int i=0; i<25; i++)
			ret += this.steps[player][i].counterAmount()!=0 && this.steps[player][i].getCounter(0).color==player?
				   this.steps[player][i].counterAmount()*(25-i) : 0;
		return ret;
	}

	/**
	 * Automated player. It answers a pending offer by comparing the pip share to a random
	 * threshold near 20 to 40 percent, and before rolling it doubles or rolls against a higher
	 * random threshold. After that it plays a random move on timeout or when only one move exists,
	 * and otherwise plays the single-step move that scores best in howGoodMove.
	 */
	public String getBlind(boolean isTimeOut)
	{
		if (this.isX2Offer)
		   return pipsy(this.turnOwner)*100 > 20+this.freeRndInt(20)? "yes":"no";
		if (this.mayOfferDouble(turnOwner) && !this.hasPendingMoves(turnOwner))
		{
		 return (pipsy(this.turnOwner)*100 > 48+this.freeRndInt(28))? "x2" : "r";
		}
		if (this.moves==null || this.moves.size()==0)
			return null;
		if (isTimeOut || this.moves.size()==1)
			return getKeyMove(iMove(this.freeRndInt(this.moves.size())));
		double bestValue = 0;
		Move bestMove = null;
		for (int i=0; i<this.moves.size(); i++)
		{
			Move thisMove = iMove(i);
			if (thisMove.dst.length!=1) continue;
			double moveValue = isTimeOut? this.freeRandom.nextDouble() : this.howGoodMove(thisMove);
			if (bestMove==null || moveValue>bestValue)
			{
				bestValue = moveValue;
				bestMove = thisMove;
			}
		}
		return getKeyMove(bestMove);
	}
	/**
	 * x is the destination index and y the source index on the mover's track. Terms: landing on
	 * one's own lone counter adds y*0.04; hitting a lone opponent adds 1-y*0.04 (from y=10 that is
	 * 0.6); leaving a cell of exactly two counters costs x*0.03, while moving a lone counter gains
	 * x*0.03. Landing on an empty cell costs y*0.03, and bearing off adds 0.5. A random 0 to 1
	 * term breaks ties.
	 */
	private double howGoodMove(Move move)
	{
		int x = position(move.dst(),this.turnOwner);
		int y = position(move.counter.step,this.turnOwner);
		return   (move.dst().counterAmount()==1 && move.dst().getCounter(0).color==this.turnOwner? y*0.04: 0)
		       + (move.dst().counterAmount()==1 && move.dst().getCounter(0).color==1-this.turnOwner? 1-y*0.04: 0)
		       + (move.counter.step.counterAmount()==2? -x*0.03 :0)
		       + (move.counter.step.counterAmount()==1? x*0.03 :0)
		       + (move.dst().counterAmount()==0 && y<25? -y*0.03 :0)
		       + (move.dst().key.startsWith("goal")? 0.5 :0)
		       + this.freeRandom.nextDouble();
	}
	// whether the choice of die matters near the end of the bear-off
	private boolean isConflict(int p)
	{
		int maxDado = Math.max(this.diceValues[p][0],this.diceValues[p][1]);
		int minDado = Math.min(this.diceValues[p][0],this.diceValues[p][1]);
		int minDist = 0;
		int maxDist = 0;
		int cc = 0;
		// The loop ascends, so minDist ends as the distance of the home-board counter nearest the
		// goal, and cc counts the occupied home cells from 19 to 24.
		for (int i=19; i<25; i++)
		   if (!this.steps[p][i].isEmpty())
		   {
		   	  minDist = 25-i;
		   	  cc++;
		   }
		// The loop descends to 13, so maxDist ends as the distance of the rearmost counter found
		// in that range.
		for (int i=24; i>=13; i--)
		   if (!this.steps[p][i].isEmpty())
			  maxDist = 25-i;
		if (maxDist>6)
		{
		  // One counter is still outside the home board and every other remaining counter sits
		  // alone on its home cell; the larger die can carry that one home.
		  if (cc+1==this.counterCount-this.steps[p][25].counterAmount() && maxDist-6<=maxDado)
			return true;
		  return false;
		}
		else if (cc>=2 && cc==this.counterCount-this.steps[p][25].counterAmount())
		{
		  // Example: dice 5 and 2 with single counters at distances 4 and 1 give 5>=4, 4>2 and
		  // 2>=1, so the order of the dice matters.
		  if (maxDado>=maxDist && maxDist>minDado && minDado>=minDist)
			return true;
		  return false;
		}
		return false;
	}

	/**
	 * With no counter at the start, this counts the player's counters on 1 to 18, outside the home
	 * board. It returns true when some remain but fewer than the double moves left; for example,
	 * two counters outside and four free dice.
	 */
	private boolean isDoubleConflict(int p, int moveCount)
	{
		if (!this.steps[p][0].isEmpty()) return false;
		int countOut = 0;
		
		for (int i=1; i<19; i++)
			if (!this.steps[p][i].isEmpty() && this.steps[p][i].getCounter(0).color==p)
			   countOut += this.steps[p][i].counterAmount();
		if (countOut < moveCount && countOut>0) return true;
		return false;
	}
	
	public boolean mayRequireForced(){  return true; }
	public String getForced(boolean isUserRequired)
	{
	  // A remote bit command is consumed on every call, but it is returned only after more than
	  // two moves this round.
	  if (this.controller.bitCommand!=null)
	  {
	      String ret = this.countBitMoves>2? this.controller.bitCommand : null;
	      this.controller.bitCommand = null;
		  if (ret!=null) return ret;
	  }
      //debe tocar lado player y no ser de r o x2
	  if (isUserRequired && (!mayOfferDouble(this.turnOwner) || this.hasPendingMoves(this.turnOwner)) && !this.isX2Offer
	      && moves!=null && moves.size()!=0)
	  {
		// With two different dice and no die chosen, a move is forced only when forcedTwo says
		// that every full two-die sequence ends in the same position. Any first move then works,
		// so a random one is chosen.
		if (diceValues[this.turnOwner][0]!=diceValues[this.turnOwner][1]
		    && this.selectedDice==null && !isConflict(turnOwner))
		  return this.forcedTwo? getKeyMove(iMove(freeRndInt(moves.size()))) : null;
		// With a die chosen, the moves using exactly that die are forced only when they all start
		// from the same cell. Counters on one cell are interchangeable, so a random one is taken.
		if (this.selectedDice!=null)
		{
		   boolean twoCells = false;
		   Vector<Move> vm = new Vector<>();
		   for (int i=0; i<moves.size(); i++)
			 if (!twoCells)
			 {
				Move m = iMove(i);
				if (m.adv.length==1 && m.adv[0]==diceValues[this.turnOwner][this.selectedDice[1]])
				    if (!vm.isEmpty() && vm.elementAt(0).counter.step!=m.counter.step)
				        twoCells = true;
				    else vm.addElement(m);
			}
			if (!vm.isEmpty() && !twoCells)
			  return getKeyMove(vm.elementAt(freeRndInt(vm.size())));
		}
		// On doubles, xadv[j] is the longest chain counter j can make. Starting from a random
		// counter, if the counters on all other cells together cannot use the remaining dice
		// (sump<sumd), this counter's cell must move, and one die's step is returned.
		if (diceValues[this.turnOwner][0]==diceValues[this.turnOwner][1])
		{
			int sumd = 0;
			int[] xadv = new int[this.counterCount];
			for (int i=0; i<4; i++)
			    sumd += this.freeDices[this.turnOwner][i]? 1 : 0;
			if (isDoubleConflict(this.turnOwner,sumd))
			   return null;
			for (int i=0; i<moves.size(); i++)
			{
				Move m = iMove(i);
				for (int j=0; j<this.counterCount; j++)
				   if (m.counter==this.counters[this.turnOwner][j])
					  xadv[j] = Math.max(xadv[j],m.adv.length);
			}
			int x = this.freeRndInt(this.counterCount);
			for (int j=0; j<this.counterCount; j++)
			{
				if (xadv[(j+x)%this.counterCount]>0)
				{
					int sump = 0;
					for (int i=0; i<this.counterCount; i++)
					   if (this.counters[this.turnOwner][i].step!=this.counters[this.turnOwner][(j+x)%this.counterCount].step)
						 sump += xadv[i];
					if (sump<sumd)
				      return this.counters[this.turnOwner][(j+x)%this.counterCount].key
				             + "-"
						     + getAdvance(this.counters[this.turnOwner][(j+x)%this.counterCount],this.diceValues[this.turnOwner][0]).key;
				 }
			}
			return null;
		}
		else return null;
	  }
	  else return null;
	}
	public void setInitialState()
	{
		this.overall = new int[2];
		this.initRound();
	}
	private void initRound()
	{
		// Must run before roundWinner is reset: the Crawford rule applies when the previous
		// round's winner is now one point short of the target.
		this.isCrawford = this.roundWinner>-1 && this.overall[this.roundWinner]==this.scoreToReach-1;
		this.roundWinner = -1;
		this.hideDices();
		this.roundValue = 1;
		this.whoDoubled = -1;
		Counter[] cc = new Counter[this.counterCount*2];
		Step[] ss = new Step[this.counterCount*2];
		for (int i=0; i<2; i++)
			for (int j=0; j<this.counterCount; j++)
			{
				cc[i*this.counterCount+j] = this.counters[i][j];
				// In the normal game counters 0-1 go to index 1, 2-6 to 12, 7-9 to 17 and 10-14 to
				// 19, giving two, five, three and five counters. In hyper mode the three counters
				// go to indices 1, 2 and 3.
				ss[i*this.counterCount+j] = this.steps[i][
				    this.hyperBackgammon?j+1 :j<2? 1 : j<7? 12 : j<10? 17 : 19];
			}
	    this.moveCounters(cc,ss);
	    this.countBitMoves = 0;
	    this.controller.bitCommand = null;
	}
	public void begin()
	{  startRound();
	}
	/**
	 * Each player rolls one die, and ties are rerolled. The higher roller keeps both dice as the
	 * first move. Example: white 3 and black 5 make black the turn owner with dice 5 and 3.
	 */
	void startRound()
	{
		boolean follow = true;
		this.hideDices();
		while (follow)
		{
			this.hideDices();
			controller.picture("dices");
			controller.pause(1);
			for (int i=0; i<2; i++)
			{
				this.diceValues[i][0] = 1+this.controlledRndInt(6);
				this.freeDices[i][0] = true;
			}
			follow = this.diceValues[0][0]==this.diceValues[1][0];
			this.controller.picture("dices");
			this.controller.pause(2);
		}
		this.turnOwner = this.diceValues[0][0]>this.diceValues[1][0]? 0 : 1;
		this.diceValues[this.turnOwner][1] = this.diceValues[1-this.turnOwner][0];
		this.diceValues[1-this.turnOwner][0] = 0;
		this.freeDices[this.turnOwner][1] = true;
		this.freeDices[1-this.turnOwner][0] = false;
		this.controller.picture("dices");
		// Computes the opening player's legal moves and may auto-select a forced die.
		this.getOptions();
		for (int i=0; i<2; i++)
		    this.wasDouble[i] = false;
	}

	void hideDices()
	{
		for (int i=0; i<2; i++)
			for (int j=0; j<4; j++)
			{
			  this.diceValues[i][j] = 0;
			  this.freeDices[i][j] = false;
			}
	    this.selectedDice = null;
	    this.forcedSelected = false;
	    if (this.controller==null) return;
	    this.controller.picture("dices");
		this.controller.pause(0);
	}

	void moveCounter(Counter counter, Step dst)
	{  moveCounters(new Counter[] {counter},new Step[] {dst});
	}

	/**
	 * The animation is announced before the state changes. Each counter is then detached from its
	 * old step, attached to the new one and shown again.
	 */
	void moveCounters(Counter[] counter, Step[] dst)
	{
		Step[][] ddst = new Step[counter.length][1];
		for (int i=0; i<counter.length; i++)
			ddst[i] = new Step[]{dst[i]};
		this.controller.picture(new MoveCounters(counter, ddst));
		for (int i=0; i<counter.length; i++)
		{
			if (counter[i].step!=null)
        	   counter[i].step.removeCounter(counter[i]);
        	counter[i].step = dst[i];
		    dst[i].addCounter(counter[i]);
		}
		for (int i=0; i<counter.length; i++)
		    this.controller.picture(new ShowObject(counter[i].key));
	}
	
	public int turnOwner(){  return this.turnOwner; }
	/**
	 * Any key that is too short or outside the table throws and maps to null, which lets
	 * searchValidMove tell step names from counter keys.
	 */
	private Counter getCounter(String key)
	{
		try
        {return this.counters[key.charAt(0)-'a'][key.charAt(1)-'a'];
        }
        catch (Exception e)
        {
        }
        return null;
	}
	
	public boolean acceptASync(){  return true; }
    public boolean readyToClean()
	{
		for (int i=0; i<4; i++)
		   if (this.freeDices[this.turnOwner][i] && this.diceValues[this.turnOwner][i]>0) return true;
		return false;
	}
	/**
	 * Returns 1 for a valid command, 0 when a move command matches several moves that are not
	 * equivalent, and -1 otherwise. A die can be picked only when the two dice differ, no die has
	 * been forced and that slot is still free.
	 */
	public int validate(String command)
	{
		if (command.startsWith("autoroll")) return this.controller.isLocal(Kit.zb(command,8))? 1 : -1;
	    if (!this.controller.isLocalTurn()) return -1;
		if (command.equals("x2") || command.equals("r"))
			return mayOfferDouble(this.turnOwner) && !this.hasPendingMoves(this.turnOwner)? 1 : -1;
		if (command.startsWith("dice"))
			return !this.forcedSelected && this.controller.isLocalTurn() && this.diceValues[this.turnOwner][0]!=diceValues[this.turnOwner][1]
		           && this.freeDices[this.turnOwner][Kit.zb(command,4)]? 1 : -1;
		if (this.isX2Offer)
		{
			return !command.equals("yes") && !command.equals("no")? -1 : 1;
		}
		if (!this.hasPendingMoves(this.turnOwner)) return -1;
		Vector<Move> vmov = searchValidMove(command);
		return vmov==null? -1 : vmov.size()==0? 0 : 1;
	}
	/**
	 * Refuses during the Crawford round, for the player who doubled last, during a pending offer
	 * and after a round has ended (turnOwner -1). It also refuses when the current cube would
	 * already finish the match; for example, target 7, score 5 and cube 2.
	 */
	private boolean mayOfferDouble(int who)
	{
		if (who<0 || this.isCrawford || this.whoDoubled==who || this.isX2Offer
			|| roundValue + this.overall[who] >= this.scoreToReach)
			return false;
		return true;
	}
	private boolean hasPendingMoves(int who)
	{
		if (who==turnOwner)
		{
		  for (int i=0; i<4; i++)
			   if (this.diceValues[who][i]>0 && this.freeDices[who][i])
			      return true;
			return false;
		}
		else return false;
	}
	private Step getStep(String s){  return this.hsteps.get(s);  }
	/**
	 * A command may be a step key (target cell), a counter key, or "counter-step". Matches are
	 * filtered by counter and final cell and, when a die is selected, by the first advance.
	 */
	Vector<Move> searchValidMove( String command)
	{
		String[] tokens = Kit.split(command,"-");
		Vector<Move> ret = new Vector<Move>();
		Step dst = this.getStep(command);
		Counter counter = this.getCounter(tokens[0]);
		if (counter!=null && tokens.length>1) dst = this.getStep(tokens[1]);
		if (counter==null && dst==null || this.moves==null) return null;
		for (int i=0; i<this.moves.size(); i++)
		{
			Move mi;
			if ((mi=iMove(i))!=null
				&& (counter!=null? mi.counter==counter && (dst==mi.dst() || dst==null) :
				                      dst==mi.dst())
				&& (this.selectedDice==null || mi.adv[0]==this.diceValues[this.selectedDice[0]][this.selectedDice[1]]))
			   ret.addElement(mi);
		}
		if (ret.size()==0) return null;
		if (ret.size()==1) return ret;
	    // For a counter with no target given, single-step moves are preferred; exactly one
	    // single-step move settles the command.
	    if (counter!=null && dst==null)
		{
		  Vector<Move> ret2 = new Vector<Move>();
		  for (int i=0; i<ret.size(); i++)
			{  Move mi; if ((mi=ret.elementAt(i)).dst.length==1) ret2.addElement(mi);
			}
		  if (ret2.size()==1) return ret2;
		  if (ret2.size()>1) ret = ret2;
		}
		boolean areSame = true;
		Move m0 = ret.elementAt(0);
		for (int i=1; i<ret.size(); i++)
		   {   Move mi; if (!m0.isSame(mi=ret.elementAt(i))) areSame = false;
		   }
		// When all candidates are equivalent by isSame, one is picked at random, since they give
		// the same result.
		if (areSame)
		{
		  Vector<Move> vsim = new Vector<Move>();
		  for (int i=1; i<ret.size(); i++)
			{  Move mi; if ((mi=ret.elementAt(i)).dst.length==1) vsim.addElement(mi);
			}
		  if (vsim.size()>0) ret = vsim;
		  Move mi = ret.elementAt(this.freeRndInt(ret.size()));
		  ret = new Vector<Move>();
		  ret.addElement(mi);
		  return ret;
		}
		// Non-equivalent candidates: this is null for a bare step command and an empty vector
		// (ambiguous, 0 in validate) for a counter command.
		if (counter==null) return null;
		ret.removeAllElements();
		return ret;
	}

    private void selectDice(int x, boolean must)
	{
		// A voluntary click toggles the choice: clicking the already selected die clears it. A
		// forced selection is always applied and locks manual die changes in validate.
		if (this.controller.localPlayer()>-1 && (must ||
		     this.selectedDice==null || this.selectedDice[0]!=this.controller.localPlayer() || this.selectedDice[1]!=x))
		  this.selectedDice = new int[]{this.controller.localPlayer(),x};
		else this.selectedDice = null;
		this.forcedSelected = must;
	    this.markForced();
		this.controller.picture("dices");
	}
	private boolean isCommand(String com)
	{
	  if (!com.equals("yes") && !com.equals("no") && !com.equals("x2") && !com.equals("r") && !com.equals("resign"))
		return false;
      return true;
	}
	public void changeAutoRoll(int who)
	{
		this.autoRoll[who] = !this.autoRoll[who];
		// Turning autoroll on while this local player is waiting to roll fires the roll
		// immediately.
		if (this.autoRoll[who] && this.mayOfferDouble(who) && who==this.turnOwner && this.controller.isLocal(who)
		    && !hasPendingMoves(who))
			this.controller.fireFromGame("r",false,true);
		this.controller.picture("autoroll"+who);
	}
	public void checkFromLocal( String command)
	{
		if (command.startsWith("autoroll")) return;
	    if (command.startsWith("dice"))
	    {
		 // After a die is picked the options are recomputed, and a move that has become forced is
		 // sent at once.
		 this.selectDice(Kit.zb(command,4),false);
		 {  this.getOptions();
			String dforced = this.getForced(true);
			if (dforced!=null)
			   this.controller.fireFromGame(dforced,false,false);
		 }
		 return;
	    }
		if (this.isCommand(command))
			this.controller.fireFromGame(command,false,false);
		else
		{
			// Partial move commands are sent on only when they resolve to a single move, and they
			// are rewritten to the full move key.
			Vector<Move> v = searchValidMove(command);
			if (v!=null && v.size()==1)
				this.controller.fireFromGame(this.getKeyMove(v.elementAt(0)),false,false);
		}
	}
	private void winRound( int winPlayer, int value)
	{
	  this.roundWinner = winPlayer;
	  this.valueGammon = value;
	  // Example: a gammon (value 2) with the cube at 4 adds 8 points.
	  this.overall[winPlayer] += this.roundValue*value;
	  this.updateScore();
	  this.turnOwner = -1;
	  this.controller.doPauseScore();
	  if (this.overall[winPlayer]>=this.scoreToReach) return;
	  // initRound has to come first because it reads roundWinner for the Crawford rule before
	  // startRound rolls the opening dice.
	  this.initRound();
	  this.startRound();
	}
	public void perform(String command)
	{
		if (command.equals("no"))
		{
			// turnOwner is the player answering the offer, so declining gives the round to the
			// player who doubled, at the current cube value.
			this.winRound(1-this.turnOwner,1);
			this.isX2Offer = false;
		}
		if (command.equals("yes"))
		{  this.turnOwner = this.whoDoubled = 1-this.turnOwner;
		   this.roundValue *= 2;
		   this.isX2Offer = false;
		   this.doRoll(true);
		}
		if (command.equals("r"))
		{   this.controller.continueTurn = true;
		    this.doRoll(true);
		}
		if (command.equals("x2"))
		{   this.turnOwner = 1-this.turnOwner;
		    this.isX2Offer = true;
		}
		if (command.startsWith("resign"))
		{
		   this.isX2Offer = false;
		   int loser = Kit.zb(command,6);
		   this.winRound(1-loser,this.watchPieces(loser));
		}
		if (isCommand(command)) return;
		this.controller.cleanMark();
	    this.countBitMoves++;
		Move move = getMoveByKey(command);
		if (move==null) return;
		Step dst = null;
		// Lone opponent counters on every cell along the path, intermediate ones included, are
		// collected before the move, then sent to the opponent's start.
		Vector<Counter> vcpt = new Vector<Counter>();
		for (int i=0; i<move.dst.length; i++)
		{
		  dst = move.dst[i];
		  Counter cpt;
		  if (dst.counterAmount()==1 && dst.key.startsWith("road")
		      && (cpt = dst.getCounter(0)).color!=move.counter.color)
			  vcpt.addElement(cpt);
		}
		this.selectedDice = null;
		doMove( move);
		for (int i=0; i<vcpt.size(); i++)
			this.moveCounter(vcpt.elementAt(i),this.steps[1-this.turnOwner][0]);
		int usedDice = -1;
		// For each advance the last free slot with that value is spent, so a doubles move of three
		// steps uses three slots.
		for (int j=0; j<move.adv.length; j++)
		{
		  for (int i=0; i<4; i++)
			if (this.freeDices[this.turnOwner][i] && this.diceValues[this.turnOwner][i]==move.adv[j])
			   usedDice = i;
		  if (usedDice>-1)
			this.freeDices[this.turnOwner][usedDice] = false;
		}
		// All counters in the goal ends the round, and the multiplier is judged from the
		// opponent's counters.
		if (this.steps[this.turnOwner][25].counterAmount()==this.counterCount)
		{
			this.winRound(this.turnOwner,this.watchPieces(1-this.turnOwner));
			return;
		}
		for (int i=0; i<4; i++)
			if (this.freeDices[this.turnOwner][i] && this.diceValues[this.turnOwner][i]>0 && this.getOptions())
			{  this.controller.continueTurn = true; return;
			}
		// The turn passes to the opponent only if mayPlay finds an entry for them; otherwise the
		// same player goes on to roll.
		this.turnOwner = this.mayPlay(1-this.turnOwner)? 1-this.turnOwner : this.turnOwner;
		this.doRoll(false);
	}
	/**
	 * Bearing off any counter keeps the loss single. Otherwise it is a gammon, or a backgammon
	 * when the option is on and a counter is still at the start or on the first six cells of the
	 * loser's track.
	 */
	private int watchPieces(int player)
	{
		boolean anyPieceOut = this.steps[player][25].counterAmount()>0;
		boolean anyPieceIn = false;
		for (int i=0; i<7; i++)
			if (this.useBackgammon && this.steps[player][i].counterAmount()>0
					&& this.steps[player][i].getCounter(0).color==player)
				anyPieceIn = true;
		return anyPieceOut? 1 : anyPieceIn? 3 : 2;
	}
	private void doRoll( boolean clicked)
	{
		this.hideDices();
		while (true)
		{
			// A roll happens on an explicit click, or when doubling is not possible; otherwise the
			// loop stops and waits for the player to choose between "r" and "x2".
			if (clicked || !this.mayOfferDouble(this.turnOwner) || this.hasPendingMoves(this.turnOwner))
			{
			        for (int i=0; i<2; i++)
						this.freeDices[this.turnOwner][i] = true;
			        this.controller.picture("dices");
			        this.controller.pause(0);
					for (int i=0; i<2; i++)
						this.diceValues[this.turnOwner][i] = 1 + this.controlledRndInt(6);
					boolean isDouble = this.diceValues[this.turnOwner][0]==this.diceValues[this.turnOwner][1];
					// Dice statistics are reported to the controller: doubles, doubles after
					// doubles and, with counters waiting at the start, how many of the six entry
					// cells are open and whether a die matches one.
					if (this.controller.hasRndc())
					{
					  this.controller.rndc("backdouble",isDouble);
					  if (this.wasDouble[this.turnOwner])
					     this.controller.rndc("back-dd",isDouble);
					  this.wasDouble[this.turnOwner] = isDouble;
					  if (!this.steps[this.turnOwner][0].isEmpty())
					  {
						boolean free = false;
						int holes = 0;
						for (int i=1; i<7; i++)
							if (this.mayLand(this.steps[this.turnOwner][i]))
							{
								holes++;
							    if (diceValues[this.turnOwner][0]==i
							        || diceValues[this.turnOwner][1]==i)
							      free = true;
							}
						if (holes<6)
						  this.controller.rndc("backhole"+holes,free);
					  }
					}
					if (isDouble)
						for (int i=2; i<4; i++)
							this.diceValues[this.turnOwner][i] = this.diceValues[this.turnOwner][0];
					for (int i=0; i<4; i++)
					     this.freeDices[this.turnOwner][i] = true;
					this.controller.picture("dices");
					// With no legal move the turn passes, and the next iteration treats the new
					// owner as unclicked, so that player may be asked whether to double.
					if (getOptions())
					{
					  this.markForced();
					  return;
					}
					clicked = false;
					this.controller.continueTurn = false;
					this.controller.pause(2);
					this.turnOwner = 1-this.turnOwner;
					this.hideDices();
					continue;
			}
			else
			{
			    if (autoRoll[turnOwner] && this.controller.isLocal(turnOwner))
				  this.controller.fireFromGame("r",false,true);
				return;
			}
		}
	}
	Move getMoveByKey(String key)
	{
		for (int i=0; i<moves.size(); i++)
		{   Move m;
			if (this.getKeyMove(m = iMove(i)).equals(key))
			 return m;
		}
		return null;
	}
	/**
	 * The counter is moved through each intermediate cell in turn so that the animation follows
	 * the path.
	 */
	void doMove(Move move)
	{
		for (int i=0; i<move.dst.length; i++)
      		this.moveCounter(move.counter,move.dst[i]);
	}
	void markForced()
	{
	   String sf = null;
	   Counter c;
	   // Every counter sharing the cell of the forced counter is marked, since any of them may be
	   // used for that move.
	   if (this.controller.isLocalTurn() && !this.controller.isClipMode()
	       && (sf = this.getForced(true))!=null
	       && (c = this.getCounter(sf))!=null)
	        for (int i=0; i<2; i++)
	            for (int j=0; j<this.counterCount; j++)
	        	   if (this.counters[i][j].step==c.step)
		               this.controller.setMark(this.counters[i][j].key);
	}
	//returns the index of that step in the player's road, or -1 if it is not there
	private int position(Step step, int player)
	{
		for (int i=0; i<26; i++)
			if (this.steps[player][i]==step) return i;
	    return -1;
	}
	/**
	 * The target index is clamped at 25 so that oversized bear-off rolls land in the goal; a
	 * counter already in the goal gets null.
	 */
	private Step getAdvance(Counter c, int adv)
	{
		int x = position(c.step,c.color);
		return x<25? this.steps[c.color][Math.min(x+adv,25)] : null;
	}

	public int[] getResults()
	{
		for (int i=0; i<2; i++)
			if (this.overall[i]>=this.scoreToReach)
				return this.onlyWinner(i);
		return null;
	}
	public boolean isOver()
	{
		if (this.overall[0]<this.scoreToReach && this.overall[1]<this.scoreToReach)
		   return false;
		return true;
	}
	public int timeFactor()
	{  return this.isX2Offer? 200 : this.diceValues[this.turnOwner][3]>-1? 150 : 100;
	}
	/**
	 * Signed occupancy from this player's view: positive for its own counters, negative for the
	 * opponent's. Example: a cell with two opponent counters gives -2.
	 */
	private int[] counterCount(int who)
    {
	  int ret[] = new int[26];
	  for (int i=0; i<26; i++)
		ret[i] = this.steps[who][i].counterAmount()>0?
				 this.steps[who][i].counterAmount()*(this.steps[who][i].getCounter(0).color==who?1:-1) : 0;
	  return ret;
	}
	private boolean mayLand(Step step)
	{
		if (step.counterAmount()>=2 && step.getCounter(0).color!=this.turnOwner) return false;
		return true;
	}
	private boolean mayCapture(Step step)
	{
		if (step.counterAmount()==1 && step.getCounter(0).color==1-this.turnOwner) return true;
		return false;
	}
	/**
	 * Reports whether the player can act at all: true when nothing waits at the start, or when
	 * some entry cell from 1 to 6 is not held by two or more opponent counters.
	 */
	private boolean mayPlay(int who)
	{
	   for (int i=0; i<7; i++)
		if (i==0? this.steps[who][i].counterAmount()==0 :
			this.steps[who][i].counterAmount()<2 || this.steps[who][i].getCounter(0).color==who)
		   return true;
	   return false;
	}
	/**
	 * Simulates one advance on a signed occupancy array and returns null when it is illegal. A
	 * counter is illegal to move while the start is occupied unless it is the one leaving the
	 * start, and so is landing on two or more opponents.
	 */
	private int[] moveFrom(int[] state, int from, int advance)
  	{
		if (state==null || from>24
		 || state[0]>0 && from>0
		 || state[from]<1
		 || from+advance<25 && state[from+advance]<-1)
		  return null;
    	int[] ret = new int[26];
    	int moreback = 26;
    	for (int i=0; i<26; i++)
    	{
    		ret[i] = state[i];
    		// moreback is the rearmost own cell, found before the moving counter is removed.
    		if (state[i]>0 && moreback==26) moreback = i;
    	}
        ret[from]--;
    	// Bearing off needs every counter at index 19 or beyond, and an overshoot past 25 is
    	// allowed only from the rearmost cell. Example: from 20 with a 6 is refused while any own
    	// counter sits behind 20.
    	if (from+advance>=25 && moreback<19 || from+advance>25 && from>moreback)
    	   return null;
        int to = Math.min(25,from+advance);
        // A lone opponent (-1) becomes 1, which shows the hit.
        ret[to] = Math.max(1,ret[to]+1);
        return ret;
  	}
	private boolean getOptions()
	{
        int[] ccount = this.counterCount(this.turnOwner);
        Vector<int[]>movsteps = new Vector<int[]>();
        int[]values = new int[4];
        int count = 0;
        boolean twoMoves = false;
        for (int i=0; i<4; i++)
			if (diceValues[this.turnOwner][i]>0 && freeDices[this.turnOwner][i])
			{
				values[count] = diceValues[this.turnOwner][i];
			    count++;
			}
		// Doubles count as one distinct value, so the loop over values runs once and chains are
		// built below.
		int diferentValues = count>1 && values[0]==values[1]? 1 : count;
		// Starts true only with two different dice and stays true only while every two-die
		// sequence ends in the same position.
		forcedTwo = diferentValues==2;
		int[] forcedResult = null;
		for (int i=0; i<diferentValues; i++)
		  	 for (int j=0; j<25; j++)
		  	 {
		  	    int[] result;
		  	    if ((result = moveFrom(ccount,j,values[i]))!=null)
		  	    {
		  	    	boolean twoFromThis = false;
		  	    	if (diferentValues==2)
		  	    	   for (int k=0; k<25; k++)
		  	   	       {
		  	   	       	 int[] secondResult;
		  	   	       	 if ((secondResult = moveFrom(result,k,values[1-i]))!=null)
                             {//answers that are equals, with the other die
			  	   	       	    if (forcedResult!=null)
			  	   	       	       for (int p=0; p<25; p++)
			  	   	       	          forcedTwo = forcedTwo && forcedResult[p]==secondResult[p];
			  	   	       	    else forcedResult = secondResult;
			  	   	         movsteps.addElement(new int[]{j,values[i],k,values[1-i]});
			  	   	         twoMoves = true;
			  	   	         twoFromThis = true;
			  	   	       }
		  	   	       }
		  	   	    if (!twoFromThis)
		  	   	       movsteps.addElement(new int[] {j,values[i]});
		  	   	    // On doubles the same counter is extended step by step, recording {from, die,
		  	   	    // from+die, die, ...} for each chain length that stays legal.
		  	   	    if (diferentValues==1 && count>1)
		  	   	       for (int k=1; k<count; k++)
		  	   	         {
		  	   	         	if (result!=null)
		  	   	         	   result = moveFrom(result,j+k*values[0],values[0]);
		  	   	        	if (result!=null)
		  	   	        	{
		  	   	        	 int[] ms = new int[k*2+2];
		  	   	        	 for (int p=0; p<=k; p++)
		  	   	        	 {
		  	   	        		 ms[p*2] = j+p*values[0];
		  	   	        		 ms[p*2+1] = values[0];
		  	   	        	 }
		  	   	        	 movsteps.addElement(ms);
		  	   	        	}
		  	   	       }
		  	   	}
		    }
		// If both dice can be played, single-die entries are dropped, because both must be used.
		if (twoMoves)
			 for (int i=movsteps.size()-1; i>=0; i--)
			    if (movsteps.elementAt(i).length==2)
		           movsteps.removeElementAt(i);
		// If only one of two different dice can be played, only moves with the larger playable
		// value remain.
		if (diferentValues==2 && !twoMoves)
	     {
		   int maxvalue = -1;
		   for (int i=0; i<movsteps.size(); i++)
		     maxvalue = Math.max(maxvalue,movsteps.elementAt(i)[1]);
		   for (int i=movsteps.size()-1; i>=0; i--)
			   if (movsteps.elementAt(i)[1]<maxvalue)
		         movsteps.removeElementAt(i);
		 }
		  this.moves = new Vector<Move>();
          boolean[] validAdvances = new boolean[6];
		  for (int i=0; i<movsteps.size(); i++)
		   {
		     int[] ms = movsteps.elementAt(i);
		     // One Move is made per counter on the source cell; searchValidMove later collapses
		     // these equivalent duplicates.
		     for (int j=0; j<this.steps[this.turnOwner][ms[0]].counterAmount(); j++)
		     {
		       validAdvances[ms[1]-1] = true;
		       Counter c = this.steps[this.turnOwner][ms[0]].getCounter(j);
		       if (diferentValues==2 || ms.length==2)
		         moves.addElement(new Move(c,new Step[]{getAdvance(c,ms[1])},new int[]{ms[1]}));
		       // A multi-step Move is offered only when the same counter continues. With different
		       // dice it is offered only if the other die order is blocked, or neither
		       // intermediate cell hits a lone opponent.
		       if (ms.length>=4 && ms[0]+ms[1]==ms[2]
		    	   && (diferentValues<2 || !mayLand(steps[this.turnOwner][Math.min(25,ms[0]+ms[3])])
		    	                        || !mayCapture(steps[this.turnOwner][Math.min(25,ms[0]+ms[3])])
		    	                        && !this.mayCapture(steps[this.turnOwner][ms[0]+ms[1]])))
		         {
		    	  Step[] stp = new Step[ms.length/2];
		    	  int sum = 0;
		    	  int[] adv = new int[ms.length/2];
		    	  for (int p=0; p<ms.length/2; p++)
		    	  {
		    		  sum += adv[p] = ms[2*p+1];
		    		  stp[p] = getAdvance(c,sum);
		    	  }
		    	  moves.addElement(new Move(c,stp,adv));
		         }
		     }
		   }
		  Vector<Move>vfil = new Vector<Move>();
		  // When a counter has a one-step and a two-step move to the same final cell, the two-step
		  // one is dropped.
		  for (int i=1; i<moves.size(); i++)
			for (int j=0; j<i; j++) {Move mi, mj;
			   if ((mi=iMove( i)).counter==(mj=iMove( j)).counter
			       && mi.dst.length + mj.dst.length==3 && mi.dst()==mj.dst())
			   {
			   	  vfil.addElement(mi.dst.length==2? mi : mj);
			   }
			}
		  for (int i=0; i<vfil.size(); i++)
		    moves.removeElement(vfil.elementAt(i));
		  int rightDiceCount = 0, okDice = -1;
		  // If exactly one die slot has a playable value, it is selected as forced. Doubles fill
		  // several slots with one value, so they never trigger this.
		  if (this.selectedDice==null)	   
		    for (int j=0; j<4; j++)
			  if (this.diceValues[this.turnOwner][j]>0 && validAdvances[this.diceValues[this.turnOwner][j]-1])
		      {
			    rightDiceCount++;
			    okDice = j;
			  }
		  if (rightDiceCount==1)
		    this.selectDice(okDice,true);
		  this.controller.picture("dices");
		  return !moves.isEmpty();
	}
	////////////////////////////////
	////////  Dynamic objects
	////////////////////////////////
	class Move
	{
		Counter counter;
		Step[] dst;
		int[] adv;
		Move(Counter c, Step[] d, int[] a)
		{  counter = c; dst = d; adv = a;
		}
		/**
		 * Two moves are equivalent when they start on the same cell and have the same path length,
		 * and either are the same dice played in reverse order or have the same destinations (and
		 * advances for multi-step moves).
		 */
		boolean isSame(Move m)
		{   if (m.counter.step==this.counter.step && this.dst.length==m.dst.length)
			  {
				if (reversed(this,m)) return true;
				for (int i=0; i<this.dst.length; i++)
				  if (this.dst[i]!=m.dst[i] || this.dst.length>1 && this.adv[i]!=m.adv[i])
					return false;
				return true;
			  }
			else return false;
		}
		Step dst(){  return this.dst[this.dst.length-1];  }
	}
	/**
	 * Example: 3 then 5 against 5 then 3 from one cell, both ending on the same cell without
	 * hitting.
	 */
	private boolean reversed( Move ma, Move mb)
	{
		if (reversible(ma) && reversible(mb) && ma.counter.step==mb.counter.step
				      && ma.dst[1]==mb.dst[1] && ma.dst[0]!=mb.dst[0])
			return true;
		else return false;
	}
	private boolean reversible( Move m)
	{
		// The second intermediate is the cell the counter would reach by playing the second die
		// first.
		if (m.adv.length==2 && !mayCapture(m.dst[0]) && !mayCapture(getAdvance(m.counter,m.adv[1])))
		   return true;
		else return false;
	}
	public String getScoreHeadings(){  return "partial overall";
	}
	/**
	 * "turn" and "bet" show only outside the pause score (wp false), and "partial" only inside it.
	 */
	public boolean showHeading( String heading, boolean wp)
	{  return (!heading.equals("turn") || !wp)
	          && (!heading.equals("partial") || wp)
	          && (!heading.equals("bet") || !wp);
	}
	public void getScoreValue( ScoreValue sv, String heading, int player, boolean wp)
	{
		if (heading.equals("overall"))
		{  sv.value = ""+this.overall[player];
		   sv.pointed = this.overall[player]>=this.scoreToReach;
		}
		if (heading.equals("partial"))
		{  sv.value = player==this.roundWinner?
				      this.roundValue + (this.valueGammon>1? " x "+this.valueGammon : "")
				      : "";
		   sv.pointed = player==this.roundWinner;
		}
		if (heading.equals("turn"))
		{  sv.value = player==0? "white" : "black";
		   sv.translate = true;
		}
	}
	 public String getExtraHeadings()
	 {  return "bet";
	 }
	 public void getExtraValue(ExtraValue ev, boolean wp)
	 {
		if (ev.heading.equals("bet"))
		{  ev.value = wp? null : "x "+this.roundValue;
		   ev.pointed = this.roundValue>1;

		}
	 }
	 public String[] getFinalScores()
	 {  return new String[]{""+this.overall[0],""+this.overall[1]};
	 }
	
}
