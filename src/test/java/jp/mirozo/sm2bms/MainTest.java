package jp.mirozo.sm2bms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * ウィンドウを開くため、ディスプレイ (Xvfb) が必要
 */
public class MainTest {

	@Test
	public void startsCentred() throws Exception {
		Main.main(new String[0]);
		Main main = Main.getInstance();
		try {
			assertTrue(main.isVisible());
			// 表示直後は X サーバ上の位置が一時的に 0,0 と報告されることがあるので待つ
			for (int i = 0; i < 20 && main.getX() == 0 && main.getY() == 0; i++) {
				Thread.sleep(100);
			}
			Point c = GraphicsEnvironment.getLocalGraphicsEnvironment().getCenterPoint();
			assertEquals(c.x, main.getX() + main.getWidth() / 2, 1);
			assertEquals(c.y, main.getY() + main.getHeight() / 2, 1);
		} finally {
			main.dispose();
		}
	}

	@Test
	public void listsEachChartInTheTabOfItsType() throws Exception {
		Main.main(new String[] { SMFileTest.sampleFile().getPath() });
		Main main = Main.getInstance();
		try {
			Map<String, String> tabOfType = new HashMap<String, String>();
			tabOfType.put("dance-single", "Single");
			tabOfType.put("dance-double", "Double");
			tabOfType.put("pump-single", "Other");

			assertEquals(4, main.buttonToSequence.size());
			for (Map.Entry<JButton, WholeSequence> e : main.buttonToSequence.entrySet()) {
				JButton b = e.getKey();
				WholeSequence ws = e.getValue();
				JTabbedPane tabs = (JTabbedPane) SwingUtilities.getAncestorOfClass(JTabbedPane.class, b);
				int i = 0;
				while (!SwingUtilities.isDescendingFrom(b, tabs.getComponentAt(i))) {
					i++;
				}
				assertEquals(tabOfType.get(ws.getSequenceType()), tabs.getTitleAt(i));
				// ボタンの隣のラベルがそのシーケンスを表示している
				String text = ((JLabel) b.getParent().getComponent(3)).getText();
				assertTrue(text.contains(ws.getDifficulty() + " (" + ws.getMeter() + ")"));
				// 変換失敗時はボタンが非表示
				assertEquals(!ws.isFailed(), b.isVisible());
			}
		} finally {
			main.dispose();
		}
	}
}
