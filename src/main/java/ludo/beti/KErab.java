/*
 * Static helpers with no instances, grouped around a few pieces of shared state. Logging and
 * dictionary lookups go through the static klog callback, which the caller must assign first: sy
 * and akats drop messages while it is null, whereas hi calls it directly. Drawing runs from
 * drawDice and drawDicePoker down to drawPunto, which blends each pixel with nahastu, and to etik,
 * which takes its font from ffami. Downloads build URLs from host, retry in byUrl and feed sUrl
 * and the image cache behind agif; named colours come from the kols map, filled once in the static
 * initializer.
 */
package ludo.beti;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.StringTokenizer;
import java.util.zip.GZIPInputStream;

import ralnovik.zona.Ekikus;

/** Shared helpers: logging, dictionary lookup, strings, colours, dice drawing, images and downloads. */
public class KErab{
	/**
	 * Base address for byUrl, read from the gameroom.web system property with a built-in default;
	 * requests go to host + "/" + path.
	 */
	public static final String izenBuru="gameclub",host=System.getProperty("gameroom.web","https://www.gameclub.example");
	
	/**
	 * Reference time in milliseconds for tlog; until tzero runs it stays 0, so tlog prints the raw
	 * clock value.
	 */
	private static long ZERO;
	public static KLog klog;
	public static void tzero(){ZERO=ordu();}
	public static void tlog(String m){KErab.sy(m+" "+(ordu()-ZERO));}
	
	public static long ordu(){return System.currentTimeMillis();}
	public static String sHora(){return sHora(ordu());}
	/**
	 * Timestamp.toString has the form yyyy-mm-dd hh:mm:ss.f, so characters 11 to 16 are hh:mm, and
	 * sOrdu's 0 to 19 are the date plus time to the second.
	 */
	public static String sHora(long time){return new java.sql.Timestamp(time).toString().substring(11,16);}
	public static String sOrdu(long time){return new java.sql.Timestamp(time).toString().substring(0,19);}
	/**
	 * Minutes to text: 125 gives "2h." plus str0(5,2)="05" and a quote, so 2h.05'; 7 gives 7'; 120
	 * gives just 2h. because a zero remainder adds nothing.
	 */
	public static String hm(int i){return (i<60?"":((i/60)+"h."))+
		(i%60==0?"":str0(i%60,i<10?1:2)+"'");}
	
	/**
	 * Picks an index by taking the absolute value of a random int modulo kop; kop 0 throws
	 * ArithmeticException.
	 */
	public static int zozketa(java.util.Random kazar,int kop){return Math.abs(kazar.nextInt())%kop;}
	/**
	 * Compares the version strings character by character, not numerically; any failure, such as a
	 * missing property, returns 1.
	 */
	public static int javaBatEdoBi(){try{return (java.lang.System.getProperty("java.version").compareTo("1.4.2")<0)?1:2;}catch(Exception e){return 1;}}
	
