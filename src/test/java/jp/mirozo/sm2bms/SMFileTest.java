/*
 * Loads sample.sm from the test classpath and checks the BMS text produced for its charts: the
 * full output of the first chart and the channel layout of the second. readSample is also used by
 * the other test classes.
 */
package jp.mirozo.sm2bms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.List;

import org.junit.Test;

public class SMFileTest {

	static File sampleFile() throws Exception {
		return new File(SMFileTest.class.getResource("/sample.sm").toURI());
	}

	/**
	 * Main.read と同じ手順でテスト用SMファイルを読み込む
	 */
	static List<WholeSequence> readSample() throws Exception {
		SMFile sm = new SMFile(sampleFile());
		try {
			sm.open();
			return sm.read();
		} finally {
			// Closes the file in finally so that it is released even when read throws.
			sm.close();
		}
	}

	@Test
	public void convertsEachChartToBMS() throws Exception {
		List<WholeSequence> wss = readSample();
		assertEquals(5, wss.size());

		// 先頭の空の小節は読み飛ばされ、#005 から始まる
		assertEquals("#PLAYER 1\r\n"
				+ "#TITLE Test Song\r\n"
				+ "#LNTYPE 1\r\n"
				+ "#PLAYLEVEL 8\r\n"
				+ "#DIFFICULTY Hard\r\n"
				+ "\r\n"
				+ "#00511:11000000\r\n"
				+ "#00513:00110000\r\n"
				+ "#00515:00001100\r\n"
				+ "#00516:00000011\r\n"
				+ "\r\n"
				+ "#00651:22002200\r\n"
				+ "\r\n", wss.get(0).toBMS());

		// 8パネルのシーケンスは 5～8 列目が 21/23/25/26 チャンネルになる
		String bms = wss.get(1).toBMS();
		assertTrue(bms.startsWith("#PLAYER 3\r\n"));
		for (int ch : new int[] { 21, 23, 25, 26 }) {
			// Each of the four channels must appear in measure 005 with the data 0011.
			assertTrue(bms.contains("#005" + ch + ":0011\r\n"));
		}
	}
}
