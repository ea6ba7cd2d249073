/*
 * Checked exception carrying the reason a chart could not be converted.
 */
package jp.mirozo.sm2bms;

public class InvalidSequenceException extends Exception {

	public InvalidSequenceException(String message) {
		super(message);
	}

}
