/*
 * Runs the modal editor window for one log item, either creating a new item or editing the store's
 * source item, depending on the log item store's type. Field values are read from the title,
 * category, tag and date controls and the body text area, assembled into a DraftLogItem, and
 * passed either to the store for an HTML preview or to a commit. The preview HTML is written into
 * a per-window temporary directory on a single background executor, then loaded into the WebView
 * on the FX thread. Attached images are copied into the store, listed in a ListView and referenced
 * from the body through markup lines; adding, renaming and deleting a file also inserts, rewrites
 * or removes those lines. The controller must be built through create so that initialize runs
 * before the stage is shown, and closing goes through a cancel confirmation unless a commit
 * succeeds.
 */
package selnoro.fxcontroller;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Path;
import java.sql.SQLException;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.SplitPane;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.control.TitledPane;
import javafx.scene.control.TreeItem;
import javafx.scene.control.skin.TextAreaSkin;
import javafx.scene.input.ClipboardContent;
import javafx.scene.input.DragEvent;
import javafx.scene.input.Dragboard;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.TransferMode;
import javafx.scene.text.Font;
import javafx.scene.text.HitInfo;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebView;
import javafx.stage.FileChooser;
import javafx.stage.Modality;
import javafx.stage.Stage;

import selnoro.RS;
import selnoro.ResourceUrls;
import selnoro.app.UiSetting;
import selnoro.common.FileName;
import selnoro.common.LoggerMixin;
import selnoro.common.SecurityFiles;
import selnoro.common.SingleTaskExecutor;
import selnoro.common.StringUtil;
import selnoro.common.UrlUtil;
import selnoro.model.base.AttachedFile;
import selnoro.model.base.DelayTaskManager;
import selnoro.model.base.DelayedAttachedFileUtil;
import selnoro.model.base.DraftLogItem;
import selnoro.model.base.DuplicateLogItemIdException;
import selnoro.model.base.LogItemCategory;
import selnoro.model.base.LogItemIdUtil;
import selnoro.model.base.LogItemTag;
import selnoro.model.base.ReadOnlyDelayedAttachedFile;
import selnoro.model.base.ReadOnlyLogItem;
import selnoro.model.base.ReadOnlyLogItemHeader;
import selnoro.model.base.UserLogPaths;
import selnoro.model.base.UserLogPathsUtil;
import selnoro.model.context.UserLogContext;
import selnoro.model.media.MediaFileUtil;
import selnoro.model.parser.MarkupUtil;
import selnoro.model.store.LogItemStore;

public class EditController implements StageUtil.OnStageClosedListener, StageUtil.OnStageOpenedListener, LoggerMixin {

    /**
     * Line separator used for every text-area edit, fixed to "\n" whatever the platform, so that
     * inserted and rejoined markup lines match the text the area holds.
     */
    private static final String TEXT_AREA_LS = "\n";

    @FXML
    public TextArea textArea;
    @FXML
    public ListView<ReadOnlyDelayedAttachedFile> attachedFileListView;
    @FXML
    public Button webViewBackButton;
    @FXML
    public WebView webView;
    @FXML
    public TextField titleTextField;
    @FXML
    public Button attachedFilePasteToEditButton;
    @FXML
    public Button attachedFileDeleteButton;
    @FXML
    public Button attachedFileRenameButton;
    @FXML
    public ComboBox<String> categoryComboBox;
    @FXML
    public Label dateTimeLabel;
    @FXML
    public DatePicker datePicker;
    /**
     * Wraps datePicker so it yields a date-time, and reports parse and range errors through the
     * listener set up in initialize.
     */
    private DateTimePicker dateTimePicker;
    @FXML
    public ComboBox<String> tag1ComboBox;
    @FXML
    public ComboBox<String> tag2ComboBox;
    @FXML
    public ComboBox<String> tag3ComboBox;
    @FXML
    public ComboBox<String> tag4ComboBox;
    @FXML
    public SplitPane textAreaPreviewAreaSplitPane;
    @FXML
    public TitledPane attachedFileTitledPane;

    /**
     * The four tag boxes in fixed order; updateControlsByLogItem fills them and buildLogItemTags
     * reads them in this order.
     */
    private List<ComboBox<String>> tagComboBoxes;

    /**
     * Runs the preview's file writes one at a time off the FX thread, and is shut down when the
     * stage closes.
     */
    private final SingleTaskExecutor singleTaskExecutor = new SingleTaskExecutor();
    private Stage stage;

    private InitParams initParams;
    /**
     * Fresh temporary directory created for this window; it holds the preview HTML and is deleted
     * on commit or on confirmed cancel.
     */
    private Path tempDir;
    private Path previewIndexHtmlFile;
    /**
     * Last file picked in the add-file chooser; its parent becomes the chooser's starting
     * directory next time.
     */
    private Path lastChosenFile;
    private AppAlerts appAlerts;
    private AttachedFileLoader attachedFileLoader;
    /**
     * Set only by a successful commit in onStoreAction; it stays null after a cancel or a
     * duplicate-id failure.
     */
    private ReadOnlyLogItem storedLogItem;

