/*
 * Collects the raw lines of one HTML block in input order.
 */
package jp.quadevex.htmlconv;

import java.util.Vector;

//HTMLブロック
public class HTML
{
	public void addLine(String line) {
		this.lines.addElement(line);
	}

	public Vector getLines() {
		return this.lines;
	}

	public Vector lines = new Vector();
}
