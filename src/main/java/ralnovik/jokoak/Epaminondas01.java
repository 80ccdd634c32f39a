/*
 * Sets up and paints the board view for an Epaminondas game model. prestatu reads the model's
 * column and row counts, registers colour adjustments and piece drawings, sizes the canvas, lays
 * out a checkered grid and places the square-name labels. hasiTalde and hasiAlor then style each
 * square and each piece, showit may flip the board before drawing the pieces, and margoAurrean
 * paints background bands, a map and the board frames. habeak, lerroak and origin must be set by
 * prestatu before any of the other hooks run.
 */
package ralnovik.jokoak;

import java.awt.Color;

import ludo.beti.KErab;
import ludo.model.games.EpaminondasModel01;

import ralnovik.jokoview.Alor;
import ralnovik.jokoview.AtzeAldaketa;
import ralnovik.jokoview.Irudi;
import ralnovik.jokoview.Joko;
import ralnovik.jokoview.Kokapen;
import ralnovik.jokoview.KoloreMoldaketa;
import ralnovik.jokoview.Multzo;
import ralnovik.jokoview.Talde;

public class Epaminondas01 extends Joko {

  /**
   * Column and row counts copied from the model in prestatu; layout, label placement and frame
   * drawing all read them.
   */
  private int habeak, lerroak;

  private EpaminondasModel01 epam() {
    return (EpaminondasModel01) bgame();
  }

  /**
   * Returns a drawing spec for a round piece: width from zabAlor, the owner's colour name from
   * koloreFi, and the border adjustment registered in prestatu, so an owner is valid only if it
   * indexes kolFi (0 or 1).
   */
  String marr(final int jabe) {
    return "borobil," + decBi(zabAlor) + ",D," + koloreFi(jabe) + ",borKanpoEpam";
  }

  private static final double zabAlor = 0.8;
  /**
   * Top-left corner of the grid, set in prestatu and reused by margoAurrean to place the
   * background bands and frames.
   */
  private Kokapen origin;

  public Epaminondas01() {
    super();
  }

  @Override
  public void prestatu() {
    habeak = epam().cols;
    lerroak = epam().rows;
    lastInAlor = true;
    kolFi = new String[] { "kolMuyBlancas", "kolMuyNegras" };
    final KoloreMoldaketa
        kil = new KoloreMoldaketa(1.6, 0.3, 0.05, 0.25),
        kar = new KoloreMoldaketa(1.6, 0.3, 0.15, 0.15);
    aldaketak.put("kolEpamIlun", kil);
    aldaketak.put("kolEpamArgi", kar);
    aldaketak.put(
        "borKanpoEpam", new AtzeAldaketa(
            1.0, 0.05, true,
            KErab.nahastu(kar.kol, kil.kol)
        )
    );
    // Width is columns plus margin, and height grows by 1.25 per row; for example, 8 columns and 8
    // rows give 9.21 by 11.2.
    neurtu(habeak + 1.21, lerroak * 1.25 + 1.2);
    // The grid starts lower as rows increase; for example, 8 rows give a y of 0.3 + 1.0 = 1.3.
    origin = new Kokapen(0.9, 0.3 + lerroak * 0.125);
    malla(habeak, lerroak,
        origin.gehi(0.5), 1, 1, "", "");
    for (int i = 0; i < kolFi.length; i++)
      berriMarraski(marr(i));
    // Label rows sit 0.06 per row in from the top edge and from the bottom edge.
    final double[]
        diXa = { lerroak * 0.06, ref.y - lerroak * 0.06 };
    lekuIzen(new Multzo(ref.x / 2, diXa), ref.x * 0.04, false,
        new Multzo(ref.x * 0.15, diXa), lerroak * 0.11
    );
  }

  @Override
  public void showit() {
    // Turns the view over only when the viewing seat equals the non value of tlh(0, 0).
    if (txoko.ikuspegi() == tlh(0, 0).non)
      irauli(false);
    showPiezak();
  }

  @Override
  protected void hasiTalde(final Talde t) {
    // Checkerboard rule: an even row+column sum gets the light colour and an odd sum the dark one,
    // so (0,0) is light and (0,1) is dark.
    t.marraski = "lauki,1.,F,kolEpam"
        + ((t.lerro + t.habe) % 2 == 0 ? "Argi" : "Ilun");
    t.ertz = false;
  }

  @Override
  protected void hasiAlor(final Alor a) {
    a.marraski = marr(a.jabe());
    a.zabal = zabAlor;
  }

  @Override
  protected String ezauValue(final int v) {
    // For example, a value of 3 becomes "B3".
    return 'B' + Integer.toString(v);
  }

  @Override
  protected void margoAurrean(final Irudi ir) {
    // The first box is a full-height band left of the grid, and the second is a full-width band
    // from just below the last row to 1.2 under it.
    kutxa(ir, KErab.kol("atze"), null, new Kokapen(), new Kokapen(origin.x, ref.y));
    kutxa(ir, KErab.kol("atze"), null,
        new Kokapen(0, origin.y + lerroak + 0.05),
        new Kokapen(ref.x, origin.y + lerroak + 1.2));

    margoMapa(ir, Color.BLACK, 0.3, origin.y + lerroak + 0.65, 0.15 + 0.02 * habeak);

    // three nested frames around the board, each one darker
    final double zab = 0.3;
    for (int i = 0; i < 3; i++) {
      // With zab 0.3 the margins are 0.05, 0.15 and 0.25, and brightness falls from 0.75 to 0.55
      // to 0.35.
      final double
          mg = (2 * i + 1) * zab / 6.0;
      lauki(ir,
          origin.ken(mg),
          origin.gehi(habeak + mg, lerroak + mg),
          new Color(
              Color.HSBtoRGB(1.6f, 0.25f, 0.75f - 0.2f * i)
          ), zab / 3);
    }
  }

}
