/*
 * Lightweight component holding indexed children with constraints and a replaceable LwLayout.
 */
package org.torsaza.lw;

public interface LwContainer extends LwComponent, LayoutContainer {
	void add(LwComponent c);
	void add(Object s, LwComponent c);
	void insert(int i, Object s, LwComponent c);
	void remove(int i);
	void removeAll();
	int indexOf(LwComponent c);
	void setLwLayout(LwLayout m);
	LwLayout getLwLayout();
}
