/*
 * Keeps one TCP connection to a game server and converts between typed method calls and a framed
 * binary protocol. Each outgoing bez method stages its fields in an in-memory DataOutputStream.
 * Then ba() writes a short length, a one-byte opcode and the staged bytes to the socket. The
 * constructor starts two threads. A watchdog sends sync frames, raises warnings and drops the link
 * after silence. A reader takes an opcode byte, reads that message's fields with the r* helpers
 * and passes them to the Buru owner. The shared stat string controls both loops, which run only
 * while it is "ondo"; moztu sets it to "itxita" once, sends opcode 98 and notifies the owner.
 */
package ralnovik.zona;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import ludo.beti.DThread;
import ludo.beti.KErab;
import ludo.model.base.Kit;
import ludo.protocolo.ClienteServidor;
import ludo.protocolo.Extremo;


/**
 * Opcodes are single bytes: incoming ones are dispatched in the reader thread's if chain, and
 * outgoing ones are passed to ba() by the bez methods and botaSync.
 */
public class ESare implements ClienteServidor {
    private Socket bide;
    /**
     * Read only by the reader thread through the r* helpers, so each message's fields must be read
     * in exactly the order they were sent.
     */
    private DataInputStream sar;
    private DataOutputStream dos;
    /**
     * Holds the payload of the message being built; dos writes into it and ba() drains and resets
     * it.
     */
    private ByteArrayOutputStream tos;
    private OutputStream sos;

    /**
     * Values set in this class: "ireki" during construction, "ondo" once connected, "akats" if
     * connecting failed, "erori" after a reader exception, "itxita" after moztu.
     */
    String stat;
    /**
     * Trace of the current message's reads: the opcode followed by each helper's tag and value.
     */
    private String statin;
	
    /**
     * Timestamps from KErab.ordu(), compared by the watchdog against millisecond thresholds such
     * as 60000.
     */
    long azkenBidali, azkenJaso;
    /**
     * Starts at 0, so the first bidAbisu call succeeds as soon as ordu() exceeds 240000.
     */
    private long azkenAbisu;
    /**
     * The last five opcodes received, newest at index 0; indexes 0 and 1 go into disconnect reason
     * strings.
     */
    private byte[] lastZer;
    
    long noizHasi;
    
    Buru bb;
    /**
     * Counts frames sent, starting at 1; ba() increments it and botaSync sends its current value.
     */
    private int kontaInst=1;
    /**
     * Seconds: used as 20000 ms for the sync interval, 40000 ms for the warning threshold and 20 s
     * for SO_LINGER.
     */
    static final int BETATIK=20;
    /**
     * TARTEABISU is the minimum gap between warnings in ms; BETAABISU is the watchdog's sleep in
     * ms.
     */
    static final long TARTEABISU=240000L, BETAABISU=10000L;

    ////////////////////////////// HASIERAKETAK //////////////////////////////
    

