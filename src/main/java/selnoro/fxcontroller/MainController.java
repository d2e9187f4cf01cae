/*
 * Runs the main log window: it loads the window layout, shows a tree of selection nodes and a list
 * of log item ids, and renders the selected item's index page in a web view. All data access goes
 * through the current UserLogContext held by userLogContextNotificator. When that context changes,
 * the store factory, tree builder and headline loader are rebuilt. Each edit, trash, restore,
 * delete, sample or cache rebuild runs as a progress task off the FX thread. The task updates the
 * cache and builds a new tree root, and updateLogItemWithProgress installs that root and tries to
 * keep the previous selection. Selecting a list row loads the item on focusExecutor and then sets
 * currentLogItem on the FX thread, which decides which item buttons are visible.
 */
package selnoro.fxcontroller;

import java.awt.Desktop;
import java.io.IOException;
import java.nio.file.Path;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.fxml.FXML;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ListView;
import javafx.scene.control.MenuButton;
import javafx.scene.control.SplitPane;
import javafx.scene.control.TextField;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebView;
import javafx.stage.Stage;

import selnoro.Config;
import selnoro.RS;
import selnoro.ResourceUrls;
import selnoro.app.AppPathsFiles;
import selnoro.app.AppSetting;
import selnoro.app.AppSettingStore;
import selnoro.app.UiSetting;
import selnoro.app.UiSettingStore;
import selnoro.common.Holder;
import selnoro.common.LoggerMixin;
import selnoro.common.SingleTaskExecutor;
import selnoro.common.SubThread;
import selnoro.model.base.DelayTaskManager;
import selnoro.model.base.LogItemId;
import selnoro.model.base.LogItemIdUtil;
import selnoro.model.base.ReadOnlyLogItem;
import selnoro.model.cache.CacheManager;
import selnoro.model.cache.index.SearchConditionParser;
import selnoro.model.context.UserLogContext;
import selnoro.model.parser.LogItemRecovery;
import selnoro.model.store.LogItemStore;
import selnoro.model.store.LogItemStoreFactory;
import selnoro.model.store.LogItemStoreUtil;

import org.xml.sax.SAXException;

/**
 * Registers itself as stage-open, stage-close and context-change listener; most state is only
 * valid after initialize and after the first context has been created by initWithProgress.
 */
public class MainController implements StageUtil.OnStageClosedListener, StageUtil.OnStageOpenedListener, UserLogContextNotificator.Listener, LoggerMixin {
	/**
	 * Bundles the paths, app settings and UI settings; each is required non-null, so a missing one
	 * fails at construction rather than later.
	 */
	public static class InitParams {
		final AppPathsFiles appPathsFiles;
		final AppSetting appSetting;
		final UiSetting uiSetting;
		public InitParams(AppPathsFiles appPathsFiles, AppSetting appSetting, UiSetting uiSetting) {
			this.appPathsFiles = Objects.requireNonNull(appPathsFiles);
			this.appSetting = Objects.requireNonNull(appSetting);
			this.uiSetting = Objects.requireNonNull(uiSetting);
		}
	}

	/**
	 * The listeners are attached before initialize, and initialize relies on the controls injected
	 * by FxmlUtil.load, so the load must come first.
	 */
	public static MainController create(Stage stage, InitParams initParams) throws IOException {
		Objects.requireNonNull(stage);
		Objects.requireNonNull(initParams);

		FxmlUtil.LoadedItem<MainController> fxml = FxmlUtil.load(ResourceUrls.Fxml.MAIN_FXML);
		var root = fxml.getRootNode();
		stage.setScene(new Scene(root));
		var controller = fxml.getController();
		StageUtil.setOnStageClosedListener(stage, controller);
		StageUtil.setOnStageOpenedListener(stage, controller);
		controller.initialize(stage, initParams);

		return controller;
	}

	@Override
	public void onStageClosed() {
		// Shutdown runs inside a progress dialog so the user sees an exiting message while
		// settings are saved and the context is closed.
		var params = new ProgressController.InitParams<Void>(commonStyle, new ProgressTaskBase<Void>() {
			@Override
			protected Void callImpl() throws IOException, SQLException {
				updateMessage(RS.getCommonExiting());
				try {
					// Window and split pane geometry are copied into the UI setting before it is
					// written, so the stored file reflects the closing state.
					MainControllerHelper.updateUiSetting(initParams.uiSetting, stage, splitPane);
					UiSettingStore.store(initParams.uiSetting, initParams.appPathsFiles.getPaths().getUiSettingFile(), initParams.appPathsFiles.getFiles());

					var context = userLogContextNotificator.getContext();
					try {
						var files = context.getPathsFiles().getFiles();
						var paths = context.getPathsFiles().getPaths();
						files.deleteDirectoryIfExists(paths.getTempDir());
					} catch (IOException e) {
						logWarning(e);
					}

					context.close();
				} finally {
					delayTaskManager.shutdown();
					focusExecutor.shutdown();
					if (logHeadlineLoader != null) {
						logHeadlineLoader.close();
					}
				}
				return null;
			}
		});
		// Errors from the shutdown task are reported through appAlerts instead of escaping the
		// close handler.
		ExceptionCareFunctions.run(appAlerts, () -> {
			ProgressControllerHelper.showAndWait(params, stage);
		});
	}

