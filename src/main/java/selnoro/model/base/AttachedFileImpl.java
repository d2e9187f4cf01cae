package selnoro.model.base;

import java.nio.file.Path;
import java.util.Objects;
import java.util.Optional;

/**
 * Immutable AttachedFile holding a non-null file and a nullable thumbnail exposed as an Optional;
 * equality and hash use both paths.
 */
class AttachedFileImpl implements AttachedFile {
	private final Path file;
	
	private final Path thumbnailFile;  // nullable
	
	
	AttachedFileImpl(Path file, Path thumbnailFile) {
		this.file = Objects.requireNonNull(file);
		this.thumbnailFile = thumbnailFile;
	}
	
	
	@Override
	public Path getFile() { return file; }
	
	@Override
	public Optional<Path> getThumbnailFile() { return Optional.ofNullable(thumbnailFile); }
	
	
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		// Comparing getClass means only instances of this exact class can be equal.
		if (o == null || getClass() != o.getClass()) return false;
		AttachedFileImpl that = (AttachedFileImpl)o;
		return file.equals(that.file) &&
				Objects.equals(thumbnailFile, that.thumbnailFile);
	}
	
	@Override
	public int hashCode() {
		return Objects.hash(file, thumbnailFile);
	}
}