    /**
     * Loads the FXML, puts its root into a new scene on the given stage, makes the stage
     * application-modal and registers the controller as the stage's open and close listener before
     * initializing it. The stage is not shown here; the caller shows it, and onStageOpened then
     * reads initParams, so initialize must already have run.
     */
    static EditController create(Stage stage, InitParams initParams) throws IOException {
        Objects.requireNonNull(stage);
        Objects.requireNonNull(initParams);

        FxmlUtil.LoadedItem<EditController> fxml = FxmlUtil.load(ResourceUrls.Fxml.EDIT_FXML);
        Parent root = fxml.getRootNode();

        Scene scene = new Scene(root);
        stage.setScene(scene);
        stage.initModality(Modality.APPLICATION_MODAL);

        EditController controller = fxml.getController();
        StageUtil.setOnStageClosedListener(stage, controller);
        StageUtil.setOnStageOpenedListener(stage, controller);

        controller.initialize(stage, initParams);
        return controller;
    }

    // implements StageUtil.OnStageClosedListener
    @Override
    public void onStageClosed() {
        // Frees the preview, stops the preview executor and closes the thumbnail loader before the
        // window layout is saved back into the UI settings.
        WebViewUtil.clearContent(webView);
        singleTaskExecutor.shutdown();
        attachedFileLoader.close();

        EditControllerHelper.updateUiSetting(initParams.uiSetting, stage, textAreaPreviewAreaSplitPane);
    }

    // implements StageUtil.OnStageOpenedListener
    @Override
    public void onStageOpened() {
        logFine("onStageOpened");
        // Window size and split position are restored from the UI settings first, then the first
        // preview is rendered from the fields filled in by initialize.
        EditControllerHelper.initializeByUiSetting(initParams.uiSetting, stage, textAreaPreviewAreaSplitPane);
        onPreviewButtonClicked();
    }

    /**
     * Wires all controls once, before the stage is shown: styles and fonts, the thumbnail loader,
     * the temporary preview location, history and selection listeners, auto-complete lists, and
     * the initial field values for either edit or new mode.
     */
    private void initialize(Stage stage, InitParams initParams) {
        this.stage = Objects.requireNonNull(stage);
        this.initParams = Objects.requireNonNull(initParams);

        CommonStyle commonStyle = initParams.commonStyle;
        appAlerts = new AppAlerts(commonStyle);
        StageUtil.setCommonStyle(stage, commonStyle);

        WebViewUtil.setFont(webView, commonStyle.getFontInfo());
        WebViewUtil.setupForApp(webView);

        updateTextAreaFontSize(commonStyle.getFontInfo());

        attachedFileLoader = new AttachedFileLoader(attachedFileListView, AttachedFileListCell.IMAGE_WIDTH_MAX, AttachedFileListCell.IMAGE_HEIGHT_MAX);

        UserLogPaths paths = this.initParams.context.getPathsFiles().getPaths();
        // A new temp directory is made per window, so two editors never share a preview file.
        tempDir = UserLogPathsUtil.createNewTempDir(paths);
        previewIndexHtmlFile = tempDir.resolve(paths.getIndexHtmlFileName());

        // The back button is enabled only when the history has moved past its first entry and the
        // current entry is not an .html page. For example, index 0 disables it; index 1 showing a
        // .png enables it; index 1 showing index.html disables it.
        WebViewUtil.setHistoryChangedListener(webView,
                (index, entries) -> {
                    if (index > 0) {
                        var target = entries.get(index);
                        if (target.getUrl().endsWith(".html")) {
                            webViewBackButton.setDisable(true);
                        } else {
                            webViewBackButton.setDisable(false);
                        }
                    } else {
                        webViewBackButton.setDisable(true);
                    }
                });

        tagComboBoxes = List.of(tag1ComboBox, tag2ComboBox, tag3ComboBox, tag4ComboBox);
        // Parse and range errors are shown later through runLater, so the alert does not open
        // inside the picker's own event handling.
        dateTimePicker = new DateTimePicker(datePicker, new DateTimePicker.Listener() {
            @Override
            public void onParseErrorNotified() {
                Platform.runLater(() -> appAlerts.getDateTimeParseError().showAndWait());
            }

            @Override
            public void onRangeErrorNotified() {
                Platform.runLater(() -> appAlerts.getDateTimeRangeError(LogItemIdUtil.MIN_DATE_TIME.getYear()).showAndWait());
            }
        });

        attachedFileListView.setFixedCellSize(AttachedFileListCell.FIXED_CELL_SIZE);
        // Min and max heights are equal, which pins the list to 140 pixels.
        attachedFileListView.setMinHeight(140.0);
        attachedFileListView.setMaxHeight(140.0);
        attachedFileListView.setCellFactory(listView -> new AttachedFileListCell(attachedFileLoader));
        // The paste, delete and rename buttons are enabled exactly while a list item is selected;
        // clearing the selection disables all three.
        attachedFileListView.getSelectionModel().selectedItemProperty()
                .addListener((observable, oldValue, newValue) -> {
                    if (newValue != null) {
                        attachedFilePasteToEditButton.setDisable(false);
                        attachedFileDeleteButton.setDisable(false);
                        attachedFileRenameButton.setDisable(false);
                    } else {
                        attachedFilePasteToEditButton.setDisable(true);
                        attachedFileDeleteButton.setDisable(true);
                        attachedFileRenameButton.setDisable(true);
                    }
                });

        // Categories with empty names are left out of the suggestions; tag names are not filtered.
        List<String> categories = initParams.categories.stream()
                .map(LogItemCategory::getName)
                .filter(category -> !category.isEmpty())
                .collect(Collectors.toList());
        AutoCompleteComboBox.setAutoComplete(categoryComboBox, categories);

        List<String> tags = initParams.tags.stream()
                .map(LogItemTag::getName)
                .collect(Collectors.toList());
        tagComboBoxes.forEach(comboBox -> AutoCompleteComboBox.setAutoComplete(comboBox, tags));

        // In edit mode the fields are filled from the store's source item and the label shows the
        // update time; otherwise the date picker starts at verifiedLocalDateTime.
        if (initParams.logItemStore.getType() == LogItemStore.Type.EDIT) {
            stage.setTitle(RS.getCommonEdit());
            dateTimeLabel.setText(RS.getCommonUpdateDatetime());
            updateControlsByLogItem(initParams.logItemStore.getSourceLogItem());
        } else {
            stage.setTitle(RS.getCommonNewCreate());
            dateTimeLabel.setText(RS.getCommonCreateDatetime());
            dateTimePicker.setValue(initParams.verifiedLocalDateTime);
        }

        // The window's close button is routed through the cancel confirmation; consuming the event
        // keeps the stage open unless the user confirms there.
        stage.setOnCloseRequest(event -> {
            event.consume();
            onCancelActionImpl();
        });
    }