	@Override
	public void onStageOpened() {
		// Stored window and split pane settings are applied only once the stage has opened.
		MainControllerHelper.initializeByUiSetting(initParams.uiSetting, stage, splitPane);
	}

	@Override
	public void onUserLogContextChanged(UserLogContext context) {
		// Rebuilds every object tied to the previous context; initWithProgress reads
		// cacheManagerInitializeResult right after resetting the context, so this handler is where
		// that value is set.
		ExceptionCareFunctions.run(appAlerts, () -> {
			logItemStoreFactory = new LogItemStoreFactory(context.getPathsFiles());
			cacheManagerInitializeResult = context.getCacheManager().initialize();
			logItemSelectTreeItemBuilder = new LogItemSelectTreeItemBuilder(initParams.uiSetting.getMainSceneTreeViewSetting(), appAlerts, context.getCacheManager(), focusExecutor, ids -> {
				// The callback can fire off the FX thread, so the list update is posted with
				// runLater.
				Platform.runLater(() -> updateLogItemHeaderListView(ids));
			});
			// The old loader is closed before it is replaced so its resources are not left open.
			if (logHeadlineLoader != null) {
				logHeadlineLoader.close();
			}
			logHeadlineLoader = new LogHeadlineLoader(logHeadlineListView, context);
			// The cell factory is set again so new cells read headlines through the new loader
			// rather than the closed one.
			logHeadlineListView.setCellFactory(param -> new LogHeadlineListCell(logHeadlineLoader));

			MainControllerHelper.createStyleCss(context.getPathsFiles());
		});
	}

	@FXML
	public TreeView<LogItemSelectTreeValue> logItemSelectTreeView;
	@FXML
	public ListView<LogItemId> logHeadlineListView;
	@FXML
	public WebView webView;
	@FXML
	public TextField searchField;
	@FXML
	public Button webViewBackButton;
	@FXML
	public Button webViewLaunchBrowserButton;
	@FXML
	public Button logItemEditButton;
	@FXML
	public Button logItemTrashButton;
	@FXML
	public Button logItemRecoverButton;
	@FXML
	public Button logItemDeleteButton;
	@FXML
	public SplitPane splitPane;
	@FXML
	public MenuButton menuButton;

	/**
	 * Owns the current UserLogContext; every handler reads the context from here at call time
	 * instead of caching it.
	 */
	private final UserLogContextNotificator userLogContextNotificator = new UserLogContextNotificator();
	/**
	 * Null until the first context change; onStageClosed and the cache rebuild check for null
	 * before using it.
	 */
	private LogHeadlineLoader logHeadlineLoader;

	private LogItemStoreFactory logItemStoreFactory;
	private LogItemSelectTreeItemBuilder logItemSelectTreeItemBuilder;

	private Stage stage;
	private CommonStyle commonStyle;
	private AppAlerts appAlerts;
	private InitParams initParams;
	/**
	 * Runs the lookup for the selected list row off the FX thread; the tree builder also gets it.
	 */
	private final SingleTaskExecutor focusExecutor = new SingleTaskExecutor();
	/**
	 * Used to defer writing app settings; shut down when the window closes.
	 */
	private final DelayTaskManager delayTaskManager = DelayTaskManager.create();
	/**
	 * Item shown in the web view, or null; item actions return early on null.
	 */
	private ReadOnlyLogItem currentLogItem;
	/**
	 * Ids of items just edited, whose page must be reloaded once after loading so the web view
	 * shows the stored change.
	 */
	private final Set<LogItemId> needReloadLogItemIds = new HashSet<>();
	/**
	 * Set on context change and read by initWithProgress; it is set to null when a fresh user log
	 * directory was seeded with a sample, which skips the full cache rebuild.
	 */
	private CacheManager.InitializeResult cacheManagerInitializeResult;

