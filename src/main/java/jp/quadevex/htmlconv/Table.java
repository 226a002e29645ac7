/*
 * Builds a grid of Sentence cells row by row: addRow appends a new row that later addCell and
 * getLastCell calls act on, and toString prints every cell followed by a comma, one row per line.
 */
package jp.quadevex.htmlconv;

import java.util.Iterator;
import java.util.Vector;

public class Table {
    private Vector rows = new Vector();
    private Vector currentRow = null;

    /**
     * addRow must be called first, since currentRow starts null and this would throw.
     */
    public void addCell(Sentence cell) {
        currentRow.addElement(cell);
    }
    public Sentence getLastCell() {
        return (Sentence) currentRow.lastElement();
    }
    public void addRow() {
        currentRow = new Vector();
        rows.addElement(currentRow);
    }
    public Vector getRows() {
        return rows;
    }
    public String toString() {
        StringBuffer buff = new StringBuffer();
        Iterator i = rows.iterator();
        while (i.hasNext()) {
            Iterator j = ((Vector) i.next()).iterator();
            while (j.hasNext()) {
                buff.append(((Sentence) j.next()).toString());
                buff.append(",");
            }
            buff.append("\n");
        }
        return new String(buff);
    }
}
