/*
 * Checks the header fields read from the first sample chart, and the messages for charts that
 * fail, from both the sample file and a hand-built input list. For a failed sequence, assertFailed
 * expects the same message from getFailureMessage and from toBMS.
 */
package jp.mirozo.sm2bms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class SequenceRulesTest {

	@Test
	public void readsHeaderFields() throws Exception {
		WholeSequence ws = SMFileTest.readSample().get(0);
		// Title and subtitle are joined directly, so the subtitle carries its own leading space
		// and parentheses.
		assertEquals("Test Song (Remix)", ws.getTitle() + ws.getSubTitle());
		assertEquals(WholeSequence.DANCE_SINGLE, ws.getSequenceType());
		// ディスクリプションは空白とコロンが除かれる
		assertEquals("TestChartbyme", ws.getDescription());
		assertEquals("Hard", ws.getDifficulty());
		assertEquals("8", ws.getMeter());
		assertEquals(false, ws.isFailed());
	}

	@Test
	public void invalidChartsFailWithTheirOwnMessage() throws Exception {
		List<WholeSequence> wss = SMFileTest.readSample();
		assertFailed(wss.get(2), "DDRのシーケンスではありません");
		assertFailed(wss.get(3), "シーケンスデータに無効なデータが含まれています");
		// 終端の ; が無いままファイルが終わる
		assertFailed(wss.get(4), "シーケンスデータが異常終了です");

		WholeSequence ws = new WholeSequence();
		try {
			// The sixth entry, 10000, is note data whose row length is rejected; fail() makes sure
			// input throws, and setFailed stores the exception for assertFailed.
			ws.input(Arrays.asList("dance-single", "", "Easy", "1", "", "10000", ";"));
			fail();
		} catch (InvalidSequenceException e) {
			ws.setFailed(e);
		}
		assertFailed(ws, "シーケンスデータの1列の長さが不正です: 10000");
	}

	private static void assertFailed(WholeSequence ws, String message) {
		assertTrue(ws.isFailed());
		assertEquals(message, ws.getFailureMessage());
		assertEquals(message, ws.toBMS());
	}
}
