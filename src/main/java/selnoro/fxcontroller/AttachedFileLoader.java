/*
 * Loads thumbnail images in the background for the rows of the attached-file list. It plugs into
 * ListViewItemLoader by supplying one LoadCallable per file, built with the maximum image size
 * given at construction. Each callable prefers the file's thumbnail and decodes it scaled to fit
 * the bounds. It returns the image, or logs and returns null when decoding reports an error.
 */
package selnoro.fxcontroller;

import java.net.MalformedURLException;
import java.util.Objects;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

import javafx.scene.control.ListView;
import javafx.scene.image.Image;

import selnoro.common.LoggerMixin;
import selnoro.model.base.ReadOnlyDelayedAttachedFile;

/** 添付ファイル読込(添付ファイルの画像) */
class AttachedFileLoader extends ListViewItemLoader<ReadOnlyDelayedAttachedFile, Image> {
    /** 最大の画像幅 */
    private final int imageWidthMax;
    /** 最大の画像高さ */
    private final int imageHeightMax;

    /**
     * コンストラクタ
     *
     * @param listView リスト表示
     * @param imageWidthMax 画像幅
     * @param imageHeightMax 画像高さ
     */
    AttachedFileLoader(ListView<ReadOnlyDelayedAttachedFile> listView, int imageWidthMax, int imageHeightMax) {
        // The fixed pool limits image decoding to five threads at a time.
        super(listView, 100, Executors.newFixedThreadPool(5));
        this.imageWidthMax = imageWidthMax;
        this.imageHeightMax = imageHeightMax;
    }

    /**
     * 呼び出し可能オブジェクト取得
     *
     * @param key key
     * @return 呼び出し可能オブジェクト
     */
    @Override
    protected Callable<Image> getCallable(ReadOnlyDelayedAttachedFile key) {
        return new LoadCallable(key, imageWidthMax, imageHeightMax);
    }

    /** 読込(呼び出し可能オブジェクト) */
    private static class LoadCallable implements Callable<Image>, LoggerMixin {
        /** 遅延添付ファイル */
        private final ReadOnlyDelayedAttachedFile delayedAttachedFile;
        /** 最大の画像幅 */
        private final int imageWidthMax;
        /** 最大の画像高さ */
        private final int imageHeightMax;

        /**
         * コンストラクタ
         *
         * @param delayedAttachedFile 遅延添付ファイル
         * @param imageWidthMax 最大の画像幅
         * @param imageHeightMax 最大の画像高さ
         */
        LoadCallable(ReadOnlyDelayedAttachedFile delayedAttachedFile, int imageWidthMax, int imageHeightMax) {
            this.delayedAttachedFile = Objects.requireNonNull(delayedAttachedFile);
            this.imageWidthMax = imageWidthMax;
            this.imageHeightMax = imageHeightMax;
        }

        /**
         * 読込
         *
         * @return 結果値
         */
        @Override
        public Image call() {
            try {
                var attachedFile = delayedAttachedFile.getAttachedFile();
                // When there is no thumbnail file, the full attached file is decoded instead.
                var target = attachedFile.getThumbnailFile().orElse(attachedFile.getFile());
                // This Image constructor loads synchronously, so isError is settled by the next
                // line. The two true flags keep the aspect ratio and smooth the scaling, so a 400
                // by 200 picture becomes 100 by 50 within 100 by 100 bounds.
                var image = new Image(target.toUri().toURL().toString(), imageWidthMax, imageHeightMax, true, true);
                if (!image.isError()) {
                    // 正常ケース
                    return image;
                }
                logWarning(image.getException());
                return null;
            } catch (MalformedURLException e) {
                // call declares no checked exceptions, so a bad URL is rethrown unchecked.
                throw new RuntimeException(e);
            }
        }
    }
}
