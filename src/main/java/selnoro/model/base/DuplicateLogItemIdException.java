/*
 * Application exception type with no extra state or message of its own.
 */
package selnoro.model.base;

import selnoro.app.AppException;

public class DuplicateLogItemIdException extends AppException {
}