	private void initialize(Stage stage, InitParams initParams) {
		this.stage = Objects.requireNonNull(stage);
		this.initParams = Objects.requireNonNull(initParams);

		stage.setTitle(RS.getCommonOfflineLog());

		userLogContextNotificator.addListener(this);

		WebViewUtil.setupForApp(webView);
		// The back button follows the history position: at index 0 it is disabled; at index 2
		// whose entry URL ends in ".html" it is disabled; at index 2 on any other URL it is
		// enabled.
		WebViewUtil.setHistoryChangedListener(webView, (index, entries) -> {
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

		logItemSelectTreeView.setCellFactory(param -> new ActionTreeCell());
		// Selecting a tree node only notifies its value; the headline list is filled from the
		// builder's callback.
		logItemSelectTreeView.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> {
			if (newValue != null) {
				newValue.getValue().notifySelected();
			}
		});
		logItemSelectTreeView.setShowRoot(false);

		// A fixed row height matches the size LogHeadlineListCell draws at.
		logHeadlineListView.setFixedCellSize(LogHeadlineListCell.FIXED_CELL_SIZE_HEIGHT);
		logHeadlineListView.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> {
			if (newValue == null) {
				updateCurrentLogItem(null);
			} else {
				var id = newValue;
				// The cache lookup runs on focusExecutor; done() posts the result back to the FX
				// thread. An id missing from the cache yields null, which clears the view.
				focusExecutor.submit(new FutureTask<ReadOnlyLogItem>(() -> {
					var cacheManager = userLogContextNotificator.getContext().getCacheManager();
					return cacheManager.getLogItemIndexCache().getLogItemWithTrashed(id).orElse(null);
				}) {
					@Override
					protected void done() {
						super.done();
						ExceptionCareFunctions.run(appAlerts, () -> {
							try {
								ReadOnlyLogItem result = get();
								Platform.runLater(() -> updateCurrentLogItem(result));
							} catch (InterruptedException | CancellationException ignore) {
							}
						});
					}
				});
			}
		});

		// A debug directory from Config overrides the user log directory from the app paths.
		var userLogDir = Config.Debug.DEBUG_USER_LOG_DIR != null ? Config.Debug.DEBUG_USER_LOG_DIR : initParams.appPathsFiles.getPaths().getUserLogDir();
		logFine("userLogDir : " + userLogDir.toString());

		// commonStyle and appAlerts must exist before initWithProgress, whose progress dialog and
		// error alerts use them.
		updateCommonStyle();

		// The context is created on a later FX pulse, after initialize has returned.
		Platform.runLater(() -> initWithProgress(userLogDir));
	}

	@FXML
	public void onLogItemNewAction() {
		// Preparing the new store runs in a progress task because it queries the cache for all
		// categories and tags.
		var params = new ProgressController.InitParams<>(commonStyle, new ProgressTaskBase<EditController.InitParams>() {
			@Override
			protected EditController.InitParams callImpl() throws SQLException {
				updateMessage(RS.getCommonPreparing());

				return createEditInitParams(logItemStoreFactory.createLogItemStoreAsNew());
			}
		});
		ExceptionCareFunctions.run(appAlerts, () -> {
			var initParams = ProgressControllerHelper.showAndWait(params, stage);
			// A null result means the preparation gave no parameters, so no editor is opened.
			if (initParams == null) {
				return;
			}

			var stage = StageUtil.createStage(this.stage);
			var controller = EditController.create(stage, initParams);
			stage.showAndWait();

			// No stored item means the editor closed without saving, so the cache and tree are
			// left unchanged.
			var logItem = controller.getStoredLogItem().orElse(null);
			if (logItem == null) {
				return;
			}

			updateLogItemWithProgress(new ProgressTaskBase<TreeItem<LogItemSelectTreeValue>>() {
				@Override
				protected TreeItem<LogItemSelectTreeValue> callImpl() throws IOException, SQLException {
					updateMessage(RS.getCommonUpdating());

					updateLogItem(logItem);

					return preUpdateTreeView();
				}
			});
		});
	}

	/**
	 * verifiedLocalDateTime is computed only for NEW stores; for edit stores it is passed as null.
	 */
	private EditController.InitParams createEditInitParams(LogItemStore store) throws SQLException {
		var context = userLogContextNotificator.getContext();
		var indexCache = context.getCacheManager().getLogItemIndexCache();
		var categories = indexCache.getAllLogItemCategories();
		var tags = indexCache.getAllLogItemTags();
		var verifiedLocalDateTime = store.getType() == LogItemStore.Type.NEW ? LogItemIdUtil.createVerifiedLocalDateTime(context.getPathsFiles()) : null;

		return new EditController.InitParams(commonStyle, initParams.uiSetting, context, delayTaskManager, store, categories, tags, verifiedLocalDateTime);
	}

