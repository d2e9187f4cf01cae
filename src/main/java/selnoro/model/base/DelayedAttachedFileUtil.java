/*
 * Helpers for delayed attached files: one resolves the name a file will have once its pending
 * rename is applied, the other narrows a read-only view to the mutable interface.
 */
package selnoro.model.base;

import java.util.Objects;

import selnoro.common.FileName;

public class DelayedAttachedFileUtil {
	private DelayedAttachedFileUtil() {
	}
	
	
	/**
	 * {@link ReadOnlyDelayedAttachedFile} がもつ情報とAttachedFileがもつファイル名から、
	 * コミット後のAttachedFileのファイル名を生成する。<br>
	 * <br>
	 * 注意：本メソッドによるファイル名はベースパスを含まない。<br>
	 *
	 * @return コミット後のファイル名
	 */
	public static FileName computeAttachedFileName(ReadOnlyDelayedAttachedFile target) {
		Objects.requireNonNull(target);
		
		final FileName renamed = target.getRenamedFileName().orElse(null);
		// With no pending rename, the current file's last path element is kept, e.g. /x/y/a.png
		// gives a.png.
		if (renamed == null) {
			return FileName.createWithoutCheck(target.getAttachedFile().getFile().getFileName());
		} else {
			return renamed;
		}
	}
	
	
	/**
	 * {@link DelayedAttachedFile} へキャストする。<br>
	 * キャストできない場合には例外をスローする。<br>
	 * キャストできない場合はアプリケーションのバグである。<br>
	 *
	 * @param file キャスト対象
	 */
	public static DelayedAttachedFile cast(ReadOnlyDelayedAttachedFile file) {
		if (file instanceof DelayedAttachedFile) {
			return (DelayedAttachedFile)file;
		} else {
			throw new RuntimeException();  // app bug.
		}
	}
}
