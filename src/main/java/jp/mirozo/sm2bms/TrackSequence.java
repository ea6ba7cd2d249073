/*
 * Holds the rows of one measure, as WholeSequence splits them, and converts them to BMS channel
 * lines. Rows are checked as they are added, and toBMS writes, per panel, a line of taps and a
 * line of freeze markers, each only when that panel has such a note.
 */
package jp.mirozo.sm2bms;

import java.util.ArrayList;
import java.util.List;

public class TrackSequence {

	public static final char SM_NONE = '0';
	public static final char SM_TAP = '1';
	public static final char SM_FA_BEGIN = '2';
	public static final char SM_FA_END = '3';
	public static final char SM_MINE = 'M';

	public static final String BMS_NONE = "00";
	public static final String BMS_ARROW = "11";
	public static final String BMS_FA = "22";

	/**
	 * Tap channels by panel index: entries 0 to 3 serve four-panel charts, all eight serve
	 * eight-panel ones.
	 */
	public static final int[] BASIC_BMS_CH =
			{ 11, 13, 15, 16, 21, 23, 25, 26 };

	/**
	 * Freeze channels, indexed the same way as BASIC_BMS_CH.
	 */
	public static final int[] FA_BMS_CH =
			{ 51, 53, 55, 56, 61, 63, 65, 66 };

	private int trackNum = 0;

	private int panels = 4;

	private String failureMessage;

	private List<char[]> sequence;

	protected TrackSequence(int trackNum) {
		this(trackNum, false);
	}

	protected TrackSequence(int trackNum, boolean is8Pane) {
		this.trackNum = trackNum;
		if (is8Pane) {
			this.panels = 8;
		} else {
			this.panels = 4;
		}

		this.sequence = new ArrayList<char[]>();
	}

	/**
	 * Each row needs exactly one character per panel, so a single row is 4 characters and a double
	 * or couple row 8.
	 */
	public void addSequence(String seqStr) throws InvalidSequenceException {
		// シーケンスデータ
		// 1列の文字数がパネル数と合致しなければ例外
		if (seqStr.length() != panels) {
			throw new InvalidSequenceException(
					"シーケンスデータの1列の長さが不正です: " + seqStr);
		}

		char[] seq = seqStr.toCharArray();

		// 文字に不正があればエラー
		if (!isValidSequence(seq)) {
			throw new InvalidSequenceException(
					"シーケンスデータに無効なデータが含まれています");
		}

		sequence.add(seq);
	}

	/**
	 * True when no row has a note, including when no rows were added.
	 */
	public boolean isEmpty() {
		for (char[] row : sequence) {
			for (char c : row) {
				if (c != SM_NONE) {
					return false;
				}
			}
		}

		return true;
	}

	/**
	 * Accepts only 0 to 3; any other character, SM_MINE included, makes addSequence throw.
	 */
	private boolean isValidSequence(char[] seq) {
		for (char c : seq) {
			if (c != SM_NONE && c != SM_TAP && c != SM_FA_BEGIN && c != SM_FA_END) {
				return false;
			}
		}
		return true;
	}

	public String getFailureMessage() {
		return failureMessage;
	}

	public String toBMS() {
		StringBuffer buffer = new StringBuffer();
		StringBuffer tapAll = new StringBuffer();
		StringBuffer faAll = new StringBuffer();

		// Track number padded to three digits, so track 5 gives "005".
		String trackStr = Integer.toString(trackNum);
		while (trackStr.length() < 3) {
			trackStr = "0" + trackStr;
		}

		for (int i = 0; i < panels; i++) {
			StringBuffer tapNotes = new StringBuffer();
			StringBuffer faNotes = new StringBuffer();
			boolean hasTapNotes = false, hasFaNotes = false;

			// Each row becomes two characters, so the row count sets the measure's resolution. For
			// rows 1000, 0000, 0010, 0000 in track 5, panel 0 yields #00511:11000000 and panel 2
			// yields #00515:00001100, while panels 1 and 3 write nothing.
			for (char[] row : sequence) {
				switch (row[i]) {
				case SM_NONE:
					tapNotes.append(BMS_NONE);
					faNotes.append(BMS_NONE);
					break;
				case SM_TAP:
					tapNotes.append(BMS_ARROW);
					hasTapNotes = true;
					faNotes.append(BMS_NONE);
					break;
				case SM_FA_BEGIN:
				// Freeze start and end both mark 22 on the freeze channel.
				case SM_FA_END:
					tapNotes.append(BMS_NONE);
					faNotes.append(BMS_FA);
					hasFaNotes = true;
					break;
				}
			}
			tapNotes.append(Main.LS);
			faNotes.append(Main.LS);

			if (hasTapNotes) {
				tapAll.append("#");
				tapAll.append(trackStr);
				tapAll.append(BASIC_BMS_CH[i]);
				tapAll.append(":");
				tapAll.append(tapNotes.toString());

			}
			if (hasFaNotes) {
				faAll.append("#");
				faAll.append(trackStr);
				faAll.append(FA_BMS_CH[i]);
				faAll.append(":");
				faAll.append(faNotes.toString());
			}
		}

		// All tap lines come before all freeze lines.
		buffer.append(tapAll.toString());
		buffer.append(faAll.toString());

		return buffer.toString();
	}
}
