/*
 * Writes a document as a LaTeX jarticle file named by the given base plus ".tex". build opens the
 * file, buildTEX writes the preamble, title and closing, and writeChapter walks the chapter tree
 * emitting sectioning commands, paragraphs, page breaks, lists and tables. Elements of any other
 * kind are skipped.
 */
package jp.quadevex.htmlconv;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Iterator;
import java.util.Vector;

/**
 * This class shapes up a Document to TeX.
 */
public class TEXBuilder implements DocBuilder {

	/**
	 *	Document を変換して、.tex ファイルにして出力する
	 */
	public void build(Document doc, String filenamebase) throws IOException {
		Writer writer = null;
		try {
			// OutputStreamWriter without a charset uses the platform default encoding.
			writer = new OutputStreamWriter(new FileOutputStream(filenamebase + ".tex"));
			BufferedWriter bufferedWriter = new BufferedWriter(writer);
			buildTEX(bufferedWriter, doc);
			// The flush is required because the finally block closes only the inner writer, which
			// does not empty this buffer.
			bufferedWriter.flush();
		}
		finally {
			if (writer != null) {
				// Errors while closing are ignored so they cannot replace an exception thrown
				// while writing.
				try { writer.close(); } catch (Exception e) {}
			}
		}
	}

	/**
	 *	TEXをフォーマットする
	 */
	private void buildTEX(BufferedWriter writer, Document doc) throws IOException {
		writer.write("\\documentclass {jarticle}");
		writer.newLine();
		writer.write("\\title{" + doc.getTitle() + "}");
		writer.newLine();
		writer.write("\\begin{document}");
		writer.newLine();
		writer.write("\\maketitle");
		writer.newLine();
		// The document is passed as the root chapter at depth 1, which gets no heading of its own.
		writeChapter(writer, doc, 1);
		writer.write("\\end{document}");
		writer.newLine();
	}

	/**
	 *	TEXの Chapter を再帰的に出力する
	 */
	public void writeChapter(BufferedWriter writer, Chapter parent, int depth) throws IOException
	{
		String[] heading = {"part", "section",
				"subsection", "subsubsection"};
		// Depths 2 to 5 map to part, section, subsection and subsubsection; deeper chapters get no
		// heading, but their contents are still written.
		if (depth >= 2 && depth < heading.length + 2) {
			writer.write("\\");
			writer.write(heading[depth - 2]);
			writer.write("{");
			writer.write(parent.getTitle());
			writer.write("}");
			writer.newLine();
		}
		for(Iterator ite = parent.getChildTable().iterator(); ite.hasNext();) {
			Object element = ite.next();
			if (element instanceof Chapter) {
				Chapter chapter = (Chapter)element;
				writeChapter(writer, chapter, depth + 1);
			}
			else if (element instanceof Sentence) {
				// Sentence text is written in its HTML-converted form, and the blank line after it
				// ends the LaTeX paragraph.
				writer.write(((Sentence)element).getHTMLString());
				writer.newLine();
				writer.newLine();
			}
			else if (element instanceof NextPage) {
				writeNextPage(writer, (NextPage)element);
			}
			else if (element instanceof List) {
				writeList(writer, (List)element, 0);
			}
			else if (element instanceof Table) {
				writeTable(writer, (Table)element);
			}
		}
	}

	/**
	 *	改ページするタグを出力する
	 */
	private void writeNextPage(BufferedWriter writer, NextPage nextPage) throws IOException
	{
		writer.write("\\pagebreak");
		writer.newLine();
	}

	/**
	 *  リストオブジェクトの内容をTEXに出力する
	 */
	public void writeList(BufferedWriter writer, List parent, int depth) throws IOException
	{
		// As in the HTML writer, the depth-0 list only holds items; each deeper node becomes an
		// \item, and any node with children opens a nested itemize.
		if (depth > 0) {
			writer.write("\\item ");
			writer.write(parent.getSentence().getHTMLString());
			writer.newLine();
		}
		Iterator ite = parent.getChildTable().iterator();
		if (ite.hasNext()) {
			writer.write("\\begin{itemize}");
			writer.newLine();
			while(ite.hasNext()) {
				List list = (List)ite.next();
				writeList(writer, list, depth + 1);
			}
			writer.write("\\end{itemize}");
			writer.newLine();
		}
	}

	/**
	 *  Table オブジェクトを出力する
	 */
	public void writeTable(BufferedWriter writer, Table table) throws IOException
	{
		// The column spec is always five left-aligned columns; each row is preceded by \hline,
		// cells are joined with " & " and the last cell ends the row with \\.
		writer.write("\\begin{tabular}{|l|l|l|l|l|}");
		writer.newLine();
		for(Iterator rowIte = table.getRows().iterator(); rowIte.hasNext();) {
			Vector row = (Vector)rowIte.next();
			writer.write("\\hline");
			writer.newLine();
			for(Iterator colIte = row.iterator(); colIte.hasNext();) {
				Sentence column = (Sentence)colIte.next();
				writer.write(column.getHTMLString());
				writer.write(colIte.hasNext() ? " & " : " \\\\");
			}
			writer.newLine();
		}
		writer.write("\\hline");
		writer.newLine();
		writer.write("\\end{tabular}");
		writer.newLine();
	}
}