    /**
     * Empty until a commit has succeeded, so callers can read it after the modal stage returns to
     * tell a save from a cancel.
     */
    Optional<ReadOnlyLogItem> getStoredLogItem() {
        return Optional.ofNullable(storedLogItem);
    }

    @FXML
    public void onCancelAction(ActionEvent event) {
        onCancelActionImpl();
    }

    @FXML
    public void onAddAttachedFileAction() {
        onAddAttachedFileActionImpl();
    }

    @FXML
    public void onDeleteAttachedFileAction() {
        ReadOnlyDelayedAttachedFile delayedAttachedFile = attachedFileListView.getSelectionModel().getSelectedItem();
        if (delayedAttachedFile == null) {
            return;
        }
        AttachedFile attachedFile = delayedAttachedFile.getAttachedFile();

        // The confirmation shows the thumbnail when one exists, and the full file otherwise.
        Path target = attachedFile.getThumbnailFile().orElse(attachedFile.getFile());
        Stage stage = StageUtil.createStage(this.stage);
        ImageAlertController controller = ImageAlertController.create(
                stage,
                new ImageAlertController.InitParams(
                        initParams.commonStyle,
                        RS.getSceneEditDeleteImageFileConfirm(),
                        UrlUtil.toUrl(target).toString()));
        stage.showAndWait();
        // Anything but OK in the image dialog leaves the file in place.
        if (!controller.isOk()) {
            return;
        }

        ExceptionCareFunctions.run(appAlerts, () -> removeFileWithProgress(delayedAttachedFile));
    }

    @FXML
    public void onRenameAttachedFileAction() {
        ReadOnlyDelayedAttachedFile attachedFile = attachedFileListView.getSelectionModel().getSelectedItem();
        if (attachedFile == null) {
            return;
        }

        // The old name is computed before the store renames the file, because afterwards the same
        // object would give the new name.
        FileName srcFileName = DelayedAttachedFileUtil.computeAttachedFileName(attachedFile);

        Stage stage = StageUtil.createStage(this.stage);
        RenameController controller = RenameController.create(
                stage,
                new RenameController.InitParams(
                        appAlerts,
                        initParams.commonStyle,
                        attachedFile,
                        initParams.logItemStore.getAttachedFiles()));
        stage.showAndWait();
        if (!controller.isOk()) {
            return;
        }
        FileName dstFileName = controller.getResult();
        // After the store rename, matching markup lines in the body are rewritten to the new name,
        // the list is rebuilt and the preview is redrawn.
        initParams.logItemStore.renameAttachedFile(attachedFile, dstFileName);

        renameMarkupLine(srcFileName.getPath(), dstFileName.getPath());
        updateAttachedFileListView();
        onPreviewButtonClicked();
    }

