/*
 * Tests for the Swing window of Main, run on a real display. One test checks that the window opens
 * centred on the screen. Another checks that each chart read from the sample file gets a button
 * under the tab for its sequence type. A third checks that closing the overwrite prompt leaves an
 * existing file as it was. The third test calls Main.output on the event thread, then finds the
 * save dialog and the prompt with showingDialog and answers each through invokeLater, while a
 * latch records when output returns. Every test disposes of the window in finally.
 */
package jp.mirozo.sm2bms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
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
			// Captures the screen up to 20 times and stops once the box around the non-black
			// pixels has the window's size, because the window may not be fully painted at first;
			// if that never happens, the assertion below fails.
			for (int i = 0; i < 20 && (shown == null || !shown.getSize().equals(main.getSize())); i++) {
				robot.waitForIdle();
				BufferedImage image = robot.createScreenCapture(screen);
				shown = null;
				for (int y = 0; y < image.getHeight(); y++) {
					for (int x = 0; x < image.getWidth(); x++) {
						// Drops the alpha byte, so any pixel that is not pure black counts as part
						// of the window; for example, pixels at (100,50) and (399,349) give a
						// union of 300x300.
						if ((image.getRGB(x, y) & 0xffffff) != 0) {
							Rectangle p = new Rectangle(x, y, 1, 1);
							shown = shown == null ? p : shown.union(p);
						}
					}
				}
			}
			assertEquals(main.getSize(), shown.getSize());
			Point c = GraphicsEnvironment.getLocalGraphicsEnvironment().getCenterPoint();
			// Allows a tolerance of one pixel because the centre of a box with an odd width is a
			// half value, for example x=100 with width 301 gives 250.5.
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

			// The sample holds five charts, and pump-single charts are expected under the Other
			// tab.
			assertEquals(5, main.buttonToSequence.size());
			for (Map.Entry<JButton, WholeSequence> e : main.buttonToSequence.entrySet()) {
				JButton b = e.getKey();
				WholeSequence ws = e.getValue();
				JTabbedPane tabs = (JTabbedPane) SwingUtilities.getAncestorOfClass(JTabbedPane.class, b);
				int i = 0;
				// Steps through the tab pages until it reaches the page that contains the button,
				// so i ends up as the index of that button's tab title.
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

	@Test
	public void closingTheOverwritePromptKeepsTheFile() throws Exception {
		// The file is filled with known content so that any overwrite shows up in the check at the
		// end.
		final File target = File.createTempFile("sm2bms", ".bms");
		target.deleteOnExit();
		Files.write(target.toPath(), "ORIGINAL".getBytes());
		final WholeSequence ws = SMFileTest.readSample().get(0);
		final Main main = new Main();
		final CountDownLatch done = new CountDownLatch(1);
		try {
			// output shows modal dialogs, so it runs on the event thread, and invokeLater lets
			// this thread keep polling; the latch is released only after output returns.
			SwingUtilities.invokeLater(() -> {
				main.output(ws);
				done.countDown();
			});
			// 保存ダイアログで既存のファイルを選ぶ
			final JFileChooser chooser = showingDialog(JFileChooser.class);
			SwingUtilities.invokeLater(() -> {
				chooser.setSelectedFile(target);
				chooser.approveSelection();
			});
			// 上書きの確認に答えずダイアログを閉じる
			final Window prompt = SwingUtilities.getWindowAncestor(showingDialog(JOptionPane.class));
			SwingUtilities.invokeLater(() -> prompt.dispatchEvent(new WindowEvent(prompt, WindowEvent.WINDOW_CLOSING)));
			// Waits up to 10 seconds for output to return once the prompt has been closed.
			assertTrue(done.await(10, TimeUnit.SECONDS));
			assertEquals("ORIGINAL", new String(Files.readAllBytes(target.toPath())));
		} finally {
			main.dispose();
		}
	}

	/**
	 * 表示中のダイアログのうち、指定の部品を中身とするものを待つ
	 */
	private static <T extends Component> T showingDialog(Class<T> type) throws InterruptedException {
		// Polls up to 100 times at 100 ms, about 10 seconds in all. Each time it checks only the
		// first child of each showing JDialog's content pane.
		for (int i = 0; i < 100; i++) {
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isShowing()) {
					Component c = ((JDialog) w).getContentPane().getComponent(0);
					if (type.isInstance(c)) {
						return type.cast(c);
					}
				}
			}
			Thread.sleep(100);
		}
		throw new AssertionError(type.getSimpleName() + " のダイアログが表示されない");
	}
}
