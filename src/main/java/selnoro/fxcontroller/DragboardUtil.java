/*
 * Checks whether a drag carries image files and collects them as file URLs; canCopy is true only
 * when getImageFileUrls returns a non-empty list. A drag is rejected as a whole if it has no
 * files, or if it also carries a URL string that UriUtil does not accept as all file-scheme. The
 * remaining files are filtered one by one with MediaFileUtil.isImageFile on their path string.
 */
package selnoro.fxcontroller;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import javafx.scene.input.Dragboard;

import selnoro.common.UriUtil;
import selnoro.model.media.MediaFileUtil;

/**
 * {@link Dragboard}を扱うための各種機能を提供します。
 * 
 */
class DragboardUtil {

    /**
     * ファイルコピーができるようなドラッグ内容になっているかを返します。
     * @throws MalformedURLException ファイルのパスを{@link URL}へ変換できなかった時
     */
    static boolean canCopy(Dragboard dragboard) throws MalformedURLException {
        Objects.requireNonNull(dragboard);
        // True when at least one dragged file passes the image filter; a MalformedURLException
        // from converting a path propagates to the caller.
        return ! getImageFileUrls(dragboard).isEmpty();
    }

    /**
     * 引数のドラッグで参照されている画像ファイルを{@link URL}のリストとして返します。
     * @return
     *  <ul><li>引数{@code dragboard}で画像ファイルが参照されていた場合、リスト</li>
     *      <li>それ以外の場合、空のリスト</li>
     *      </ul>
     * @throws MalformedURLException ファイルのパスを{@link URL}へ変換できなかった時
     */
    static List<URL> getImageFileUrls(Dragboard dragboard) throws MalformedURLException {
        Objects.requireNonNull(dragboard);
        if (! dragboard.hasFiles()) {
            return Collections.emptyList();
        }
        // When a URL string is also present, it must pass the file-scheme check; otherwise every
        // file in the drag is ignored.
        if (dragboard.hasUrl() && (!UriUtil.isAllFileSchemeUri(dragboard.getUrl()))) {
            return Collections.emptyList();
        }

        ArrayList<URL> result = new ArrayList<>();
        for (File srcFile : dragboard.getFiles()) {
            String fileName = srcFile.toString();
            // Non-image files are skipped without error, and the result keeps the order of
            // getFiles.
            if (! MediaFileUtil.isImageFile(fileName)) { continue; }
            // The File is converted to a file URI first, and that URI is then turned into a URL,
            // which may throw MalformedURLException.
            result.add(srcFile.toURI().toURL());
        }
        return result;
    }
}
