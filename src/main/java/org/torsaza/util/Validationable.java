/*
 * Contract for objects marked invalid and recomputed on validate.
 */
package org.torsaza.util;

public interface Validationable {
	void validate();
	void invalidate();
	boolean isValid();
}