    ESare(final Buru b, int tp) {
        stat="ireki";
        (bb=b).sare=this;
        lastZer=new byte[5];
        
        long t=System.currentTimeMillis();
        try {
        	bide = new Socket();
        	// Host comes from the gameroom.server system property, port from tp; connecting gives
        	// up after 8 seconds and falls to the catch below.
        	bide.connect(new InetSocketAddress(System.getProperty("gameroom.server", "game-server.example"), tp), 8000);
            // All three clocks start at connect time so the watchdog does not see silence that
            // predates the connection.
            noizHasi=KErab.ordu(); azkenBidali=azkenJaso=noizHasi;

            // A read blocking 60 seconds throws a timeout, which rby() turns into a disconnect
            // through akatsProt.
            bide.setSoLinger(true, BETATIK); bide.setSoTimeout(60000);
            bide.setTcpNoDelay(true);
    
            sar=new DataInputStream(bide.getInputStream()); // irakurtzeko
            // Payload bytes are staged in memory so ba() can write the message length before them.
            dos=new DataOutputStream(tos=new ByteArrayOutputStream()); // idazteko
            sos=bide.getOutputStream();
            
            // Must be set before the threads start, since both loops exit at once unless stat is
            // "ondo".
            stat="ondo";
            new DThread(new Runnable() {
            	@Override
            	public void run() {
                    while(stat.equals("ondo")) {
                        long orain=KErab.ordu();
                        // More than 60000 ms without receiving anything, or a missing owner, ends
                        // the connection with reason "timeout".
                        if(bb==null  ||  orain-azkenJaso>60000) {
                        	moztu("erori", false, "timeout", false);
                        	return;
                        }
                        // Sends a sync frame (opcode 101) when nothing has gone out for more than
                        // 20000 ms.
                        if(orain-azkenBidali>BETATIK*1000)
                            botaSync();

                        // 40 segundotan ezer jaso ez bada, abisua
                        if(orain-azkenJaso>(BETATIK*1000)*2  &&  bidAbisu())
                            bezAbisu(null);
                        // Checks run every 10 seconds, so thresholds are hit late by up to that
                        // step: a 60000 ms silence is detected between 60 and 70 seconds.
                        Kit.sleep(BETAABISU);
                    }
                }
            }).start();

            new DThread(new Runnable() {
            	@Override
            	public void run() {
		            // Ends when the owner is gone, has switched to another connection or stat
		            // leaves "ondo".
		            while(bb!=null  &&  bb.sare==ESare.this  &&  stat.equals("ondo")) {
		                byte zer=0;
		                try {
		                    statin="rby";
		                    // rby() returns 0 after a failed read, and its akatsProt call has
		                    // already moved stat away from "ondo".
		                    zer=rby();
		                } catch(Exception e) { KErab.akats(e); stat="erori"; }
		
		                // A zero opcode is skipped without updating azkenJaso; after a failed read
		                // the loop condition then ends the thread.
		                if(zer==0) continue;
		                
		                try {
		                    // Restarts the read trace with the opcode, so error logs show only
		                    // this message's fields.
		                    statin=""+zer;
		                    
		                    // Counts how many branches matched; exactly one is expected per
		                    // opcode.
		                    int recep=0;
		                    // Any non-zero opcode counts as traffic for the watchdog, including
		                    // sync opcode 101.
		                    azkenJaso=KErab.ordu();
		
		                    // Server-side close: the reason string is passed with kanpotik true,
		                    // so moztu sends no farewell back.
		                    if(zer==98) { moztu(rst(), true, null, false); recep++; }
		                    
		                    // Java evaluates arguments left to right, so the order of r* calls in
		                    // each branch is the wire order of the fields; reordering them
		                    // desynchronises the stream.
		                    if(zer==1) { bb.zerbInit(null, rst(), rst()); recep++; }
		                    if(zer==3) { bb.zerbKide(null, rst(), rbo()); recep++; }
		                    if(zer==33) { bb.zerbFlag(null, r2(), rst(), r4(), rbo()); recep++; }
		                    if(zer==4) { bb.zerbKanpora(null, rst()); recep++; }
		                    if(zer==6) { bb.zerbEsanLehia(null, r2(), rst(), rst(), rbo()); recep++; }
		                    if(zer==56) { bb.zerbEsanLudo(null, rst(), rbo()); recep++; }
		                    if(zer==44) { bb.zerbEsanBis(null, rst(), rst(), rst()); recep++; }
		                    if(zer==42) { bb.zerbEsanTopa(false, null, rst(), rst(), rst()); recep++; }
		                    if(zer==9) { bb.zerbEskeini(null, rst(), rst(), r2()); recep++; }
		                    if(zer==11) { bb.zerbErantzun(null, rst()); recep++; }
		                    
		                    
		                    // raby() reads an int length and that many bytes, returning null for
		                    // length -1.
		                    if(zer==12) { bb.zerbIreki(null, r2(), rst(), r1(), raby(), r2(), rbo()); recep++; }
		                    if(zer==15) { bb.zerbLehiara(null, rst(), r2(), r1(), r1(), raby()); recep++; }
		                    if(zer==30) { bb.zerbLehLog(null, r2(), raby()); recep++; }
		                    if(zer==67) { bb.zerbBegira(null, r2(), rst(), rbo()); recep++; }
		                    if(zer==68) { bb.zerbBegiraEz(null, r2(), rst()); recep++; }
		                    if(zer==69) { bb.zerbBegiraZuk(null, r2(), raby()); recep++; }
		                    
		                    if(zer==32) { bb.zerbBota(null, r2(), rbo(), rst()); recep++; }
		                    if(zer==18) { bb.zerbTaxuAlda(null, r2(), r1(), r2(), r2()); recep++; }
		                    
		                    if(zer==112) { bb.zerbCtoAldaClas(null, r2(), rst(), r1(), r1(), rbo(), r1(), r1()); recep++; }
		                    if(zer==113) { bb.zerbCtoAldaFin(null, r2(), r1(), r1(), r2(), rbo()); recep++; }
		                    if(zer==114) { bb.zerbCtoLehHasi(null, r2(), rst(), r1(), rbo(), r1()); recep++; }
		                    if(zer==119) { bb.zerbCtoBikEz(null, rst()); recep++; }
		                    
		                    if(zer==19) { bb.zerbLehProby(null, r2(), rst()); recep++; }
		                    if(zer==22) { bb.zerbLehAkzio(null, r2(), r1(), r2(), r8(), rst()); recep++; }
		                    if(zer==73) { bb.zerbLehAsync(null, r2(), r1(), r1(), r2(), rst()); recep++; }
		                    if(zer==24) { bb.zerbBukaLehia(null, r2(), rst()); recep++; }
		                    
		                    if(zer==25) { bb.zerbLehAtal(null, r2(), r1()); recep++; }
		                    if(zer==29) { bb.zerbLehSameIp(null, r2()); recep++; }
		
		                    if(zer==84) { bb.zerbEaStop(null, r2(), rst(), r1()); recep++; }
		                    if(zer==86) { bb.zerbEtenInfo(null, r2(), r2()); recep++; }
		                    if(zer==87) { bb.zerbSurely(null, r2(), r1(), r2(), rbo()); recep++; }
		                    
		                    if(zer==26) { bb.zerbEaBerd(null, rst(), r2()); recep++; }
		                    if(zer==82) { bb.zerbEaGaldu(null, r2()); recep++; }
		
		                    if(zer==63) { bb.zerbHarrDat(null, rst(), r4(), rbo(), rbo()); recep++; }
		                    if(zer==79) { bb.zerbHarrInit(null, rbo(), rst(), r4(), rbo(), rbo()); recep++; }
		                    if(zer==62) { bb.zerbHarrEzab(null, rst(), rst()); recep++; }
		
		                    if(zer==38) { bb.zerbTopak(null, rst()); recep++; }
		                    if(zer==77) { bb.zerbKideTopara(null, rst(), rst(), r4(), rst()); recep++; }
		                    if(zer==78) { bb.zerbKideTopatik(null, rst(), rst()); recep++; }
		
		                    if(zer==93) { bb.zerbGorraLeh(null, r2(), rst(), rbo()); recep++; }
		                    if(zer==96) { bb.zerbTopaIxo(null, rst()); recep++; }
		                    if(zer==40) { bb.zerbZInfo(null, rst()); recep++; }
		
		                    if(zer==74) { bb.zerbAzalJok(null, rst(), rst()); recep++; }
		                    if(zer==117) { bb.zerbJokoDebalde(null, rst()); recep++; }
		                    
		                    if(zer==58) { bb.zerbBisHuts(null, rst(), rst(), r1(), rbo()); recep++; }
		                    if(zer==46) { bb.zerbKlik(null, rst()); recep++; }
		                    if(zer==104) { bb.zerbLagunik(null, rst()); recep++; }
		                    if(zer==71) { bb.zerbPlus(null, rbo(), r8(), r2()); recep++; }
		
		                    // rzip() returns null if the gzip payload cannot be read, and that
		                    // null goes to the owner.
		                    if(zer==76) { bb.zerbDena(null, rzip()); recep++; }
		                    if(zer==47) { bb.zerbPartaideStat(null, r2(), r1(), r1()); recep++; }
		                    if(zer==59) { bb.zerbAbisuLehia(null, r2(), rst()); recep++; }
		
		                    if(zer==52) { bb.zerbAnula(null, r2(), rst()); recep++; }
		                    if(zer==89) { bb.zerbEkin(null, r2(), rst()); recep++; }
		                    if(zer==90) { bb.zerbEkinBai(null, r2(), r1()); recep++; }
		
		                    if(zer==53) { bb.zerbBerrizGalde(null, r2()); recep++; }
		                    if(zer==50) { bb.zerbBerrizLehia(null, r2(), r1(), raby(), rst()); recep++; }
		                    if(zer==49) { bb.zerbBerrizKide(null, r2(), rst()); recep++; }
		
		                    if(zer==66) { bb.zerbElkarTopa(null, r2(), rst(), rst(), rst()); recep++; }
		                    if(zer==60) { bb.zerbAbisu(null); recep++; }
		                    if(zer==80) { bb.zerbLehiaBD(null, r2(), r4()); recep++; }
		                    if(zer==106) { bb.zerbKontsola(null, rst()); recep++; }
	
		                    if(zer==110) { bb.zerbCtoInfo(null, r2(), r2(), r1(), rst()); recep++; }
		                    if(zer==111) { bb.zerbCtoAbisu(null, rst(), rst(), r1()); recep++; }
		                    
		                    if(zer==115) { bb.zerbPresion(null, r2(), r1()); recep++; }
		                    
		                    if(zer==121) { bb.zerbAldaZona(null, r1()); recep++; }
		
		                    if(zer==124) { bb.zerbNotifyKop(null, r2()); recep++; }
		                    
		                    // Opcode 101 is accepted with no handler; any other opcode that no
		                    // branch handled is logged.
		                    if(recep==0  &&  zer!=101)
		                    	KErab.sy("INSTRUCCION "+zer+" NO ATENDIDA. ANTERIOR "+lastZer());
		                    
		                    if(recep>1)
		                    	KErab.sy("INSTRUCCION "+zer+" ATENDIDA "+recep+" VECES. ANTERIOR "+lastZer());
		
		                    
		                    // Shifts the history one place so index 0 can take the newest opcode
		                    // and the oldest drops off.
		                    for(int i=4; i>0; i--)
		                        lastZer[i]=lastZer[i-1];
		                    lastZer[0]=zer;
		
		                    // Unhandled or doubly handled opcodes close the connection: unhandled
		                    // opcode 7 after opcode 3 gives reason "recep_7_3".
		                    if((recep==0  &&  zer!=101)  ||  recep>1)
		                        moztu("erori", false, "recep_"+lastZer[0]+"_"+lastZer[1], false);
		
		                } catch(Exception e) { KErab.akats(e); }
	            	}
	            }
            }).start();
        } catch(Exception e) {
            // Connection failed: no threads were started, the elapsed milliseconds are logged and
            // stat becomes "akats".
            KErab.akats(e);
            KErab.sy("isa_error "+(System.currentTimeMillis()-t));
            stat="akats";
        }
    }
    
    
    String lastZer() {
        String r="";
        for(int i=0; i<0; i++)
        	r+=" "+lastZer[i];
        return r;
    }

