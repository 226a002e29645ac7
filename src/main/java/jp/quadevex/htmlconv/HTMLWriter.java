/*
 * Renders one page of a parsed document as an HTML 4.01 page onto the wrapped writer.
 * writeDocument writes the head, an optional navigation block, the page's share of the chapter
 * tree through writeChapter, the same navigation block again, and the footer. writeChapter hands
 * each child element to the matching write method and recurses into sub-chapters. Page n is linked
 * under the name from getFileName(n), so setFileNameBase must be called before writing, or every
 * link and file name starts with "null".
 */
package jp.quadevex.htmlconv;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.Iterator;
import java.util.Vector;

/**
 * This class shapes up a Document to normal HTML.
 */
public class HTMLWriter extends BufferedWriter {

	public HTMLWriter(Writer out) {
		super(out);
	}
	
	/**
	 *	出力ファイル名のベースを設定する
	 */
	public void setFileNameBase(String fileNameBase) {
		this.fileNameBase = fileNameBase;
	}
	
	/**
	 *	1つのHTMLファイルを出力する
	 */
	public void writeDocument(Document doc, int page) throws IOException
	{
		writeHTMLHeader(doc.getTitle(), doc.getKeyword(), doc.getTextColor(), doc.getBackgroundColor(), doc.getStyleFile());
		boolean hasNavi = false;
		// The navigation block appears when there is more than one page or a home or index link to
		// show; a single page with neither gets none.
		if (doc.getTotalPage() > 1 || doc.getHomeURL() != null || doc.getIndexURL() != null) {
			hasNavi = true;
			// With normal set to false, convertString drops each @ link together with the word it
			// is attached to, keeping only plain title text.
			write(Sentence.convertString(doc.getTitle(), false));
			// Only this top copy passes true, so the access keys are defined once per page and the
			// bottom copy repeats the links without them.
			writeNaviBar(doc, page, true);
			writePageBar(doc, page, true);
			writeLine("<hr noshade>");
		}
		// Chapter numbers are shown only when the document's chapter-number setting is exactly
		// "on"; null or any other value leaves them off.
		boolean chapterNum = false;
		String chapter = doc.getChapterNum();
		if (chapter != null && chapter.equals("on")) {
			chapterNum = true;
		}
		// The document is passed as the root chapter at depth 1, so its own heading, if it starts
		// on this page, gets class h1 and its direct sub-chapters h2.
		writeChapter(doc, 1, page, chapterNum);
		if (hasNavi) {
			writeLine("<hr noshade>");
			write(Sentence.convertString(doc.getTitle(), false));
			writeNaviBar(doc, page, false);
			writePageBar(doc, page, false);
		}
		writeHTMLFooter();
	}

	/**
	 *	ナビゲーションバーを出力する
	 */
	public void writeNaviBar(Document doc, int page, boolean key) throws IOException
	{
		// Builds "[ home | up | previous | next ] n/totalページ<br>"; a home or up link is left out
		// when its URL is null.
		write("[ ");
		if (doc.getHomeURL() != null) {
			write("<a href=\"");
			write(doc.getHomeURL());
			write("\"");
			if (key) {
				write(" accesskey=\"h\"");
			}
			write(">ホームへ(H)</a>");
			write(" | ");
		}
		if (doc.getIndexURL() != null) {
			write("<a href=\"");
			write(doc.getIndexURL());
			write("\"");
			if (key) {
				write(" accesskey=\"u\"");
			}
			write(">↑上へ(U)</a>");
			write(" | ");
		}
		// On the first page (page 0) "previous" is plain text; otherwise it links to the file of
		// page - 1, so page 2 links to base_2.html.
		if (page == 0) {
			write("←前へ(P)");
		}
		else {
			String fname = getFileName(page - 1);
			write("<a href=\"");
			write(fname);
			write("\"");
			if (key) {
				write(" accesskey=\"p\"");
			}
			write(">←前へ(P)</a>");
		}
		write(" | ");
		// With 3 pages, page 2 is the last, so "next" stays unlinked, while page 0 links to
		// getFileName(1), base_2.html.
		if (page == doc.getTotalPage() - 1) {
			write("→次へ(N)");
		}
		else {
			String fname = getFileName(page + 1);
			write("<a href=\"");
			write(fname);
			write("\"");
			if (key) {
				write(" accesskey=\"n\"");
			}
			write(">→次へ(N)</a>");
		}
		write(" ] ");
		// page is zero-based while the label is one-based, so page 0 of 3 shows "1/3ページ".
		write(Integer.toString(page + 1));
		write("/");
		write(Integer.toString(doc.getTotalPage()));
		write("ページ");
		writeLine("<br>");
	}

