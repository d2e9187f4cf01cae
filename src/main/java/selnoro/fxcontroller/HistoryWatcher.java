/*
 * Runnable that passes a WebHistory's current index and entry list to a listener; WebViewUtil runs
 * it whenever the index or the entry list changes.
 */
package selnoro.fxcontroller;

import javafx.collections.ObservableList;
import javafx.scene.web.WebHistory;

class HistoryWatcher implements Runnable {
	final WebHistory history;
	
	final WebViewUtil.HistoryChangedListener listener;
	
	HistoryWatcher(WebHistory history, WebViewUtil.HistoryChangedListener listener) {
		this.history = history;
		this.listener = listener;
	}
	
	@Override
	public void run() {
		int index = history.getCurrentIndex();
		ObservableList<WebHistory.Entry> entries = history.getEntries();
		// An index equal to or past the size has no entry to report.
		if (index >= entries.size()) {
			return;
		}
		
		listener.onChanged(index, entries);
	}
}
