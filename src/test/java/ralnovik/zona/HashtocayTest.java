/*
 * Checks that Hashtocay files names differing only in letter case or accents under one key, so put
 * replaces, get and remove match any spelling, and removing every stored key empties it.
 */
package ralnovik.zona;

import static org.junit.Assert.*;

import java.util.LinkedList;

import org.junit.Test;

public class HashtocayTest
{
  @Test
  public void namesakesShareOneEntry()
  {
    Hashtocay<String> h = new Hashtocay<String>();
    h.put("José", "a");
    assertEquals("a", h.get("jose"));
    assertEquals("a", h.get("JOSÉ"));
    h.put("Ana", "b");
    h.put("ANA", "c");
    assertEquals(2, h.size());
    assertEquals("c", h.get("ana"));
    h.remove("Ána");
    assertNull(h.get("ana"));
    // Buru.sareMoztu feeds the stored keys back through zerbKanpora
    for(String k : new LinkedList<String>(h.keySet()))
      h.remove(k);
    assertTrue(h.isEmpty());
  }
}
