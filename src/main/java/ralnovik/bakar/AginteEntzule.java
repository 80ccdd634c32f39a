/*
 * Callback that the widgets here call, passing the object that triggered it.
 */
package ralnovik.bakar;

public interface AginteEntzule {
	public void aginte(Object obj) ;
}
