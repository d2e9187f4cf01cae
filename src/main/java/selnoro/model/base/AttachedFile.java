/*
 * Pairs a required file path with an optional thumbnail; the one-argument factory stores no
 * thumbnail.
 */
package selnoro.model.base;

import java.nio.file.Path;
import java.util.Optional;

/**
 * 添付ファイルを表現するクラス．<br>
 * <br>
 * サムネイルファイルは任意であり、指定されない場合もある．<br>
 */
public interface AttachedFile {
	
	static AttachedFile create(Path file, Path thumbnailFile) { return new AttachedFileImpl(file, thumbnailFile); }
	
	static AttachedFile create(Path file) { return new AttachedFileImpl(file, null); }
	
	
	Path getFile();
	
	Optional<Path> getThumbnailFile();
}
