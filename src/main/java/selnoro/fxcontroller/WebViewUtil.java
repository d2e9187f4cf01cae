/*
 * Static helpers for a JavaFX WebView: they turn off features not needed for display, apply a font
 * through a generated style sheet, report history changes and clear content. loadContent adds a
 * one-shot listener on the load worker's state before onLoaded starts the load, then calls onDone
 * at SUCCEEDED, FAILED or CANCELLED. clearContentSync waits from another thread until two such
 * clears finish.
 */
package selnoro.fxcontroller;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Objects;
import java.util.concurrent.CountDownLatch;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.concurrent.Worker;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebHistory;
import javafx.scene.web.WebView;

import selnoro.common.Logger;

class WebViewUtil {
	
	static void setupForApp(WebView webView) {
		// 表示に不要な機能を無効化する
		webView.setOnDragOver(null);
		webView.setContextMenuEnabled(false);
		webView.getEngine().setJavaScriptEnabled(false);
		// WebHistory keeps at most five entries.
		webView.getEngine().getHistory().setMaxSize(5);
	}
	
	static void setFont(WebView webView, FontInfo fontInfo) {
		Objects.requireNonNull(webView);
		Objects.requireNonNull(fontInfo);
		
		// A default FontInfo removes the user style sheet; otherwise a data URI sheet built from
		// family and size replaces it.
		if (fontInfo.isDefault()) {
			clearUserStyleSheetLocation(webView);
		} else {
			URI uri = buildUserStyleSheet(fontInfo.getFamily(), fontInfo.getSize());
			setUserStyleSheetLocation(webView, uri);
		}
	}
	
	
	/**
	 * 履歴が変更された時のリスナーを設定．
	 * 
	 * <p>
	 * 本メソッドは、{@code WebHistory#currentIndexProperty} と
	 * {@code WebHistory#getEntries()} の両方のリスナーにより、リスナーを呼び出す。<br>
	 * 現在のインデックスが履歴の要素数以上の場合は呼び出さない。
	 * </p>
	 */
	static void setHistoryChangedListener(WebView webView, HistoryChangedListener listener) {
		Objects.requireNonNull(webView);
		Objects.requireNonNull(listener);
		
		WebHistory history = webView.getEngine().getHistory();
		HistoryWatcher historyWatcher = new HistoryWatcher(history, listener);
		// Either change alone runs the watcher, so one navigation that changes both can notify the
		// listener twice.
		history.currentIndexProperty().addListener((observable, oldValue, newValue) -> historyWatcher.run());
		history.getEntries().addListener(new ListChangeListener<>() {
			@Override
			public void onChanged(ListChangeListener.Change<? extends WebHistory.Entry> c) {
				historyWatcher.run();
			}
		});
	}
	
	
	static void clearContent(WebView webView, Runnable completed) {
		Objects.requireNonNull(webView);
		Objects.requireNonNull(completed);
		
		loadContent(webView, new LoadContentListener() {
			@Override
			public void onLoaded(WebEngine engine) {
				engine.loadContent("");
			}
			
			@Override
			public void onDone(WebEngine engine) {
				completed.run();
			}
		});
	}
	
	//
	// loadContent は非同期で実行される。
	// このため、２回連続で loadContent を呼び出した場合、登録されたリスナーも２回連続で呼び出される。
	// ２回の呼び出しに対し、２つのリスナーが対応しているわけではない。
	// したがって、ロード中に本メソッドにより loadContent を呼び出した場合、その後ロードされる内容は不定。
	//
	static void loadContent(WebView webView, LoadContentListener loadContentListener) {
		Objects.requireNonNull(webView);
		Objects.requireNonNull(loadContentListener);
		
		final WebEngine engine = webView.getEngine();
		
		final ChangeListener<Worker.State> listener = new ChangeListener<>() {
			@Override
			public void changed(ObservableValue<? extends Worker.State> observableValue, Worker.State oldState, Worker.State newState) {
				
				switch (newState) {
					case SUCCEEDED:
					case FAILED:
					case CANCELLED: {
						// Removing itself first makes onDone run at most once per loadContent
						// call.
						engine.getLoadWorker().stateProperty().removeListener(this);
						loadContentListener.onDone(engine);
						break;
					}
					
					default: {
						// Worker.State.READY
						// Worker.State.SCHEDULED
						// Worker.State.RUNNING
						break;
					}
				}
			}
		};
		
		// Added before onLoaded starts the load, so no state change from that load is missed.
		engine.getLoadWorker().stateProperty().addListener(listener);
		
		loadContentListener.onLoaded(engine);
	}
	
