/*
 * Writes a Document as one SJIS-encoded HTML file per page through HTMLWriter, then may write a
 * stylesheet.
 */
package jp.quadevex.htmlconv;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

public class HTMLBuilder implements DocBuilder
{
	public void build(Document document, String base) throws IOException
	{
		String baseName = base;
		// Strips the directory so the writer gets only the file name, e.g. "guide" from
		// "doc/guide" when the separator is "/".
		int idx = base.lastIndexOf(File.separator);
		if (idx >= 0) {
			baseName = base.substring(idx + 1);
		}
		for (int page = 0; page < document.getTotalPage(); page++) {
			String path = base + ".html";
			// Page 0 goes to base.html and page n to base_(n+1).html, so three pages of
			// "doc/guide" give guide.html, guide_2.html and guide_3.html under doc.
			if (page != 0) {
				path = base + "_" + (page + 1) + ".html";
			}
			buildHTML(document, path, page, baseName);
		}
		buildStyleSheet(document);
	}

	// HTMLの生成処理
	private void buildHTML(Document document, String path, int page, String base) throws IOException
	{
		OutputStreamWriter os = null;
		try {
			os = new OutputStreamWriter(new FileOutputStream(path), "SJIS");
			HTMLWriter hw = new HTMLWriter(os);
			hw.setFileNameBase(base);
			hw.writeDocument(document, page);
			hw.flush();
		} finally {
			if (os != null) {
				try {
					os.close();
				} catch (Exception e) {
				}
			}
		}
	}

	// スタイルシートの生成処理
	private void buildStyleSheet(Document document) throws IOException
	{
		String path = document.getStyleFile();
		if (path == null) {
			return;
		}
		// The stylesheet is written only when a path was set and nothing exists there yet, so an
		// existing file is never replaced; the path is used as given, not relative to the source.
		if ((new File(path)).exists() == true) {
			return;
		}
		OutputStreamWriter os = null;
		try {
			os = new OutputStreamWriter(new FileOutputStream(path), "SJIS");
			HTMLWriter hw = new HTMLWriter(os);
			hw.writeStyleSheet(document.getTextColor(),
				document.getBackgroundColor());
			hw.flush();
			hw.close();
		} finally {
			if (os != null) {
				try {
					os.close();
				} catch (Exception e) {
				}
			}
		}
	}
}
