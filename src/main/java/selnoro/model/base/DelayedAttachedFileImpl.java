/*
 * Wraps an AttachedFile and only records pending changes, a delete flag and a new file name, which
 * later code reads back through the read-only interface.
 */
package selnoro.model.base;

import java.util.Objects;
import java.util.Optional;

import selnoro.common.FileName;

class DelayedAttachedFileImpl implements DelayedAttachedFile {
	private final AttachedFile attachedFile;
	
	private boolean isDeleted;
	
	private FileName renamedFileName;
	
	
	DelayedAttachedFileImpl(AttachedFile attachedFile) {
		this.attachedFile = Objects.requireNonNull(attachedFile);
	}
	
	
	@Override
	public AttachedFile getAttachedFile() { return attachedFile; }
	
	
	//
	// DelayedAttachedFile implements
	//
	
	@Override
	public void delete() { isDeleted = true; }
	
	@Override
	public boolean isDeleted() { return isDeleted; }
	
	@Override
	public void rename(FileName renamedFileName) {
		Objects.requireNonNull(renamedFileName);
		
		// ファイル名が変わらない場合はリネームを取り消す
		final FileName orgFileName = FileName.createWithoutCheck(attachedFile.getFile().getFileName());
		// Renaming back to the current name clears the pending rename, e.g. a.txt to b.txt then
		// back to a.txt leaves getRenamedFileName empty.
		if (!orgFileName.equals(renamedFileName)) {
			this.renamedFileName = renamedFileName;
		} else {
			this.renamedFileName = null;
		}
	}
	
	@Override 
	public Optional<FileName> getRenamedFileName() { return Optional.ofNullable(renamedFileName); }
}
