/*
 * Read view of an attached file plus its pending delete flag and pending new name.
 */
package selnoro.model.base;

import java.util.Optional;

import selnoro.common.FileName;

/**
 * 遅延削除や遅延リネーム処理をするために、ラップしたもの．<br>
 */
public interface ReadOnlyDelayedAttachedFile {
	
	
	AttachedFile getAttachedFile();
	
	
	boolean isDeleted();
	
	Optional<FileName> getRenamedFileName();
}