	@FXML
	public void onLogItemEditAction() {
		if (currentLogItem == null) {
			return;
		}

		var context = userLogContextNotificator.getContext();
		var id = currentLogItem.getLogItemHeader().getId();
		// Edit preparation runs off the FX thread; the web view content is cleared synchronously
		// before the store is opened.
		var params = new ProgressController.InitParams<>(commonStyle, new ProgressTaskBase<EditController.InitParams>() {
			@Override
			protected EditController.InitParams callImpl() throws IOException, SQLException {
				updateMessage(RS.getCommonPreparing());

				try {
					WebViewUtil.clearContentSync(webView);

					LogItemStore store = logItemStoreFactory.createLogItemStoreAsEdit(id);

					return createEditInitParams(store);
				} catch (InterruptedException e) {
					throw new RuntimeException(e);
				} catch (SAXException e) {
					// ask on the FX thread whether to recover the unparsable log item
					var latch = new CountDownLatch(1);
					var result = new Holder<ButtonType>(null);
					Platform.runLater(() -> {
						try {
							Alert alert = MainController.this.appAlerts.getForParseLogItemExceptionConfirm(new ParseLogItemException(e));
							alert.showAndWait();
							result.value = alert.getResult();
						} finally {
							latch.countDown();
						}
					});
					try {
						latch.await();
					} catch (InterruptedException ie) {
						logWarning(ie);
					}

					// Only OK rebuilds the item with LogItemRecovery and opens the rebuilt item
					// for editing; any other answer ends the task with null.
					if (result.value == ButtonType.OK) {
						var recoveredLogItem = LogItemRecovery.recover(id, context.getPathsFiles());

						LogItemStore store = logItemStoreFactory.createLogItemStoreAsEdit(recoveredLogItem);

						return createEditInitParams(store);
					} else {
						return null;
					}
				}
			}
		});
		ExceptionCareFunctions.run(appAlerts, () -> {
			var initParams = ProgressControllerHelper.showAndWait(params, stage);
			// The web view was cleared during preparation, so the current item is shown again when
			// no editor opens.
			if (initParams == null) {
				updateCurrentLogItem(currentLogItem);
				return;
			}

			var stage = StageUtil.createStage(this.stage);
			var controller = EditController.create(stage, initParams);
			stage.showAndWait();

			var logItem = controller.getStoredLogItem().orElse(null);
			if (logItem == null) {
				// Cancelling the editor also shows the current item again, because its page was
				// cleared before editing.
				updateCurrentLogItem(currentLogItem);
				return;
			}

			// The id is marked so that the next page load of this item reloads once and shows the
			// saved content.
			needReloadLogItemIds.add(logItem.getLogItemHeader().getId());

			updateLogItemWithProgress(new ProgressTaskBase<TreeItem<LogItemSelectTreeValue>>() {
				@Override
				protected TreeItem<LogItemSelectTreeValue> callImpl() throws IOException, SQLException {
					updateMessage(RS.getCommonUpdating());

					updateLogItem(logItem);

					return preUpdateTreeView();
				}
			});
		});
	}

	@FXML
	public void onLogItemTrashAction() {
		// Trashing asks for confirmation first. If the stored item cannot be parsed, the user may
		// rebuild it and trash the rebuilt copy instead.
		ExceptionCareFunctions.run(appAlerts, () -> {
			if (currentLogItem == null) {
				return;
			}

			var context = userLogContextNotificator.getContext();
			var id = currentLogItem.getLogItemHeader().getId();
			var title = currentLogItem.getLogItemHeader().getTitle();
			var alert = appAlerts.getLogItemTrashConfirmation(title);
			alert.showAndWait();
			if (alert.getResult() != ButtonType.OK) {
				return;
			}
			try {
				trashLogItem(id);
			} catch (ParseLogItemException e) {
				logWarning(e);

				var recoveryAlert = appAlerts.getForParseLogItemExceptionConfirm(e);
				recoveryAlert.showAndWait();
				if (recoveryAlert.getResult() != ButtonType.OK) {
					return;
				}

				var recoveredLogItem = LogItemRecovery.recover(id, context.getPathsFiles());
				trashLogItem(recoveredLogItem);
			}
		});
	}