	/**
	 *	ページバーを出力する
	 */
	public void writePageBar(Document doc, int page, boolean key) throws IOException
	{
		// A single-page document gets no page list; otherwise the current page number is shown
		// unlinked and every other page links to its file.
		if (doc.getTotalPage() == 1) {
			return;
		}
		write("[ ");
		for (int i = 0; i < doc.getTotalPage(); i++) {
			if (i == page) {
				write(Integer.toString(i + 1) + " ");
			}
			else {
				String fname = getFileName(i);
				write("<a href=\"");
				write(fname);
				write("\"");
				if (key) {
					write(" accesskey=\"n\"");
				}
				write(">");
				write(Integer.toString(i + 1));
				write("</a> ");
			}
		}
		write(" ]<br>");
	}

	/**
	 *	与えられた目次（Chapter）を再帰的にHTMLに変換し、出力する
	 */
	public void writeIndex(Chapter parent, int depth, int page, boolean chapterNum) throws IOException
	{
		// Depth 1 is the chapter holding the Index marker and writes nothing for itself; depth-2
		// chapters become linked headings through writeH and deeper ones paragraph links, so the
		// table of contents covers that chapter's whole subtree.
		if (depth != 1) {
			if (depth == 2) {
				writeH(parent, depth, true, page, chapterNum);
			}
			else {
				String fname = getFileName(parent.getPage());
				// When the target chapter is on the page being written the file name is dropped,
				// leaving a bare "#key" link within the same file.
				if (fname.equals(getFileName(page))) {
					fname = "";
				}
				write("<p><a href=\"" + fname + "#" + parent.getKey() + "\">");
				if (chapterNum) {
					write(parent.getNumString() + " ");
				}
				write(Sentence.convertString(parent.getTitle()));
				writeLine("</a>");
			}
		}
		// Only Chapter children are followed; paragraphs, lists and other elements never appear in
		// the index.
		for(Iterator ite = parent.getChildTable().iterator(); ite.hasNext();) {
			Object element = ite.next();
			if (element instanceof Chapter) {
				Chapter chapter = (Chapter)element;
				writeIndex(chapter, depth + 1, page, chapterNum);
			}
		}
	}

	/**
	 *	与えられた目次（Chapter）を再帰的にHTMLに変換し、出力する
	 */
	public void writeChapter(Chapter parent, int depth, int page, boolean chapterNum) throws IOException
	{
		// A chapter's heading is written only on the page where the chapter starts.
		if (page == parent.getPage()) {
			writeH(parent, depth, false, page, chapterNum);
		}
		for(Iterator ite = parent.getChildTable().iterator(); ite.hasNext();) {
			Object element = ite.next();
			if (element instanceof Chapter) {
				Chapter chapter = (Chapter)element;
				// Child chapters are taken to be in page order: the first child starting after the
				// current page ends the loop, skipping it and every later sibling, body elements
				// included. Children on earlier pages are still entered, since their own
				// sub-chapters may start on this page.
				if (chapter.getPage() > page) {
					break;
				}
				writeChapter(chapter, depth + 1, page, chapterNum);
			}
			else {
				// Body elements are printed only on the page their enclosing chapter starts on; on
				// any other page they are skipped.
				if (parent.getPage() != page) {
					continue;
				}
				if (element instanceof Sentence) {
					writeP(((Sentence)element).getHTMLString());
				}
				else if (element instanceof List) {
					writeList((List)element, 0);
				}
				else if (element instanceof Table) {
					writeTable((Table)element);
				}
				else if (element instanceof Code) {
					writeCode((Code)element);
				}
				else if (element instanceof HTML) {
					writeHTML((HTML)element);
				}
				else if (element instanceof NextPage) {
					writeNextPage((NextPage)element);
				}
				else if (element instanceof Index) {
					// An Index marker renders a table of contents of the enclosing chapter,
					// starting at depth 1 so that chapter itself is not listed.
					writeIndex(parent, 1, page, chapterNum);
				}
			}
		}
	}

