package jp.quadevex.htmlconv;

/**
 * This class means the "Index" instruction.
 */
public class Index {
	public Index() {
	}
}
