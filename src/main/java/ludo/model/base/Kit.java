package ludo.model.base;

import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;
import java.util.Random;
import java.util.StringTokenizer;

public class Kit
{

	//Destino de los errores
  public static PrintWriter log;
  
  //Sirve para que cuando haya algun error, se reciba por pantalla el error 
  public static void excep(Exception e)
  {
  	System.out.println(e.getMessage());
  	// The message always goes to stdout, plus the stack trace to log, or to stdout when log is
  	// null.
  	PrintWriter pw = log != null ? log : new PrintWriter(System.out);
  	pw.println(e.getMessage());
  	e.printStackTrace(pw);
  }
  
  //Hora actual en milisegundos (sirve como base para generar numeros aleatorios)
  public static long time()
  {
  	return System.currentTimeMillis();
  }
  
  public static int zb(Object obj)
  {
  	try
    {
    	//si te dan el tokenizador lees el siguiente token
    	if (obj instanceof StringTokenizer) return zb(((StringTokenizer)obj).nextToken());
    	//sino te pueden mandar el numero mismo
    	if (obj instanceof Number) return ((Number)obj).intValue();
    	//sino puede que te manden un string (lo conviertes)
      return Integer.parseInt((String)obj);
    }
  	catch (Exception e) { }
  	return 0;
  }
  
  public static int zb(Properties prop, String key, int def)
  {
    // The default is passed as text and parsed back, so a stored value that cannot be parsed gives
    // 0, not def.
    return zb(prop.getProperty(key, ""+def));
  }
  
  public static int zb(String st, int i)
  {
    return zb(st.substring(i));
  }

  public static int nextInt(StringTokenizer st)
  {
    return zb(st);
  }

  public static int intAt(String st, int i)
  {
    // Parses the single character at index i.
    return zb(st.substring(i, i + 1));
  }
    
  public static long zbl(Object obj)
  {
    try
    {
      if (obj instanceof Number) return ((Number)obj).longValue();
      return Long.parseLong((String)obj);
    }
    catch (Exception e) { }
    return 0;
  }
  
  public static double zbd(String st)
  {
    try { return Double.valueOf(st); }
    catch (Exception e) { }
    return 0;
  }
  
  public static String mmss(long time)
  {
    // Rounds to the nearest second: 59500 gives "1:00" and 61000 gives "1:01".
    time += 500;
    int se = (int)(time % 60000 / 1000);
    return time / 60000 + ":"+ (se > 9 ? "" : "0") +se;
  }
  
  public static String[] split(String st)
  {
    return split(st, null);
  }
  
  //Sirve para partir una cadena por un separador
  public static String[] split(String st, String tok)
  {
    if (st == null) return null;
    if (st.length() == 0) return new String[0];
    // Separators of two or more characters match as whole strings. Parts are trimmed and empty
    // parts are kept. Shorter separators go to StringTokenizer, which drops empty tokens.
    if (tok != null && tok.length() >= 2)
    {
      List<String> v = new LinkedList<String>();
      for (int x = st.indexOf(tok); x >= 0; x = st.indexOf(tok))
      {
      	v.add(st.substring(0, x).trim());
      	st = st.substring(x + tok.length());
      }
      v.add(st.trim());
      return v.toArray(new String[v.size()]);
    }
    StringTokenizer sto = tok == null ?  new StringTokenizer(st) : new StringTokenizer(st, tok);
    String[] ret = new String[sto.countTokens()];
    for (int i = 0; i < ret.length; i++)
      ret[i] = sto.nextToken();
    return ret;
  }
    
  //A partir de un string saca un properties
  public static Properties splitProps(String st)
  {
    Properties ret = new Properties();
    String[] sis = split(st);
    for (int i = 0; i < sis.length; i++)
    {
      String[] sst;
      // Entries without exactly one part on each side of "=" are dropped. Values cannot contain
      // spaces.
      if ((sst = split(sis[i], "=")).length == 2)
        ret.put(sst[0], sst[1]);
    }
    return ret;
  }
  
