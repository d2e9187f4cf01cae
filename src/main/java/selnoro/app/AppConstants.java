package selnoro.app;

/**
 * アプリ用の定数をもつクラスです。
 */
public class AppConstants {

    /**
     * ライン・セパレータを表す文字列です。
     */
    public static final String LS = "\n";

}