	/**
	 * True when every character is one of the ASCII digits 0-9; signs, spaces and other digit
	 * scripts make it false.
	 */
	public static boolean zenbakiDen(String z){return z.equals(intersec(z,"0123456789"));}	
	/**
	 * Character at offset i from 'A' (65) or 'a' (97): zLetra(2,true) is "C"; values of i past 25
	 * leave the alphabet.
	 */
	public static String zLetra(int i,boolean isHas){return new String(new byte[] {(byte)((isHas?65:97)+i)}); }
	/**
	 * Cuts s to luze characters; with esanikIrautten it then keeps appending while the last kept
	 * character is a vowel or not a letter, so the cut ends on a consonant: smotz("kayak",2,true)
	 * takes "ka", sees the vowel a, adds y, and stops at "kay".
	 */
	public static String smotz(String s,int luze,boolean esanikIrautten){
		String e=s.length()<luze?s:s.substring(0,luze);
		char c;
		// luze now indexes the last character already in e, which is the one the loop tests.
		luze--;
		while(esanikIrautten&&s.length()>luze+1 && (!Character.isLetter(c=s.charAt(luze)) || intersec(c+"","aeiouAEIOU").length()>0)){
			e+=s.charAt(++luze);
		}
		return(e);
	}
	/**
	 * Result has exactly luze characters, cut or padded with spaces on the right; luze 0 returns s
	 * unchanged.
	 */
	public static String sluze(String s,int luze){
		if(luze==0) return s;
		int l=s.length();
		if(l>=luze) return s.substring(0,luze);
		for(int i=l;i<luze;i++) s+=" ";
		return(s);
	}
	public static String intersec(String x,String y){return konbi(x,y,false);}
	/**
	 * Walks x in order, keeping duplicates: with kendu false it keeps characters that occur in y,
	 * with kendu true those that don't; intersec("a1b2","0123456789") is "12", kenduCh of the same
	 * is "ab".
	 */
	private static String konbi(String x,String y,boolean kendu){
		String z="";
		for(int i=0;i<x.length();i++){
			if((y.indexOf(x.charAt(i))==-1)==kendu) z+=x.charAt(i);
		}
		return z;
	}
	public static String smotz(String x,int k){return smotz(x,k,false);}
	/**
	 * Tests whether the last letter or digit of x, lowercased, occurs in h; trailing punctuation
	 * is skipped, so "Cat!" is checked as "t".
	 */
	public static boolean azkenHizki(String x,String h){
		if(h.indexOf(azkenCharIrak(x).toLowerCase())>-1) return true;
		return false;
	}
	private static String azkenCharIrak(String x){
		int i=x.length()-1;
		while(i>=0){
			if(Character.isLetterOrDigit(x.charAt(i))) return x.substring(i,i+1);
			i--;
		}
		return "";
	}
	public static String kenduCh(String x,String y){return konbi(x,y,true);}
	public static String utziHizkiak(String x){
		String s="";
		for(int i=0;i<x.length();i++){
			char c=x.charAt(i);
			if(Character.isLetter(c)) s+=c;
		}
		return s;
	}
	/**
	 * Appends the characters of gehi not already in str; repeats inside gehi stay, so
	 * gehitu("ab","bcc") gives "abcc".
	 */
	public static String gehitu(String str,String gehi){return str+KErab.kenduCh(gehi,str);}
	
	/**
	 * True when each character of bait appears somewhere in esan, ignoring order and counts;
	 * recursion goes one level per character of bait.
	 */
	public static boolean baDitu(String esan,String bait){
		if(bait.length()==0) return true;
		if(esan.indexOf(bait.charAt(0))>-1&&baDitu(esan,bait.substring(1))) return true;
		return false;
	}
	public static String may(String s){
		if(s==null) return null;
		if(s.length()==0) return s;
		return s.substring(0,1).toUpperCase()+s.substring(1);
	}
	
	public static String str0(int ema,int kop){return str0(ema,kop,10);}
	/**
	 * The minus sign counts toward the width: str0(-5,3) is "-" plus "5" padded to 2, giving
	 * "-05"; str0(255,4,16) gives "00ff" because Integer.toString uses lowercase digits.
	 */
	public static String str0(int ema,int kop,int bas){return((ema<0)?"-":"")+beteEzker(Integer.toString(Math.abs(ema),bas),"0",ema<0?kop-1:kop);}
	public static String beteEzker(String s, String hutsune,int kop){
		String r=s;
		// Prepends the whole filler on each pass, so a filler longer than one character can
		// overshoot kop.
		while(r.length()<kop){r=hutsune+r;}
		return r;
	}
	
	public static double dist(double x0,double y0,double x1,double y1){return Math.sqrt(Math.pow(x0-x1,2)+Math.pow(y0-y1,2));}
		
	public static void sy(Object s){
		if(klog!=null)klog.ksy(s);
	}
	public static void akats(Exception e){
		if(klog!=null)klog.kakats(e);
	}
	
