/*
 * Checked exception base for the app, with constructors for no detail, a message or a cause.
 */
package selnoro.app;

/**
 * アプリ固有のチェック例外の基底クラスです。
 */
public class AppException extends Exception {

    public AppException() {
        super();
    }

    public AppException(String message) {
        super(message);
    }

    public AppException(Throwable cause) {
        super(cause);
    }

}
