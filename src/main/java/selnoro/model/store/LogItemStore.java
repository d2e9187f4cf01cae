/*
 * Defines the session contract shared by the new and edit stores. Attachments are added, removed
 * and renamed during the session, and previews are rendered from a draft. The session ends with
 * either commit, which returns the stored item, or cancel.
 */
package selnoro.model.store;

import java.io.IOException;
import java.net.URL;
import java.util.List;

import selnoro.common.FileName;
import selnoro.model.base.DraftLogItem;
import selnoro.model.base.DuplicateLogItemIdException;
import selnoro.model.base.ReadOnlyDelayedAttachedFile;
import selnoro.model.base.ReadOnlyLogItem;

public interface LogItemStore {
    enum Type {
        NEW, EDIT
    }

    Type getType();

    /**
     * Only meaningful for EDIT; the new store throws.
     */
    ReadOnlyLogItem getSourceLogItem();

    String getPreviewHtml(DraftLogItem draftLogItem, int caretLine);
    
    ReadOnlyDelayedAttachedFile addAttachedFile(URL url) throws IOException;

    void removeAttachedFile(ReadOnlyDelayedAttachedFile file) throws IOException;

    void renameAttachedFile(ReadOnlyDelayedAttachedFile file, FileName renamedFileName);

    List<ReadOnlyDelayedAttachedFile> getAttachedFiles();

    void cancel() throws IOException;

    ReadOnlyLogItem commit(DraftLogItem draftLogItem) throws IOException, DuplicateLogItemIdException;
}