	/**
	 * Tries hi, then hi2, as keys in the dictionary behind klog, both with the first flag true;
	 * when neither resolves it logs both keys and returns an empty string rather than null.
	 */
	public static String hi(String hi,String hi2){
		String r=klog.khi(true,hi);
		if(r==null) r=klog.khi(true,hi2);
		if(r==null) sy("ERROR HIZTEGI: "+hi+" y "+hi2);
		return(r!=null)?r:"";
	}
	public static String hi(String hi){return hi(true,hi);}
	/**
	 * aurr is passed unchanged as khi's first argument; a missing word is logged and becomes "".
	 */
	public static String hi(boolean aurr,String hi){
		String r=klog.khi(aurr,hi);
		if(r==null) sy("ERROR HIZTEGI: "+hi);
		return(r!=null)?r:"";
	}
	
	/**
	 * Rotates or mirrors the pixels according to alde; 0 returns the same image, and among 1 to 7
	 * the values 1, 3, 4 and 6 swap width and height. For alde 2 the target index is x*y-1 - x*j -
	 * i, so pixel (i,j) lands at (x-1-i, y-1-j), a half turn. Any exception is logged and the
	 * input image is returned.
	 */
	public static Image rot(Image ima,int alde, java.awt.Component ondoat){
		try{
			if(alde==0) return ima;
			int x=ima.getWidth(null),y=ima.getHeight(null);
			int[] pix=new int[x*y],xip=new int[x*y];
			boolean truke=alde/4!=alde%2;
			// grabPixels blocks until the source pixels are copied into pix in row-major order, x
			// values per row.
			new java.awt.image.PixelGrabber(ima,0,0,x,y,pix,0,x).grabPixels();
			for(int i=0;i<x;i++){
				for(int j=0;j<y;j++){
					xip[((alde%4==0)?0:(alde%4==1?x-1:(alde%4==2?x*y-1:x*(y-1))))+
					(alde!=3&&alde!=4?((alde%5==1)?-1:((alde%5==0)?x:-x)):1)*j+
					(alde%7==0?1:((alde%3==0?-x:((alde%3==1)?x:-1))))*i]
					=pix[x*j+i];
				}
			}
			Image r=ondoat.createImage(new java.awt.image.MemoryImageSource(truke?y:x,truke?x:y,xip,0,truke?y:x));
			// Waits for the new image so callers can draw it at once.
			itxaroni(r,ondoat);
			return r;
		}
		catch(Exception e){akats(e);}
		return ima;
	}
	
	public static boolean itxaroni(Image[] ia,java.awt.Component ondo){return itxaroni(ia,ondo,0);}
	/**
	 * Registers the non-null images under tracker id 0 and waits for them, with no limit when denb
	 * is 0 and for up to denb milliseconds otherwise; returns false when none were given or the
	 * wait throws, and true once the wait returns.
	 */
	public static boolean itxaroni(Image[] ia,java.awt.Component ondo,long denb){
		java.awt.MediaTracker mt=new java.awt.MediaTracker(ondo);
		boolean zerbait=false;
		for(int i=0;i<ia.length;i++){if(ia[i]!=null){zerbait=true;mt.addImage(ia[i],0);}}
		if(!zerbait) return false;
		try{if(denb==0) mt.waitForAll();else mt.waitForAll(denb);return true;}
		catch(Exception ex){akats(ex);return false;}
	}
	public static boolean itxaroni(Image im,java.awt.Component ondo){return itxaroni(im,ondo,0);}
	public static boolean itxaroni(Image im,java.awt.Component ondo,long denb){return itxaroni(new Image[]{im},ondo,denb);}
	public static boolean itxaroni(java.util.Map<String,Image> h,java.awt.Component k){
		return itxaroni(h.values().toArray(new Image[0]),k,0);
	}
	
