package ludo.model.base;

import java.util.List;
import java.util.Properties;
import java.util.Random;

public abstract class GameModel
{
  public GameController controller;
  public Random freeRandom;//Utilizado para generar numeros aleatorios que no necesitan ser sincronizados en Remoto (para mezclar el mazo)
  protected Random controlledRandom;//Utilizado para generar numeros alearotorios que necesitan ser sincronizados en Remoto (p.j. generan cartas)
  public ScoreTable score;//Clase que sirve para almacenar todos los datos de las puntuaciones
   
  public static final int W_FRAME = 0;
  public static final int W_TINY = 1;
  public static final int W_SHORT = 2;
  public static final int W_MEDIUM = 3;
  public static final int W_LONG = 4;
  
  //Los valores que comende la clase
  public static final int ACCEPT = 1;
  public static final int DENY = -1;
  public static final int MAYBE = 0;
  public static final int GOON = -3;//No se acaba la partida
  public static final int CANCEL = -2;//Se acaba la partida
  
  /**
   * DRAW, LOSE and WIN reuse the values of DENY, MAYBE and ACCEPT, so only the context tells them
   * apart.
   */
  public static final int DRAW = -1;
  public static final int LOSE = 0;
  public static final int WIN = 1;
  
  public abstract int getPlayerCount();//Numero de jugadores
  
  public void setGameController(GameController controller)
  {
    this.controller = controller;
    // freeRandom is seeded from the clock, so it differs on each machine. controlledRandom is not
    // set here.
    freeRandom = new Random(Kit.time());
  }
  
  public abstract int turnOwner();
  public abstract boolean isOver();
  
  public boolean offerDrawAllowed()
  {
  	return false;
  }
  
  public boolean bitByBit()
  {
  	return false;
  }
  
  public boolean useSecrets()
  {
  	return false;
  }
  
  public boolean bigPressure()
  {
  	return true;
  }
  
  public int[] ires()
  {
  	return null;
  }
  
  public String sres()
  {
  	return null;
  }
  public abstract int[] getResults();
  
  public int[] getKillResults()
  {
  	return null;
  }
  
  
  public int alivePlayers()
  {
    int pc = 0;
  	for (int i = 0; i < getPlayerCount(); i++)
    	pc += controller.eliminated[i] > 0 ? 0 : 1;
  	return pc;
  }
  
  //Funcion que devuelve el puesto de cada jugador segun su puntuacion
  public int[] orderedResults(int[] scores)//Implicit second parameter (true)
  {
  	return orderedResults(scores, true);
  }
  
  /**
   * Ranks are 1-based. Ties share a rank and the following ranks are skipped: {5,9,5,1} with max
   * gives {2,1,2,4}.
   */
  public int[] orderedResults(int[] scores, boolean max)
  {
  	int[] ret = new int[scores.length];
  	int[] scs = new int[ret.length];
  	// Works on a copy, so the caller's scores are left unchanged.
  	for (int i = 0; i < ret.length; i++) scs[i] = scores[i];
  	for (int pos = 0; pos < ret.length;)
  	{
    	int[] assign = Kit.maxminValuePositions(scs, max);
    	for (int i = 0; i < assign.length; i++) 
      { 
        ret[assign[i]] = pos + 1; 
        // Ranked entries become the worst possible value, so later rounds pick the next group.
        scs[assign[i]] = max ? Integer.MIN_VALUE : Integer.MAX_VALUE; 
      }
    	pos += assign.length;
  	}
  	return ret;
  }
  
  public String[] getFinalScores()
  {
  	return null;
  }
  
  //Funcion que se encarga de las respuestas de las cuestiones pendientes del usuario
  public String questionFinal(String response, int player, boolean open)
  {
  	return response;
  }
  
  public abstract void init(Properties props);
  public abstract void setInitialState();
  public abstract void begin();//If needed
  public abstract int validate(String line);
  
  public boolean mayBe(String line)
  {
    return false;
  }

  public void checkFromLocal(String line)
  {
    controller.fireFromGame(line, false, false);
  }
  
  public void checkFromRemote(int entry, String line){}

  public abstract void perform(String line);
  
  //Devuelve siempre false
  public boolean acceptASync()
  {
    return false;
  }
  
  public boolean isAnimated()
  {
    return true;
  }
  
  public String getNotation()//Algunos juegos llevan notacion (habitualmente no se utiliza)
  {
    return null;
  }
  
  public int getTeamCount()//Numero de equipos
  {
    return getPlayerCount();
  }
  
