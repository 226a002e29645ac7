package jp.quadevex.htmlconv;

/**
 * This class means "Next Page" instruction.
 */
public class NextPage {
	public NextPage() {
	}
}
