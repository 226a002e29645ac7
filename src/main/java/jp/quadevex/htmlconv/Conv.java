/*
 * Turns a plain-text markup file into a Document tree and hands that tree to a builder.
 * convert(path) reads lines, follows include lines recursively and passes every other line to
 * convertLine, which routes it by the current phase. Header lines set Document fields until
 * "!body" or "!"; after that, body lines add chapters, sentences and blocks to the current
 * chapter. Code, HTML, table and list lines switch to their own phase, which collects lines until
 * a closing "!" (or, for lists, a line that is not an item) and then returns to the body. All
 * parse state lives in fields, so one Conv serves one top-level file and its includes.
 */
package jp.quadevex.htmlconv;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.StringTokenizer;
import java.util.Vector;

public class Conv
{
	//変換ルーチン（全体）
	public void convert(String path) throws IOException
	{
		//変換開始
		File file = new File(path);
		// "JISAutoDetect" has Java detect which Japanese encoding the input uses.
		Reader r = new InputStreamReader(new FileInputStream(path),
			"JISAutoDetect");
		try {
			BufferedReader br = new BufferedReader(r);
			while (true) {
				String line = br.readLine();
				// End of input ends only this file; include lines are caught next, before the
				// phase is checked, so they work in every phase and are never stored as block
				// lines.
				if (line == null) {
					break;
				} else if (line.startsWith("!include ")) {
					//!includeタグがあったとき
					String inc = line.substring(9);
					// When the including file has a directory part, the included name is joined to
					// it; the child file shares this object's state, so it continues the same
					// phase and chapter.
					if (file.getParent() != null) {
						inc = file.getParent() + File.separator + inc;
					}
					//子ファイルの読み込み
					convert(inc);
				} else {
					convertLine(line);
				}
			}
		} finally {
			// Closing in finally releases the file even when handling a line throws.
			r.close();
		}
	}

	//変換ルーチン（バッファ）
	public void convertLine(String line) throws IOException
	{
		switch (this.phase) {
		case PH_BODY:
			//本文読み込み時
			convertBody(line);
			break;
		case PH_HEAD:
			//ヘッダ読み込み時
			convertHead(line);
			break;
		case PH_CODE:
			//コードブロック読み込み時
			convertCode(line);
			break;
		case PH_HTML:
			//HTMLタグ読み込み時
			convertHTML(line);
			break;
		case PH_TABLE:
			//テーブル読み込み時
			convertTable(line);
			break;
		case PH_LIST:
			//リスト読み込み時
			convertList(line);
			break;
		}
	}

	//変換ルーチン（ヘッダ）
	public void convertHead(String line) throws IOException
	{
		//ヘッダ部分の場合
		if (line.startsWith("#")) {
			// A header "#" line names the document; each directive below takes its value from a
			// fixed offset one past its name, so "!bg #ffffff" gives "#ffffff", and lines that
			// match none are ignored.
			this.document.setTitle(line.substring(1));
		} else if (line.startsWith("!keyword")) {
			this.document.setKeyword(line.substring(9));
		} else if (line.startsWith("!text")) {
			this.document.setTextColor(line.substring(6));
		} else if (line.startsWith("!bg")) {
			this.document.setBackgroundColor(line.substring(4));
		} else if (line.startsWith("!home")) {
			this.document.setHomeURL(line.substring(6));
		} else if (line.startsWith("!up")) {
			this.document.setIndexURL(line.substring(4));
		} else if (line.startsWith("!chapternum")) {
			this.document.setChapterNum(line.substring(12));
		} else if (line.startsWith("!style")) {
			this.document.setStyleFile(line.substring(7));
		} else if (line.startsWith("!body") || line.equals("!")) {
			//本文部分の場合
			this.phase = PH_BODY;
		}
	}

