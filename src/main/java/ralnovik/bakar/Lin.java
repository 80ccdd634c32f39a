/*
 * One chat line: message text and colour, optional speaker name and colour, an x offset xZer for
 * the text, and its Kit.time() creation stamp; the short constructor has no speaker and zero
 * offset.
 */
package ralnovik.bakar;

import java.awt.Color;

import ludo.model.base.Kit;

/** txataren lerroa */
class Lin {
  
  String zer, nork; 
  Color kZer, kNork;
  int xZer;
  long noiz;

  Lin(String zer, Color kZer) {
    this(null, null, zer, kZer, 0);
  }

  Lin(String nork, Color kNork, String zer, Color kZer, int xZer) {
    this.zer = zer;
    this.nork = nork;
    this.kZer = kZer;
    this.kNork = kNork;
    this.xZer = xZer;
    noiz = Kit.time();
  }
  
}
