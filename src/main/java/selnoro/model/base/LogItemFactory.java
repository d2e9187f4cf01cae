package selnoro.model.base;

import java.time.LocalDateTime;
import java.util.List;

/**
 * 各LogItemインスタンスの生成は、一部パッケージプライベートなクラスによりなされる。<br>
 * これらのクラスはパッケージプライベートであるため、他パッケージよりインスタンス生成を直接行うことはできない。<br>
 * しかし、生成する機能はパッケージ外に公開したい。<br>
 * そこで、本インターフェイスにて機能を定義する。<br>
 */
public interface LogItemFactory {
	
	static LogItemFactory create() { return new LogItemFactoryImpl(); }
	
	
	/**
	 * Same as passing null trashedAt, so the item is not in the trash.
	 */
	ReadOnlyLogItem createLogItem(ReadOnlyLogItemHeader logItemHeader, String body);
	
	ReadOnlyLogItem createLogItem(ReadOnlyLogItemHeader logItemHeader, String body, LocalDateTime trashedAt);
	
	/**
	 * The tags are copied into an unmodifiable list. Null arguments throw.
	 */
	ReadOnlyLogItemHeader createLogItemHeader(
			LogItemId id, LocalDateTime updatedAt, String title,
			LogItemCategory category, List<LogItemTag> tags);
	
	/**
	 * 本メソッドでは、以下のバリデーションのみを行う。<br>
	 * ・引数の obj もしくは trashed が Null の場合は例外<br>
	 *
	 * @param obj     ゴミ箱格下フラグクローン元
	 * @param trashed ゴミ箱格下フラグ
	 *
	 * @return ゴミ箱フラグが変更された {@link ReadOnlyLogItem} インスタンス
	 */
	ReadOnlyLogItem cloneAsTrashed(ReadOnlyLogItem obj, LocalDateTime trashed);
	
	/**
	 * 本メソッドでは、以下のバリデーションのみを行う。<br>
	 * ・引数の logItem が Null の場合は例外<br>
	 *
	 * @param logItem クローン元
	 *
	 * @return ゴミ箱から復元された {@link ReadOnlyLogItem} インスタンス
	 */
	ReadOnlyLogItem cloneAsRecovered(ReadOnlyLogItem logItem);
}