	/**
	 *	与えられた表（Table）をHTMLに変換し、出力する
	 */
	public void writeTable(Table table) throws IOException
	{
		// Each row is a Vector of Sentence cells, each converted to HTML in its own <td>; rows end
		// with a line break, the closing </table> does not.
		write("<table border=\"1\" summary=\"1\">");
		for(Iterator rowIte = table.getRows().iterator(); rowIte.hasNext();) {
			Vector row = (Vector)rowIte.next();
			write("<tr>");
			for(Iterator colIte = row.iterator(); colIte.hasNext();) {
				Sentence column = (Sentence)colIte.next();
				write("<td>");
				write(column.getHTMLString());
				write("</td>");
			}
			writeLine("</tr>");
		}
		write("</table>");
	}

	/**
	 *	リストを再帰的にHTMLに変換し、出力する
	 */
	public void writeList(List parent, int depth) throws IOException
	{
		// The depth-0 list is only a container and prints no item of its own; each deeper node
		// prints its sentence as an <li>, then nests its children in a further <ul>.
		if (depth > 0) {
			write("<li>");
			writeLine(parent.getSentence().getHTMLString());
		}
		Iterator ite = parent.getChildTable().iterator();
		if (ite.hasNext()) {
			write("<ul type=\"");
			// Only the outermost level uses disc bullets; every nested level uses circle.
			write(depth == 0 ? "disc" : "circle");
			write("\">");
			while(ite.hasNext()) {
				// Every child must be a List; any other element fails the cast.
				List list = (List)ite.next();
				writeList(list, depth + 1);
			}
			write("</ul>");
		}
	}

	/**
	 *	Codeを出力する
	 */
	public void writeCode(Code code) throws IOException
	{
		// Each stored line is escaped and tab-expanded by writeCodeLine, so the code appears
		// literally inside <pre>.
		writeLine("<pre>");
		for (Iterator ite = code.getLines().iterator(); ite.hasNext();) {
			writeCodeLine((String)ite.next());
		}
		writeLine("</pre>");
	}

	/**
	 *	HTMLを出力する
	 */
	public void writeHTML(HTML html) throws IOException
	{
		// Lines are copied as they are, without escaping, so they become part of the page markup.
		for (Iterator ite = html.getLines().iterator(); ite.hasNext();) {
			writeLine((String)ite.next());
		}
	}

	/**
	 *	明示的な改ページを処理する（HTMLでは何も出力しない）
	 */
	public void writeNextPage(NextPage nextPage) throws IOException
	{
	}
	
	/**
	 *	見出しを出力する
	 */
	public void writeH(Chapter ch, int level, boolean link, int page, boolean chapterNum) throws IOException
	{
		// The target file is dropped when the chapter is on the page being written, leaving a
		// same-file "#key" reference.
		String fname = getFileName(ch.getPage());
		if (fname.equals(getFileName(page))) {
			fname = "";
		}
		// A level-1 heading starts without a line break; every lower heading is preceded by <br>.
		if (level > 1) {
			write("<br>");
		}
		// The classes h1 to h6 pick up the matching rules from writeStyleSheet; a deeper level
		// gets a class with no rule there.
		write("<span class=\"h" + level + "\"><b>");
		// Index entries (link true) point at the chapter's key, while body headings (link false)
		// define the named anchor those links reach, so both sides rely on getKey.
		if (link) {
			write("<a href=\"" + fname + "#" + ch.getKey() + "\">");
		}
		else {
			write("<a name=\"" + ch.getKey() + "\">");
		}
		if (chapterNum) {
			write(ch.getNumString() + " ");
		}
		else {
			// Without chapter numbers, levels 3 to 6 get a marker character; levels 1 and 2 and
			// any level above 6 get none.
			switch (level) {
				case 3:
					write("▼");
					break;
				case 4:
					write("◇");
					break;
				case 5:
					write("・");
					break;
				case 6:
					write("- ");
					break;
			}
		}
		write(Sentence.convertString(ch.getTitle()));
		writeLine("</a></b></span><br>");
	}