  public int getTeam(int entry)
  {
    // Teams interleave: with 4 players and 2 teams, entries 0 and 2 are team 0.
    return entry % getTeamCount();
  }
  
  public int leftPlayer(int entry)//given entry, find the entry for player in your left
  {
    // Adding the player count keeps the operand non-negative. With 4 players, the left of 0 is 3.
    return (entry + getPlayerCount() - 1) % getPlayerCount();
  }
  
  public int rightPlayer(int entry)
  {
    return (entry + 1) % getPlayerCount();
  }
  
  public int[] onlyWinner(int entry)
  {
    // GOON means there is no result yet. Any other value outside 0..count-1 gives all zeros.
    if (entry == GOON) return null;
    int[] ret = new int[getPlayerCount()];
    for (int i = 0; i < ret.length; i++)
      ret[i] = entry == i ? 1 : 0;
    return ret;
  }
  
  public double surelyWinner(int team)
  {
    return 0.5;
  }
  
  public double between01(double value)
  {
    return Math.max(0, Math.min(1, value));
  }
  
  //Porcentaje de ser el ganador
  public double enoughDifference(int team, int required, int[] totals)
  {
    // 0.5 when the totals are equal. For required 100, team 80 and best opponent 50, the result is
    // about 0.605. It is clamped to 0..1.
    int maxOpp = 0;
    for (int i = 0; i < totals.length; i++)
      if (i != team) maxOpp = Math.max(totals[i], maxOpp);//No es team
      
    //ESta en funcion de la diferencia de puntos contra el resto de equipos y 0,5 si ambos tienen los mismos puntos
    return between01(0.5 + 0.5 * (Math.pow(1 - 0.999 * maxOpp / required, 2) - Math.pow(1 - 0.999 * totals[team] / required, 2)));
  }
  
  public abstract boolean usesCoord();
 
  public boolean usesPauseScore()//The game has animated scoring, and need pause at end of hand even in multimedia mode
  {
    return false;
  }
  public abstract boolean playsBlind();
  
  public String getBlind(boolean playerChosen)
  {
    return null;
  }
  
  public boolean mayRequireForced()
  {
    return false;
  }
  
  public String getForced(boolean fromUser)
  {
    return null;
  }
  
  public String availableCommands()
  {
    return null;
  }
  
  //Encargado de hacer el principal de ShowScore
  public void updateScore()
  {
    // Results are taken only once, when the game is over.
    if (isOver() && controller.results == null)
    {
      controller.results = getResults();
    }
    controller.picture(new ShowScore(this, false));
  }
  
  public String getScoreHeadings()
  {
    return "";
  }
  
  public boolean showHeading(String title, boolean translated)
  {
    return true;
  }
  
  public boolean showScoreTime()
  {
    return false;
  }

  public void getScoreValue(ScoreValue value, String total, int player, boolean idle)
  {}
  
  public long minTimeScore()
  {
    // Pressure is raised to at least 1. Pressure 1 keeps the full pause and pressure 100 keeps
    // 11/110 of it. The multiplication comes before the division because this is integer
    // arithmetic.
    return isOver() ? 0: GameController.pauseTimes[4] * (111- Math.max(1, controller.pressure)) / 110;
  }
  
  public long maxTimeScore()
  {
    return !isOver() && controller.chronos != null ? controller.timeScoreMax() *  (111 - Math.max(1, controller.pressure)) / 110 : 0;
  }
   
  public String getExtraHeadings()
  {
    return "";
  }

  public void getExtraValue(ExtraValue value, boolean idle)
  {
  	
  }
  
  //Control de aleatoriedad
  public int freeRndInt(int max)
  {
    // max must be positive, since zero throws ArithmeticException.
    return Kit.rndInt(freeRandom, max);
  }
  
  public int controlledRndInt(int max)
  {
    return Kit.rndInt(controlledRandom, max);
  }
  
  public int timeFactor()
  {
    return 100;
  }
  
  public boolean readyToClean()
  {
    return true;
  }
  
  public boolean isCommandEnabled(String line)
  {
    // Only ACCEPT enables a command. MAYBE does not.
    if (validate(line) == GameModel.ACCEPT) return true;
    return false;
  }
  
  public boolean isCommandVisible(String line)
  {
    // A visible command must also be valid during the local player's turn.
    if (validate(line) == GameModel.ACCEPT && controller.isLocalTurn()) return true;
    return false;
  }
  
  public void getNexts(String prefix, List<String> nexts)
  {}

  public boolean isAheadLighted(String line)
  {
    return false;
  }
  
  public boolean showTableScore()
  {
    return true;
  }
}
