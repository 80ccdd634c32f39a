package org.torsaza.lw;

import java.util.Arrays;

// view that shows the text of a model as echo characters
public class LwPasswordText {
	private TextModel model;

	public LwPasswordText(TextModel t) {
		model = t;
	}

	/**
	 * Every character shows as '*', so only the length is visible. An empty model shows nothing.
	 */
	String shownText() {
		char[] c = new char[model.length()];
		Arrays.fill(c, '*');
		return new String(c);
	}
}