	/**
	 *	page番目のファイル名を返す
	 */
	public String getFileName(int page)
	{
		// 0番目
		if (page == 0) {
			return fileNameBase + ".html";
		}
		// Page 0 maps to the bare base name; later pages add their one-based number, so with base
		// "doc" page 1 gives "doc_2.html" and page 2 "doc_3.html".
		return fileNameBase + "_" + Integer.toString(page + 1) + ".html";
	}
	
	/**
	 *  段落を出力する
	 */
	public void writeP(String str) throws IOException
	{
		// Paragraphs are indented with one full-width space unless the text already starts with
		// one, so the indent is never doubled.
		if (!str.startsWith("　")) {
			str = "　" + str;
		}
		writeLine("<div class=\"p\">" + str + "</div>");
	}
	
	/**
	 *  HTMLヘッダーを出力する
	 */
	public void writeHTMLHeader(String title, String keyword, String textColor, String backgroundColor, String styleFile) throws IOException
	{
		writeLine("<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\">");
		writeLine("<html lang=\"ja\">");
		writeLine("<head>");
		// The title goes through convertString with links off, while the keyword is written as
		// given.
		if (title != null) {
			write("<title>");
			write(Sentence.convertString(title, false));
			writeLine("</title>");
		}
		// The declared Shift_JIS charset is only a meta tag; the bytes actually written depend on
		// the encoding of the Writer given to the constructor.
		writeLine("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=Shift_JIS\">");
		if (keyword != null) {
			write("<meta name=\"Keywords\" content=\"");
			write(keyword);
			writeLine("\">");
		}
		// Without a style file the default rules from writeStyleSheet are embedded inside an HTML
		// comment; with one, only a link is written and both color arguments go unused.
		if (styleFile == null) {
			writeLine("<style type=\"text/css\">");
			writeLine("<!--");
			writeStyleSheet(textColor, backgroundColor);
			writeLine("-->");
			writeLine("</style>");
		}
		else {
			writeLine("<link rel=\"stylesheet\" href=\"" + styleFile + "\" type=\"text/css\">");
		}
		writeLine("</head>");
		writeLine("<body class=\"page-style\">");
		// Opens a 600-wide layout table that writeHTMLFooter closes; the whole page body is
		// written inside it.
		writeLine("<table width=\"600\" summary=\"main\"><tr><td>");
	}