	//
	// clearContent(WebView, Runnable) は非同期で実行される。
	//
	// このため、一度だけ呼び出した場合でも、１つのインスタンスで画面がクリアされる WebView を
	// 複数共有している場合は注意の必要がある。
	//
	// インスタンスの指定したクリア処理が行われるとは限らない。
	// 他インスタンスのクリア処理を完了を待ち合わせ処理として使うなら、必ず２回呼び出すこと。
	//
	static void clearContentSync(WebView webView) throws InterruptedException {
		Objects.requireNonNull(webView);
		
		// Waiting on the FX thread would block the thread that must run the queued clears.
		if (Platform.isFxApplicationThread()) {
			throw new IllegalThreadStateException();
		}
		
		// Two counts for the two clears queued below; the wait ends only after both onDone calls.
		final CountDownLatch latch = new CountDownLatch(2);
		Platform.runLater(() -> {
			clearContent(webView, latch::countDown);
			clearContent(webView, latch::countDown);
		});
		latch.await();
	}
	
	//
	// load(null) で画面をクリアする。
	//
	// このメソッドはクリア処理を待ち合わせる処理が不要な場面で使用すること。
	// clearContent(WebView, Runnable) や clearContentSync(WebView) による待ち合わせが必要な場合は、
	// clearContent(WebView, Runnable) もしくは clearContentSync(WebView) を使うこと。
	//
	static void clearContent(WebView webView) {
		Objects.requireNonNull(webView);
		
		webView.getEngine().load(null);
	}
	
	
	private static void clearUserStyleSheetLocation(WebView webView) {
		webView.getEngine().setUserStyleSheetLocation(null);
	}
	
	private static void setUserStyleSheetLocation(WebView webView, URI uri) {
		Logger.fine("user style sheet URI = " + uri.toString());
		
		WebEngine engine = webView.getEngine();
		// Clearing first makes the property change even when the new URI string equals the current
		// one.
		engine.setUserStyleSheetLocation(null);
		engine.setUserStyleSheetLocation(uri.toString());
	}
	
	
	//
	// fontFamily は 空文字列でも可能
	// fontSize は 空文字列でも可能
	static private URI buildUserStyleSheet(String fontFamily, String fontSize) {
		final String DATA_URI_HEAD = "data:text/css;charset=utf-8;base64,";
		
		StringBuilder css = new StringBuilder();
		css.append("body {");
		// An empty family or size omits that declaration; e.g. family "Serif" and size "12pt" give
		// body { font-family: "Serif"; font-size: 12pt; }, and both empty give body { }.
		if (!fontFamily.isEmpty()) {
			css.append(" font-family: \"").append(fontFamily).append("\";");
		}
		if (!fontSize.isEmpty()) {
			css.append(" font-size: ").append(fontSize).append(";");
		}
		css.append(" }");
		Logger.fine("web view css = " + css.toString());
		
		// Base64 keeps the quotes and spaces of the CSS from needing escapes in the data URI.
		String base64 = Base64.getEncoder().encodeToString(css.toString().getBytes(StandardCharsets.UTF_8));
		return URI.create(DATA_URI_HEAD + base64);
	}
	
	
	
	interface HistoryChangedListener {
		void onChanged(int currentIndex, ObservableList<WebHistory.Entry> entries);
	}
	
	/**
	 * onLoaded must start the load; onDone follows the worker's next terminal state.
	 */
	interface LoadContentListener {
		void onLoaded(WebEngine engine);
		
		void onDone(WebEngine engine);
	}
}
