/*
 * Caches a computed state: validate runs recalc only if the object was invalidated since the last
 * run, and it starts invalid.
 */
package org.torsaza.util;

public abstract class ValidationObject implements Validationable {
	protected boolean isValid;

	public ValidationObject() {
		isValid = false;
	}
	public void invalidate() {
		if (!isValid)
		  return;
		isValid = false;
	}
	public void validate() {
		if(!isValid) {
			recalc();
			isValid = true;
		}
	}
	public boolean isValid() {
		return isValid;
	}
	protected abstract void recalc();
}