    @FXML
    public void onWebViewBackAction() {
        // Steps one entry back in the preview's browsing history; the history listener in
        // initialize then updates this button.
        webView.getEngine().getHistory().go(-1);
    }

    @FXML
    public void onPasteToEditAreaAction() {
        ReadOnlyDelayedAttachedFile attachedFile = attachedFileListView.getSelectionModel().getSelectedItem();
        if (attachedFile == null) {
            return;
        }
        FileName fileName = DelayedAttachedFileUtil.computeAttachedFileName(attachedFile);
        // Inserts the selected file's markup as a line of its own at the caret.
        insertTextToTextAreaAtCaretLine(MarkupUtil.toSourceTextFromFile(fileName.getPath()));
    }

    @FXML
    public void onTextAreaDragEntered(DragEvent event) {
        try {
            // Runs before the drag-over handler's hit tests, which read the text area's scroll
            // offset.
            updateTextAreaScrollTop();

        } finally {
            event.consume();
        }
    }

    /**
     * Accepts copyable files with COPY, or a string that MarkupUtil recognizes as markup with any
     * mode; other content is not accepted. When accepted, the caret follows the pointer so the
     * drop point is visible.
     */
    @FXML
    public void onTextAreaDragOver(DragEvent event) {
        ExceptionCareFunctions.run(appAlerts, () -> {
            try {
                Dragboard board = event.getDragboard();
                if (DragboardUtil.canCopy(board)) {
                    event.acceptTransferModes(TransferMode.COPY);
                    onTextAreaDragOverImpl(event);

                } else if (board.hasString()) {
                    String s = StringUtil.toNoNull(board.getString());
                    if (MarkupUtil.isMarkupText(s)) {
                        event.acceptTransferModes(TransferMode.ANY);
                        onTextAreaDragOverImpl(event);
                    }
                }

            } finally {
                // Consumed in finally so the event is consumed even when the hit test throws.
                event.consume();
            }
        });
    }

    /**
     * Moves the caret to the character under the drag pointer; the pointer's Y is shifted by the
     * text area's scroll offset before the skin's hit test.
     */
    private void onTextAreaDragOverImpl(DragEvent event) {
        textArea.requestFocus();
        TextAreaSkin skin = (TextAreaSkin) textArea.getSkin();
        HitInfo hitInfo = skin.getIndex(event.getX(), event.getY() + textArea.getScrollTop());
        textArea.positionCaret(hitInfo.getInsertionIndex());
    }

    /**
     * File drops are copied into the store and each copied file gets a markup line at the caret,
     * after which the attachment pane is expanded. Markup string drops, such as those started from
     * the attachment list, are inserted as they are. The drop is marked complete only for these
     * two kinds of content.
     */
    @FXML
    public void onTextAreaDragDropped(DragEvent event) {
        ExceptionCareFunctions.run(appAlerts, () -> {
            boolean success = false;
            try {
                Dragboard board = event.getDragboard();
                if (DragboardUtil.canCopy(board)) {
                    success = true;

                    List<URL> urls = DragboardUtil.getImageFileUrls(board);
                    List<ReadOnlyDelayedAttachedFile> copiedAttachedFiles = copyUrlsWithProgress(urls);
                    // Only files that finished copying are returned here, so a cancelled copy
                    // inserts lines for the files already copied and no more.
                    for (ReadOnlyDelayedAttachedFile attachedFile : copiedAttachedFiles) {
                        FileName fileName = DelayedAttachedFileUtil.computeAttachedFileName(attachedFile);
                        insertTextToTextAreaAtCaretLine(MarkupUtil.toSourceTextFromFile(fileName.getPath()));
                    }
                    attachedFileTitledPane.setExpanded(true);

                } else if (board.hasString()) {
                    String s = StringUtil.toNoNull(board.getString());
                    if (MarkupUtil.isMarkupText(s)) {
                        success = true;
                        insertTextToTextAreaAtCaretLine(s);
                    }
                }

            } finally {
                event.setDropCompleted(success);
                event.consume();
            }
        });
    }

    /**
     * Starts a COPY drag from the attachment list whose payload is the selected file's markup
     * text, so dropping it on the text area goes through the string branch of the text-area drop
     * handler.
     */
    @FXML
    public void onAttachedFileDragDetected(MouseEvent event) {
        ReadOnlyDelayedAttachedFile attachedFile = attachedFileListView.getSelectionModel().getSelectedItem();
        if (attachedFile == null) {
            return;
        }
        try {
            Dragboard board = attachedFileListView.startDragAndDrop(TransferMode.COPY);
            ClipboardContent content = new ClipboardContent();
            FileName fileName = DelayedAttachedFileUtil.computeAttachedFileName(attachedFile);
            content.putString(MarkupUtil.toSourceTextFromFile(fileName.getPath()));
            board.setContent(content);

        } finally {
            event.consume();
        }
    }