	//変換ルーチン（本文）
	public void convertBody(String line) throws IOException
	{
		if (line.startsWith("#")) {
			//---------------------
			//章の場合
			//---------------------
			this.paraflag = false;
			// The count of leading '#' is the depth, so "##Setup" is depth 2 and titled "Setup";
			// bumping counts[depth-1] and clearing the slot below makes a new depth-1 heading
			// after 1.1 and 1.2 get number 2, and its first child 2.1 again.
			int level = countStartCharLength(line);
			//IDの+1
			this.counts[level - 1]++;
			this.counts[level] = 0;
			//章格納
			Chapter newChapter = new Chapter();
			newChapter.setTitle(line.substring(level));
			newChapter.setNumber(this.counts[level - 1]);
			// Climbs back up to the parent for the new depth; going from depth 3 to depth 2 climbs
			// two steps. A skipped depth has no chapter of its own, so the climb ends at the root.
			for (int i = 0; (i < (this.chapterLevel - level + 1)) && (this.currentChapter != this.document); i++) {
				this.currentChapter = this.currentChapter.getParentChapter();
			}
			newChapter.setParentChapter(this.currentChapter);
			// After two page breaks the count is 3, so a heading there is placed on page 2.
			newChapter.setPage(document.getTotalPage() - 1);
			this.currentChapter.addChapter(newChapter);
			this.currentChapter = newChapter;
			this.chapterLevel = level;
		} else if (line.startsWith("- ")) {
			//---------------------
			//リストの場合
			//---------------------
			this.paraflag = false;
			//リストフェイズに移行する
			this.phase = PH_LIST;
			// A list is a root List with no item of its own; the first "- " line becomes its first
			// child, recorded at indent 0, and later item lines are handled in the list phase.
			List newList = new List(null);
			this.currentList = newList.newChildList(new Sentence(line.substring(2)));
			this.listLevels.addElement(Integer.valueOf(0));
			//リスト追加
			this.currentChapter.addList(newList);
		} else if (line.startsWith("!code")) {
			//---------------------
			//コードの場合
			//---------------------
			this.paraflag = false;
			//コードフェイズに移行する
			this.phase = PH_CODE;
			this.currentCode = new Code();
			//コード追加
			this.currentChapter.addCode(this.currentCode);
		} else if (line.startsWith("!html")) {
			//---------------------
			//HTMLの場合
			//---------------------
			this.paraflag = false;
			//HTMLフェイズに移行する
			this.phase = PH_HTML;
			this.currentHTML = new HTML();
			//HTML追加
			this.currentChapter.addHTML(this.currentHTML);
		} else if (line.startsWith("!table")) {
			//---------------------
			//テーブルの場合
			//---------------------
			this.paraflag = false;
			//テーブルフェイズに移行する
			this.phase = PH_TABLE;
			// Separators come from rowsepa="..." and colsepa="..." on the "!table" line, so
			// rowsepa="==" makes a line of exactly "==" end a row; a separator not given stays
			// null.
			int pos = line.indexOf("rowsepa=\"");
			if (pos > 0) {
				this.rowSepa = line.substring(pos + 9);
				pos = this.rowSepa.indexOf("\"");
				this.rowSepa = this.rowSepa.substring(0, pos);
			}
			pos = line.indexOf("colsepa=\"");
			if (pos > 0) {
				this.colSepa = line.substring(pos + 9);
				pos = this.colSepa.indexOf("\"");
				this.colSepa = this.colSepa.substring(0, pos);
			}
			this.currentTable = new Table();
			//テーブル追加
			this.currentChapter.addTable(this.currentTable);
		} else if (line.startsWith("!nextpage")) {
			//---------------------
			//NextPageタグの場合
			//---------------------
			NextPage nextPage = new NextPage();
			this.currentChapter.addNextPage(nextPage);
			this.document.addTotalPage();
		} else if (line.startsWith("!index")) {
			//---------------------
			//Indexタグの場合
			//---------------------
			Index index = new Index();
			this.currentChapter.addIndex(index);
		} else {
			//---------------------
			//文の場合
			//---------------------
			if (line.length() > 0) {
				Sentence sentence = new Sentence(line);
				this.currentChapter.addSentence(sentence);
				if (this.paraflag == false) {
					this.paraflag = true;
				}
			}
		}
	}

	//変換ルーチン（コード）
	public void convertCode(String line) throws IOException
	{
		// Only a line of exactly "!" ends the block; every other line, blank or starting with "#",
		// is stored as it is.
		if (line.equals("!")) {
			//位相復帰
			this.phase = PH_BODY;
			this.currentCode = null;
		} else {
			//コードの格納
			this.currentCode.addLine(line);
		}
	}

	//変換ルーチン（HTML）
	public void convertHTML(String line) throws IOException
	{
		// Same closing rule as code blocks; the lines are kept as raw HTML.
		if (line.equals("!")) {
			//位相復帰
			this.phase = PH_BODY;
			this.currentHTML = null;
		} else {
			//HTMLの格納
			this.currentHTML.addLine(line);
		}
	}

	//変換ルーチン（テーブル）
	public void convertTable(String line) throws IOException
	{
		if (line.equals("!")) {
			//位相復帰
			this.phase = PH_BODY;
			if (this.rowSepa != null) {
				if (this.colFlag == false) {
					//セル終了
				}
				if (this.rowFlag == false) {
					//カラム終了
				}
			}
			// Resetting the separators to null and both flags to true means the next table starts
			// with no separators and its first text line opens a new row and cell.
			this.rowSepa = this.colSepa = null;
			this.rowFlag = this.colFlag = true;
			this.currentTable = null;
		} else {
			// Without separators, each line is one row and each tab-separated piece is a cell;
			// StringTokenizer skips empty pieces, so "a\t\tb" gives two cells.
			if ((this.rowSepa == null) && (this.colSepa == null)) {
				//区切りが指定されていない場合
				this.currentTable.addRow();
				StringTokenizer stk = new StringTokenizer(line, "\t");
				while (stk.hasMoreTokens() == true) {
					String token = stk.nextToken();
					this.currentTable.addCell(new Sentence(token));
				}
				return;
			}
			// The flags mark that the next text line must open a new row or a new cell; with
			// colsepa="--", the lines "a", "b", "--", "c" give one row with a cell holding a and
			// b, then a cell holding c. If only colsepa is given, every cell falls in one row.
			if (line.equals(this.rowSepa)) {
				//カラムセパレータとセルセパレータ
				if (this.colFlag == false) {
					this.colFlag = true;
				}
				if (this.rowFlag == false) {
					this.rowFlag = true;
				}
			} else if (line.equals(this.colSepa)) {
				//セルセパレータ
				if (this.colFlag == false) {
					this.colFlag = true;
				}
			} else {
				//本文
				if (this.rowFlag == true) {
					this.rowFlag = false;
					this.currentTable.addRow();
				}
				if (this.colFlag == true) {
					this.colFlag = false;
					this.currentTable.addCell(new Sentence(line));
				} else {
					this.currentTable.getLastCell().addText(line);
				}
			}
		}
	}

