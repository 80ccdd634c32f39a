package ludo.protocolo;

import static org.junit.Assert.*;

import org.junit.Test;

public class KZubiTest
{
  static final int[] FLAGS = { KZubi.F_VETU, KZubi.F_OYTU, KZubi.F_VEOF, KZubi.F_OYOF, KZubi.F_UTVE, KZubi.F_UTHA,
    KZubi.F_UTCH, KZubi.F_UTLA, KZubi.F_UTOF, KZubi.F_VECH, KZubi.F_TXAT, KZubi.F_EHUN, KZubi.F_MAPA, KZubi.F_QUIK,
    KZubi.F_AUTO };
  static final int[] TABLE_ICONS = { KZubi.F_VETU, KZubi.F_OYTU, KZubi.F_UTVE, KZubi.F_UTHA, KZubi.F_MAPA,
    KZubi.F_QUIK, KZubi.F_AUTO, KZubi.F_TXAT };

  @Test
  public void flagsIndexTheOptionTables()
  {
    assertEquals(KZubi.ssOpzio.length, KZubi.opzioLehia.length);
    long seen = 0;
    for(int f : FLAGS)
    {
      assertTrue(f >= 0 && f < KZubi.ssOpzio.length && f < 31);
      assertEquals(0, seen & (1L << f));
      seen |= 1L << f;
    }
    for(int f : TABLE_ICONS)
      assertTrue(KZubi.opzioLehia[f]);
    assertFalse(KZubi.opzioLehia[KZubi.F_EHUN]);
  }

  @Test
  public void statesAndTablesFitTheirCallers()
  {
    assertTrue(KZubi.L_BEGA < KZubi.L_JOKO && KZubi.L_ZAZA < KZubi.L_JOKO && KZubi.L_PRZA < KZubi.L_JOKO);
    for(int l : new int[] { KZubi.L_JOKO, KZubi.L_ETEN, KZubi.L_EROR, KZubi.L_BUKA })
      assertTrue(l >= KZubi.L_PRZA && l < KZubi.ssAtal.length);
    assertTrue(KZubi.L_ETEN > KZubi.L_JOKO && KZubi.L_EROR > KZubi.L_JOKO && KZubi.L_BUKA > KZubi.L_JOKO);
    assertEquals("jokoan", KZubi.ssAtal[KZubi.L_JOKO]);
    assertEquals("bukatua", KZubi.ssAtal[KZubi.L_BUKA]);
    assertTrue(KZubi.ssBuka.length >= 8);
    assertTrue(KZubi.ssBila.length >= 6 && KZubi.ssBila.length <= 16);
    int prev = 0;
    for(int m : KZubi.minuStop)
    {
      assertTrue(m > prev && m <= 127);
      prev = m;
    }

    int[] p = { KZubi.P_HUTS, KZubi.P_ZAZA, KZubi.P_JOKO, KZubi.P_EROR, KZubi.P_ITZU, KZubi.P_HIL, KZubi.P_BUKA,
      KZubi.P_BERR, KZubi.P_ALTX, KZubi.P_JOAN };
    for(int i = 0; i < p.length; i++)
      for(int j = i + 1; j < p.length; j++)
        assertNotEquals(p[i], p[j]);
    assertTrue(KZubi.pBizi(KZubi.P_JOKO) && KZubi.pBizi(KZubi.P_BUKA) && KZubi.pBizi(KZubi.P_ZAZA));
    assertTrue(KZubi.pInor(KZubi.P_HUTS) && KZubi.pInor(KZubi.P_ALTX));
    assertFalse(KZubi.pBizi(KZubi.P_HUTS) || KZubi.pBizi(KZubi.P_ALTX) || KZubi.pInor(KZubi.P_JOKO));
  }

  @Test
  public void ratingsStayInsideTheBeltTables()
  {
    for(int pts = 0; pts <= 9999; pts++)
    {
      int ehu = KZubi.puntuToEhun(pts);
      assertTrue(ehu >= 0 && ehu <= 100);
      int x = 0;
      while(x < KZubi.sailMugak.length - 1 && KZubi.sailMugak[x] <= ehu)
        x++;
      assertNotNull(KZubi.gerriKol[(x - 1) / 2]);
      assertNotNull(KZubi.gerriKol[x / 2]);
      assertNotNull(KZubi.kolPun(pts));
    }
    assertEquals("900150983cd24fb0d6963f7d28e17f72", KZubi.md5("abc"));
  }
}
