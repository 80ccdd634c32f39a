package ludo.model.base;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;
import java.util.Random;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Everything needed to replay a game: properties, clock times, command history and teaching
 * actions. It is written by print and parsed back by read.
 */
public class GameLog
{
  //Sirven datos para cada una de las puertas
  public Properties props;
  public int[] positions;//tabla de jugadores
  TimeLimit limit;
  public long[] times;//tiempos de cada jugador
  List<String> history; //Lista de comandos
  List<TeachAction> teach;
  public long randomSeed;//semilla con la que tienes que ejecutar las acciones aleatorias
  
  public int players;//numero de jugadores
  
  //Constructor crea la partida nueva para jugar
  public GameLog(Properties props)
  {
    this.props = props;
    history = new ArrayList<String>();
    teach = new LinkedList<TeachAction>();

    players = Kit.zb(props, "players", 2);
    // The same seed gives the same seating and the same randomSeed, so a log loaded by read
    // reproduces them. A missing or unparsable seed becomes 0.
    Random rnd = new Random(Kit.zbl(props.getProperty("seed")));//aleatoriedad
    int startTime = Kit.zb(props, "startTime", 0);
    int addTime = Kit.zb(props, "addTime", 0);
    int turnTime = Kit.zb(props, "turnTime", 0);
    //tiempo (agilidad)
    if (startTime + addTime + turnTime > 0)
    {
      limit = new TimeLimit(startTime, addTime, turnTime);//esquema de horario (que turnos)
      times = new long[players];//tiempos de cada uno de los jugadores
      for (int i = 0; i < players; i++)
        times[i] = limit.timeStart;//tiempo inicial
    }
    
    setPositions(rnd);
    randomSeed = rnd.nextLong();//Se coge una nueva semilla de la anterior
  }
  
  //Funcion de posiciones
  //Las posiciones son "en que orden se juega"
  public int entry(int position)
  {
  	// Returns the entry seated at position, or -1 if there is none.
  	for (int i = 0; i < players; i++)
    	if (positions[i] == position) 
      	return i;
  	return -1;
  }
  
  //Las posiciones se recogen en la variable de ejemplar positions
  private void setPositions(Random rnd)
  {
  	positions = new int[players];
  	for (int i = 0; i < players; i++) positions[i] = i;
  	// mix=flip swaps the first two seats and mix=no keeps the order. Any other value, including
  	// the default, shuffles, keeping partners apart when teams=yes.
  	if (props.getProperty("mix", "yes").equals("flip"))
  	{ 
  		change(positions, 0, 1); 
  	}
  	else if (props.getProperty("mix", "yes").equals("no"))
  	{ 
  		return; 
  	}
  	else if (!props.getProperty("teams", "no").equals("yes")) 
  		shuffle(rnd, 0, players - 1, 1);
  	else//Entre compañeros
  	{
  		// Even and odd seats are shuffled separately, so partners stay on alternating seats. With
  		// 4 players, seats 0 and 2 form one group and seats 1 and 3 the other.
  		for (int i = 0; i < 2; i++) shuffle(rnd, i, players - 2 + i, 2);//se hacen la permutaciones de cada equipo
  		if (Kit.rndInt(rnd, 2) == 1) 
  		for (int i = 0; i < players; i += 2) change(positions, i, i + 1);//se cambian las parejas de sitio
  	}
  }
  
  
  /**
   * Only slots from, from+step, and so on up to to are touched, so step 2 leaves the other parity
   * alone.
   */
  private void shuffle(Random rnd, int from, int to, int step)
  {
    for (int i = from; i <= to - step; i += step)
      change(positions, i, from + step * Kit.rndInt(rnd, (to - i + 1) / step));
  }
  
  private void change(int[] positions, int i, int j)
  {
    int tmp = positions[i];
    positions[i] = positions[j];
    positions[j] = tmp;
  }
  
  public GameModel getGameModel()
  {
  	try
    {
    	// The class property must name a GameModel subclass with a no-argument constructor. Any
    	// failure is logged and null is returned.
    	GameModel model = (GameModel)Class.forName(props.getProperty("class")).newInstance();//Se establece el modelo con las propiedades
    	model.init(props);
    	return model;
    }
    catch (Exception e)
    {
    	Kit.excep(e);
    }
  	return null; 
  } 

  //Sirve para actualizar tiempos y guardar en history el mensaje
  public void putCommand(String line, int entry, long time)
  {
    history.add(line);
    // Entry -1 records the command without touching any clock.
    if (entry > -1 && times != null) 
      times[entry] = time;
  }
  
  public byte[] compress()
  {
    try
    {
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      // print closes the writer, which finishes the gzip stream before the bytes are taken.
      if (!print(new GZIPOutputStream(baos))) return null;
      return baos.toByteArray();
    }
    catch (Exception e) { Kit.excep(e); }
    return null;
  }
  
  public boolean print(OutputStream os)
  {
    try
    {
      PrintWriter pw = new PrintWriter(os);
      // Layout: property count, then a key line and a value line per property, then one time per
      // player if clocks are on, then the history. Keys and values must not contain line breaks.
      pw.write(props.size()+"\n");
      for (Enumeration e = props.keys(); e.hasMoreElements(); )
      {
        String key;
        pw.print((key  = (String)e.nextElement()) + "\n");
        pw.print(props.getProperty(key) + "\n");
      }
      if (times != null)
        for (int i = 0; i < times.length; i++)
          pw.write(times[i]+"\n");
      for (int i = 0; i < history.size(); i++)
        pw.write((i == 0 ? "" : "\n")+history.get(i));
      pw.close();
      return true;
    }
    catch (Exception e) { Kit.excep(e); }
    return false;
  }
  
  //Funciones para cargar partidas
  public static GameLog decompress(byte[] buffer)
  {
    try
    {
      // Errors are logged and null is returned.
      return read(new BufferedReader(new InputStreamReader(new GZIPInputStream(new ByteArrayInputStream(buffer)))));
    }
    catch (Exception e) { Kit.excep(e); }
    return null;
  }
  
  public static GameLog read(BufferedReader br)
  {
    try
    {
      int c = Kit.zb(br.readLine());//Numero de propiedades
      Properties prp = new Properties();
      for (int i = 0; i < c; i++)
        prp.put(br.readLine(), br.readLine());//nombre/key,valor/resto del readline
      // The constructor rebuilds seating and randomSeed from the stored seed, so they match the
      // recorded game.
      GameLog ret = new GameLog(prp);
      
      // times exists only when the stored properties enable clocks, which matches what print
      // wrote.
      if (ret.times != null)
      	for (int i = 0; i < ret.players; i++)
        	ret.times[i] = Kit.zbl(br.readLine());//Se leen cada uno de los tiempos de cada jugador
      
      String line;
      while ((line = br.readLine()) != null)
      {
        // Lines starting with "$" and longer than one character are teaching actions tied to the
        // current history length, not commands.
        if (!line.startsWith("$") || line.length() <= 1) ret.history.add(line);
        else ret.teach.add(new TeachAction(ret.history.size(), line));
      }
      br.close();
      return ret;
    }
    catch (Exception e) { Kit.excep(e); }
    return null;
  }
  
  //funcion que devuelva el tamaño del vector de history
  public int length()
  {
    return history.size();
  }
}
