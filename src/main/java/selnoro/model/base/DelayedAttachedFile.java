package selnoro.model.base;

import selnoro.common.FileName;

/**
 * Publicメソッドでは、ファイルの削除やリネーム操作は即座に実行されず、登録だけを行う。<br>
 */
public interface DelayedAttachedFile extends ReadOnlyDelayedAttachedFile {
	
	/**
	 * Nothing is deleted or renamed by this object. It only records the pending delete and rename.
	 */
	static DelayedAttachedFile create(AttachedFile attachedFile) { return new DelayedAttachedFileImpl(attachedFile); }
	
	
	/**
	 * 即座にファイル削除は実行しない．<br>
	 */
	void delete();
	
	
	/**
	 * 即座にファイルリネームは実行しない．<br>
	 * 元のファイル名と異なる場合のみ、 {@link #getRenamedFileName()} より取得できる．<br>
	 *
	 * @param newName
	 * 		ファイル名のみを渡すこと
	 */
	void rename(FileName newName);
}
