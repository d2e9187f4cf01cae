/*
 * Immutable font choice: either the default marker with empty family and size, or an explicit
 * family and size string. It is built only through the two static factories.
 */
package selnoro.fxcontroller;

import java.util.Objects;

/**
 * フォント情報を保持します。
 * 
 */
class FontInfo {

    static FontInfo create(String family, String size) {
        return new FontInfo(false, family, size);
    }

    static FontInfo createDefault() {
        // Uses empty strings instead of null so the getters never return null; callers check
        // isDefault before reading family or size.
        return new FontInfo(true, "", "");
    }

    private final boolean isDefault;
    private final String  family;
    private final String  size;

    private FontInfo(boolean isDefault, String family, String size) {
        this.isDefault = isDefault;
        // Null family or size is rejected at construction.
        this.family    = Objects.requireNonNull(family);
        this.size      = Objects.requireNonNull(size);
    }

    boolean isDefault() { return this.isDefault; }
    String  getFamily() { return this.family; }
    String  getSize()   { return this.size; }
}