	/**
	 * ParseLogItemException thrown inside the task comes back wrapped in ExecutionException. It is
	 * unwrapped here so the caller can offer recovery; any other cause is rethrown unchanged.
	 */
	private void trashLogItem(LogItemId id) throws ExecutionException, ParseLogItemException {
		try {
			updateLogItemWithProgress(new ProgressTaskBase<TreeItem<LogItemSelectTreeValue>>() {
				@Override
				protected TreeItem<LogItemSelectTreeValue> callImpl() throws IOException, SQLException, ParseLogItemException {
					updateMessage(RS.getCommonUpdating());

					try {
						WebViewUtil.clearContentSync(webView);
						var updatedLogItem = LogItemStoreUtil.updateAsTrashed(id, logItemStoreFactory);
						updateLogItem(updatedLogItem);
					} catch (InterruptedException e) {
						throw new RuntimeException(e);
					} catch (SAXException e) {
						throw new ParseLogItemException(e);
					}

					return preUpdateTreeView();
				}
			});
		} catch (ExecutionException e) {
			if (e.getCause() instanceof ParseLogItemException) {
				throw (ParseLogItemException) e.getCause();
			} else {
				throw e;
			}
		}
	}

	/**
	 * Trashes an item already rebuilt in memory, so no SAXException path is needed.
	 */
	private void trashLogItem(ReadOnlyLogItem logItem) throws ExecutionException {
		updateLogItemWithProgress(new ProgressTaskBase<TreeItem<LogItemSelectTreeValue>>() {
			@Override
			protected TreeItem<LogItemSelectTreeValue> callImpl() throws IOException, SQLException {
				updateMessage(RS.getCommonUpdating());

				try {
					WebViewUtil.clearContentSync(webView);

					var updatedLogItem = LogItemStoreUtil.updateAsTrashed(logItem, logItemStoreFactory);
					updateLogItem(updatedLogItem);
				} catch (InterruptedException e) {
					throw new RuntimeException(e);
				}

				return preUpdateTreeView();
			}
		});
	}

	@FXML
	public void onLogItemRecoverAction() {
		// Acts on trashed items only, since the restore button is visible only when the item has a
		// trashed time. A parse failure is handled the same way as in trashing.
		ExceptionCareFunctions.run(appAlerts, () -> {
			if (currentLogItem == null) {
				return;
			}

			var context = userLogContextNotificator.getContext();
			var id = currentLogItem.getLogItemHeader().getId();
			try {
				recoverLogItem(id);
			} catch (ParseLogItemException e) {
				logWarning(e);

				var alert = appAlerts.getForParseLogItemExceptionConfirm(e);
				alert.showAndWait();
				if (alert.getResult() != ButtonType.OK) {
					return;
				}

				var recoveredLogItem = LogItemRecovery.recover(id, context.getPathsFiles());
				recoverLogItem(recoveredLogItem);
			}
		});
	}

	/**
	 * Restores a trashed item by id and unwraps ParseLogItemException from ExecutionException, in
	 * the same way as the trash variant.
	 */
	private void recoverLogItem(LogItemId id) throws ExecutionException, ParseLogItemException {
		try {
			updateLogItemWithProgress(new ProgressTaskBase<TreeItem<LogItemSelectTreeValue>>() {
				@Override
				protected TreeItem<LogItemSelectTreeValue> callImpl() throws IOException, SQLException, ParseLogItemException {
					updateMessage(RS.getCommonUpdating());

					try {
						WebViewUtil.clearContentSync(webView);
						var updatedLogItem = LogItemStoreUtil.updateAsRecovered(id, logItemStoreFactory);
						updateLogItem(updatedLogItem);
					} catch (InterruptedException e) {
						throw new RuntimeException(e);
					} catch (SAXException e) {
						throw new ParseLogItemException(e);
					}

					return preUpdateTreeView();
				}
			});
		} catch (ExecutionException e) {
			if (e.getCause() instanceof ParseLogItemException) {
				throw (ParseLogItemException) e.getCause();
			} else {
				throw e;
			}
		}
	}

	/**
	 * Restores an item already rebuilt in memory, so only interruption needs handling.
	 */
	private void recoverLogItem(ReadOnlyLogItem logItem) throws ExecutionException {
		updateLogItemWithProgress(new ProgressTaskBase<TreeItem<LogItemSelectTreeValue>>() {
			@Override
			protected TreeItem<LogItemSelectTreeValue> callImpl() throws IOException, SQLException, ParseLogItemException {
				updateMessage(RS.getCommonUpdating());

				try {
					WebViewUtil.clearContentSync(webView);

					var updatedLogItem = LogItemStoreUtil.updateAsRecovered(logItem, logItemStoreFactory);
					updateLogItem(updatedLogItem);
				} catch (InterruptedException e) {
					throw new RuntimeException(e);
				}

				return preUpdateTreeView();
			}
		});
	}