	/**
	 * s and b act as factors in 0..1 on saturation and brightness: 0.5 leaves them as they are,
	 * below 0.5 scales toward 0 and above moves toward 1; a saturation of 0.6 becomes 0.3 with
	 * s=0.25 and 0.8 with s=0.75.
	 */
	public static Color satbri(Color k,double s,double b){
		if(k==null) return null;
		float[] fk=Color.RGBtoHSB(k.getRed(),k.getGreen(),k.getBlue(),null);
		return Color.getHSBColor(fk[0],sb(fk[1],s), sb(fk[2], b));
	}
	private static float sb(float n,double f){
		return (float)((f<0.5)?(n*2*f):(n+(1-n)*2*(f-0.5)));
	}
	/**
	 * Hue runs from 0 to 3, with red at 0, green at 1 and blue at 2; H=0, S=1, L=0.5 gives
	 * 255,0,0, and H=0.5 gives equal red and green, i.e. yellow.
	 */
	public static Color koloreMSL(double H_hue,double S_saturation,double L_lightness){
		return new Color((rgb(H_hue,S_saturation,L_lightness,0)<<16)|
			(rgb(H_hue,S_saturation,L_lightness,1)<<8)|
			rgb(H_hue,S_saturation,L_lightness,2));
	}
	// one channel (0=red, 1=green, 2=blue) of a hue/saturation/lightness colour
	private static int rgb(double H,double S,double L,int ch){
		// min(r,3-r) is the distance on the hue circle of length 3; 2-2*d clamped gives 1 within
		// half a unit of the channel and 0 from one unit away.
		double r=Math.abs(H-ch);
		r=Math.min(1,Math.max(0,2-2*Math.min(r,3-r)));
		// Saturation pulls the value toward 0.5; lightness below 0.5 then darkens toward 0, and
		// above 0.5 brightens toward 1.
		r=r*S+(1.-S)*.5;
		return (int)Math.round(255*(L<0.5?(2*L)*r:r+(1.-r)*(2*L-1)));
	}
	/**
	 * Reads the bytes from the lowest up, so kp holds blue, green, red, reversed before RGBtoHSB;
	 * the alpha byte is ignored.
	 */
	public static float[] hsb(int rGb){
		int[] kp=new int[3];
		for(int i=0;i<3;i++) kp[i]=(rGb>>(i*8))&0xFF;
		return Color.RGBtoHSB(kp[2],kp[1],kp[0],null);
	}
	/**
	 * Mixes channel by channel with weight p on kA: p=1 gives kA, p=0 gives kB, and channels 200
	 * and 100 with p=0.25 give 125; the alpha byte is dropped.
	 */
	public static int nahastu(int kA,int kB,double p){
		return (media((kA>>16)&0xFF,(kB>>16)&0xFF,p)<<16)|
			(media((kA>>8)&0xFF,(kB>>8)&0xFF,p)<<8)|
			media(kA&0xFF,kB&0xFF,p);
	}
	/**
	 * p is clamped to 0..1 and the rounded result to 0..255 so it fits its byte.
	 */
	static int media(int a,int b,double p){
		p=Math.min(1,Math.max(0,p));
		return 255&Math.min(255,Math.max(0,(int)Math.round((a)*p+(b)*(1-p))));
	}
	public static Color nahastu(Color k1,Color k2){
		return nahastu(k1,k2,0.5);
	}
	public static Color nahastu(Color k1,Color k2,double p){
		return new Color(nahastu(k1.getRGB(),k2.getRGB(),p));
	}
	/**
	 * Blends in hue, saturation and brightness, then mixes that two-thirds with one-third of the
	 * plain RGB blend. Each colour's share of the hue is weighted by its saturation, so a grey
	 * adds no hue; if both are grey, p1 is 0 and the hue of k2 is used.
	 */
	public static Color nahastuhsb(Color k1,Color k2,double p){
		float[] f1=hsb(k1.getRGB()),f2=hsb(k2.getRGB());
		float pf=(float)p,
			p1,pp=pf*f1[1]+(1f-pf)*f2[1],
			fh;
		boolean erdian=(Math.abs(f2[0]-f1[0])<0.5);
		p1=pp==0?0:pf*f1[1]/pp;
		// Takes the short way round the hue circle: hues 0.9 and 0.1 are 0.8 apart, so 0.1 becomes
		// 1.1, the equal-weight average is 1.0, and it wraps to 0 (red) instead of 0.5.
		if(!erdian){if(f1[0]<f2[0]) f1[0]++; else f2[0]++;}
		fh=f1[0]*p1+f2[0]*(1f-p1);
		return(nahastu(nahastu(k1,k2,p),Color.getHSBColor(
			fh<1?fh:fh-1,
			f1[1]*pf+f2[1]*(1f-pf),
			f1[2]*pf+f2[2]*(1f-pf)),0.33)
			);
	}
	
