/*
 * Orders attached files by their computed names with the extension removed. Names that are whole
 * integers sort numerically, other names sort as strings, and non-numeric names come before
 * numeric ones.
 */
package selnoro.fxcontroller;

import java.util.Comparator;
import java.util.OptionalInt;

import selnoro.model.base.DelayedAttachedFileUtil;
import selnoro.model.base.ReadOnlyDelayedAttachedFile;

import org.apache.commons.io.FilenameUtils;

/** 添付ファイル比較器 */
class AttachedFileComparator implements Comparator<ReadOnlyDelayedAttachedFile> {

    /** @implSpec Comparatorの実装 */
    @Override
    public int compare(ReadOnlyDelayedAttachedFile delayedAttachedFile1, ReadOnlyDelayedAttachedFile delayedAttachedFile2) {
        String s1 = getBase(delayedAttachedFile1);
        String s2 = getBase(delayedAttachedFile2);

        OptionalInt i1 = isNum(s1);
        OptionalInt i2 = isNum(s2);
        if (i1.isPresent() && i2.isPresent()) {
            // When both names are numeric, base names 2 and 10 give 2 - 10 = -8, so 2 sorts before
            // 10, unlike in string order.
            return i1.getAsInt() - i2.getAsInt();
        } else if (i1.isEmpty() && i2.isEmpty()) {
            return s1.compareTo(s2);
        } else {
            // When only one name is numeric, that name is greater, so abc sorts before 7.
            return i1.isPresent() ? 1 : -1;
        }
    }

    /**
     * 拡張子無しを取得
     *
     * @param delayedAttachedFile 遅延添付ファイル
     * @return 拡張子無し
     */
    private String getBase(ReadOnlyDelayedAttachedFile delayedAttachedFile) {
        var fileName = DelayedAttachedFileUtil.computeAttachedFileName(delayedAttachedFile);
        return FilenameUtils.getBaseName(fileName.getString());
    }

    /**
     * 整数か?
     *
     * @param s 文字列
     * @return 整数の場合、数値を返す。そうでない場合、{@code OptionalInt.empty()}
     */
    private OptionalInt isNum(String s) {
        try {
            // parseInt accepts an optional sign but rejects spaces and values beyond int range, so
            // 007 counts as 7 while 99999999999 is compared as text.
            int i = Integer.parseInt(s);
            return OptionalInt.of(i);
        } catch (NumberFormatException e) {
            // 無視
            return OptionalInt.empty();
        }
    }
}