	@FXML
	public void onLogItemDeleteAction() {
		// Deletion is permanent, so it asks for confirmation before it starts the task.
		ExceptionCareFunctions.run(appAlerts, () -> {
			if (currentLogItem == null) {
				return;
			}

			var context = userLogContextNotificator.getContext();
			var title = currentLogItem.getLogItemHeader().getTitle();
			var id = currentLogItem.getLogItemHeader().getId();
			var alert = appAlerts.getLogItemDeleteConfirmation(title);
			alert.showAndWait();
			if (alert.getResult() != ButtonType.OK) {
				return;
			}

			updateLogItemWithProgress(new ProgressTaskBase<TreeItem<LogItemSelectTreeValue>>() {
				@Override
				protected TreeItem<LogItemSelectTreeValue> callImpl() throws IOException, SQLException {
					updateMessage(RS.getCommonDeleting());

					var files = context.getPathsFiles().getFiles();
					var paths = context.getPathsFiles().getPaths();

					// move the log item directory into the temp dir before deleting it
					var srcDir = paths.getLogItemDir(id);
					var dstDir = paths.getTempDir().resolve(UUID.randomUUID().toString());

					files.createDirectories(dstDir.getParent());
					files.move(srcDir, dstDir);
					files.deleteDirectoryIfExists(dstDir);

					// The cache entry and cached headline are dropped only after the files are
					// gone.
					context.getCacheManager().deleteLogItem(id);

					logHeadlineLoader.remove(id);

					return preUpdateTreeView();
				}
			});
		});
	}

	@FXML
	public void onSettingAction() {
		// The dialog edits a copy, so Cancel leaves the live settings untouched; only OK copies
		// the changes back.
		var work = AppSetting.create();
		work.copy(initParams.appSetting);

		var stage = StageUtil.createStage(this.stage);
		var controller = SettingController.create(stage, new SettingController.InitParams(work, appAlerts, commonStyle));
		stage.showAndWait();

		if (controller.isOk()) {
			initParams.appSetting.copy(work);
			// The style and alerts are rebuilt right away so the new font applies at once.
			updateCommonStyle();

			// Writing the settings file is deferred through delayTaskManager; write errors are
			// shown via appAlerts.
			delayTaskManager.submit(() -> {
				ExceptionCareFunctions.run(appAlerts, () -> {
					AppSettingStore.store(initParams.appPathsFiles.getPaths().getAppSettingFile(), initParams.appSetting, initParams.appPathsFiles.getFiles());
				});
			});
		}
	}

	@FXML
	public void onAddSampleLogAction() {
		ExceptionCareFunctions.run(appAlerts, () -> {
			var alert = appAlerts.getCreateSampleLog();
			alert.showAndWait();
			if (alert.getResult() != ButtonType.OK) {
				return;
			}

			var context = userLogContextNotificator.getContext();

			updateLogItemWithProgress(new ProgressTaskBase<TreeItem<LogItemSelectTreeValue>>() {
				@Override
				protected TreeItem<LogItemSelectTreeValue> callImpl() throws IOException, SQLException {
					updateMessage(RS.getCommonUpdating());

					// Sample creation may produce no item; the tree is rebuilt either way.
					var logItem = MainControllerHelper.createSampleLog(appAlerts, context.getPathsFiles(), logItemStoreFactory).orElse(null);
					if (logItem != null) {
						updateLogItem(logItem);
					}

					return preUpdateTreeView();
				}
			});
		});
	}

	@FXML
	public void onRecreateAllCacheAction() {
		// Rebuilding every cache entry can take long, so the user confirms first.
		var alert = appAlerts.getRecreateCache();
		alert.showAndWait();
		if (alert.getResult() != ButtonType.OK) {
			return;
		}

		recreateAllCacheWithProgress();
	}

	private void recreateAllCacheWithProgress() {
		var context = userLogContextNotificator.getContext();

		ExceptionCareFunctions.run(appAlerts, () -> {
			updateLogItemWithProgress(new CreateCacheProgressTask(appAlerts, context.getCacheManager()) {
				@Override
				protected TreeItem<LogItemSelectTreeValue> callImpl() throws IOException, SQLException {
					if (logHeadlineLoader != null) {
						// Cached headlines are cleared before the rebuild so the list does not
						// show stale text from the old cache.
						MainController.this.logHeadlineLoader.clearSync();
					}
					// The inherited task rebuilds the cache first; the tree root is built from the
					// new cache afterwards.
					super.callImpl();

					return preUpdateTreeView();
				}
			});
		});
	}

	@FXML
	public void onWebViewBackAction() {
		// Goes one step back in the web view history; the button's state is kept by the history
		// listener set in initialize.
		webView.getEngine().getHistory().go(-1);
	}

