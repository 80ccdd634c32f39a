/*
 * Implemented by widgets that drop their handler and links when isola is called.
 */
package ralnovik.bakar;

public interface Isolable {
	void isola();
}
