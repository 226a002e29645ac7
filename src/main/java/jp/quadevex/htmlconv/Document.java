/*
 * Serves as the root chapter of a parsed text and holds the settings read before the body: title,
 * keyword, colors, home and index links, chapter numbering, stylesheet path and the page count.
 */
package jp.quadevex.htmlconv;

//ドキュメント
public class Document extends Chapter
{
	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public String getKeyword() {
		return this.keyword;
	}

	public void addTotalPage() {
		this.totalPage++;
	}

	public void setTotalPage(int num) {
		this.totalPage = num;
	}

	public int getTotalPage() {
		return totalPage;
	}

	public void setTextColor(String textColor) {
		this.textColor = textColor;
	}

	public void setBackgroundColor(String backgroundColor) {
		this.backgroundColor = backgroundColor;
	}

	public void setHomeURL(String homeURL) {
		this.homeURL = homeURL;
	}

	public void setIndexURL(String indexURL) {
		this.indexURL = indexURL;
	}

	public void setChapterNum(String chapterNum) {
		this.chapterNum = chapterNum;
	}

	public void setStyleFile(String styleFile) {
		this.styleFile = styleFile;
	}

	public String getTextColor() {
		return this.textColor;
	}

	public String getBackgroundColor() {
		return this.backgroundColor;
	}

	public String getHomeURL() {
		return this.homeURL;
	}

	public String getIndexURL() {
		return this.indexURL;
	}

	public String getChapterNum() {
		return this.chapterNum;
	}

	public String getStyleFile() {
		return this.styleFile;
	}

	private String keyword;
	private String textColor = "#000033";
	private String indexURL;
	private String homeURL;
	private String backgroundColor = "#cccccc";
	private String chapterNum;
	private String styleFile;
	/**
	 * Starts at one, so a text with no page break still has one page; each page break adds one,
	 * and chapters store this count minus one as their zero-based page.
	 */
	private int totalPage = 1;
}