    /**
     * writeUTF writes a two-byte length and then modified UTF-8, so a string over 65535 encoded
     * bytes throws and is only logged.
     */
    void w(String x) { try { dos.writeUTF(x); } catch(Exception e) { KErab.akats(e); } }
    /**
     * Gzips the string written with writeUTF, then stages the compressed bytes through w(byte[])
     * with their length prefix.
     */
    void wzip(String x) { 
    	try {
    		ByteArrayOutputStream baos=new ByteArrayOutputStream();
    		DataOutputStream ds=new DataOutputStream(new GZIPOutputStream(baos));
    		ds.writeUTF(x);
    		ds.close();
    		w(baos.toByteArray());
    		baos.close();
    	} catch(Exception e) { KErab.akats(e); } 
    }
    void w(boolean x) { try { dos.writeBoolean(x); } catch(Exception e) { KErab.akats(e); } }
    void w4(int x) { try { dos.writeInt(x); } catch(Exception e) { KErab.akats(e); } }
    void w8(long x) { try { dos.writeLong(x); } catch(Exception e) { KErab.akats(e); } }
    void w(byte x) { try { dos.writeByte(x); } catch(Exception e) { KErab.akats(e); } }
    void w1(int x) { try { dos.writeByte((byte)x); } catch(Exception e) { KErab.akats(e); } }
    void w2(int x) { try { dos.writeShort((short)x); } catch(Exception e) { KErab.akats(e); } }
    /**
     * Writes a short length and the bytes: null gives length -1 and empty gives 0, with no bytes
     * following either.
     */
    void w(byte[] x) {
        w2(x==null?-1:x.length); if(x==null  ||  x.length==0) return;
        
        try { dos.write(x); } catch(Exception e) { KErab.akats(e); }
    }


