/*
 * Extends a DatePicker so its text editor shows and accepts a time of day along with the date. The
 * DatePicker value holds only the LocalDate, and the localTime field holds the time; the custom
 * converter joins the two for display and splits parsed text between them. Text that fails to
 * parse, or whose year is below the minimum year from LogItemIdUtil, is reported to the listener
 * and leaves the current date and time unchanged. When the picker loses focus, the editor text is
 * rewritten in the padded output format, and getValue joins the date and time again.
 */
package selnoro.fxcontroller;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.Objects;
import java.util.Optional;

import javafx.scene.control.DatePicker;
import javafx.scene.control.TextField;
import javafx.util.StringConverter;

import selnoro.model.base.LogItemIdUtil;

/**
 * {@link DatePicker}に時刻の入力や表示も行う機能を追加します。
 *
 */
class DateTimePicker {

    /**
     * Single-letter fields accept values with or without zero padding, so a one-digit month, hour
     * or second parses as well as a padded one.
     */
    private static final DateTimeFormatter
        FORMATTER_FOR_PARSE = DateTimeFormatter.ofPattern("y/M/d H:m:s");
    /**
     * Pads every field except the year to two digits, so the editor text is rewritten in one
     * uniform layout after focus loss or setValue.
     */
    private static final DateTimeFormatter
        FORMATTER_FOR_OUTPUT = DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm:ss");

    /**
     * Callbacks for rejected editor input; the constructor accepts a null listener, and each call
     * site checks for null before notifying.
     */
    interface Listener {
        void onParseErrorNotified();
        void onRangeErrorNotified();
    }

    private final DatePicker datePicker;
    /**
     * Time part kept outside the DatePicker, which stores only a LocalDate. It starts at midnight,
     * so a date chosen before any time is set yields 00:00:00 from getValue.
     */
    private LocalTime localTime = LocalTime.MIN;

    /**
     * @param datePicker {@link DatePicker}
     * @param listener {@link DatePicker}に指定された情報が不正な時の通知先
     */
    public DateTimePicker(DatePicker datePicker, Listener listener) {
        this.datePicker = Objects.requireNonNull(datePicker);
        // The converter both formats and parses the editor text, so the time shown always comes
        // from localTime at the moment toString runs.
        datePicker.setConverter(new StringConverter<>() {
            @Override
            public String toString(LocalDate localDate) {
                // A cleared picker shows empty text instead of a formatted value.
                if (localDate == null) { return ""; }
                return LocalDateTime.of(localDate, localTime).format(FORMATTER_FOR_OUTPUT);
            }

            @Override
            public LocalDate fromString(String s) {
                try {
                    LocalDateTime localDateTime = LocalDateTime.parse(s, FORMATTER_FOR_PARSE);
                    // Only the year is compared, so any value within the minimum year passes this
                    // check. On rejection localTime is not touched and the existing date is
                    // returned, so the picker keeps its previous value.
                    if (localDateTime.getYear() < LogItemIdUtil.MIN_DATE_TIME.getYear()) {
                        if (listener != null) { listener.onRangeErrorNotified(); }
                        return datePicker.getValue();
                    }
                    // The time is stored here because the DatePicker itself keeps only the
                    // returned date.
                    localTime = localDateTime.toLocalTime();
                    return localDateTime.toLocalDate();
                } catch (DateTimeParseException e) {
                    // Unparsable text keeps the previous date and time; the bad text stays in the
                    // editor until focus is lost and updateEditor replaces it.
                    if (listener != null) { listener.onParseErrorNotified(); }
                    return datePicker.getValue();
                }
            }
        });
        // Runs only on a change from focused to unfocused, so unpadded input is reformatted and
        // rejected input is replaced by the kept value.
        datePicker.focusedProperty().addListener((ov, oldValue, newValue) -> {
            if (oldValue && (! newValue)) { updateEditor(); }
        });
    }

    /**
     * Empty when no date is selected; otherwise the picker date is joined with the separately
     * stored time.
     */
    public Optional<LocalDateTime> getValue() {
        LocalDate localDate = datePicker.getValue();
        if (localDate == null) { return Optional.empty(); }
        return Optional.of(LocalDateTime.of(localDate, localTime));
    }

    /**
     * {@link DatePicker}に値を設定します。
     */
    public void setValue(LocalDateTime localDateTime) {
        Objects.requireNonNull(localDateTime);
        // The time is set first so that the editor shows it. An unchanged date does not refresh
        // the editor, so it is rewritten here.
        localTime = localDateTime.toLocalTime();
        datePicker.setValue(localDateTime.toLocalDate());
        updateEditor();
    }

    /**
     * Formats through the picker's converter, so the text includes localTime and is empty when the
     * value is null.
     */
    private void updateEditor() {
        TextField editor = datePicker.getEditor();
        editor.setText(datePicker.getConverter().toString(datePicker.getValue()));
    }
}
