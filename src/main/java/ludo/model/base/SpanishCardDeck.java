/*
 * Builds a card deck whose value for each rank is that rank's position in a fixed order.
 */
package ludo.model.base;

public class SpanishCardDeck extends CardDeck
{
  public SpanishCardDeck(String ranks, int jokers)
  {
    super("OCEB", values(ranks), ranks, jokers, "X");
  }

  private static int[] values(String ranks)
  {
    String order = ranks.indexOf('T') >= 0 ? "A23456789TJQK" : "A23456789JQK";
    int[] pics = new int[ranks.length()];
    for(int i = 0; i < pics.length; i ++)
      pics[i] = 1 + order.indexOf(ranks.charAt(i));
    return pics;
  }
}
