package ludo.protocolo;

import java.awt.Color;
import java.security.MessageDigest;
import java.text.Normalizer;
import java.util.Calendar;

/** Values and helpers shared by the client and the game server: option flags, table and seat states, conditions strings, names, ratings. */
public final class KZubi{
	/**
	 * Holds only static members and is never instantiated.
	 */
	private KZubi(){}

	// Option flags: bit positions in a player's flags int (EKide.kbaiez); index of ssOpzio and opzioLehia
	public static final int F_VETU=0,	// see when it is my turn
		F_OYTU=1,	// hear when it is my turn
		F_VEOF=2,	// see offers
		F_OYOF=3,	// hear offers
		F_UTVE=4,	// let others watch my games
		F_UTHA=5,	// let watchers talk at my table
		F_UTCH=6,	// private chat with anybody
		F_UTLA=7,	// private chat with friends
		F_UTOF=8,	// accept offers
		F_VECH=9,	// bring private chat to front
		F_TXAT=10,	// chat rooms panel shown
		F_EHUN=11,	// ratings as 0-100 level
		F_MAPA=12,	// board coordinates
		F_QUIK=13,	// fast animations
		F_AUTO=14;	// play forced moves automatically
	/** Dictionary keys of the option flags, by F_* value */
	public static final String[] ssOpzio={"flagVetu","flagOytu","flagVeof","flagOyof","flagUtve","flagUtha","flagUtch",
		"flagUtla","flagUtof","flagVech","flagTxat","flagEhun","flagMapa","flagQuik","flagAuto"};
	/** true: the flag is set from the table window, not from the options pop-up */
	public static final boolean[] opzioLehia={true,true,false,false,true,true,false,false,false,false,true,false,true,true,true};

	/** Lobby search filters ("flagbila"+ssBila[i] is a dictionary key); bit i of the mask; 5 = only my chat room */
	public static final String[] ssBila={"Libre","Taxu","Lagun","Denb","Jokoan","Topa"};

	/** Minutes a stop may last */
	public static final int[] minuStop={1,2,3,5,10,15,30};

	// Table states
	public static final int L_BEGA=0,	// waiting for players
		L_ZAZA=1,	// loading
		L_PRZA=2,	// ready?
		L_JOKO=3,	// playing
		L_ETEN=4,	// stopped by agreement
		L_EROR=5,	// a player fell
		L_BUKA=6;	// finished
	/** By L_* value: "partidaEst"+may(ssAtal[L]) is a dictionary key */
	public static final String[] ssAtal={"zain","kargatzen","prest","jokoan","etenda","erorita","bukatua"};

	/** By END reason (GameController.END_*): "finalMotiv"+may(ssBuka[m]) is a dictionary key */
	public static final String[] ssBuka={"ezezaguna","ondo","utzi","erori","adostu","amore","denbora","akats"};

	// Seat states
	public static final int P_HUTS=0,	// empty
		P_ZAZA=1,	// loading
		P_JOKO=2,	// playing
		P_EROR=3,	// fallen
		P_ITZU=4,	// returned
		P_HIL=5,	// eliminated
		P_BUKA=6,	// game over
		P_BERR=7,	// wants a rematch
		P_ALTX=8,	// stood up
		P_JOAN=9;	// gone
	/** Nobody sits */
	public static boolean pInor(int s){return s==P_HUTS||s==P_ALTX;}
	/** An active player sits */
	public static boolean pBizi(int s){return !pInor(s)&&s!=P_JOAN&&s!=P_HIL;}
	/** The seat's moves are made for an absent player */
	public static boolean pMamu(int s){return s==P_JOAN;}

	// Conditions string (EBaldintza): fields joined by "\tb"
	public static String atal(int x){return "\tb"+x;}
	/**
	 * Booleans travel as "bai" or "ez". baiAlaEz reads only an exact "bai" as true, so null or any
	 * other text is false.
	 */
	public static String atal(boolean x){return "\tb"+(x?"bai":"ez");}
	public static String atal(String x){return "\tb"+x;}
	public static boolean baiAlaEz(String s){return "bai".equals(s);}

	/** Canonical form of a nick: lower case, no accents, only letters and digits */
	public static String tocayo(String s){
		// NFD splits an accented letter into its base letter plus combining marks. The marks are
		// neither letters nor digits, so the loop drops them: "José 2" gives "jose2".
		String n=Normalizer.normalize(s.toLowerCase(),Normalizer.Form.NFD);
		StringBuilder r=new StringBuilder();
		for(int i=0;i<n.length();i++)
			if(Character.isLetterOrDigit(n.charAt(i))) r.append(n.charAt(i));
		return r.toString();
	}
	/**
	 * Two nicks clash when their canonical forms match, for example "Ana" and "ána".
	 */
	public static boolean tocayoak(String a,String b){return tocayo(a).equals(tocayo(b));}

	/** Move command as relayed by the server; sent in clear */
	public static String ludodek(String m,long seed){return m;}

	/** Hex MD5 of the password (HTTP login) */
	public static String md5(String s){
		try{
			// Each byte becomes two lower-case hex digits, so a digest is always 32 characters. If
			// hashing throws, s comes back unchanged.
			byte[] by=MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			StringBuilder r=new StringBuilder();
			for(byte b:by) r.append(String.format("%02x",b&0xff));
			return r.toString();
		}catch(Exception e){return s;}
	}

	/** Date of an epoch ms: "day month year" */
	public static String mugaData(long t,String[] monthNames){
		Calendar c=Calendar.getInstance();
		c.setTimeInMillis(t);
		// Calendar.MONTH counts from 0, so monthNames needs 12 entries starting with January. Day
		// and year come from the default time zone.
		return c.get(Calendar.DAY_OF_MONTH)+" "+monthNames[c.get(Calendar.MONTH)]+" "+c.get(Calendar.YEAR);
	}

	// Ratings: points 0..9999, level 0..100, belts
	public static int puntuToEhun(int p){return Math.max(0,Math.min(100,(p-1000)/20));}
	/** Level thresholds of the belts */
	public static final int[] sailMugak={0,10,20,30,40,50,60,70,80,90,100};
	/** Belt colours: white, yellow, orange, green, blue, black */
	public static final Color[] gerriKol={Color.white,new Color(240,220,40),new Color(240,140,30),new Color(40,150,60),new Color(40,80,200),Color.black};
	/** Level and points from which the text is drawn light */
	public static final int sailZuri=80,zuriPun=2600;
	/**
	 * The level is (p-1000)/20, clamped to 0..100, and level/20 picks the belt. 2600 points gives
	 * level 80, index 4, blue. Black (index 5) needs level 100, that is 3000 points or more.
	 */
	public static Color kolPun(int p){return gerriKol[Math.min(gerriKol.length-1,puntuToEhun(p)/20)];}
}
