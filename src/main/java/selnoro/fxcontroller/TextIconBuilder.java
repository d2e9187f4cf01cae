/*
 * Builds a fixed-size box with a light gray border that shows wrapped, centered text in place of
 * an image.
 */
package selnoro.fxcontroller;

import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.layout.StackPane;
import javafx.scene.text.TextAlignment;

/**
 * 画像の代わりに表示する、テキストのアイコンを生成します。
 */
class TextIconBuilder {

    private TextIconBuilder() {}

    /**
     * 幅・高さが固定で、中央に{@code text}を表示するノードを返します。
     * It takes the same room as {@link ImageViewUtil#createFixed} with the same size.
     */
    static Node build(String text, int width, int height) {
        Label label = new Label(text);
        label.setWrapText(true);
        label.setTextAlignment(TextAlignment.CENTER);

        StackPane pane = new StackPane(label);
        pane.setAlignment(Pos.CENTER);
        // Setting the min, pref and max sizes to the same values keeps a layout parent from
        // growing or shrinking the box, so long text wraps within the given width.
        pane.setMinSize(width, height);
        pane.setPrefSize(width, height);
        pane.setMaxSize(width, height);
        pane.setStyle("-fx-border-color: lightgray;");
        return pane;
    }
}