	/**
	 * The threshold 382 is half of 765, the largest sum of three channels, so light colours get
	 * black and dark ones white.
	 */
	public static Color contraste(Color c){
		return c.getBlue()+c.getGreen()+c.getRed()>382?Color.black:Color.white;
	}
	/**
	 * Euclidean distance over the three low bytes of each int; alpha is ignored.
	 */
	public static double distRGB(int p,int q){
		double ret=0;
		for(int i=0;i<3;i++) ret+=Math.pow(((p>>(8*i))&0xFF)-((q>>(8*i))&0xFF),2);
		return Math.sqrt(ret);
	}
	
	// anti-aliased dot: pixels on the edge are blended with the background colour
	public static void drawPunto(Graphics g,double x,double y,double r,Color kol,Color bak){
		// z is the half-width of the soft edge: the weight 0.5*(1+(r-d)/z) is 0.5 at d=r, reaches
		// 1 at d=r-z and 0 at d=r+z, with nahastu clamping beyond.
		double z=0.6;
		int x0=(int)Math.floor(x-r-z),x1=(int)Math.ceil(x+r+z),
			y0=(int)Math.floor(y-r-z),y1=(int)Math.ceil(y+r+z);
		try{
			Rectangle rec=g.getClipBounds();
			// Skips the per-pixel loop when the dot's bounding box lies outside the clip.
			if(rec!=null&&!rec.intersects(new Rectangle(x0,y0,x1-x0,y1-y0))) return;
			for(int i=x0;i<x1;i++){
				for(int j=y0;j<y1;j++){
					double d=dist(i,j,x,y);
					if(d<r+z){
						g.setColor(nahastu(kol,bak,0.5*(1+(r-d)/z)));
						g.fillRect(i,j,1,1);
					}
				}
			}
		}
		catch(Exception e){akats(e);}
	}
	
	/**
	 * Indexed by val-2; each row lists pip centres as fractions of the face for one half, and
	 * drawDice also draws each point mirrored through the centre. Value 5 uses two pairs plus the
	 * centre pip added for odd values; the rows cover values 2 to 9.
	 */
	private static double[][][] dicePos={
		{{.27,.27}},
		{{.23,.23}},
		{{.27,.27},{.73,.27}},
		{{.23,.23},{.77,.23}},
		{{.23,.20},{.77,.20},{.23,.5}},
		{{.2,.2},{.8,.2},{.2,.5}},
		{{.2,.2},{.8,.2},{.2,.5},{.5,.35}},
		{{.2,.2},{.8,.2},{.2,.5},{.5,.2}}
	};
	/**
	 * Maps colour names to colours, filled from the text below; kol returns null for a name not
	 * listed.
	 */
	static java.util.Map<String,Color> kols;
	static{
		String kitx="atze=f2dbaa atze0=f4e7cd atze1=f2e2c0 atze2=f0c055 menu=a7bbc7 tit=0b629f adi=c00000 adiadi=ee0000 sys=333333 ttit=ffffff lin=000000 berde=007700 iko=0b629f azul0=dde8ef azul1=cad6de grisazul=c2cac9 gris=777777 ambar=c07400";
		kols=new java.util.HashMap<String,Color>();
		StringTokenizer sss=new StringTokenizer(kitx);
		while(sss.hasMoreTokens()){
			StringTokenizer sk=new StringTokenizer(sss.nextToken(),"=");
			// Each token is name=hex; parseInt with radix 16 and new Color(int) give an opaque
			// colour.
			kols.put(sk.nextToken(),new Color(Integer.parseInt(sk.nextToken(),16)));
		}
	}
	
