/*
 * Swing window that takes StepMania files by drag and drop or as the first program argument,
 * parses each through SMFile into WholeSequence charts, and lists every chart as a bordered panel
 * under the tab for its play type. Each panel's convert button is keyed to its chart in
 * buttonToSequence, so actionPerformed can find the chart and pass it to output, which asks for a
 * target file and writes the BMS text. The instance is kept statically so other components can
 * register it as their action listener.
 */
package jp.mirozo.sm2bms;

import java.awt.Container;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.border.TitledBorder;

public class Main
		extends JFrame
		implements DropTargetListener, ActionListener {

	/**
	 * Line break used in all generated BMS text; it is CRLF on every platform.
	 */
	public static String LS = "\r\n";

	public static String TITLE = "SM2BMS alpha 2";

	private static Main instance;

	private Container mainContainer;

	private JTabbedPane tabContainer;

	/**
	 * One box per tab, indexed Single 0, Double 1, Couple 2, Other 3; read routes charts into them
	 * by this order.
	 */
	private Container[] stepContainer = new Container[4];

	/**
	 * Maps each convert button from the latest read to its chart; it is replaced on every read, so
	 * buttons from earlier loads no longer resolve.
	 */
	Map<JButton, WholeSequence> buttonToSequence;

	public static void main(String[] args) {
		// If the Windows look and feel cannot be set, the exception is ignored and the default
		// look and feel stays.
		try {
			UIManager.setLookAndFeel(
					"com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
		} catch (Exception e) {
		}

		Main main = new Main();
		// Stored before the GUI is built, so getInstance works for any component created from here
		// on.
		instance = main;
		main.createGui();

		// 起動時の引数(SMファイル)の処理
		if (args.length != 0) {
			// Only the first argument is used; a missing path or a directory is skipped without a
			// message.
			File f = new File(args[0]);
			if (f.exists() && f.isFile()) {
				main.read(Arrays.asList(f));
			}
		}

		main.showWindow();
	}

	public static Main getInstance() {
		return instance;
	}

	/**
	 * Builds the layout once: a vertical box holding the hint label and the four tabs, padded by
	 * 10 pixel struts on each side, with the frame itself registered as drop target.
	 */
	public void createGui() {
		setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);

		setTitle(TITLE);

		//----- GUIコンポーネントの作成 -----//
		// メインコンテナ
		// label, tabContainer
		this.mainContainer = Box.createVerticalBox();
		// ステップタブコンテナ
		// stepContainer[4]
		this.tabContainer = new JTabbedPane();

		// ガイド文
		mainContainer.add(Box.createVerticalStrut(10));
		JLabel label = new JLabel("StepManiaのデータファイル (*.sm) をこのウィンドウにドロップします");
		label.setAlignmentX(CENTER_ALIGNMENT);
		mainContainer.add(label);
		mainContainer.add(Box.createVerticalStrut(5));

		mainContainer.add(tabContainer);

		mainContainer.add(Box.createVerticalStrut(10));

		//----- フレーム上への配置 -----//
		Container contentPane = getContentPane();

		contentPane.setLayout(new BoxLayout(contentPane, BoxLayout.X_AXIS));
		contentPane.add(Box.createHorizontalStrut(10));
		contentPane.add(this.mainContainer);
		contentPane.add(Box.createHorizontalStrut(10));

		//----- GUIコンポーネントの設定 -----//
		// ステップタブの配置
		stepContainer[0] = Box.createVerticalBox();
		stepContainer[1] = Box.createVerticalBox();
		stepContainer[2] = Box.createVerticalBox();
		stepContainer[3] = Box.createVerticalBox();
		tabContainer.addTab("Single", stepContainer[0]);
		tabContainer.addTab("Double", stepContainer[1]);
		tabContainer.addTab("Couple", stepContainer[2]);
		tabContainer.addTab("Other", stepContainer[3]);

		// コンポーネントの動作の登録
		new DropTarget(this, this);
	}

	/**
	 * ウィンドウをパックして表示する
	 */
	public void showWindow() {
		pack();
		setLocationRelativeTo(null); // 画面中央で表示
		setVisible(true);
	}

	/**
	 * 引数のSMファイルを読み込み、GUIを更新する
	 *
	 **/
	public void read(List<File> files) {
		// GUIのリセット
		for (Container c : stepContainer) {
			// Clears every tab first, so the window shows only the charts of the files passed in
			// this call.
			c.removeAll();
		}

		// ボタン -> シーケンスの対応付けを初期化
		buttonToSequence = new HashMap<JButton, WholeSequence> ();
		// SMファイルの変換処理
		for (File file : files) {
			// Files are handled in order; an I/O failure or a file with no #NOTES block shows an
			// error and returns, so later files in the list are not loaded and the tabs keep what
			// was added so far.
			SMFile sm = new SMFile(file);

			List<WholeSequence> wss;
			try {
				sm.open();
				wss = sm.read();
			} catch (IOException e) {
				showErrorMessageDialog("I/O 例外が発生しました");
				return;
			} finally {
				try {
					// Runs even when open failed; SMFile.close allows for a missing reader.
					sm.close();
				} catch (IOException e) {
					showErrorMessageDialog("I/O 例外が発生しました");
					return;
				}
			}

			if (wss == null || wss.size() == 0) {
				showErrorMessageDialog("StepManiaのデータではありません");
				return;
			}

			// Numbers charts from 1 within each file, so border titles restart for every file.
			int num = 0;
			for (WholeSequence ws : wss) {
				num++;
				Container p = getSequencePanel(ws, num);

				Container c = null;
				if (WholeSequence.DANCE_SINGLE.equals(ws.getSequenceType())) {
					c = stepContainer[0];
				} else if (WholeSequence.DANCE_DOUBLE.equals(ws.getSequenceType())) {
					c = stepContainer[1];
				} else if (WholeSequence.DANCE_COUPLE.equals(ws.getSequenceType())) {
					c = stepContainer[2];
				} else {
					// Types other than the three dance constants go to Other.
					c = stepContainer[3];
				}

				// ステップタブに追加
				c.add(p);
				c.add(Box.createVerticalStrut(5));
			}
		}

		// GUIコンポーネントの更新
		repaint();
		pack();
	}

	/**
	 * Builds one chart row: a convert button, hidden when the chart failed, and an HTML label with
	 * title and subtitle joined directly, then type, difficulty and meter, plus description and
	 * failure lines when non-empty. The button is put into buttonToSequence, so read must have
	 * created that map first.
	 */
	private Container getSequencePanel(WholeSequence ws, int num) {
		// パネルを作成
		JPanel panel = new JPanel();
		// コンポーネントを配置
		panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
		panel.add(Box.createHorizontalStrut(5));
		// 変換ボタン
		JButton b = new JButton("BMSに変換");
		b.addActionListener(this);
		// 変換失敗時はボタンを非表示に
		if (ws.isFailed()) {
			b.setVisible(false);
		}
		// ボタンとシーケンスを対応付け
		buttonToSequence.put(b, ws);
		panel.add(b);
		panel.add(Box.createHorizontalStrut(10));
		// 楽曲情報ラベル
		// タイトル、難易度、ディスクリプション、変換失敗理由
		String text = "<html>" + ws.getTitle() + ws.getSubTitle() + "<br>"
				+ ws.getSequenceType() + " " + ws.getDifficulty() + " (" + ws.getMeter() + ")";
		String desc = ws.getDescription();
		if (desc != null && desc.length() > 0) {
			text += "<br>Description: " + desc;
		}
		String err = ws.getFailureMessage();
		if (err != null && err.length() > 0) {
			text += "<br>変換できません：" + err;
		}
		text += "</html>";
		JLabel label = new JLabel(text);
		panel.add(label);
		panel.add(Box.createHorizontalStrut(5));
		// 枠を表示
		panel.setBorder(new TitledBorder("Sequence " + num));
		return panel;
	}

	/**
	 * Output処理を行う
	 * */
	public void output(WholeSequence ws) {
		// ファイル選択画面を開く
		JFileChooser chooser = new JFileChooser();

		// ダイアログタイプ保存
		chooser.setDialogType(JFileChooser.SAVE_DIALOG);

		// ダイアログを表示
		if (chooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
			// 選択したファイルを取得
			File target = chooser.getSelectedFile();

			// Overwriting an existing file needs an explicit Yes; No or closing the dialog returns
			// without writing.
			if (target.exists()) {
				int r = JOptionPane.showConfirmDialog(
						this, "ファイルが存在します。上書きしますか?", "保存", JOptionPane.YES_NO_OPTION);
				if (r != JOptionPane.YES_OPTION) {
					return;
				}
			}

			// 指定したファイルに書き込み
			BufferedWriter writer = null;
			try {
				// FileWriter uses the platform default encoding, and the whole BMS text is written
				// in one call.
				writer = new BufferedWriter(new FileWriter(target));
				writer.write(ws.toBMS());
				writer.close();
			} catch (IOException e) {
				// 保存に失敗した場合
				showErrorMessageDialog("保存に失敗しました");
				// Closes the writer if it was opened before the failure; a second failure is only
				// printed.
				try {
					if (writer != null)
						writer.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		Object obj = e.getSource();
		if (obj instanceof JButton) {
			JButton b = (JButton) obj;
			// Buttons not present in the current map are ignored.
			WholeSequence ws = buttonToSequence.get(b);
			if (ws != null) {
				output(ws);
			}
		}
	}

	@Override
	public void dragEnter(DropTargetDragEvent e) {
	}

	@Override
	public void dragExit(DropTargetEvent e) {
	}

	@Override
	public void dragOver(DropTargetDragEvent e) {
	}

	/**
	 * ドロップしたファイルのリストを取得し、読み込み処理へ渡す
	 */
	@Override
	public void drop(DropTargetDropEvent e) {
		try {
			Transferable t = e.getTransferable();
			if (t.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
				// The drop must be accepted before getTransferData may be called.
				e.acceptDrop(DnDConstants.ACTION_COPY_OR_MOVE);

				@SuppressWarnings("unchecked")
				List<File> files = (List<File>) t.getTransferData(DataFlavor.javaFileListFlavor );

				read(files);
				// Completion is reported only after read has rebuilt the tabs.
				e.getDropTargetContext().dropComplete(true);
			} else {
				showWarningMessageDialog("サポートされていない形式です");
				e.rejectDrop();
			}
		} catch (IOException ioe) {
			showErrorMessageDialog("I/O 例外が発生しました");
			e.rejectDrop();
		} catch (UnsupportedFlavorException ufe) {
			showErrorMessageDialog("サポートされていない形式です");
			e.rejectDrop();
		}
	}

	@Override
	public void dropActionChanged(DropTargetDragEvent e) {
	}

	/**
	 * The three dialog helpers are modal and repaint the frame once the user dismisses them.
	 */
	public void showInformationMessageDialog(String message) {
		JOptionPane.showMessageDialog(
				this, new JLabel(message), "Information...",
				JOptionPane.INFORMATION_MESSAGE);
		this.repaint();
	}

	public void showWarningMessageDialog(String message) {
		JOptionPane.showMessageDialog(
				this, new JLabel(message), "Warning...",
				JOptionPane.WARNING_MESSAGE);
		this.repaint();
	}

	public void showErrorMessageDialog(String message) {
		JOptionPane.showMessageDialog(
				this, new JLabel(message), "Error...",
				JOptionPane.ERROR_MESSAGE);
		this.repaint();
	}


}