  //De un properties saca una maestra de claves valor
  public static String strProps(Properties prp)
  {
    String ret = "";
    for (Enumeration e = prp.keys(); e.hasMoreElements(); )
    {
      String key;
      ret += (ret.length() > 0 ? " " : "") + (key = (String)e.nextElement()) + "="+prp.getProperty(key);
    }
    return ret;
  }
     
  //Implementacion de la funcion sleep
  public static boolean sleep(long ms)
  {
  	try { Thread.sleep(ms); return true; }
  	catch (Exception e) { }
  	return false;
  }
  
  //Espera a este hilo o muere a los x milisegundos
  public static void waith(Thread th, long ms)
  {
  	if (th == null) return;
  	// Returns when th is notified, which also happens when that thread ends, or after ms.
  	// Interruption is swallowed.
  	try { synchronized (th) { th.wait(ms); } }
  	catch (Exception e) { }
  }
  
  //Funcion de genera número aleatorio a partir de una semilla
  public static int rndInt(Random rnd, int range)//partir de 0, retorna un valor entre 0 y range - 1
  {
    // range must be positive, since zero throws ArithmeticException.
    return Math.abs(rnd.nextInt()) % range;
  }
  
  //Funciones de utilidad
  public static boolean equalString(Object obj, String line)
  {
    if (obj instanceof String && ((String)obj).equals(line))
      return true;
    return false;
  }
  
  //A partir de un vector te saca el valor maximo
  public static int maxValue(int[] values)
  {
    // An empty array gives Integer.MIN_VALUE.
    int maxv = Integer.MIN_VALUE;
    for (int i = 0; i < values.length; i++)
      if (values[i] > maxv) 
        maxv = values[i];
    return maxv;  
  }
  
  //Funciones que devuelven las posiciones maximo/minimo de un vector
  public static int[] maxValuePositions(int[] values)
  {
  	return maxminValuePositions(values, true);
  }
  
  public static int[] minValuePositions(int[] values)
  {
  	return maxminValuePositions(values, false);
  }
  
  public static int[] maxminValuePositions(int[] values, boolean max)
  {
  	// Returns the indices of all entries equal to the extreme, in order: {3,7,7} with max gives
  	// {1,2}. An empty array gives null.
  	int extrem = max ? Integer.MIN_VALUE : Integer.MAX_VALUE;
  	int[] ret = null;
  	for (int i = 0; i < values.length; i++)
    {
    	if (values[i] == extrem && ret != null)
      {
      	//No is empty
      	int[] newret = new int[ret.length + 1];
      	System.arraycopy(ret, 0, newret, 0, ret.length);
      	newret[ret.length] = i;
      	ret = newret;
      }
      //Is empty
      if (ret == null || (max ? values[i] > extrem : values[i] < extrem))
      {
      	ret = new int[] {i};
      	extrem = values[i];
      }	
    }
    return ret;
  }
    
  public static boolean areSame(byte[] a, byte[] b)
  {
    // Null arrays never compare equal, not even two nulls.
    if (a != null && b != null && a.length == b.length)
    {
      for (int i = 0; i < a.length; i++)
        if (a[i] != b[i]) return false;
      return true;
    }
    return false;
  }
  
  public static int countValue(int[][] vs, int v)
  {
    return countValue(vs, v, -1, -1);
  }
  
  public static int countValue(int[][] vs, int v, int r, int c)
  {
    int ret = 0;
    // A negative r or c means the whole dimension. Otherwise only that row or column is counted.
    for (int i = r < 0 ? 0 : r; i <= (r < 0 ? vs.length - 1 : r); i++)
      for (int j = c < 0 ? 0 : c; j <= (c < 0 ? vs[i].length -1 : c); j++)
        if (vs[i][j] == v) 
          ret++;
    return ret;
  }
  
}