	public static void drawDice(Graphics g,int x,int y,int size,Color kol,Color bak,boolean rot,int val){
		Rectangle rec=g!=null?g.getClipBounds():null;
		if(g==null||!(rec==null||(new Rectangle(x,y,x+size-1,y+size-1)).intersects(rec))) return;
		// Pip radius grows with size to the power 0.8, so large dice get relatively smaller pips;
		// a single pip is 12% larger, and values from 6 up are 8% smaller. For size 20 this is
		// about 0.21*10.98, roughly 2.3 pixels.
		double r=0.21*Math.pow(size,0.8)*(val==1?1.12:val>=6?0.92:1.0);
		// Odd values get the centre pip; val 1 draws only this.
		if(val%2==1) drawPunto(g,x+(size-1)*.5,y+(size-1)*.5,r,kol,bak);
		if(val>1)for(int i=0;i<dicePos[val-2].length;i++){
			for(int j=0;j<2;j++){
				double dx=dicePos[val-2][i][0],
					dy=dicePos[val-2][i][1];
				// The second pass mirrors the point through the centre, giving the opposite pip.
				if(j==1){dy=1-dy;dx=1-dx;}
				// With rot the fraction pair maps to (dx, 1-dy); without it, to (dy, dx), a
				// transposed layout.
				drawPunto(g,x+(size-1)*(rot?dx:dy),
					y+(size-1)*(rot?1-dy:dx),
					r,kol,bak);
			}
		}
	}
	/**
	 * Face values: a negative value shows "?", 3 to 5 show J, Q and K, 1 and 2 draw the pip
	 * layouts of 7 and 8, 6 draws one large dot, and 0 draws nothing.
	 */
	public static void drawDicePoker(Graphics g,int x,int y,int size,Color kol,Color bak,int val){
		Rectangle rec=g!=null?g.getClipBounds():null;
		if(g==null||!(rec==null||(new Rectangle(x,y,x+size-1,y+size-1)).intersects(rec))) return;
		g.setColor(bak);
		if(val<0||val>2&&val<6)
			KErab.etik(g,new Point(x+(size-1)/2,y+(size-1)/2),
			(int)Math.round((size-1)*0.85),
			val<0?"?":val==3?"J":val==4?"Q":"K",kol,null,true);
		if(val>0&&val<3) drawDice(g,x,y,size,kol,bak,true,val+6);
		if(val==6) drawPunto(g,x+(size-1)*.5,y+(size-1)*.5,(size-1)*.22,kol,bak);
	}
	/**
	 * Places kop points in the square from margin to 1-margin by rejection: each new point is
	 * redrawn until it lies at least dmin from all earlier ones. After more than 1000 tries for
	 * one point, the whole set starts over by recursion.
	 */
	public static double[][] puntuRnd(int kop,double dmin,double margin,java.util.Random rnd){
		double[][] ret=new double[kop][2];
		for(int i=0;i<kop;i++){
			boolean choque=true;
			for(int n=0;choque;n++){
				if(n>1000) return puntuRnd(kop,dmin,margin,rnd);
				for(int j=0;j<2;j++) ret[i][j]=margin+rnd.nextDouble()*(1-2*margin);
				choque=false;
				for(int j=0;j<i;j++) if(dist(ret[j][0], ret[j][1], ret[i][0], ret[i][1])<dmin) choque=true;
			}
		}
		return ret;
	}

