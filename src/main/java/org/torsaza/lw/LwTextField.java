/*
 * Single-line text input drawn as a label: a TextModel holds the characters, capped at maxCol when
 * positive, and a PosController holds the caret column. After each edit the controller's max is
 * set to the text length. Typed keys insert at the caret, pressed keys delete or move it, and a
 * mouse press sets the caret to the nearest character boundary. paint keeps a horizontal shift
 * that holds the caret inside the field and draws the caret while focused and editable. When the
 * view manager has a password view, its text is the one measured for the caret and for clicks.
 */
package org.torsaza.lw;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.KeyEvent;

import org.torsaza.lw.event.LwFocusEvent;
import org.torsaza.lw.event.LwFocusListener;
import org.torsaza.lw.event.LwKeyEvent;
import org.torsaza.lw.event.LwKeyListener;
import org.torsaza.lw.event.LwMouseEvent;
import org.torsaza.lw.event.LwMouseListener;
import org.torsaza.misc.event.PosEvent;
import org.torsaza.misc.event.PosListener;

public class LwTextField extends LwLabel implements LwKeyListener, LwFocusListener, LwMouseListener, PosListener {
	private TextModel model;
	private PosController pos;
	private boolean editable = true;
	/**
	 * shift is how many pixels the text is scrolled left; paint sets it and textX reads it for
	 * mouse hits.
	 */
	private int maxCol, shift;

	public LwTextField(String s, int maxCol) {
		this.maxCol = maxCol;
		model = new TextModel(s, maxCol);
		pos = new PosController(this);
		pos.setMax(model.length());
		setBackground(Color.white);
		getViewMan(true).setBorder("br.sunken");
		setInsets(2, 3, 2, 3);
	}

	public String getText() {
		return model != null ? model.getText() : "";
	}

	public void setText(String s) {
		model.setText(s);
		pos.setMax(model.length());
		vrp();
	}

	String shownText() {
		return viewMan != null && viewMan.view != null ? viewMan.view.shownText() : getText();
	}

	public void setEditable(boolean b) {
		editable = b;
		repaint();
	}

	public PosController getPosController() {
		return pos;
	}

	public TextModel getTextModel() {
		return model;
	}

	boolean canHaveFocus() {
		return isEnabled() && isVisible();
	}

	protected Dimension calcPreferredSize() {
		FontMetrics fm = LwToolkit.getFontMetrics(FONT);
		// Width is maxCol widths of 'm', with the count clamped to 4..16: maxCol 0 gives 4 and
		// maxCol 40 gives 16.
		return new Dimension(fm.charWidth('m') * Math.min(Math.max(maxCol, 4), 16), fm.getHeight());
	}

	int textX() {
		return getInsets().left - shift;
	}

	public void paint(Graphics g) {
		FontMetrics fm = LwToolkit.getFontMetrics(FONT);
		Insets in = getInsets();
		String s = shownText();
		int cx = fm.stringWidth(s.substring(0, Math.min(pos.getOffset(), s.length())));
		int room = width - in.left - in.right - 2;
		// The shift never passes the caret, and it grows so the caret is no more than room from
		// the left: with room 100, the caret at 130 and shift 0, the shift becomes 30.
		shift = Math.max(0, Math.min(shift, cx));
		if (cx - shift > room)
			shift = cx - room;
		// Clip to the inner area, then translate back so super.paint still draws in component
		// coordinates.
		Graphics c = g.create(in.left, in.top, width - in.left - in.right, height - in.top - in.bottom);
		c.translate(-in.left, -in.top);
		super.paint(c);
		if (hasFocus() && editable) {
			c.setColor(Color.black);
			c.drawLine(in.left + cx - shift, in.top + 1, in.left + cx - shift, height - in.bottom - 2);
		}
		c.dispose();
	}

	public void keyTyped(LwKeyEvent e) {
		char ch = e.getKeyChar();
		// Characters below space, DEL and undefined characters are dropped; editing keys come
		// through keyPressed.
		if (!editable || ch < ' ' || ch == 127 || ch == KeyEvent.CHAR_UNDEFINED)
			return;
		int p = pos.getOffset();
		// insert returns false once the cap is reached, and then neither the text nor the caret
		// moves.
		if (model.insert(p, ch)) {
			// max is raised before the caret moves, or the new offset would be clamped to the old
			// length.
			pos.setMax(model.length());
			pos.setOffset(p + 1);
			vrp();
		}
	}

	public void keyPressed(LwKeyEvent e) {
		int p = pos.getOffset();
		switch (e.getKeyCode()) {
		case KeyEvent.VK_BACK_SPACE:
			if (editable && p > 0) {
				model.remove(p - 1, 1);
				pos.setOffset(p - 1);
				pos.setMax(model.length());
				vrp();
			}
			break;
		case KeyEvent.VK_DELETE:
			if (editable && p < model.length()) {
				model.remove(p, 1);
				pos.setMax(model.length());
				vrp();
			}
			break;
		case KeyEvent.VK_LEFT:
			// PosController clamps these, so Left at column 0 and Right at the end do nothing.
			pos.setOffset(p - 1);
			break;
		case KeyEvent.VK_RIGHT:
			pos.setOffset(p + 1);
			break;
		case KeyEvent.VK_HOME:
			pos.setOffset(0);
			break;
		case KeyEvent.VK_END:
			pos.setOffset(model.length());
			break;
		}
	}

	public void keyReleased(LwKeyEvent e) {
	}

	public void focusGained(LwFocusEvent e) {
		repaint();
	}

	public void focusLost(LwFocusEvent e) {
		repaint();
	}

	public void posChanged(PosEvent e) {
		repaint();
	}

	public void mousePressed(LwMouseEvent e) {
		FontMetrics fm = LwToolkit.getFontMetrics(FONT);
		String s = shownText();
		int col = 0, px = e.getX() - textX();
		// The caret passes each character whose middle lies left of the pointer: with 8 px
		// characters and px 13, 4 < 13 and 12 < 13 but 20 is not, so col is 2.
		while (col < s.length() && fm.stringWidth(s.substring(0, col + 1)) - fm.charWidth(s.charAt(col)) / 2 < px)
			col++;
		pos.setOffset(col);
	}

	public void mouseClicked(LwMouseEvent e) {
	}

	public void mouseEntered(LwMouseEvent e) {
	}

	public void mouseExited(LwMouseEvent e) {
	}

	public void mouseReleased(LwMouseEvent e) {
	}
}
