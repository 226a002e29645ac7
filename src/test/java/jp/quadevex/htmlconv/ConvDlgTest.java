/*
 * Drives the converter dialog end to end on a real display. It finds the path field, output area,
 * TeX check box and convert button by walking the component tree. It then converts a typed path to
 * HTML and to TeX, and feeds the dialog a simulated drop of two files. Inputs are written into a
 * temporary directory, so each output file appears beside its input. The log in the output area is
 * checked with ConvTest.assertHas.
 */
package jp.quadevex.htmlconv;

import static jp.quadevex.htmlconv.ConvTest.assertHas;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDropEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

//画面が必要（xvfb-run -a で実行する）
class ConvDlgTest
{
	/**
	 * JUnit supplies a fresh temporary directory for each test, and the converted files are
	 * written next to the inputs in it.
	 */
	@TempDir
	File dir;

	//部品を型と表示文字列で探す
	private static <T extends Component> T find(Container parent, Class<T> type, String text) {
		for (Component child : parent.getComponents()) {
			if (type.isInstance(child)
					&& (text == null || text.equals(((AbstractButton)child).getText()))) {
				return type.cast(child);
			}
			if (child instanceof Container) {
				T found = find((Container)child, type, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private File input(String name) throws Exception {
		File file = new File(dir, name + ".txt");
		// Writes a minimal Shift_JIS source: a title line, !body, then one line of text. For
		// example, input("typed") writes typed.txt containing "#typed\n!body\ntext\n".
		Files.write(file.toPath(), ("#" + name + "\n!body\ntext\n").getBytes("Shift_JIS"));
		return file;
	}

	@Test
	void convertsTypedPathAndDroppedFiles() throws Exception {
		ConvDlg dlg = new ConvDlg();
		JTextField pathField = find(dlg, JTextField.class, null);
		JTextArea output = find(dlg, JTextArea.class, null);
		JCheckBox texCheckBox = find(dlg, JCheckBox.class, "TeXモード");
		JButton convButton = find(dlg, JButton.class, "変換");
		String path = input("typed").getPath();
		pathField.setText(path);
		convButton.doClick();
		assertTrue(new File(dir, "typed.html").exists());
		// The same button now produces TeX, so the second click adds typed.tex beside typed.html.
		texCheckBox.setSelected(true);
		convButton.doClick();
		assertTrue(new File(dir, "typed.tex").exists());
		assertTrue(output.getText().startsWith("HTML Converter Ver.0.23\n"), output.getText());
		// Both runs append to one log, each as a start line followed by a completion line, in
		// click order.
		assertHas(output.getText(), "変換中(HTML)... " + path + "\n変換完了\n変換中(TeX)... " + path + "\n変換完了\n");

		texCheckBox.setSelected(false);
		File[] files = { input("drop1"), input("drop2") };
		// A one-element array so that the anonymous event subclass can record the result.
		boolean[] completed = { false };
		Transferable fileList = new Transferable() {
			public DataFlavor[] getTransferDataFlavors() {
				return new DataFlavor[] { DataFlavor.javaFileListFlavor };
			}
			public boolean isDataFlavorSupported(DataFlavor flavor) {
				return DataFlavor.javaFileListFlavor.equals(flavor);
			}
			public Object getTransferData(DataFlavor flavor) {
				return Arrays.asList(files);
			}
		};
		// The drop event is built on the output area's drop target context. Its overrides supply
		// the file list, ignore acceptDrop and capture the success flag that dlg.drop reports.
		dlg.drop(new DropTargetDropEvent(output.getDropTarget().getDropTargetContext(), new Point(),
				DnDConstants.ACTION_COPY, DnDConstants.ACTION_COPY) {
			public Transferable getTransferable() {
				return fileList;
			}
			public void acceptDrop(int dropAction) {
			}
			public void dropComplete(boolean success) {
				completed[0] = success;
			}
		});
		// Passes only if drop called dropComplete(true) after converting both files.
		assertTrue(completed[0]);
		assertTrue(new File(dir, "drop1.html").exists());
		assertTrue(new File(dir, "drop2.html").exists());
	}
}