    @FXML
    public void onAttachedFileDragOver(DragEvent event) {
        ExceptionCareFunctions.run(appAlerts, () -> {
            try {
                Dragboard board = event.getDragboard();
                if (DragboardUtil.canCopy(board)) {
                    event.acceptTransferModes(TransferMode.COPY);
                }

            } finally {
                event.consume();
            }
        });
    }

    /**
     * Files dropped on the list are copied and listed like text-area drops, but no markup is
     * inserted into the body.
     */
    @FXML
    public void onAttachedFileDragDropped(DragEvent event) {
        ExceptionCareFunctions.run(appAlerts, () -> {
            boolean success = false;
            try {
                Dragboard board = event.getDragboard();
                if (DragboardUtil.canCopy(board)) {
                    success = true;

                    List<URL> urls = DragboardUtil.getImageFileUrls(board);
                    copyUrlsWithProgress(urls);
                }

            } finally {
                event.setDropCompleted(success);
                event.consume();
            }
        });
    }

    @FXML
    public void onStoreAction(ActionEvent event) {
        // An empty result means a field was invalid and its alert has already been shown.
        DraftLogItem item = buildLogItem().orElse(null);
        if (item == null) {
            return;
        }

        WebViewUtil.clearContent(webView);

        ExceptionCareFunctions.run(appAlerts, (() -> {
            // A null result, as after a duplicate id, leaves the stage open so the user can change
            // the date and retry.
            storedLogItem = commitWithProgress(item).orElse(null);
            if (storedLogItem != null) {
                stage.close();
            }
        }));
    }

    /**
     * Rebuilds the draft from the current fields and renders it, passing the caret's line so the
     * store can place it in the preview HTML. Invalid fields show their alert and skip the
     * preview.
     */
    @FXML
    public void onPreviewButtonClicked() {
        DraftLogItem item = buildLogItem().orElse(null);
        if (item == null) {
            return;
        }

        int caretPosition = textArea.getCaretPosition();
        String s = textArea.getText(0, caretPosition);
        // The appended space makes the count 1-based and includes the caret's own line: "" gives
        // 1, "a\n" gives 2 (without the space it would give 1), and "a\nb" gives 2.
        long caretLine = (s + " ").lines().count();

        // The HTML is built on the FX thread from the current draft; only the file writes run on
        // the executor.
        String indexHtmlFileContent = initParams.logItemStore.getPreviewHtml(item, (int) caretLine);
        singleTaskExecutor.submit(new FutureTask<>(() -> {
            ExceptionCareFunctions.run(appAlerts, (() -> {
                SecurityFiles files = initParams.context.getPathsFiles().getFiles();
                files.createDirectories(tempDir);
                files.writeString(previewIndexHtmlFile, indexHtmlFileContent);

                // Loading goes back to the FX thread, which WebView requires: once WebViewUtil
                // reports the view ready the file URI is loaded, and when it reports done the page
                // is reloaded.
                Platform.runLater(() ->
                        WebViewUtil.loadContent(webView, new WebViewUtil.LoadContentListener() {
                            @Override
                            public void onLoaded(WebEngine engine) {
                                engine.load(previewIndexHtmlFile.toUri().toString());
                            }

                            @Override
                            public void onDone(WebEngine engine) {
                                engine.reload();
                            }
                        }));
            }));
            return null;
        }));
    }

    /**
     * Asks for confirmation; on OK, the store's cancel and the temp directory removal are handed
     * to the delay task manager and the window closes at once without waiting for them.
     */
    private void onCancelActionImpl() {
        Alert alert = appAlerts.getCancelEdit();
        alert.showAndWait();

        if (alert.getResult() != ButtonType.OK) {
            return;
        }

        initParams.delayTaskManager.submit(() -> {
            try {
                initParams.logItemStore.cancel();
                removeTempDir();

            } catch (IOException e) {
                // A failed cleanup is only logged, as the window is already closing.
                logWarning(e);
            }
        });

        stage.close();
    }

    private void removeTempDir() throws IOException {
        SecurityFiles files = initParams.context.getPathsFiles().getFiles();
        files.deleteDirectoryIfExists(tempDir);
    }

    /**
     * Commits the draft inside a progress task and returns the stored item, or empty when the id
     * is a duplicate. The thumbnail loader and the preview are cleared before the store commits,
     * and the temp directory is removed only after a successful commit, so a duplicate-id failure
     * keeps the preview files for further edits.
     */
    private Optional<ReadOnlyLogItem> commitWithProgress(DraftLogItem draftLogItem) throws ExecutionException {
        ProgressController.InitParams<ReadOnlyLogItem> params = new ProgressController.InitParams<>(initParams.commonStyle,
                new ProgressTaskBase<>() {
                    @Override
                    protected ReadOnlyLogItem callImpl() throws InterruptedException, IOException {
                        updateMessage(RS.getCommonSaving());
                        try {
                            attachedFileLoader.clearSync();
                            WebViewUtil.clearContentSync(webView);
                            ReadOnlyLogItem result = initParams.logItemStore.commit(draftLogItem);
                            removeTempDir();
                            return result;

                        } catch (DuplicateLogItemIdException e) {
                            // Shows the duplicate-id alert from the FX thread, since this code
                            // runs in the progress task.
                            Platform.runLater(() -> appAlerts.getLogItemIdDuplicate().showAndWait());
                            return null;
                        }
                    }
                });

        return Optional.ofNullable(ProgressControllerHelper.showAndWait(params, stage));
    }

