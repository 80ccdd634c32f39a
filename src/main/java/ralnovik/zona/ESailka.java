/*
 * Ranking entry for one skin: order, score and flags, built only within the package.
 */
package ralnovik.zona;

public class ESailka {
	public int orden;
	public int trebep;
	public boolean aldatua;
	public boolean nahiago;
	public boolean taxu;

		ESailka(int or,boolean ta,int trep,boolean na) {
		trebep=trep; orden=or; taxu=ta;nahiago=na;
	}
}
