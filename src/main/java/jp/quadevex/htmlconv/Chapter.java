/*
 * Forms one node of a heading tree: a chapter keeps its title, its number among its siblings, its
 * starting page, its parent and one ordered list that mixes subchapters and content blocks in the
 * order the parser added them.
 */
package jp.quadevex.htmlconv;

import java.util.Vector;
import java.util.zip.CRC32;

//章
public class Chapter {
	public void setTitle(String str) {
		this.title = str;
	}

	public void setParentChapter(Chapter parent) {
		this.parent = parent;
	}

	public Chapter getParentChapter() {
		return this.parent;
	}

	public void addChapter(Chapter child) {
		this.childTable.addElement(child);
	}

	public Vector getChildTable() {
		return this.childTable;
	}

	public void addSentence(Sentence sentence) {
		this.childTable.addElement(sentence);
	}

	public void addList(List list) {
		this.childTable.addElement(list);
	}

	public void addTable(Table table) {
		this.childTable.addElement(table);
	}

	public void addCode(Code code) {
		this.childTable.addElement(code);
	}

	public void addHTML(HTML html) {
		this.childTable.addElement(html);
	}

	public void addNextPage(NextPage page) {
		this.childTable.addElement(page);
	}

	public void addIndex(Index index) {
		this.childTable.addElement(index);
	}

	public String getTitle() {
		return this.title;
	}

	public void setNumber(int num) {
		this.number = num;
	}

	public int getNumber() {
		return this.number;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public int getPage() {
		return this.page;
	}

	/**
	 * Hashes the numbers of this chapter and of each ancestor up to and including the root, then
	 * the title's bytes in the platform charset; CRC32.update(int) uses only the low eight bits of
	 * each number.
	 */
	public String getKey() {
		CRC32 crc32 = new CRC32();
		Chapter chap = this;
		do {
			crc32.update(chap.getNumber());
		} while ((chap = chap.getParentChapter()) != null);
		crc32.update(this.title.getBytes());
		return Long.toHexString(crc32.getValue());
	}

	/**
	 * Prepends "n." for each level below the root, so chapter 2 under chapter 1 gives "1.2." and
	 * the root itself gives an empty string.
	 */
	public String getNumString() {
		StringBuffer sb = new StringBuffer();
		Chapter chap = this;
		while (chap.getParentChapter() != null) {
			sb.insert(0, ".");
			sb.insert(0, chap.getNumber());
			chap = chap.getParentChapter();
		}
		return new String(sb);
	}

	private String title;
	private Chapter parent;
	private int number;
	private int page;
	private Vector childTable = new Vector();
}
