/*
 * Checks that EBaldintza keeps its conditions both when built from fields and when parsed back
 * from its own toString() text, against a Buru whose only skin is "xake".
 */
package ralnovik.zona;

import static org.junit.Assert.*;

import java.util.Hashtable;

import ludo.protocolo.KZubi;

import org.junit.Test;

public class EBaldintzaTest
{
  @Test
  public void conditionsWrittenWithAtalReadBack()
  {
    Buru b = new Buru(null);
    b.azalak = new Hashtable<String, EAzal>();
    EAzal xake = new EAzal(b, "xake", "x", "1", "2-4", false, false, new Opzio[0]);
    b.azalak.put("xake", xake);

    // The total given as 5 must come back as guztiz 300 (5 × 60), while every other number here
    // passes through unchanged.
    EBaldintza e = new EBaldintza(b, "xake", 4, true, 5, 10, 3, 1, 1200, 2000, "gako", "yes-no");
    EBaldintza[] both = { e, new EBaldintza(b, e.toString()) };
    for(EBaldintza r : both)
    {
      // assertSame requires the very skin instance stored in b.azalak, not an equal copy.
      assertSame(xake, r.azal);
      assertEquals(4, r.zK);
      assertTrue(r.taxu);
      assertEquals(300, r.guztiz);
      assertEquals(10, r.txandaz);
      assertEquals(3, r.gehituz);
      assertEquals(1, r.aulkiAuk);
      assertEquals(1200, r.pMin);
      assertEquals(2000, r.pMax);
      assertEquals("gako", r.sek);
      assertEquals("yes-no", r.opz);
    }

    // as PBaldintza writes an untimed-by-minutes, unrated table: seconds as ".N", no options
    EBaldintza s = new EBaldintza(b, "xake" + KZubi.atal(2) + KZubi.atal(false) + KZubi.atal(".45") + KZubi.atal(0)
      + KZubi.atal(0) + KZubi.atal(-1) + KZubi.atal(-1) + KZubi.atal(-1) + KZubi.atal("-") + KZubi.atal(""));
    assertFalse(s.taxu);
    assertEquals(2, s.zK);
    assertEquals(45, s.guztiz);
    assertEquals(-1, s.aulkiAuk);
    assertEquals(-1, s.pMin);
    assertEquals("-", s.sek);
    assertEquals("", s.opz);
    // Parsing s's own text again must still give taxu false.
    assertFalse(new EBaldintza(b, s.toString()).taxu);
  }
}