    /**
     * Inserts text as whole lines at the caret: a "\n" is added first unless the caret is at the
     * start or just after a "\n", and one always follows the text. For example, "abc" with the
     * caret at 3 and text "X" becomes "abc\nX\n"; with the caret at 0 it becomes "X\nabc".
     */
    private void insertTextToTextAreaAtCaretLine(String text) {
        StringBuilder sb = new StringBuilder();

        int pos = textArea.getCaretPosition();
        if (pos > 0) {
            String ch = textArea.getText().charAt(pos - 1) + "";
            if (!TEXT_AREA_LS.equals(ch)) {
                sb.append(TEXT_AREA_LS);
            }
        }
        sb.append(text);
        sb.append(TEXT_AREA_LS);
        textArea.insertText(pos, sb.toString());
    }

    /**
     * Copies each URL into the store within a progress task and returns the files copied, in
     * order. The result list is filled from the task's thread and read only after showAndWait
     * returns.
     */
    private List<ReadOnlyDelayedAttachedFile> copyUrlsWithProgress(List<URL> urls) throws ExecutionException {
        List<ReadOnlyDelayedAttachedFile> result = new ArrayList<>();
        var params = new ProgressController.InitParams<>(initParams.commonStyle,
                new ProgressTaskBase<>() {
                    @Override
                    protected TreeItem<LogItemSelectTreeValue> callImpl() throws IOException {
                        String message = RS.getSceneEditFileCopying();
                        int count = 0;
                        // The message takes the count done and the total, e.g. 0 of 3 at start and
                        // then 1 of 3, 2 of 3, 3 of 3.
                        updateMessage(String.format(message, count, urls.size()));
                        for (URL url : urls) {
                            // Cancellation is checked between files, so a file already being
                            // copied is finished and kept.
                            if (isCancelled()) {
                                break;
                            }

                            ReadOnlyDelayedAttachedFile copiedFile = initParams.logItemStore.addAttachedFile(url);
                            // The list view is updated through runLater because this runs off the
                            // FX thread.
                            addAttachedFileOnMainThread(copiedFile);
                            result.add(copiedFile);

                            count++;
                            updateMessage(String.format(message, count, urls.size()));
                        }
                        return null;
                    }

                    @Override
                    protected void succeeded() {
                    }
                });

        try {
            // An interruption is swallowed and the files copied so far are still returned.
            ProgressControllerHelper.showAndWait(params, stage, true);
        } catch (InterruptedException ignore) {
        }
        return result;
    }

    /**
     * Removes the file from the store and from the thumbnail loader inside a progress task; the
     * list entry and its markup lines are removed on the FX thread, and the preview is redrawn
     * afterwards.
     */
    private void removeFileWithProgress(ReadOnlyDelayedAttachedFile attachedFile) throws ExecutionException {

        var params = new ProgressController.InitParams<>(initParams.commonStyle,
                new ProgressTaskBase<>() {
                    @Override
                    protected Void callImpl() throws IOException {
                        String message = RS.getCommonDeleting();
                        updateMessage(message);
                        initParams.logItemStore.removeAttachedFile(attachedFile);
                        attachedFileLoader.remove(attachedFile);
                        removeMediaItemOnMainThread(attachedFile);
                        return null;
                    }
                });

        ProgressControllerHelper.showAndWait(params, stage);

        onPreviewButtonClicked();
    }

    /**
     * Replaces the list items with a snapshot of the store's attached files sorted by
     * AttachedFileComparator, on the FX thread.
     */
    private void updateAttachedFileListView() {
        Platform.runLater(() -> {
            attachedFileListView.setItems(
                    FXCollections.observableArrayList(
                            initParams.logItemStore.getAttachedFiles()
                                    .stream()
                                    .sorted(new AttachedFileComparator())
                                    .toList()));
        });
    }

    /**
     * Reads the fields in the order category, tags, date-time; the first invalid one shows its
     * alert and yields empty. The title and body may be empty and are never null here.
     */
    private Optional<DraftLogItem> buildLogItem() {
        String title = StringUtil.toNoNull(titleTextField.getText());

        LogItemCategory category = buildLogItemCategory().orElse(null);
        if (category == null) {
            return Optional.empty();
        }

        List<LogItemTag> tags = buildLogItemTags().orElse(null);
        if (tags == null) {
            return Optional.empty();
        }

        LocalDateTime dateTime = dateTimePicker.getValue().orElse(null);
        if (dateTime == null) {
            return Optional.empty();
        }

        String body = StringUtil.toNoNull(textArea.getText());
        DraftLogItem item = DraftLogItem.create(dateTime, title, category, tags, body, null);

        return Optional.of(item);
    }