	@FXML
	public void onWebViewLaunchBrowserAction() {
		if (currentLogItem == null) {
			return;
		}

		// Both desktop support and the BROWSE action are checked; if either is missing, the
		// browser-not-supported alert is shown.
		if (!Desktop.isDesktopSupported()) {
			appAlerts.getBrowserNotSupported().showAndWait();
			return;
		}

		var desktop = Desktop.getDesktop();
		if (!desktop.isSupported(Desktop.Action.BROWSE)) {
			appAlerts.getBrowserNotSupported().showAndWait();
			return;
		}

		ExceptionCareFunctions.run(appAlerts, () -> {
			var id = currentLogItem.getLogItemHeader().getId();
			// Opens the item's index file from disk in the system browser.
			var paths = userLogContextNotificator.getContext().getPathsFiles().getPaths().getLogItemPaths(id);
			var target = paths.getIndexFile();
			desktop.browse(target.toUri());
		});
	}

	@FXML
	public void onAboutAction() {
		ExceptionCareFunctions.run(appAlerts, () -> {
			var stage = StageUtil.createStage(this.stage);
			AboutController.create(stage, commonStyle, initParams.appPathsFiles);
			stage.showAndWait();
		});
	}

	@FXML
	public void onSearchAction() {
		var text = searchField.getText();
		// An empty query does nothing, and the current list stays as it is.
		if (text.isEmpty()) {
			return;
		}

		var params = new ProgressController.InitParams<>(commonStyle, new ProgressTaskBase<List<LogItemId>>() {
			@Override
			protected List<LogItemId> callImpl() throws SQLException {
				updateMessage(RS.getCommonSearching());

				var indexCache = userLogContextNotificator.getContext().getCacheManager().getLogItemIndexCache();
				var searchCondition = SearchConditionParser.parse(text);
				// The search covers trashed items too; the ids found replace the list contents.
				return indexCache.getLogItemIdsBySearchConditionWithTrashed(searchCondition);
			}
		});
		ExceptionCareFunctions.run(appAlerts, () -> {
			var result = ProgressControllerHelper.showAndWait(params, stage);
			updateLogItemHeaderListView(result);
		});
	}

	@FXML
	public void onExit() {
		stage.close();
	}

	private void initWithProgress(Path userLogDir) {
		var params = new ProgressController.InitParams<TreeItem<LogItemSelectTreeValue>>(commonStyle, new ProgressTaskBase<TreeItem<LogItemSelectTreeValue>>() {
			@Override
			protected TreeItem<LogItemSelectTreeValue> callImpl() throws IOException, SQLException {
				updateMessage(RS.getCommonLoading());

				// The context is created inside the task, and resetting the notificator rebuilds
				// the store factory and other context objects.
				var context = UserLogContext.create(userLogDir);
				userLogContextNotificator.reset(context);

				var files = context.getPathsFiles().getFiles();
				var paths = context.getPathsFiles().getPaths();
				// A missing HTML dir marks a fresh user log directory, which is seeded with a
				// sample log. cacheManagerInitializeResult is then set to null so no full rebuild
				// follows.
				if (!files.exists(paths.getHtmlDir())) {
					var logItem = MainControllerHelper.createSampleLog(appAlerts, context.getPathsFiles(), logItemStoreFactory).orElse(null);
					if (logItem != null) {
						updateLogItem(logItem);
					} else {
						logWarning("could not create sample");
					}
					cacheManagerInitializeResult = null;
				}

				return preUpdateTreeView();
			}
		});
		ExceptionCareFunctions.run(appAlerts, () -> {
			var result = ProgressControllerHelper.showAndWait(params, stage);
			// If the cache was just CREATED, the tree from this task is discarded and a full cache
			// rebuild follows, which installs its own root.
			if (cacheManagerInitializeResult == CacheManager.InitializeResult.CREATED) {
				recreateAllCacheWithProgress();
			} else {
				logItemSelectTreeView.setRoot(result);
			}
		});
	}

	private void updateLogItemWithProgress(ProgressTaskBase<TreeItem<LogItemSelectTreeValue>> task) throws ExecutionException {
		// The selection is captured before the task runs because the tree is replaced afterwards.
		var treeViewSelectedItem = logItemSelectTreeView.getSelectionModel().getSelectedItem();
		var treeViewSelectedIndex = logItemSelectTreeView.getSelectionModel().getSelectedIndex();
		var listViewSelectedIndex = logHeadlineListView.getSelectionModel().getSelectedIndex();
		var initParams = new ProgressController.InitParams<>(commonStyle, task);
		var result = ProgressControllerHelper.showAndWait(initParams, stage);
		// A null result leaves the tree and selection as they were.
		if (result == null) {
			return;
		}
		logItemSelectTreeView.setRoot(result);

		// Selection is restored only when the node at the same row has the same name. Example: row
		// 3 named "Work" before and after restores row 3 and the old list index; a different name
		// or a missing row clears both tree and list.
		var newItem = logItemSelectTreeView.getTreeItem(treeViewSelectedIndex);
		if (equalsTreeItem(treeViewSelectedItem, newItem)) {
			logItemSelectTreeView.getSelectionModel().select(treeViewSelectedIndex);
			logHeadlineListView.getSelectionModel().select(listViewSelectedIndex);
		} else {
			logItemSelectTreeView.getSelectionModel().clearSelection();
			logHeadlineListView.getItems().clear();
		}
	}