	//変換ルーチン（リスト）
	public void convertList(String line) throws IOException
	{
		// The column of "- " is the count of spaces in front; only blanks may stand before it.
		int level = line.indexOf("- ");
		// A line not of that shape, blank lines included, ends the list, clears the depth stack
		// and is handled again as a body line, so a heading or a new block can follow a list
		// directly.
		if ((level >= 0) && (line.substring(0, level).trim().length() == 0)) {
			//同じリストがネストされている場合
			// Climbs past every item with as many spaces in front or more, so an item goes under
			// the nearest one with fewer spaces, however many more it has.
			while ((this.listLevels.isEmpty() == false) && (((Integer)this.listLevels.lastElement()).intValue() >= level)) {
				this.listLevels.removeElementAt(this.listLevels.size() - 1);
				this.currentList = this.currentList.getParent();
			}
			//Listレベル格納
			this.listLevels.addElement(Integer.valueOf(level));
			//リスト項目追加
			this.currentList = this.currentList.newChildList(new Sentence(line.substring(level + 2)));
		} else {
			//本文に戻る場合
			this.phase = PH_BODY;
			this.currentList = null;
			this.listLevels.removeAllElements();
			convertBody(line);
		}
	}

	/**
	 * Counts the leading '#' characters; a line of only '#' gives its full length.
	 */
	private int countStartCharLength(String line) {
		int count = 0;
		while (count < line.length()) {
			if (line.charAt(count) == '#') {
				count++;
			} else {
				break;
			}
		}
		return count;
	}

	private Document document = new Document();
	private int phase = PH_HEAD;
	private boolean paraflag = false;
	/**
	 * Per-depth heading counters: slot d-1 numbers the headings at depth d.
	 */
	private int[] counts = new int[16];
	/**
	 * The chapter that receives new body content; it starts at the document root.
	 */
	private Chapter currentChapter = this.document;
	private List currentList = null;
	private Table currentTable = null;
	private Code currentCode = null;
	private HTML currentHTML = null;
	/**
	 * Depth of currentChapter, 0 while it is the root.
	 */
	private int chapterLevel = 0;
	private Vector listLevels = new Vector(); //リストの深さを表す変数(親から現在の項目までの空白の個数)
	private String rowSepa = null;
	private String colSepa = null;
	/**
	 * True while the next table text line must open a new row or cell.
	 */
	private boolean rowFlag = true;
	private boolean colFlag = true;
	//フェーズ
	public static final int PH_HEAD  = 0; //ヘッダ部分読み込み時
	public static final int PH_BODY  = 1; //本文読み込み時
	public static final int PH_CODE  = 2; //コードブロック読み込み時
	public static final int PH_TABLE = 3; //テーブル読み込み時
	public static final int PH_LIST  = 4; //リスト読み込み時
	public static final int PH_HTML  = 5; //HTMLタグ読み込み時

	/**
	 * Converts each named file with a fresh Conv, so no parse state carries over between files;
	 * the base is the path up to its last dot, so "doc/guide.txt" builds from "doc/guide", and a
	 * path with no dot throws inside the loop and counts as a failure. With no arguments it prints
	 * usage and exits the JVM.
	 */
	public static boolean convert(String[] args) {
		if (args.length < 1) {
			System.out.println("usage: [option] {filename...}");
			System.out.println("option: -tex");
			System.exit(0);
		}
		DocBuilder builder = null;
		boolean success = true;
		int offset = 0;
		// "-tex" is recognized only as the first argument, and one builder serves all the files.
		if (args[0].equals("-tex") == true) {
			builder = new TEXBuilder();
			offset++;
		} else {
			builder = new HTMLBuilder();
		}
		for (int i = offset; i < args.length; i++) {
			try {
				String path = args[i];
				String base = path.substring(0, path.lastIndexOf("."));
				Conv conv = new Conv();
				conv.convert(path);
				// A failure in one file is printed, the loop goes on to the next one, and the
				// result is false.
				builder.build(conv.document, base);
			} catch (Exception e) {
				success = false;
				e.printStackTrace();
			}
		}
		return success;
	}

	public static void main(String[] args) {
		// Exits with status 0 whatever convert returns.
		convert(args);
		System.exit(0);
	}
}