    /**
     * On any read failure calls akatsProt, which closes the connection, and returns "".
     */
    String rst() {
        try{statin+="rst"; String r=sar.readUTF(); statin+=r; return r; } catch(Exception e) { akatsProt(e, "utf"); }
        return "";
    }
    String rzip() {
    	try{
    		byte[] by=raby();
    		KErab.sy("raby "+by.length);
    		DataInputStream dis=new DataInputStream(new GZIPInputStream(new ByteArrayInputStream(by)));
    		return dis.readUTF();
    	} catch(Exception e) { akatsProt(e, "rzip"); }
    	return null;
    }
    /**
     * Length -1 means null and 0 means empty; data arrives in chunks of at most 8192 bytes, e.g.
     * 20000 is read as 8192, 8192 and 3616.
     */
    byte[] raby() {
        statin+="raby"; int x=r4(); statin+=x;
        if(x==-1) return null; if(x==0) return new byte[0];
        try { 
            // Initial capacity is capped at 8192, so a large announced length does not allocate
            // its full size before the data arrives.
            ByteArrayOutputStream r=new ByteArrayOutputStream(Math.min(x, 8192));
            byte[] zati=new byte[8192];
            int falta=x;
            while(falta>0) {
                int n=Math.min(falta, zati.length);
                sar.readFully(zati, 0, n);
                r.write(zati, 0, n);
                falta-=n;
            }
            return r.toByteArray();
        } catch(Exception e) { akatsProt(e, "raby"); }
        return null;
    }
    boolean rbo() { try{statin+="rbo"; return sar.readBoolean(); } catch(Exception e) { akatsProt(e, "rbo"); } return false; }
    byte rby() { try{statin+="rby"; return sar.readByte(); } catch(Exception e) { akatsProt(e, "rby"); } return 0; }
    /**
     * Yields a signed byte, -128 to 127, since it returns rby()'s byte widened to int.
     */
    int r1() { try{statin+="r1"; return rby(); } catch(Exception e) { akatsProt(e, "r1"); } return 0; }
    /**
     * Yields a signed short, -32768 to 32767.
     */
    int r2() { try{statin+="r2"; return sar.readShort(); } catch(Exception e) { akatsProt(e, "r2"); } return 0; }
    /**
     * On a read failure returns 0 without calling akatsProt, so the connection stays open.
     */
    long r8() { try{statin+="r8"; return sar.readLong(); } catch(Exception e) { } return 0; }
    /**
     * Like r8, returns 0 on failure without akatsProt; raby() then reads a 0 length as an empty
     * array.
     */
    int r4() { try{statin+="r4"; return sar.readInt(); } catch(Exception e) { } return 0; }    
    
    
    // mezua: luzera (short) + agindua (byte) + bildutako datuak
    void ba(byte by) {
        // After the connection leaves "ondo" only opcode 98 passes, so moztu's farewell can still
        // be sent.
        if(!stat.equals("ondo")  &&  by!=98) return;
        // Locks on this, like the synchronized bez methods, so a staged payload and its frame are
        // not interleaved with another thread's message.
        synchronized(this) {
        	try {
        		ByteArrayOutputStream bcab=new ByteArrayOutputStream(); DataOutputStream dcab=new DataOutputStream(bcab);
        		byte[] toby=tos.toByteArray();
        		// The length counts the opcode plus the payload: bezFlag stages 4 bytes, so it
        		// writes 5 and the whole frame is 2+1+4=7 bytes.
        		dcab.writeShort(1+toby.length);
        		dcab.writeByte(by); bcab.writeTo(sos);
        		sos.write(toby);
        		// Clears the staged payload so the next message starts empty.
        		tos.reset(); sos.flush();
	        	bcab.close(); dcab.close();
        		
        		azkenBidali=KErab.ordu();
	            kontaInst++;
        	} catch(Exception e) { KErab.akats(e); }
        }
    }
    
