/*
 * Draws each log item id in a list as one row: a cover image or placeholder on the left and a
 * scrollable text block with the updated datetime and title on the right. The data comes from
 * LogHeadlineLoader. updateItem asks it for a result, and if there is none yet, or the last one
 * was cancelled, it requests a background load for this cell's index and shows nothing. A later
 * updateItem call then draws the finished headline. Cells are reused for different ids, so every
 * branch sets the graphic, even if only to null.
 */
package selnoro.fxcontroller;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Objects;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.ListCell;
import javafx.scene.control.ScrollPane;
import javafx.scene.image.Image;
import javafx.scene.layout.HBox;
import javafx.scene.text.Font;
import javafx.scene.text.Text;
import javafx.scene.text.TextFlow;

import selnoro.RS;
import selnoro.model.base.LogItemId;
import selnoro.model.base.ReadOnlyLogItemHeader;

/**
 * ListViewのセルを作成します。
 */
public class LogHeadlineListCell extends ListCell<LogItemId> {

    /**
     * Zero-padded year/month/day with a 24-hour clock, shared by all cells because
     * DateTimeFormatter is immutable.
     */
    private static final DateTimeFormatter UPDATED_DATETIME_FORMATTER
            = DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm:ss");

    public static final double FIXED_CELL_SIZE_HEIGHT = 120;

    private final LogHeadlineLoader logHeadlineLoader;

    public LogHeadlineListCell(LogHeadlineLoader logHeadlineLoader) {
        this.logHeadlineLoader = Objects.requireNonNull(logHeadlineLoader);
    }

    @Override
    protected void updateItem(LogItemId id, boolean empty) {
        // ListCell's own bookkeeping of item and empty state must run before the graphic is
        // changed.
        super.updateItem(id, empty);

        // Blank rows past the end of the list, and null ids, get no graphic, so a reused cell does
        // not keep showing its previous row.
        if (empty || id == null) {
            setGraphic(null);
            return;
        }

        // getResult returns an Optional, and turning it into null here lets one check cover both
        // "never requested" and the cancelled status.
        ListViewItemLoader.StatusAndValue<LogHeadline> logHeadline = logHeadlineLoader.getResult(id).orElse(null);

        // Either nothing has been loaded for this id yet or an earlier load was cancelled, so a
        // load is requested with this cell's index. The graphic of a reused cell is cleared.
        if (logHeadline == null || logHeadline.status == ListViewItemLoader.Status.CANCELLED) {
            // 読み込み要求をする。
            logHeadlineLoader.requestLoad(id, getIndex());
            setGraphic(null);
            return;
        }

        // The loader found no header for this id (LoadCallable returns null), or the load is still
        // running, so there is nothing to draw.
        if (logHeadline.value == null) {
            // 結果なし。
            setGraphic(null);
            return;
        }

        // The row is padded by 2 pixels on every side, with a 5-pixel gap between image and text,
        // and both are centred vertically.
        HBox hBox = new HBox();
        hBox.setPadding(new Insets(2, 2, 2, 2));
        hBox.setSpacing(5);
        hBox.setAlignment(Pos.CENTER_LEFT);

        Node textNode = createItemTextNode(logHeadline.value.getLogItemHeader());
        // A missing cover gives a placeholder icon of the same maximum size as a real image, so
        // text columns line up across rows.
        Node imageViewNode = createImageView(logHeadline.value.getCoverImage().orElse(null));
        hBox.getChildren().add(imageViewNode);
        hBox.getChildren().add(textNode);

        setGraphic(hBox);
    }

    private Node createImageView(Image image) {
        if (image == null) {
            return TextIconBuilder.build(RS.getTextIconNoImage(), LogHeadline.IMAGE_WIDTH_MAX, LogHeadline.IMAGE_HEIGHT_MAX);
        } else {
            return ImageViewUtil.createFixed(image, LogHeadline.IMAGE_WIDTH_MAX, LogHeadline.IMAGE_HEIGHT_MAX);
        }
    }

    /**
     * Returns a scroll pane wrapping a text flow with the datetime line, a half-height spacer line
     * and the title at one and a half times the font size.
     */
    private Node createItemTextNode(ReadOnlyLogItemHeader item) {
        ScrollPane scrollPane = new ScrollPane();
        scrollPane.setStyle("-fx-box-border: transparent");
        // With no event dispatcher, mouse and scroll events are not delivered to the scroll pane,
        // so it neither scrolls nor swallows clicks meant for the list row.
        scrollPane.setEventDispatcher(null);
        scrollPane.setFitToWidth(true);
        // The binding keeps the text column tracking the list width on resize. A list 600 pixels
        // wide gives 600 - 135 = 465.
        scrollPane.prefWidthProperty().bind(getListView().widthProperty().subtract(135));

        TextFlow textFlow = new TextFlow();
        textFlow.setPadding(new Insets(5, 5, 5, 5));
        textFlow.setLineSpacing(1);

        StringBuilder sb = new StringBuilder();
        sb.append(convertUpdatedDateTime(item.getUpdatedAt()));
        sb.append("\n");

        Text t1 = new Text(sb.toString());
        Text t2 = new Text("\n");
        // With a 12-point default font, this spacer line is 6 points tall, which gives a smaller
        // gap than a full blank line.
        t2.setFont(createFont(t2.getFont(), 0.5));
        Text t3 = new Text(item.getTitle());
        // With the same 12-point default, the title is drawn at 18 points.
        t3.setFont(createFont(t3.getFont(), 1.5));

        textFlow.getChildren().addAll(t1, t2, t3);
        scrollPane.setContent(textFlow);

        return scrollPane;
    }

    private String convertUpdatedDateTime(LocalDateTime updatedDateTime) {
        // The header's updated time must be non-null, or format throws NullPointerException.
        return updatedDateTime.format(UPDATED_DATETIME_FORMATTER);
    }

    /**
     * Keeps the font's name and scales only its size, so the derived font stays in the same
     * family.
     */
    private Font createFont(Font src, double scale) {
        return new Font(src.getName(), src.getSize() * scale);
    }

}
