/*
 * Wraps a cause as an AppException; its only constructor requires that cause.
 */
package selnoro.fxcontroller;

import selnoro.app.AppException;

class ParseLogItemException extends AppException {

    ParseLogItemException(Throwable cause) {
        super(cause);
    }

}