	/**
	 * Returns null instead of throwing when the text is not a valid URL.
	 */
	public static URL url(String path){
		try {
			return new URL(path);
		} catch (Exception ex) {
			return null;
		}
	}
	/**
	 * Decodes the downloaded bytes as UTF-8; any failure, including a null download, is printed
	 * and returns null.
	 */
	public static String sUrl(String path,boolean zip,boolean cache){
		try {
			String ret=new String(byUrl(path,zip,cache,false),"UTF-8");
			return ret;
		} catch (Exception ex) {
			System.out.println(ex.toString());
			return null;
		}
	}
	/**
	 * Makes up to 4 attempts, sleeping 200 ms before each retry. Even attempts read the stream and
	 * unzip it when the Content-Encoding mentions zip; odd attempts cast getContent to a byte
	 * array. With dedeus, an exception after the first attempt returns null.
	 */
	public static byte[] byUrl(String path,boolean zip,boolean cache,boolean dedeus){
		int saiakerak=4;
		long tarte=200;
		for(int i=0;i<saiakerak;i++){
			try{
				byte[] ret=null;
				URLConnection uc=null;
				zip=false;
				
				if(i>0) Thread.sleep(tarte);
				uc=url(KErab.host+"/"+path).openConnection();
				uc.setUseCaches(cache);
				uc.setAllowUserInteraction(false);
				if(zip&&i%4==0){
					uc.setRequestProperty("Accept-Encoding","gzip");
				}
				if(i%2==0){
					InputStream is=uc.getInputStream();
					String ce=uc.getContentEncoding();
					InputStream isUrl=(ce!=null&&ce.indexOf("zip")>-1)?new GZIPInputStream(is):is;
					ret=KErab.byBIS(new BufferedInputStream(isUrl));
				}
				else
					ret=(byte[])uc.getContent();
				
				try{
					((HttpURLConnection)uc).disconnect();
				}catch(Exception ex){}
				// An empty or null result leads to another attempt, except with dedeus after the
				// first attempt, where it is returned as is.
				if((ret==null||ret.length<=0)&&(!dedeus||i==0)){}
				else{
					return ret;
				}
			}catch(Exception ex){akats(ex);if(dedeus&&i>0) return null;}
		};
		return null;
	}
	/**
	 * Reads to the end of the stream in 1024-byte chunks, copying into a new array for each chunk,
	 * then closes the stream; a read error returns null.
	 */
	public static byte[] byBIS(java.io.InputStream is){
		try{
			int c,bufferSize=1024;
			byte[] by=new byte[bufferSize],byby=new byte[0];
			while((c=is.read(by,0,bufferSize))>-1){
				byte[] byn=new byte[byby.length+c];
				System.arraycopy(byby,0,byn,0,byby.length);
				System.arraycopy(by,0,byn,byby.length,c);
				byby=byn;
			}
			is.close();
			return byby;
		}catch(Exception e){return null;}
	}
	public static Color kol(String k){return (k==null)?null:kols.get(k);}
	/**
	 * Splits on commas and looks each name up in kols; unknown names leave null entries.
	 */
	public static Color[] kols(String c){
		StringTokenizer ss=new StringTokenizer(c,",");
		Color[] r=new Color[ss.countTokens()];
		for(int i=0;i<r.length;i++) r[i]=kol(ss.nextToken());
		return r;
	}
	public static double[] dkbat(int l){
		double[] r=new double[l];
		for(int i=0;i<l;i++)r[i]=1;
		return r;
	}
	
