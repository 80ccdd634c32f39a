/*
 * Text buffer whose methods are synchronized on the model, with an optional cap: a positive maxLen
 * truncates setText and refuses insert once the cap is reached, while zero or less means no limit.
 */
package org.torsaza.lw;

public class TextModel {
	private final StringBuilder buf = new StringBuilder();
	private int maxLen;

	public TextModel(String s, int maxLen) {
		this.maxLen = maxLen;
		setText(s);
	}

	public synchronized String getText() {
		return buf.toString();
	}

	public synchronized void setText(String s) {
		buf.setLength(0);
		// null leaves the text empty.
		if (s != null)
			buf.append(maxLen > 0 && s.length() > maxLen ? s.substring(0, maxLen) : s);
	}

	public synchronized int length() {
		return buf.length();
	}

	public synchronized boolean insert(int pos, char c) {
		if (maxLen > 0 && buf.length() >= maxLen)
			return false;
		// A position past the end appends.
		buf.insert(Math.min(pos, buf.length()), c);
		return true;
	}

	public synchronized void remove(int pos, int n) {
		// A range that does not fit the text is ignored.
		if (pos >= 0 && pos + n <= buf.length())
			buf.delete(pos, pos + n);
	}
}
