package selnoro.app;

/**
 * アプリ関連スレッドによって、
 * アプリ関連スレッド・セーフではないメソッドが呼び出されたことを表す例外です。
 */
public class AppThreadException extends RuntimeException {

}