	/**
	 * Font family, picked on the first call to ffami and reused: Arial when the Java version
	 * starts with 1.6 or the OS name with "Win Vist", otherwise SansSerif.
	 */
	private static String ffn=null;
	/**
	 * Added to every size requested through ffami.
	 */
	public static int tamAdjust=0;
	public static Font ffami(int tamanno,boolean negrita){
		if(ffn==null) ffn=(!System.getProperty("java.version","").startsWith("1.6")&&
			!System.getProperty("os.name","").startsWith("Win Vist"))?"SansSerif":"Arial";
		try{
			return new Font(ffn,negrita?Font.BOLD:Font.PLAIN,tamanno+tamAdjust);
		}
		catch(Exception ex){akats(ex);}
		return null;
	}
	
	/**
	 * Centres tx on p. With a background the font shrinks by the factor max(0.75, 1-0.01*lh), so
	 * lh 20 gives size 16 and lh 40 gives 30, and a rounded box lx+lh wide and lh-1 high with a
	 * black border is drawn behind the text.
	 */
	public static void etik(Graphics g,Point p,int lh,String tx,Color kolor,Color kolorBack,boolean negrita){
		if(tx==null||tx.length()==0) return;
			Font f=ffami((int)Math.round(lh*(kolorBack==null?1.:Math.max(0.75,1-0.01*lh))),negrita);
			g.setFont(f);
			int lx=g.getFontMetrics(f).stringWidth(tx),
				ly=g.getFontMetrics(f).getHeight(),
				dy=g.getFontMetrics(f).getDescent();
			if(kolorBack!=null){
				g.setColor(kolorBack);
				g.fillRoundRect(p.x-(lx+lh)/2,p.y-lh/2,lx+lh,lh-1,ly,ly);
				g.setColor(Color.black);
				g.drawRoundRect(p.x-(lx+lh)/2,p.y-lh/2,lx+lh,lh-1,ly,ly);
			}
			g.setColor(kolor);
			// A baseline at p.y+ly/2-descent puts the middle of the line height on p.y.
			g.drawString(tx,p.x-lx/2,p.y+ly/2-dy);
	}
	public static void margoRect(Graphics g,int x,int y,int dx,int dy,Color bete,Color c2){
		g.setColor(bete);
		g.fillRect(x,y,dx,dy);
		margoRect(g, x, y, dx, dy,c2);
	}
	public static void margoRect(Graphics g,int x,int y,int dx,int dy,Color bete){
		g.setColor(bete);
		// drawRect covers width+1 pixels, so dx-1 and dy-1 keep the outline inside dx by dy.
		g.drawRect(x,y,dx-1,dy-1);
	}
	
	/**
	 * Image cache keyed by file name without directory or extension, so paths that differ only
	 * there share one entry.
	 */
	private static java.util.Map<String,Image> hImg=new java.util.HashMap<String,Image>();
	/**
	 * With kinkar the image is loaded from a system class-path resource; otherwise it is
	 * downloaded through byUrl and waited on for up to 1000 ms via Ekikus.ek. A failed download
	 * returns null and caches nothing; other failures are printed, logged and return null.
	 */
	public static Image agif(String uxx, boolean kinkar){
		if(!kinkar) System.out.println("agif "+uxx);
		String gako=uxx.substring(uxx.lastIndexOf("/")+1);
		if(gako.indexOf(".")>-1) gako=gako.substring(0,gako.indexOf("."));
		try {
			Image im=hImg.get(gako);
			if(im==null){
				if(!kinkar){
					byte[] ristra=byUrl(fimg(uxx),false,true,false);
					if(ristra==null) return null;
					im=Toolkit.getDefaultToolkit().createImage(ristra);
					KErab.itxaroni(im, Ekikus.ek,1000);
				}else{
					im = new javax.swing.ImageIcon(ClassLoader.getSystemResource(fimg(uxx))).getImage();
				}
				hImg.put(gako, im);
			}
			return im;
		}
		catch(Exception ex) { System.out.println(uxx+" "+ex.getMessage()); akats(ex); };
		return null;
	}
	/**
	 * Adds ".gif" when the name has no dot at all.
	 */
	public static String fimg(String img){return(img.indexOf(".")<0)?img+".gif":img;}
}