    private Optional<LogItemCategory> buildLogItemCategory() {
        // A blank or unset box gives "" after strip, and LogItemCategory.create decides whether
        // that is valid; on failure the alert is shown and focus returns to the box.
        String category = UiControlUtil.getValue(categoryComboBox).orElse("").strip();
        return LogItemCategory.create(category)
                .or(() -> {
                    appAlerts.getInvalidCategory().showAndWait();
                    categoryComboBox.requestFocus();
                    return Optional.empty();
                });
    }

    /**
     * Blank boxes are skipped and the rest kept in box order; for example "a", "", "b", "" yields
     * [a, b]. The first invalid tag shows an alert, takes focus and fails the whole list.
     */
    private Optional<List<LogItemTag>> buildLogItemTags() {
        List<LogItemTag> tags = new ArrayList<>();
        for (ComboBox<String> tagComboBox : tagComboBoxes) {
            String tag = UiControlUtil.getValue(tagComboBox).orElse("").strip();
            if (tag.isEmpty()) {
                continue;
            }
            LogItemTag v = LogItemTag.create(tag).orElse(null);
            if (v == null) {
                appAlerts.getInvalidTag().showAndWait();
                tagComboBox.requestFocus();
                return Optional.empty();
            }
            tags.add(v);
        }
        return Optional.of(tags);
    }

    /**
     * Fills the controls from an existing item; the date picker gets the item's update time,
     * matching the label set in edit mode.
     */
    private void updateControlsByLogItem(ReadOnlyLogItem item) {
        ReadOnlyLogItemHeader header = item.getLogItemHeader();
        titleTextField.setText(header.getTitle());
        categoryComboBox.setValue(header.getCategory().getName());
        dateTimePicker.setValue(header.getUpdatedAt());

        // Tags are handed out to the boxes in order; with more than four tags the extra ones are
        // dropped when the queue runs out.
        LinkedList<ComboBox<String>> comboBoxQueue = new LinkedList<>(tagComboBoxes);
        for (LogItemTag tag : header.getTagList()) {
            ComboBox<String> comboBox = comboBoxQueue.poll();
            if (comboBox == null) {
                break;
            }
            comboBox.setValue(tag.getName());
        }

        textArea.setText(item.getBody());

        // The list fill is queued with runLater, so it runs after initialize returns.
        updateAttachedFileListView();
    }

    private void onAddAttachedFileActionImpl() {
        FileChooser fileChooser = new FileChooser();
        // Each extension becomes a glob pattern, e.g. "png" becomes "*.png", in a single image
        // filter.
        List<String> images = MediaFileUtil.imageExtensions.stream()
                .map(s -> "*." + s)
                .collect(Collectors.toList());
        fileChooser.setTitle(RS.getCommonAddFile());
        fileChooser.getExtensionFilters()
                .addAll(
                        new FileChooser.ExtensionFilter(RS.getCommonImage(), images)
                );
        if (lastChosenFile != null) {
            fileChooser.setInitialDirectory(lastChosenFile.getParent().toFile());
        }
        File file = fileChooser.showOpenDialog(stage);
        if (file == null) {
            return;
        }

        lastChosenFile = file.toPath();
        // The chosen file is copied like a dropped one, but no markup line is inserted into the
        // body.
        ExceptionCareFunctions.run(appAlerts, () -> copyUrlsWithProgress(List.of(file.toURI().toURL())));
    }

    /**
     * Queues the list addition on the FX thread; an item equal to one already listed raises a
     * RuntimeException there instead of being added twice.
     */
    private void addAttachedFileOnMainThread(ReadOnlyDelayedAttachedFile delayedAttachedFile) {
        Platform.runLater(() -> {
            if (findItemFromListView(delayedAttachedFile).isPresent()) {
                throw new RuntimeException();
            }

            attachedFileListView.getItems().add(delayedAttachedFile);
        });
    }

    /**
     * Queues removal on the FX thread; the item must already be listed, otherwise a
     * RuntimeException is raised there. Body markup lines that point to the file are removed too.
     */
    private void removeMediaItemOnMainThread(ReadOnlyDelayedAttachedFile delayedAttachedFile) {
        Platform.runLater(() -> {
            ReadOnlyDelayedAttachedFile target = findItemFromListView(delayedAttachedFile).orElse(null);
            if (target == null) {
                throw new RuntimeException();
            }
            attachedFileListView.getItems().remove(target);

            FileName fileName = DelayedAttachedFileUtil.computeAttachedFileName(target);
            removeMarkupLine(fileName.getPath());
        });
    }

