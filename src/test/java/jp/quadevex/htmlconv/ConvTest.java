/*
 * Exercises the converter through Conv.convert and Sentence.convertString. Each document test
 * writes Shift_JIS source into a temporary directory, converts it, and reads the result back for
 * substring checks. A source has a "#title" line, header directives such as !keyword, !style or
 * !chapternum, then !body and the content. HTML output is decoded as Shift_JIS and TeX output in
 * the platform default charset. assertHas is package-visible so the dialog test can reuse it.
 */
package jp.quadevex.htmlconv;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConvTest
{
	@TempDir
	File dir;

	//入力ファイルをShift_JISで書く
	private File write(String name, String text) throws IOException {
		File file = new File(dir, name);
		Files.write(file.toPath(), text.getBytes("Shift_JIS"));
		return file;
	}

	/**
	 * Decodes the whole file with the given charset.
	 */
	private String read(String name, String charset) throws IOException {
		return new String(Files.readAllBytes(new File(dir, name).toPath()), charset);
	}

	//base.txtを変換してbase.htmlを返す
	private String html(String text) throws IOException {
		// Every call reuses base.txt, so a later call in the same test overwrites both the input
		// and base.html; a second page would be base_2.html.
		Conv.convert(new String[] { write("base.txt", text).getPath() });
		return read("base.html", "Shift_JIS");
	}

	private String tex(String text) throws IOException {
		// The "-tex" flag must come before the path to select TeX output.
		Conv.convert(new String[] { "-tex", write("base.txt", text).getPath() });
		return read("base.tex", Charset.defaultCharset().name());
	}

	/**
	 * Checks each fragment separately, and a failure prints the missing fragment together with the
	 * full output.
	 */
	static void assertHas(String out, String... parts) {
		for (String part : parts) {
			assertTrue(out.contains(part), "missing: " + part + "\nin:\n" + out);
		}
	}

	@Test
	void writesEveryPartOfADocument() throws Exception {
		File png = new File(dir, "p.png");
		// A 3x2 image, so the img tag's width and height can be checked.
		ImageIO.write(new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB), "png", png);
		write("inc.txt", "included line\n");
		// Expected results: with chapter numbers on, "# First" becomes "1.  First", the number
		// followed by the heading text with its leading space kept. In !code, a tab becomes four
		// spaces and < and & are escaped. A plain !table splits cells on tabs. With rowsepa and
		// colsepa, lines inside one cell are joined with <br>.
		String out = html("#表題\n!keyword k1,k2\n!text #112233\n!bg #445566\n!chapternum on\n!body\n"
			+ "# First\nsee text@http://x.example/\npic@@" + png.getPath() + "\n"
			+ "- item1\n - sub1\n- item2\nafter list\n"
			+ "!code\na < b && c\tTAB\n!\n"
			+ "!html\n<div id=\"raw\">raw</div>\n!\n"
			+ "!table\nc1\tc2\n!\n"
			+ "!table rowsepa=\"--\" colsepa=\"|\"\nr1a\nr1a2\n|\nr1b\n--\nr2a\n!\n"
			+ "## Second\n!include inc.txt\n");
		assertHas(out, "<title>表題</title>", "<meta name=\"Keywords\" content=\"k1,k2\">",
			"\tcolor: #112233;", "\tbackground-color: #445566;", "1.  First", "1.1.  Second",
			"<a href=\"http://x.example/\">text</a>",
			"<img src=\"" + png.getPath() + "\" alt=\"pic\" width=\"3\" height=\"2\">",
			"<ul type=\"disc\"><li>item1\n<ul type=\"circle\"><li>sub1\n</ul><li>item2\n</ul>",
			"<div class=\"p\">　after list</div>", "a &lt; b &amp;&amp; c    TAB",
			"<div id=\"raw\">raw</div>", "<tr><td>c1</td><td>c2</td></tr>",
			"<tr><td>r1a<br>r1a2</td><td>r1b</td></tr>\n<tr><td>r2a</td></tr>", "　included line");
	}

	@Test
	void splitsPagesWithNavigationAndIndex() throws Exception {
		// !nextpage splits the output into base.html and base_2.html, each with previous/next
		// links, a page counter and a page index.
		String first = html("#Doc\n!home ../index.html\n!up up.html\n!body\n!index\n"
			+ "# One\none text\n!nextpage\n# Two\ntwo text\n");
		String second = read("base_2.html", "Shift_JIS");
		assertHas(first, "<a href=\"../index.html\" accesskey=\"h\">ホームへ(H)</a>",
			"<a href=\"up.html\" accesskey=\"u\">↑上へ(U)</a>",
			"←前へ(P) | <a href=\"base_2.html\" accesskey=\"n\">→次へ(N)</a> ] 1/2ページ",
			"[ 1 <a href=\"base_2.html\" accesskey=\"n\">2</a>", "one text");
		assertHas(second, "<a href=\"base.html\" accesskey=\"p\">←前へ(P)</a> | →次へ(N) ] 2/2ページ",
			"[ <a href=\"base.html\" accesskey=\"n\">1</a> 2", "two text");
		assertFalse(first.contains("two text"));
		assertFalse(second.contains("one text"));
		//目次の2ページ目へのリンクが見出しのアンカーを指す
		Matcher m = Pattern.compile("<a href=\"base_2.html#(\\w+)\"> Two").matcher(first);
		assertTrue(m.find(), first);
		assertHas(second, "<a name=\"" + m.group(1) + "\"> Two");
	}

	@Test
	void writesStyleFileOnce() throws Exception {
		String css = new File(dir, "s.css").getPath();
		String out = html("#S\n!text #123456\n!style " + css + "\n!body\n");
		assertHas(out, "<link rel=\"stylesheet\" href=\"" + css + "\" type=\"text/css\">");
		assertFalse(out.contains("<style"));
		String style = read("s.css", "Shift_JIS");
		// The background falls back to #cccccc when no !bg is given.
		assertHas(style, "\tcolor: #123456;", "\tbackground-color: #cccccc;");
		// A second run with a different text color must leave s.css exactly as the first run wrote
		// it.
		html("#S\n!text #654321\n!style " + css + "\n!body\n");
		assertEquals(style, read("s.css", "Shift_JIS"));
	}

	@Test
	void writesTeX() throws Exception {
		String out = tex("#TeXDoc\n!body\n# Part1\n## Sec1\n- a\n- b\n!table\nx\ty\n!\n!nextpage\n");
		assertHas(out, "\\title{TeXDoc}", "\\part{ Part1}", "\\section{ Sec1}",
			"\\begin{itemize}\n\\item a\n\\item b\n\\end{itemize}",
			"\\begin{tabular}{|l|l|l|l|l|}\n\\hline\nx & y \\\\\n\\hline\n\\end{tabular}", "\\pagebreak");
		// TeX mode writes only the .tex file.
		assertFalse(new File(dir, "base.html").exists());
	}

	@Test
	void reportsPathWithoutDotAndConvertsTheRest() throws Exception {
		File a = write("a.txt", "#A\n!body\n");
		File b = write("b.txt", "#B\n!body\n");
		PrintStream err = System.err;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		// stderr is captured and restored in finally. "noext" has no dot, so its output name
		// cannot be formed; the exception is reported and conversion continues with b.txt.
		System.setErr(new PrintStream(buf, true));
		try {
			Conv.convert(new String[] { a.getPath(), "noext", b.getPath() });
		} finally {
			System.setErr(err);
		}
		assertHas(buf.toString(), "StringIndexOutOfBoundsException");
		assertTrue(new File(dir, "a.html").exists());
		assertTrue(new File(dir, "b.html").exists());
	}

	@Test
	void convertStringLinkRules() throws Exception {
		// "text@u" links the word before the @, and the spaces around it are dropped. A bare "@u"
		// uses the URL as its text, "\@" is a literal @, and passing false drops the whole link.
		assertEquals("see<a href=\"u\">text</a>more", Sentence.convertString("see text@u more"));
		assertEquals("see<a href=\"u\">u</a>", Sentence.convertString("see @u"));
		assertEquals("a@b c", Sentence.convertString("a\\@b c"));
		assertEquals("see", Sentence.convertString("see text@u", false));
		// An image given as a URL, or as a file that does not exist, gets no size attributes.
		assertEquals("<img src=\"http://h/p.png\" alt=\"p\">", Sentence.convertString("p@@http://h/p.png"));
		assertEquals("<img src=\"" + new File(dir, "none.png") + "\" alt=\"p\">",
			Sentence.convertString("p@@" + new File(dir, "none.png")));
		//読めない画像では大きさを付けずに終わる
		File bad = write("bad.png", "not an image");
		assertEquals("<img src=\"" + bad + "\" alt=\"p\">",
			assertTimeoutPreemptively(Duration.ofSeconds(30), () -> Sentence.convertString("p@@" + bad)));
		//読める画像には毎回大きさを付ける(読み込みの終わりを待つ処理の競合)
		for (int i = 0; i < 20; i++) {
			File png = new File(dir, "s" + i + ".png");
			ImageIO.write(new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB), "png", png);
			assertEquals("<img src=\"" + png + "\" alt=\"p\" width=\"3\" height=\"2\">", Sentence.convertString("p@@" + png));
		}
	}

	@Test
	void listNestingClimbsBackToBodyText() throws Exception {
		assertHas(html("#L\n!body\n- a\n - b\n  - c\n- d\ntext\n"),
			"<ul type=\"disc\"><li>a\n<ul type=\"circle\"><li>b\n<ul type=\"circle\"><li>c\n</ul></ul>"
			+ "<li>d\n</ul><div class=\"p\">　text</div>");
		//二つずつの字下げと、途中に"- "を含む本文
		assertHas(html("#L\n!body\n- a\n  - b\n    - c\n  - d\n- e\nx - y\n"),
			"<ul type=\"disc\"><li>a\n<ul type=\"circle\"><li>b\n<ul type=\"circle\"><li>c\n</ul><li>d\n</ul>"
			+ "<li>e\n</ul><div class=\"p\">　x - y</div>");
	}

	@Test
	void chapterNumbersAndHeadingDepth() throws Exception {
		String body = "!body\n#A\n##A1\n##A2\n###A2a\n####A2a1\n#####A2a1x\ndeep text\n#B\n##B1\n";
		assertHas(html("#N\n!chapternum on\n" + body), "1.2.1. A2a", "1.2.1.1.1. A2a1x", "2.1. B1");
		//番号なしでは深さに応じた記号が付く
		assertHas(html("#N\n" + body).replaceAll(" name=\"\\w+\"", ""),
			"<span class=\"h1\"><b><a>N</a>", "<span class=\"h2\"><b><a>A</a>",
			"<span class=\"h3\"><b><a>▼A1</a>", "<span class=\"h4\"><b><a>◇A2a</a>",
			"<span class=\"h5\"><b><a>・A2a1</a>", "<span class=\"h6\"><b><a>- A2a1x</a>");
		String out = tex("#N\n" + body);
		// The five-# heading produces no TeX command, so "deep text" follows the \subsubsection
		// directly.
		assertHas(out, "\\part{A}", "\\section{A1}", "\\subsection{A2a}",
			"\\subsubsection{A2a1}\ndeep text");
		//飛ばした深さから最上位の章へ戻る
		assertHas(html("#N\n!body\n#A\n###C\n#D\n").replaceAll(" name=\"\\w+\"", ""),
			"<span class=\"h3\"><b><a>▼C</a>", "<span class=\"h2\"><b><a>D</a>");
	}
}
