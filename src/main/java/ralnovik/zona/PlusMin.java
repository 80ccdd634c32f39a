/*
 * Draws a small square expand/collapse box, tam pixels on each side, with a plus sign while open
 * is false and a minus sign while it is true. A mouse press reports the box itself to agen.aginte;
 * the box never changes open itself.
 */
package ralnovik.zona;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import org.torsaza.lw.LwCanvas;
import org.torsaza.lw.event.LwMouseEvent;
import org.torsaza.lw.event.LwMouseListener;

import ralnovik.bakar.AginteEntzule;

public class PlusMin extends LwCanvas implements LwMouseListener {
	public AginteEntzule agen;
	int tam;

	public boolean open;

	public PlusMin( int t, AginteEntzule ae, boolean op ) {
		tam = t;
		agen = ae;
		open = op;
	}

	@Override
	public void mouseExited( LwMouseEvent me ) {
	}

	@Override
	public void mouseEntered( LwMouseEvent me ) {
	}

	@Override
	public void mouseClicked( LwMouseEvent me ) {
	}

	@Override
	public void mouseReleased( LwMouseEvent me ) {
	}

	/**
	 * Only a press is reported; the other mouse events do nothing.
	 */
	@Override
	public void mousePressed( LwMouseEvent me ) {
		if( agen != null )
			agen.aginte( this );
	}

	@Override
	public Dimension getPreferredSize() {
		return new Dimension( tam, tam );
	}

	public Dimension getMinimumSize() {
		return getPreferredSize();
	}

	/**
	 * The horizontal bar is always drawn; the vertical bar that turns it into a plus is added only
	 * when closed.
	 */
	@Override
	public void paint( Graphics g ) {
		Dimension d = getSize();
		g.setColor( Color.darkGray );
		g.drawRect( 0, 0, d.width - 1, d.height - 1 );
		g.drawLine( 2, d.height / 2, d.width - 3, d.height / 2 );
		if( !open )
			g.drawLine( d.width / 2, 2, d.width / 2, d.height - 3 );
	}

}
