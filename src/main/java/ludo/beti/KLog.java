/*
 * Callback interface that KErab uses for logging, errors and dictionary lookups.
 */
package ludo.beti;

public interface KLog{
	public void ksy(Object o);
	public void kakats(Exception e);
	public String khi(boolean premArgi,String hitza);
}