    /**
     * Calls the owner's emanAbisu at most once per 240000 ms; a true result makes the watchdog
     * send opcode 61.
     */
    boolean bidAbisu() {
        long h=KErab.ordu();
        boolean r=bb!=null  &&  azkenAbisu+TARTEABISU<h;
        if(r) { azkenAbisu=h; bb.emanAbisu(); }
        return r;
    }
    
    ////////////////////////////// ZERBITZARIAN //////////////////////////////
    
    void akatsProt(Exception e, String s) {
    	// IOExceptions close with "erori" and reason "read"; other exceptions close with "akats"
    	// and a reason naming the field, the last two opcodes and the message.
    	boolean erori=e instanceof IOException;
        if(erori) KErab.akats(e);
        moztu(erori?"erori":"akats", false, erori?"read":"prot_"+s+"_"+lastZer[0]+"_"+lastZer[1]+"_"+e.getMessage(), false);
    }

    /**
     * Closes the session once: later calls return at once because stat is already "itxita".
     */
    void moztu(String nola, boolean kanpotik, String zehatz, boolean lehio) {
        if(stat.equals("itxita")) return;
        // Set before sending, so a failure during the farewell cannot re-enter moztu and send
        // again.
        stat="itxita";
        try {
            // A locally caused close sends the two reason strings with opcode 98; a
            // server-initiated close sends nothing.
            if(!kanpotik)
            	synchronized(this) { w(nola); w(zehatz); ba((byte) 98); }
            
            // Leaves the socket open; releasing it is done by itxi().
            if(bb!=null) bb.sareMoztu(nola, "kitto", lehio);
            
        } catch(Exception e) { KErab.akats(e); }
    }


