/*
 * Base canvas for a clock shown on a MahaiIkus, choosing its colour from the state of the Chrono
 * it is given. krono is assigned from outside; until then kolore returns null and the clock stays
 * hidden.
 */
package ralnovik.zona;

import java.awt.Color;

import ludo.beti.KErab;
import ludo.model.base.Chrono;
import ludo.protocolo.KZubi;

import org.torsaza.lw.LwCanvas;

class Erloju extends LwCanvas {
Color kolBenetan,kolAsmatu,kolPrest,kolEz;
Chrono krono; MahaiIkus mahai; int altu;

Erloju(MahaiIkus m) { mahai=m;
   kolEz=KErab.kol("atze0");
   kolBenetan=KErab.kol("adiadi");
   kolPrest=KErab.nahastu(kolBenetan,KErab.kol("atze0"),0.5);
   kolAsmatu=KErab.nahastu(KErab.kol("berde"),KErab.kol("atze0"),0.5);
   }

/**
 * A non-local chrono gets kolAsmatu, a local running one kolBenetan, and a local stopped one
 * kolPrest.
 */
Color kolore() {
   return krono==null?null:
      !krono.isLocal()?kolAsmatu:
            krono.running?kolBenetan:kolPrest;
   }

/**
 * Needs a table, its lehia and a chrono, and the lehia must have reached stage KZubi.L_PRZA;
 * subclasses add their own time-limit test on top.
 */
public boolean isVisible() {
   if(mahai!=null && mahai.lehia!=null && krono!=null
            && mahai.lehia.atal>=KZubi.L_PRZA
            ) return true;
   return false;
   }
}
