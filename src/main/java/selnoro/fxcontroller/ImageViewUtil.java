/*
 * Builds an ImageView that shows a fixed widthMax by heightMax window centred on the image,
 * without scaling it.
 */
package selnoro.fxcontroller;

import javafx.geometry.Rectangle2D;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;

/**
 * {@link ImageView}を利用する際の各種機能を提供します。
 * 
 */
class ImageViewUtil {

    /**
     * 引数の幅・高さで指定された範囲を表示する{@link ImageView}を返します。
     * スケーリングは行われないため、幅・高さともに引数{@code widthMax}・{@code heightMax}以下の画像は、拡大などは行われず元の大きさそのままです。
     * 以上の画像についてのみ、その中央部分を切り取り、その範囲内を表示します。
     */
    static ImageView createFixed(Image image, double widthMax, double heightMax) {

        ImageView imageView = new ImageView(image);
        double width        = image.getWidth();
        double height       = image.getHeight();

        // The viewport origin is offset by half the size difference. For a 200 by 100 image in a
        // 100 by 100 box, minX = -(100-200)/2 = 50 and minY = 0, so the middle of the image is
        // shown. For a 60 by 60 image, minX = minY = -20, so the window extends 20 beyond each
        // edge and the image stays at its own size in the centre.
        Rectangle2D viewport = new Rectangle2D(
            - (widthMax - width)/2,
            - (heightMax - height)/2,
            widthMax,
            heightMax
        );
        imageView.setViewport(viewport);
        return imageView;
    }
}