	/**
	 * Runs on the progress task thread and only builds the root; the caller installs it on the FX
	 * thread.
	 */
	@SubThread
	private TreeItem<LogItemSelectTreeValue> preUpdateTreeView() throws SQLException {
		return logItemSelectTreeItemBuilder.build();
	}

	private void updateLogItemHeaderListView(List<LogItemId> ids) {
		// Replaces the list contents, so the old selection is dropped.
		logHeadlineListView.setItems(FXCollections.observableArrayList(ids));
	}

	/**
	 * Null clears the page and hides all four item buttons. Otherwise the index file is loaded,
	 * and Edit and Trash are shown for live items, Restore and Delete for trashed ones.
	 */
	private void updateCurrentLogItem(ReadOnlyLogItem logItem) {
		currentLogItem = logItem;
		if (currentLogItem == null) {
			WebViewUtil.clearContent(webView);
			webViewLaunchBrowserButton.setDisable(true);
			UiControlUtil.setVisible(logItemEditButton, false);
			UiControlUtil.setVisible(logItemTrashButton, false);
			UiControlUtil.setVisible(logItemRecoverButton, false);
			UiControlUtil.setVisible(logItemDeleteButton, false);
		} else {
			var id = currentLogItem.getLogItemHeader().getId();
			var context = userLogContextNotificator.getContext();
			var paths = context.getPathsFiles().getPaths().getLogItemPaths(id);
			WebViewUtil.loadContent(webView, new WebViewUtil.LoadContentListener() {
				@Override
				public void onLoaded(WebEngine engine) {
					// The index file is loaded by its file URI once the web view has finished its
					// initial load.
					webView.getEngine().load(paths.getIndexFile().toUri().toString());
				}

				@Override
				public void onDone(WebEngine engine) {
					// A marked id is removed before reload, so the reload happens once per edit
					// and not on every later load.
					if (needReloadLogItemIds.contains(id)) {
						needReloadLogItemIds.remove(id);
						engine.reload();
					}
				}
			});
			webViewLaunchBrowserButton.setDisable(false);

			// An item is live when it has no trashed time.
			boolean live = currentLogItem.getTrashedAt().isEmpty();
			UiControlUtil.setVisible(logItemEditButton, live);
			UiControlUtil.setVisible(logItemTrashButton, live);
			UiControlUtil.setVisible(logItemRecoverButton, !live);
			UiControlUtil.setVisible(logItemDeleteButton, !live);
		}
	}

	private void updateCommonStyle() {
		// The font comes from the current app settings; commonStyle and appAlerts are recreated so
		// dialogs opened later use it.
		var fontInfo = FontUtil.createFontInfo(initParams.appSetting);

		logFine("fontInfo : " + fontInfo.toString());

		commonStyle = new CommonStyle(fontInfo);
		appAlerts = new AppAlerts(commonStyle);

		StageUtil.setCommonStyle(stage, commonStyle);

		WebViewUtil.setFont(webView, fontInfo);

		// The default font sets the menu to 100; a custom font with an empty size leaves the menu
		// style unchanged.
		if (fontInfo.isDefault()) {
			menuButton.setStyle(StyleUtil.buildFontSize(100));
		} else if (!fontInfo.getSize().isEmpty()) {
			menuButton.setStyle(StyleUtil.buildFontSize(fontInfo.getSize()));
		}
	}

	/**
	 * Two null items count as equal; otherwise the nodes are compared by their value's name only.
	 */
	private boolean equalsTreeItem(TreeItem<LogItemSelectTreeValue> v1, TreeItem<LogItemSelectTreeValue> v2) {
		if (v1 == null && v2 == null) {
			return true;
		} else if (v1 != null && v2 != null) {
			return v1.getValue().getName().equals(v2.getValue().getName());
		} else {
			return false;
		}
	}

	/**
	 * Runs on a task thread: it updates the cache and then drops the cached headline so the list
	 * reads it again.
	 */
	private void updateLogItem(ReadOnlyLogItem logItem) throws IOException, SQLException {
		var context = userLogContextNotificator.getContext();
		context.getCacheManager().updateLogItem(logItem);

		logHeadlineLoader.remove(logItem.getLogItemHeader().getId());
	}
}