    /**
     * Each markup piece that MarkupUtil.parse finds is mapped to empty when it equals the file's
     * markup and kept otherwise; the returned lines are joined with "\n" and replace the whole
     * body.
     */
    private void removeMarkupLine(Path src) {
        String srcMarkupText = MarkupUtil.toSourceTextFromFile(src);
        List<String> result = MarkupUtil.parse(textArea.getText(),
                markupText -> srcMarkupText.equals(markupText) ? Optional.empty() : Optional.of(markupText));

        textArea.setText(String.join(TEXT_AREA_LS, result));
    }

    /**
     * Same pass as removeMarkupLine, but markup equal to the old file's text is replaced with the
     * new file's text instead of dropped.
     */
    private void renameMarkupLine(Path src, Path dst) {
        String srcMarkupText = MarkupUtil.toSourceTextFromFile(src);
        String dstMarkupText = MarkupUtil.toSourceTextFromFile(dst);
        List<String> result = MarkupUtil.parse(textArea.getText(),
                markupText -> srcMarkupText.equals(markupText) ? Optional.of(dstMarkupText) : Optional.of(markupText));

        textArea.setText(String.join(TEXT_AREA_LS, result));
    }

    /**
     * Linear search by equals; returns the list's own instance, which removal then uses.
     */
    private Optional<ReadOnlyDelayedAttachedFile> findItemFromListView(ReadOnlyDelayedAttachedFile delayedAttachedFile) {
        for (ReadOnlyDelayedAttachedFile item : attachedFileListView.getItems()) {
            if (item.equals(delayedAttachedFile)) {
                return Optional.of(item);
            }
        }
        return Optional.empty();
    }

    /**
     * The base size is 1.2 times the area's current size, e.g. 12 becomes 14.4. A custom font also
     * scales by its percent value, so 125 gives 14.4 × 1.25 = 18.
     */
    private void updateTextAreaFontSize(FontInfo fontInfo) {
        double size = textArea.getFont().getSize() * 1.2;
        if (fontInfo.isDefault()) {
            textArea.setFont(Font.font(size));
        } else {
            String family = fontInfo.getFamily();
            double ratio = FontUtil.toPercentValue(fontInfo.getSize()) / 100.0;
            textArea.setFont(Font.font(family, size * ratio));
        }
    }

    /**
     * For each ScrollPane among the skin's children with a non-zero vertical value, the value is
     * set to 0 and then back, so its value property changes twice while the final position stays
     * the same.
     */
    private void updateTextAreaScrollTop() {
        TextAreaSkin skin = (TextAreaSkin) textArea.getSkin();
        skin.getChildren().forEach(node -> {
            if (node instanceof ScrollPane scrollPane) {
                double v = scrollPane.getVvalue();
                if (v != 0.0) {
                    scrollPane.setVvalue(0.0);
                    scrollPane.setVvalue(v);
                }
            }
        });
    }

    @SuppressWarnings("unused")
    private void addSampleImageAttachment() throws IOException, SQLException, ExecutionException {
        List<ReadOnlyDelayedAttachedFile> copiedDelayedAttachedFiles = copyUrlsWithProgress(List.of(ResourceUrls.Sample.NEW_IMG));
        for (ReadOnlyDelayedAttachedFile delayedAttachedFile : copiedDelayedAttachedFiles) {
            AttachedFile attachedFile = delayedAttachedFile.getAttachedFile();
            insertTextToTextAreaAtCaretLine(MarkupUtil.toSourceTextFromFile(attachedFile.getFile()));
        }
    }

    /**
     * Everything the editor needs from its caller. Every field is required non-null except
     * verifiedLocalDateTime, which is read only when a new item is created.
     */
    static class InitParams {
        final CommonStyle commonStyle;
        final UiSetting uiSetting;
        final UserLogContext context;
        /**
         * Runs the store cancel and temp directory cleanup after a confirmed cancel, without the
         * window waiting for them.
         */
        final DelayTaskManager delayTaskManager;
        final LogItemStore logItemStore;
        final List<LogItemCategory> categories;
        final List<LogItemTag> tags;
        /**
         * Starting date-time for a new item; it is ignored in edit mode, where the item's update
         * time is used.
         */
        final LocalDateTime verifiedLocalDateTime;


        InitParams(CommonStyle commonStyle,
                   UiSetting uiSetting,
                   UserLogContext context,
                   DelayTaskManager delayTaskManager,
                   LogItemStore logItemStore,
                   List<LogItemCategory> categories,
                   List<LogItemTag> tags,
                   LocalDateTime verifiedLocalDateTime) {
            this.commonStyle = Objects.requireNonNull(commonStyle);
            this.uiSetting = Objects.requireNonNull(uiSetting);
            this.context = Objects.requireNonNull(context);
            this.delayTaskManager = Objects.requireNonNull(delayTaskManager);
            this.logItemStore = Objects.requireNonNull(logItemStore);
            this.categories = Objects.requireNonNull(categories);
            this.tags = Objects.requireNonNull(tags);
            this.verifiedLocalDateTime = verifiedLocalDateTime;
        }

    }
}
