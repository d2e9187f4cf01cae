/*
 * List cell that shows an attached file as a thumbnail above its base name. Image loading goes
 * through the shared AttachedFileLoader. The cell asks it for a stored result, and if there is
 * none or the last attempt was cancelled, it requests a load for this row and shows a loading text
 * icon. Loaded images are fitted into the 100 by 100 area that FIXED_CELL_SIZE leaves after a
 * 20-pixel margin.
 */
package selnoro.fxcontroller;

import java.nio.file.Path;
import java.util.Objects;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.ListCell;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.text.Font;
import javafx.scene.text.Text;
import javafx.scene.text.TextAlignment;

import selnoro.RS;
import selnoro.model.base.DelayedAttachedFileUtil;
import selnoro.model.base.ReadOnlyDelayedAttachedFile;

import org.apache.commons.io.FilenameUtils;

/** 添付ファイルListCell */
public class AttachedFileListCell extends ListCell<ReadOnlyDelayedAttachedFile> {
    /** 1要素の固定サイズ */
    public static final int FIXED_CELL_SIZE = 120;

    /** 画像幅 */
    public static final int IMAGE_WIDTH_MAX = FIXED_CELL_SIZE - 20;
    /** 画像高さ */
    public static final int IMAGE_HEIGHT_MAX = IMAGE_WIDTH_MAX;

    /** 添付ファイルローダー */
    private final AttachedFileLoader attachedFileLoader;

    /**
     * コンストラクタ
     *
     * @param attachedFileLoader 添付ファイルローダー
     */
    public AttachedFileListCell(AttachedFileLoader attachedFileLoader) {
        this.attachedFileLoader = Objects.requireNonNull(attachedFileLoader);
    }

    /**
     * 項目を更新
     *
     * @param item 値
     * @param empty 空フラグ
     */
    @Override
    protected void updateItem(ReadOnlyDelayedAttachedFile item, boolean empty) {
        super.updateItem(item, empty);

        if (empty) {
            // Cells are reused while scrolling, so an empty cell must drop the graphic of the file
            // it showed before.
            setGraphic(null);
            return;
        }

        Node imageView = createImageView(item);
        var vBox = new VBox();
        vBox.setPadding(new Insets(2, 2, 2, 2));
        vBox.setSpacing(5);
        vBox.setAlignment(Pos.CENTER_LEFT);
        vBox.getChildren().add(imageView);
        var fileName = DelayedAttachedFileUtil.computeAttachedFileName(item);
        // The label uses the computed attached-file name, which createText cuts down to its base
        // name.
        vBox.getChildren().add(createText(fileName.getPath()));
        setGraphic(vBox);
    }

    /**
     * 画像ビューを生成
     *
     * @param attachedFile 添付ファイル
     * @return 画像ビュー
     */
    private Node createImageView(ReadOnlyDelayedAttachedFile attachedFile) {
        var result = attachedFileLoader.getResult(attachedFile).orElse(null);

        // 処理本体がまだ無ければ、ここで処理を行う
        if (result == null || result.status == ListViewItemLoader.Status.CANCELLED) {
            // A missing or cancelled result sends a new load request with this cell's index, and
            // the loading icon is returned until a later update finds a result.
            attachedFileLoader.requestLoad(attachedFile, getIndex());
            return TextIconBuilder.build(RS.getTextIconLoading(), IMAGE_WIDTH_MAX, IMAGE_HEIGHT_MAX);
        }

        switch (result.status) {
        case SUCCEEDED:
            return ImageViewUtil.createFixed(result.value, IMAGE_WIDTH_MAX, IMAGE_HEIGHT_MAX);
        case FAILED:
            return TextIconBuilder.build(RS.getTextIconNoImage(), IMAGE_WIDTH_MAX, IMAGE_HEIGHT_MAX);
        // Any status other than success or failure also shows the loading icon.
        default:
            return TextIconBuilder.build(RS.getTextIconLoading(), IMAGE_WIDTH_MAX, IMAGE_HEIGHT_MAX);
        }
    }

    /**
     * テキストノードを生成
     *
     * @param file ファイル
     * @return テキストノード
     */
    private Node createText(Path file) {
        // getBaseName drops both the directories and the extension, so docs/photo.png is labelled
        // photo.
        String baseName = FilenameUtils.getBaseName(file.toString());

        var label = new Text(baseName);
        label.setTextAlignment(TextAlignment.CENTER);
        label.setFont(Font.getDefault());

        var hBox = new HBox();
        hBox.getChildren().add(label);
        hBox.setAlignment(Pos.CENTER);

        return hBox;
    }
}
