/*
 * Writes a parsed Document to output named from base, the path minus its extension.
 */
package jp.quadevex.htmlconv;

import java.io.IOException;

public interface DocBuilder
{
	//ドキュメント生成処理
	public abstract void build(Document document, String base) throws IOException;
}
