package jp.mirozo.sm2bms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.image.BufferedImage;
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
			// ウィンドウマネージャの無い X サーバでは AWT の報告する位置が 0,0 のままになることがあるので、
			// 黒い背景の画面を撮ってウィンドウの実際の位置を調べる
			Rectangle screen = main.getGraphicsConfiguration().getBounds();
			Robot robot = new Robot();
			Rectangle shown = null;
			for (int i = 0; i < 20 && (shown == null || !shown.getSize().equals(main.getSize())); i++) {
				robot.waitForIdle();
				BufferedImage image = robot.createScreenCapture(screen);
				shown = null;
				for (int y = 0; y < image.getHeight(); y++) {
					for (int x = 0; x < image.getWidth(); x++) {
						if ((image.getRGB(x, y) & 0xffffff) != 0) {
							Rectangle p = new Rectangle(x, y, 1, 1);
							shown = shown == null ? p : shown.union(p);
						}
					}
				}
			}
			assertEquals(main.getSize(), shown.getSize());
			Point c = GraphicsEnvironment.getLocalGraphicsEnvironment().getCenterPoint();
			assertEquals(c.x, shown.getCenterX(), 1);
			assertEquals(c.y, shown.getCenterY(), 1);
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