	/**
	 *	スタイルシートを出力する
	 */
	public void writeStyleSheet(String textColor, String backgroundColor) throws IOException
	{
		writeLine(".page-style {");
		// A null color leaves its property out, so the browser default applies.
		if (textColor != null) {
			writeLine("\tcolor: " + textColor + ";");
		}
		if (backgroundColor != null) {
			writeLine("\tbackground-color: " + backgroundColor + ";");
		}
		writeLine("}");
		writeLine("table {");
		writeLine("\tborder-collapse: collapse;");
		writeLine("\tmargin-left: 26;");
		writeLine("\tmargin-top: 8;");
		writeLine("\tmargin-bottom: 8;");
		writeLine("\tborder-width: 1px;");
		if (textColor != null) {
			writeLine("\tborder-color: " + textColor + ";");
		}
		writeLine("}");
		writeLine("td {");
		if (textColor != null) {
			writeLine("\tborder-color: " + textColor + ";");
		}
		writeLine("}");
		writeLine(".p {");
		writeLine("\tmargin-top: 4;");
		writeLine("\tmargin-left: 10;");
		writeLine("\ttext-align: left;");
		writeLine("\tfont-family: '\uFF2D\uFF33 \u660E\u671D','\u7D30\u660E\u671D\u4F53';");
		writeLine("\tline-height: 1.5;");
		writeLine("\twidth: 600;");
		writeLine("}");
		writeLine("ul {");
		writeLine("\tmargin-top: 4;");
		writeLine("\tmargin-bottom: 14;");
		writeLine("}");
		writeLine("li {");
		writeLine("\tmargin-top: 0;");
		writeLine("\tmargin-bottom: 0;");
		writeLine("}");
		writeLine(".h1 {");
		writeLine("\tfont-size: 28px;");
		writeLine("\tfont-weight: bold;");
		writeLine("\tline-height: 1.5em;");
		// Top-level headings swap the two colors, drawing background-colored text on a
		// text-colored bar.
		if (backgroundColor != null) {
			writeLine("\tcolor: " + backgroundColor + ";");
			writeLine("\tborder-color: " + backgroundColor + ";");
		}
		if (textColor != null) {
			writeLine("\tbackground-color: " + textColor+ ";");
		}
		writeLine("\tborder-width: 1px;");
		writeLine("\twidth: 600;");
		writeLine("}");
		writeLine(".h2 {");
		writeLine("\tfont-weight: bold;");
		writeLine("\tfont-size: 22px;");
		writeLine("\twidth: 600;");
		writeLine("\tborder-style: solid;");
		writeLine("\tborder-top-width: 0px;");
		writeLine("\tborder-bottom-width: 1px;");
		writeLine("\tborder-left-width: 0px;");
		writeLine("\tborder-right-width: 0px;");
		writeLine("}");
		writeLine(".h3 {");
		writeLine("\tfont-weight: bold;");
		writeLine("\tfont-size: 16px;");
		writeLine("}");
		writeLine(".h4 {");
		writeLine("\tfont-weight: bold;");
		writeLine("\tfont-size: 16px;");
		writeLine("}");
		writeLine(".h5 {");
		writeLine("\tfont-weight: bold;");
		writeLine("\tfont-size: 16px;");
		writeLine("}");
		writeLine(".h6 {");
		writeLine("\tfont-weight: bold;");
		writeLine("\tfont-size: 16px;");
		writeLine("}");
		writeLine("pre {");
		writeLine("\tmargin-left: 40;");
		writeLine("\tfont-family: '\uFF2D\uFF33 \u30B4\u30B7\u30C3\u30AF','\u4E2D\u30B4\u30B7\u30C3\u30AF\u4F53';");
		writeLine("}");
		writeLine(".nextpage {");
		writeLine("\tpage-break-before: always;");
		writeLine("}");
	}
	
	/**
	 *  HTMLフッターを出力する
	 */
	private void writeHTMLFooter() throws IOException
	{
		// Closes the layout table opened by writeHTMLHeader before ending the body.
		writeLine("</td></tr></table>");
		write("</body>");
		newLine();
		write("</html>");
		newLine();
	}

	/**
	 *	コードの1行を出力する
	 */
	public void writeCodeLine(String buf) throws IOException
	{
		// Tabs become four spaces rather than aligning to tab stops, and <, > and & are escaped,
		// so "a<b\tc" becomes "a&lt;b    c".
		char[] ca = buf.toCharArray();
		StringBuffer codeLine = new StringBuffer();
		for (int i = 0; i < ca.length; i++) {
			if (ca[i] == '\t') {
				codeLine.append("    ");
			}
			else if (ca[i] == '<') {
				codeLine.append("&lt;");
			}
			else if (ca[i] == '>') {
				codeLine.append("&gt;");
			}
			else if (ca[i] == '&') {
				codeLine.append("&amp;");
			}
			else {
				codeLine.append(ca[i]);
			}
		}
		writeLine( new String(codeLine));
	}
	
	/**
	 *	1行を出力する
	 */
	public void writeLine(String str) throws IOException
	{
		// BufferedWriter.newLine writes the platform line separator, so the output's line endings
		// depend on the system it runs on.
		write(str);
		newLine();
	}
	
	/**
	 * Set by setFileNameBase; getFileName concatenates it as is, so while it is null every name
	 * starts with "null".
	 */
	private String fileNameBase;
}
