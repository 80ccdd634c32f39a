/*
 * Runs ESare against a loopback ServerSocket on a free port. The @Before method sets the
 * gameroom.server property, builds ESare with a Buru whose two callbacks append text to jaso, and
 * accepts its connection. The tests read ESare's frames byte by byte and send it server bytes that
 * must reach Buru.
 */
package ralnovik.zona;

import static org.junit.Assert.*;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Collection;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import ludo.protocolo.Extremo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ESareTest
{
  ServerSocket server;
  Socket peer;
  ESare sare;
  final BlockingQueue<String> jaso = new LinkedBlockingQueue<String>();

  @Before
  public void connect() throws Exception
  {
    server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
    System.setProperty("gameroom.server", "127.0.0.1");
    Buru b = new Buru(null)
    {
      @Override
      public void zerbLehAtal(Collection<? extends Extremo> x, int l, int a) { jaso.add("atal " + l + " " + a); }
      @Override
      public void zerbErantzun(Collection<? extends Extremo> x, String eran) { jaso.add("eran " + eran); }
    };
    sare = new ESare(b, server.getLocalPort());
    assertEquals("ondo", sare.stat);
    peer = server.accept();
    peer.setSoTimeout(5000);
  }

  @After
  public void close() throws Exception
  {
    System.clearProperty("gameroom.server");
    if(peer != null)
      peer.close();
    server.close();
  }

  @Test
  public void bezCallsWriteFrames() throws Exception
  {
    sare.bezLehiara(null, 5, 1);
    sare.bezEsanLehia(null, 7, "hi", true);
    byte[] got = new byte[16];
    new DataInputStream(peer.getInputStream()).readFully(got);
    // Two frames, each a 2-byte length and then the payload: 0,4 then op 13, short 5, byte 1; then
    // 0,8 then op 5, short 7, UTF "hi" as 0,2,'h','i', and true as 1.
    assertArrayEquals(new byte[] { 0, 4, 13, 0, 5, 1, 0, 8, 5, 0, 7, 0, 2, 'h', 'i', 1 }, got);
  }

  @Test
  public void bezFromTwoThreadsKeepsFramesWhole() throws Exception
  {
    final int n = 5000;
    new Thread(new Runnable() { public void run() { for(int i = 0; i < n; i++) sare.bezCtoUtzi(null, 3, 1); } }).start();
    new Thread(new Runnable() { public void run() { for(int i = 0; i < n; i++) sare.bezLehiara(null, 5, 1); } }).start();
    DataInputStream in = new DataInputStream(peer.getInputStream());
    for(int i = 0; i < 2 * n; i++)
    {
      byte[] f = new byte[in.readShort()];
      in.readFully(f);
      if(f[0] == 101) { i--; continue; } // keep-alive from the watchdog
      // Each call must arrive as one whole frame, either 120 with shorts 3 and 1 or 13 with short
      // 5 and byte 1, so any bytes from the other thread inside a frame fail the match.
      assertArrayEquals(f[0] == 120 ? new byte[] { 120, 0, 3, 0, 1 } : new byte[] { 13, 0, 5, 1 }, f);
    }
  }

  @Test
  public void serverBytesReachBuru() throws Exception
  {
    DataOutputStream out = new DataOutputStream(peer.getOutputStream());
    out.writeByte(101); // keep-alive
    // Toward the client no length prefix is written: op 25 with short 5 and byte 3 must give "atal
    // 5 3", then op 11 with a UTF string gives "eran bai".
    out.writeByte(25);
    out.writeShort(5);
    out.writeByte(3);
    out.writeByte(11);
    out.writeUTF("bai");
    out.flush();
    assertEquals("atal 5 3", jaso.poll(5, TimeUnit.SECONDS));
    assertEquals("eran bai", jaso.poll(5, TimeUnit.SECONDS));
  }
}
