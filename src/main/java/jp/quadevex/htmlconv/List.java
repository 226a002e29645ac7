/*
 * Tree node for bulleted lists: one sentence plus ordered child nodes; HTMLWriter and TEXBuilder
 * treat the root as a container whose children are the top-level items.
 */
package jp.quadevex.htmlconv;

import java.util.Iterator;
import java.util.Vector;

/**
 * This class shapes up List of Table Of Contents.
 */
public class List
{
	public List(Sentence sentence) {
		this.sentence = sentence;
	}

	public List newChildList(Sentence sentence) {
		List childList = new List(sentence);
		childList.setParent(this);
		childTable.addElement(childList);
		return childList;
	}

	/**
	 * Unlike newChildList, does not set the added list's parent.
	 */
	public void addList(List list) {
		childTable.addElement(list);
	}
	
	public void setParent(List list) {
		parent = list;
	}
	public List getParent() {
		return parent;
	}
	
	/**
	 * One "- text" line per node, depth-first, with no indentation marking depth.
	 */
	public String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append("- ");
		buf.append(sentence.toString());
		buf.append("\n");
		for (Iterator ite = childTable.iterator(); ite.hasNext();) {
			List list = (List)ite.next();
			buf.append(list.toString());
		}
		return new String(buf);
	}
		
	public Sentence getSentence() {
		return sentence;
	}

	public Vector getChildTable() {
		return childTable;
	}
	
	private Sentence sentence;
	private Vector childTable = new Vector();
	private List parent;
}
