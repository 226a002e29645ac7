package jp.quadevex.htmlconv;

public interface DocBuilder
{
	//ドキュメント生成処理
	public abstract void build(Document document, String base);
}
