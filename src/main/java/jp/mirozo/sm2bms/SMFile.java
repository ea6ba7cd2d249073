/*
 * Reads a StepMania file line by line, remembering the latest #TITLE and #SUBTITLE values and
 * turning each #NOTES block into a WholeSequence. open must come before read, and close releases
 * the reader; a block that fails to parse is still returned, marked as failed.
 */
package jp.mirozo.sm2bms;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class SMFile {

	File inputFile;

	String songtitle, subtitle;

	BufferedReader reader;

	public SMFile(File file) {
		inputFile = file;
	}

	public void open() throws IOException {
		// JisAutoDetect lets the JDK choose among the Japanese encodings it can detect.
		reader = new BufferedReader(new InputStreamReader(
				new FileInputStream(inputFile),
				"JisAutoDetect"));
	}

	public void close() throws IOException {
		// open() に失敗した場合は reader が無い
		if (reader != null) {
			reader.close();
		}
	}

	public List<WholeSequence> read() throws IOException {
		List<WholeSequence> sequences = new ArrayList<WholeSequence>();

		String str;
		while (true) {
			if ((str = reader.readLine()) == null) {
				break;
			}

			// タイトル読み取り
			if (str.startsWith("#TITLE:")) {
				// Drops the tag and every semicolon, so "#TITLE:Song;" becomes "Song".
				songtitle = str.replaceFirst("#TITLE:", "").replaceAll(";", "");
			}

			// サブタイトル読み取り
			if (str.startsWith("#SUBTITLE:")) {
				subtitle = str.replaceFirst("#SUBTITLE:", "").replaceAll(";", "");
			}

			// シーケンスデータ読み取り
			if (str.startsWith("#NOTES:")) {
				List<String> noteStr = readNoteBlock();
				WholeSequence ws = new WholeSequence();
				// シーケンスデータ処理
				try {
					ws.input(noteStr);
				} catch (InvalidSequenceException e) {
					ws.setFailed(e);
				}
				// Each chart gets the title and subtitle read so far; tags appearing after a
				// #NOTES block do not reach it.
				ws.setTitle(songtitle);
				ws.setSubTitle(subtitle);
				sequences.add(ws);
			}
		}

		return sequences;
	}

	/**
	 * Returns the five header lines with spaces and colons removed, for example "
	 * dance-single:" becoming "dance-single", followed by the raw note lines up to and including
	 * the first line containing a semicolon.
	 */
	private List<String> readNoteBlock() throws IOException {
		List<String> noteStr = new ArrayList<String>(400);

		String str;

		for (int i = 0; i < 5; i++) {
			str = reader.readLine();
			str = str.replaceAll(" ", "");
			str = str.replaceAll(":", "");
			noteStr.add(str);
		}
		while (true) {
			if ((str = reader.readLine()) == null) {
				break;
			}

			noteStr.add(str);

			if (str.contains(";")) {
				// ;の行まで読み込んだらnoteBlock読み取り終わり
				return noteStr;
			}
		}

		// ;の行が無いままファイルが終わった場合も読んだ分を返す (WholeSequence.input が異常終了として扱う)
		return noteStr;
	}
}
