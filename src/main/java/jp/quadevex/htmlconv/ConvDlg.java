/*
 * Gives a small Swing window for running the converter. A file dropped on the text area, picked in
 * the file chooser or typed into the path field is passed to Conv.convert, and the text area logs
 * the progress and the result. The TeX check box chooses the builder by putting the "-tex" option
 * in front of the path, the same argument layout the command line uses.
 */
package jp.quadevex.htmlconv;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.Iterator;

import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public class ConvDlg extends JApplet implements DropTargetListener
{
	public ConvDlg()
	{
		// Registers this applet as the drop listener of the log area, so only drops onto the text
		// area reach drop().
		new DropTarget(this.output, this);
		this.output.append("HTML Converter Ver." + Version.VERSION + "\n");
		this.output.append("ここにドラッグアンドドロップしてください。\n");
		Container content = getContentPane();
		content.add(this.output, BorderLayout.CENTER);
		this.output.setPreferredSize(new Dimension(400, 200));
		JPanel panel = new JPanel(new BorderLayout());
		panel.add(this.pathField, BorderLayout.CENTER);
		JPanel panel2 = new JPanel();
		JButton selectButton = new JButton("参照...");
		selectButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				selectFile();
			}
		});
		panel2.add(selectButton);
		JButton convButton = new JButton("変換");
		convButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				convertFile();
			}
		});
		panel2.add(convButton);
		panel2.add(this.texCheckBox);
		panel.add(panel2, BorderLayout.EAST);
		content.add(panel, BorderLayout.SOUTH);
	}

	//ドラッグアンドドロップ事象
	public void dragEnter(DropTargetDragEvent e) {}
	public void dragExit(DropTargetEvent e) {}
	public void dragOver(DropTargetDragEvent e) {}
	public void dropActionChanged(DropTargetDragEvent e) {}

	//ドロップ事象
	public void drop(DropTargetDropEvent e) {
		Transferable tr = e.getTransferable();
		// Only file lists are accepted; each dropped file is converted in turn by putting its
		// absolute path in the field, so the field ends up showing the last one. An exception
		// while reading the drop stops the remaining files and is logged, and the drop is still
		// completed.
		if (tr.isDataFlavorSupported(DataFlavor.javaFileListFlavor) == true) {
			e.acceptDrop(DnDConstants.ACTION_COPY_OR_MOVE);
			try {
				java.util.List<File> files = (java.util.List<File>)tr.getTransferData(DataFlavor.javaFileListFlavor);
				Iterator it = files.iterator();
				while (it.hasNext()) {
					File file = (File)it.next();
					this.pathField.setText(file.getAbsolutePath());
					convertFile();
				}
			} catch (Exception ex) {
				this.output.append("変換失敗 " + ex + "\n");
				ex.printStackTrace();
			}
			e.dropComplete(true);	//終了処理(必須)
		}
	}

	//ファイル選択
	private void selectFile() {
		JFileChooser chooser = new JFileChooser();
		chooser.setCurrentDirectory(new File("."));
		int retval = chooser.showOpenDialog(this);
		if (retval == JFileChooser.APPROVE_OPTION) {
			this.pathField.setText(chooser.getSelectedFile().getPath());
			convertFile();
		}
	}

	//ファイル変換
	private void convertFile() {
		boolean texMode = this.texCheckBox.isSelected();
		// Builds the arguments in the command-line layout, {"-tex", path} in TeX mode or {path}
		// otherwise; the array always holds a path, so Conv.convert never reaches its usage exit,
		// though an empty field fails because it has no extension.
		String[] args = new String[texMode ? 2 : 1];
		int idx = 0;
		if (texMode == true) {
			args[idx++] = "-tex";
		}
		args[idx++] = this.pathField.getText();
		this.output.append("変換中("
			+ (texMode ? "TeX" : "HTML") + ")... "
			+ args[idx - 1] + "\n");
		this.output.append(Conv.convert(args) ? "変換完了\n" : "変換失敗\n");
	}

	//終了処理
	private static void exit() {
		System.exit(0);
	}

	//コンポーネント
	private JTextField pathField = new JTextField();
	private JTextArea output = new JTextArea();
	private JCheckBox texCheckBox = new JCheckBox("TeXモード");

	//エントリポイント
	public static void main(String[] args) {
		JFrame frame = new JFrame("HTML変換ファイル選択");
		ConvDlg dlg = new ConvDlg();
		frame.getContentPane().add(dlg);
		//フレームリスナを生成
		frame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				exit();
			}
		});
		frame.pack();
		frame.show();
	}
}