    /**
     * Closes the output stream, the input stream and the socket in that order, nulls them and
     * detaches from the owner only if the owner still points to this instance.
     */
    void itxi() {
        try {
            if(sos!=null) sos.close(); if(sar!=null) sar.close(); if(bide!=null) bide.close();
        } catch(Exception e) { KErab.akats(e); }
        sos=null; sar=null; bide=null;
        if(bb.sare==this) bb.sare=null;
    }

    ////////////////////////////// KANPORA //////////////////////////////

    @Override
    public synchronized void bezInit(Extremo x, String s0, String s1, String s2, String s3, String s4, String s5) {
        // Opcode 100 carries six strings in parameter order.
        w(s0); w(s1); w(s2); w(s3); w(s4); w(s5); ba((byte) 100);
    }
    
    @Override
    public synchronized void bezAbisu(Extremo x) { ba((byte) 61); }
    @Override
    public synchronized void bezFlag(Extremo x, int z0) { w4(z0); ba((byte) 2); }
    @Override
    public synchronized void bezEsanLehia(Extremo x, int z, String s, boolean b) { w2(z); w(s); w(b); ba((byte) 5); }
    @Override
    public synchronized void bezEsanTopa(Extremo x, String s0, String s1) { w(s0); w(s1); ba((byte) 41); }
    @Override
    public synchronized void bezEsanBis(Extremo x, String s0, String s1) { w(s0); w(s1); ba((byte) 43); }
    @Override
    public synchronized void bezTopak(Extremo x) { ba((byte) 37); }
    

    @Override
    public synchronized void bezIreki(Extremo x, String s0) { w(s0); ba((byte) 7); }
    @Override
    public synchronized void bezEskeini(Extremo x, String s0, String s1) { w(s0); w(s1); ba((byte) 8); }
    @Override
    public synchronized void bezErantzun(Extremo x, String s0, String s1) { w(s0); w(s1); ba((byte) 10); }
    
    
    @Override
    public synchronized void bezLehiara(Extremo x, int z0, int z1) { w2(z0); w1(z1); ba((byte) 13); }
    @Override
    public synchronized void bezGorraLeh(Extremo x, int z0, String s1, boolean b) { w2(z0); w(s1); w(b); ba((byte) 92); }
    @Override
    public synchronized void bezGorraTopa(Extremo x, String s, boolean b) { w(s); w(b); ba((byte) 95);
    	KErab.sy("gorratopa enviado");
    }
    @Override
    public synchronized void bezBegira(Extremo x, int z0) { w2(z0); ba((byte) 16); }
    
    @Override
    public synchronized void bezLehiatik(Extremo x, int z) { w2(z); ba((byte) 14); }

    
    @Override
    public synchronized void bezLehPrest(Extremo x, int z, boolean b) { w2(z); w(b); ba((byte) 17); }
    /**
     * The long goes out as 8 big-endian bytes, as writeLong does.
     */
    @Override
    public synchronized void bezLehBizi(Extremo x, int z, long t) { w2(z); w8(t); ba((byte) 20); }
    @Override
    public synchronized void bezLehAkzio(Extremo x, int z1, int z2, int z3, long lo, String s, boolean b) {
    	// Fields go out as short, byte, short, long, string, boolean, which the receiver must read
    	// in that order.
    	w2(z1); w1(z2); w2(z3); w8(lo); w(s); w(b); ba((byte) 21);
    }
    @Override
    public synchronized void bezLehAsync(Extremo x, int z1, int z2, int z3, int z4, String s) { 
    	// Four numeric fields: z2 and z3 as single bytes, z1 and z4 as shorts.
    	w2(z1); w1(z2); w1(z3); w2(z4); w(s); ba((byte) 72); 
    }
    
