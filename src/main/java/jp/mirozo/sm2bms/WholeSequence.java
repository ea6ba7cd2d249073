/*
 * Represents one chart from a #NOTES block: input reads its header and splits its rows at comma
 * lines into numbered TrackSequence measures, and toBMS writes a BMS header followed by every
 * measure. A parse error is turned into a failed state by the caller through setFailed, after
 * which toBMS returns only the failure message.
 */
package jp.mirozo.sm2bms;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

public class WholeSequence {

	public static final String DANCE_SINGLE = "dance-single";

	public static final String DANCE_DOUBLE = "dance-double";

	public static final String DANCE_COUPLE = "dance-couple";

	private String title;

	private String subTitle;

	private String sequenceType;

	private String description;

	private String difficulty;

	private String meter;

	// トラックシーケンス
	private List<TrackSequence> tracks;

	/**
	 * Number for the next measure; it starts at 5, so the first kept measure is written as track
	 * 005.
	 */
	private int nextTrackNumber;

	private boolean isFailed = false;

	private String failureMessage = "";

	public WholeSequence() {
		this.tracks = new ArrayList<TrackSequence>();
		nextTrackNumber = 5;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setSubTitle(String subtitle) {
		this.subTitle = subtitle;
	}

	public String getTitle() {
		return this.title;
	}

	public String getSubTitle() {
		return this.subTitle;
	}

	public String getSequenceType() {
		return sequenceType;
	}

	public String getDescription() {
		return description;
	}

	public String getDifficulty() {
		return difficulty;
	}

	public String getMeter() {
		return meter;
	}

	public void setFailed(InvalidSequenceException e) {
		this.isFailed = true;
		this.failureMessage = e.getMessage();
	}

	public boolean isFailed() {
		return isFailed;
	}

	public String getFailureMessage() {
		return failureMessage;
	}

	/**
	 * 引数の文字列からtrackSequenceを構築する
	 * DDR以外のモードの音楽または不正なデータである場合は例外を投げる
	 *
	 * @throws InvalidSequenceException 構築に失敗した場合
	 */
	public void input(List<String> sequenceData) throws InvalidSequenceException {
		// Expects the five header lines first; the fifth is read and discarded.
		ListIterator<String> iterator = sequenceData.listIterator();

		// ヘッダ読み込み
		sequenceType = iterator.next();
		description = iterator.next();
		difficulty = iterator.next();
		meter = iterator.next();
		iterator.next();

		String s;
		TrackSequence track;
		do {
			// Empty lines before the first row are skipped; the first non-empty line is stepped
			// back so the inner loop reads it as data.
			s = iterator.next();
			// 空行は読み飛ばす
			if (s.length() != 0) {
				// 読んだ行をシーケンスデータとして読み直す
				iterator.previous();

				// トラック決定
				track = this.createTrackSequence();
				if (track == null) {
					throw new InvalidSequenceException("DDRのシーケンスではありません");
				}

				// 先頭の空の小節を読み飛ばしている間かどうか
				boolean beginningFlag = true;

				while (iterator.hasNext()) {
					s = iterator.next();
					// 区切り行なら
					if (s.startsWith(",")) {
						// Leading measures with no notes are dropped by rebuilding the track and
						// resetting the number, so the first measure with a note always becomes
						// track 5; empty measures after that are kept.
						if (beginningFlag) {
							// 今読み取ったTrackSequenceが空の場合
							if (track.isEmpty()) {
								// track number をリセット
								this.nextTrackNumber = 5;
								// track を作り直す
								track = this.createTrackSequence();
								continue;
							}
							beginningFlag = false;
						}
						// 現在のTrackSequenceへの読み込みを終了し、Listに加え、読み込み用trackを再構成する
						tracks.add(track);
						track = this.createTrackSequence();
						continue;
					} else if (s.equals(";")) {
						// 最後のtrack を追加
						tracks.add(track);
						// A line that is exactly a semicolon ends the chart after its last measure
						// is added.
						return;
					}

					// REAL行を読み取り、現在注目しているtrackに加える
					track.addSequence(s);
				}

				// 終端行が見つからないままデータが終了していたら例外
				throw new InvalidSequenceException("シーケンスデータが異常終了です");
			}
		} while (iterator.hasNext());

		throw new InvalidSequenceException("データフォーマットが不正です");
	}

	/**
	 * Four panels for dance-single, eight for dance-double and dance-couple, and null for any
	 * other type, which input turns into an exception.
	 */
	private TrackSequence createTrackSequence() {
		if (this.sequenceType.equals(DANCE_SINGLE)) {
			return new TrackSequence(nextTrackNumber++, false);
		} else if (this.sequenceType.equals(DANCE_DOUBLE)
				|| this.sequenceType.equals(DANCE_COUPLE)) {
			return new TrackSequence(nextTrackNumber++, true);
		}

		return null;
	}

	public String toBMS() {
		// A failed chart yields its message alone in place of BMS text.
		if (this.isFailed) {
			return this.failureMessage;
		}

		StringBuffer buffer = new StringBuffer();

		// PLAYER
		if (this.sequenceType.equals(WholeSequence.DANCE_SINGLE)) {
			buffer.append("#PLAYER 1");
		} else if (this.sequenceType.equals(WholeSequence.DANCE_COUPLE)) {
			buffer.append("#PLAYER 2");
		} else if (this.sequenceType.equals(WholeSequence.DANCE_DOUBLE)) {
			buffer.append("#PLAYER 3");
		}
		buffer.append(Main.LS);

		buffer.append("#TITLE ");
		buffer.append(title);
		buffer.append(Main.LS);
		buffer.append("#LNTYPE 1");
		buffer.append(Main.LS);
		buffer.append("#PLAYLEVEL ");
		buffer.append(meter);
		buffer.append(Main.LS);
		buffer.append("#DIFFICULTY ");
		buffer.append(difficulty);
		buffer.append(Main.LS);

		// A blank line separates the header from the measure data.
		buffer.append(Main.LS);

		for (TrackSequence ts : tracks) {
			buffer.append(ts.toBMS());
			// Each measure's lines are followed by one more line break.
			buffer.append(Main.LS);
		}

		return buffer.toString();
	}
}
