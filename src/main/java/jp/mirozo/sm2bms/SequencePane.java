/*
 * Panel showing one chart with a convert button, hidden for failed charts, and an HTML label of
 * title, subtitle, type, difficulty, meter, description and failure reason. Clicks go to Main's
 * shared instance, so Main.getInstance must already be set when the panel is created.
 */
package jp.mirozo.sm2bms;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

public class SequencePane extends JPanel {

	private WholeSequence ws;

	private JButton button;

	public SequencePane(WholeSequence ws) {
		// 曲情報を保持する
		this.ws = ws;
		// GUIの作成
		createGui();
	}

	private void createGui() {
		// コンポーネントを配置
		super.setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		super.add(Box.createHorizontalStrut(5));
		// 変換ボタン
		JButton button = new JButton("BMSに変換");
		button.addActionListener(Main.getInstance());
		// 変換失敗時はボタンを非表示に
		if (ws.isFailed()) {
			button.setVisible(false);
		}
		this.button = button;
		super.add(button);
		super.add(Box.createHorizontalStrut(10));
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
		super.add(label);
		super.add(Box.createHorizontalStrut(5));
		// 枠を表示
		super.setBorder(new TitledBorder("Sequence"));
	}

	/**
	 * Exposes the button so a caller can associate it with the chart.
	 */
	public JButton getButton() {
		return button;
	}

}