    @Override
    public synchronized void bezBukaLehia(Extremo x, int z, String s) { w2(z); w(s); ba((byte) 23); }
    
    
    @Override
    public synchronized void bezEaStop(Extremo x, int z1, int z2) { w2(z1); w1(z2); ba((byte) 83); }
    @Override
    public synchronized void bezEaBerd(Extremo x, int z) { w2(z); ba((byte) 27); }
    @Override
    public synchronized void bezEaGaldu(Extremo x, int z1, int z2) { w2(z1); w1(z2); ba((byte) 81); }
    

    @Override
    public synchronized void bezBota(Extremo x, int z, String s1) { w2(z); w(s1); ba((byte) 31); }
    
    @Override
    public synchronized void bezNahiago(Extremo x, String s0) { w(s0); ba((byte) 34); }
    
    @Override
    public synchronized void bezHarrEzab(Extremo x, String s) { w(s); ba((byte) 35); }
    @Override
    public synchronized void bezHarrDat(Extremo x, String s1, boolean b1, boolean b2) { w(s1); w(b1); w(b2); ba((byte) 36); }
    
    @Override
    public synchronized void bezKideTopa(Extremo x, String ss, int z) { w(ss); w1(z); ba((byte) 39); }
    
    @Override
    public synchronized void bezBisHuts(Extremo x, String s1, String s2, boolean b) { w(s1); w(s2); w(b); ba((byte) 57); }
    @Override
    public synchronized void bezEragin(Extremo x, String s0) { w(s0); ba((byte) 45); }
    @Override
    public synchronized void bezAnula(Extremo x, int z0, String s0) { w2(z0); w(s0); ba((byte) 51); }
    @Override
    public synchronized void bezEkin(Extremo x, int z0, String s0) { w2(z0); w(s0); ba((byte) 88); }
    
    @Override
    public synchronized void bezStopEran(Extremo x, int z0, int z1, String s1) { w2(z0); w1(z1); w(s1); ba((byte) 85); }
    @Override
    public synchronized void bezBerrizEran(Extremo x, int z0, boolean b) { w2(z0); w(b); ba((byte) 54); }
    @Override
    public synchronized void bezBerriz(Extremo x, int z0) { w2(z0); ba((byte) 48); }
    @Override
    public synchronized void bezBilatu(Extremo x, int z, boolean b) { w2(z); w(b); ba((byte) 65); }    
    @Override
    public synchronized void bezDena(Extremo x, boolean b) { w(b); ba((byte) 75); }
    
    @Override
    public synchronized void bezIrain(Extremo x, String s0, String s1, String s2) { w(s0); w(s1); w(s2); ba((byte) 97); }
    @Override
    public synchronized void bezLagunik(Extremo x) { ba((byte) 103); }
    
    /**
     * Only the second string is gzipped; the first goes as a plain UTF string.
     */
    @Override
    public synchronized void bezKontsola(Extremo x, String s0, String s1) { w(s0); wzip(s1); ba((byte) 105); }
    
    @Override
    public synchronized void bezAutoK(Extremo x, int z0, int z1) { w2(z0); w2(z1); ba((byte) 107); }
    @Override
    public synchronized void bezSortak(Extremo e, String s0) { w(s0); ba((byte) 108); }
    
    @Override
    public synchronized void bezCtoPrest(Extremo e, int z0, int z1, boolean b) { w2(z0); w2(z1); w(b); ba((byte) 109); }
    @Override
    public synchronized void bezCtoPuskatu(Extremo e, int z0, int z1) { w2(z0); w2(z1); ba((byte) 116); }
    @Override
    public synchronized void bezCtoUtzi(Extremo e, int z0, int z1) { w2(z0); w2(z1); ba((byte) 120); }
    
    @Override
    public synchronized void bezTute(Extremo x, int z, String s) { w2(z); w(s); ba((byte) 118); }   
    
    @Override
    public synchronized void bezNotifyOk(Extremo x) { ba((byte) 123); }
    @Override
    public synchronized void bezSaveIkon(Extremo e, int z) { w4(z); ba((byte) 122); }
    
    /**
     * Sends the current frame count with opcode 101; with kontaInst at 4 the payload is that 4,
     * and ba() then raises it to 5.
     */
    private synchronized void botaSync() { w4(kontaInst); ba((byte) 101); }
}
