/*
 * Bounded key-value cache with least-recently-used eviction. itemMap holds the values, and
 * accessOrder holds the keys from oldest to newest use. Both put and get move a key to the end of
 * accessOrder, and when a put pushes the size above the limit, the first key is removed from both
 * collections. Every method is synchronized on the instance, so the two collections change
 * together when called from several threads.
 */
package selnoro.fxcontroller;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

/**
 * {@code key}から{@code item}を取得できるデータ構造を提供します。
 * 保持する{@code item}の数は指定された数を超えることはありません。
 * 指定された数を超える数の{@code item}が保持される直前に、直近で参照されていない{@code item}が
 * 削除されます。このデータ構造自体をシリアライズすることはできません。
 * 
 */
class ItemCacheMap<K, V> {

    /**
     * Maximum number of entries, always at least 1.
     */
    private final int limit;
    private final Map<K, V> itemMap = new HashMap<>();
    /**
     * 削除する要素を抽出すること、
     * および検索処理を早くするためにLinkedHashSetを利用します。
     */
    private final LinkedHashSet<K> accessOrder = new LinkedHashSet<>();

    /**
     * @param limit {@code item}の最大保持数
     */
    ItemCacheMap(int limit) {
        // Zero or negative limits are rejected.
        if (limit < 1) { throw new IllegalArgumentException(); }
        this.limit = limit;
    }

    /** {@code item}をデータ構造内へ保存します。 */
    synchronized void put(K key, V item) {
        Objects.requireNonNull(key);
        Objects.requireNonNull(item);

        itemMap.put(key, item);
        // 既存のkeyも最後尾へ移すため、一度削除してから追加します。
        accessOrder.remove(key);
        accessOrder.add(key);
        // Each put adds at most one key, so removing one entry is enough to restore the limit.
        if (itemMap.size() <= limit) {
            return;
        }
        // The first key in the set is the one least recently put or got. For example, with limit
        // 2: put a, put b, get a, put c gives the order b, a, c, so b is removed.
        Iterator<K> iter = accessOrder.iterator();
        if (iter.hasNext()) {
            K lastAccessedKey = iter.next();
            iter.remove();
            itemMap.remove(lastAccessedKey);
        }
    }

    synchronized Optional<V> get(K key) {
        Objects.requireNonNull(key);

        V value = itemMap.get(key);
        // put rejects null values, so null here means the key is absent; a miss leaves the access
        // order unchanged.
        if (value == null) { return Optional.empty(); }
        accessOrder.remove(key);
        accessOrder.add(key);
        return Optional.of(value);
    }

    /**
     * 保持しているitemから、引数で指定されたkeyに対応するものを破棄します。
     * @return 破棄したitem. なければnull
     */
    synchronized V remove(K key) {
        // Returns the removed item, or null when the key was not held.
        accessOrder.remove(key);
        return itemMap.remove(key);
    }

    synchronized void clear() {
        itemMap.clear();
        accessOrder.clear();
    }
}
