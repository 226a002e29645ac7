/*
 * Collects the raw lines of one code block in input order.
 */
package jp.quadevex.htmlconv;

import java.util.Vector;

//コードブロック
public class Code {
	public void addLine(String line) {
		this.lines.addElement(line);
	}

	public Vector getLines() {
		return this.lines;
	}

	public Vector lines = new Vector();
}
