package selnoro.common;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/**
 * アプリのスレッド以外から呼び出すメソッドであることを表す.
 * 目印のみで、実行時にはチェックしない.
 */
@Target(ElementType.METHOD)
public @interface SubThread {
}
