/*
 * Holds the lines of one paragraph or cell and renders them, or any single string, to HTML with
 * inline links. getHTMLString joins the converted lines with <br>; convertString scans characters
 * in three modes: plain text, the character after a backslash, and a link that starts at @ and
 * ends at a space, tab or the end of the string.
 */
package jp.quadevex.htmlconv;

import java.util.Iterator;
import java.util.Vector;

/**
 * This class shapes up a Sentence.
 */
public class Sentence {
	public Sentence(String line) {
		addText(line);
	}
	
	public void addText(String line) {
		vect.addElement(line);
	}
	
	public String getHTMLString() {
		StringBuffer ret = new StringBuffer();
		boolean first = true;
		for (Iterator ite = vect.iterator(); ite.hasNext();) {
			if (first == false) {
				ret.append("<br>");
			}
			Object element = ite.next();
			if (element instanceof String) {
				ret.append(convertString((String)element));
			}
			first = false;
		}
		return new String(ret);
	}

	public String toString() {
		StringBuffer ret = new StringBuffer();
		for (Iterator ite = vect.iterator(); ite.hasNext();) {
			Object element = ite.next();
			if (element instanceof String) {
				ret.append((String)element);
			}
		}
		return new String(ret);
	}
	
	public static String convertString(String str) {
		return convertString(str, true);
	}

	public static String convertString(String str, boolean normal) {
		int len = str.length();
		StringBuffer ret = new StringBuffer(len);
		StringBuffer symbolBuf = new StringBuffer();
		StringBuffer linkBuf = new StringBuffer();
		int mode = 0;
		// The loop runs one step past the end so a link still open there is closed by a virtual
		// space; in any other mode it stops.
		for (int i = 0; i <= len; i++) {
			char c = ' ';
			if (i == len) {
				if (mode != 2) {
					break;
				}
			}
			else {
				c = str.charAt(i);
			}
			if (mode == 0) {
				if (c == '\\') {
					mode = 1;
				}
				else if (c == '@') {
					mode = 2;
				}
				else if (c == ' ') {
					// A space ends the current word: the word is flushed and the space starts the
					// next one, so symbolBuf holds the word an @ attaches to, with its leading
					// space.
					ret.append(new String(symbolBuf));
					symbolBuf = new StringBuffer();
					symbolBuf.append(c);
				}
				else {
					symbolBuf.append(c);
				}
			}
			else if (mode == 1) {
				// The escaped character is kept as plain text, so "\@" prints an @ and "\ " keeps
				// a space inside the word.
				symbolBuf.append(c);
				mode = 0;
			}
			else {
				if (c == ' ' || c == '\t') {
					mode = 0;
					// output link
					String name = new String(symbolBuf);
					// The word before the @ gives the link text, without its leading space. When
					// the word is empty, the link target is used as the text, so "see @url"
					// gives "see" and a link with the text "url".
					if (name.startsWith(" ")) {
						if (name.length() == 1) {
							name = new String(linkBuf);
						}
						else {
							name = name.substring(1);
						}
					}
					if (name.length() == 0) {
						name = new String(linkBuf);
					}
					String link = new String(linkBuf);
					if (normal) {
						// A second @ makes an image: "@@pic.png" gives an img tag, with width and
						// height read from the local file when it can be loaded.
						if (link.startsWith("@")) {
							link = link.substring(1);
							ret.append("<img src=\"");
							ret.append(link);
							ret.append("\" alt=\"");
							ret.append(name);
							ret.append("\"");
							if (!link.startsWith("http://")) {
								ImageSizeChecker chk = new ImageSizeChecker();
								chk.loadFile(link);
								if (chk.getWidth() > 0) {
									ret.append(" width=\"");
									ret.append(Integer.toString(chk.getWidth()));
									ret.append("\" height=\"");
									ret.append(Integer.toString(chk.getHeight()));
									ret.append("\"");
								}
							}
							ret.append(">");
						}
						else {
							ret.append("<a href=\"");
							ret.append(linkBuf);
							ret.append("\">");
							ret.append(name);
							ret.append("</a>");
						}
					}
					symbolBuf = new StringBuffer();
					linkBuf = new StringBuffer();
				}
				else {
					linkBuf.append(c);
				}
			}
		}
		ret.append(new String(symbolBuf));
		return new String(ret);
	}
	
	private Vector vect = new Vector();
}
