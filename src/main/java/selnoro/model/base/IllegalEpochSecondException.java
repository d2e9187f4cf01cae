/*
 * Application exception whose message reports the rejected epoch second value.
 */
package selnoro.model.base;

import selnoro.app.AppException;

public class IllegalEpochSecondException extends AppException {
	public IllegalEpochSecondException(long sec) {
		super("epoch second must not be minus : " + sec);
	}
}
