package selnoro.model.parser;

import java.net.URI;
import java.util.Objects;
import java.util.Optional;

import selnoro.common.StringUtil;

/**
 * Immutable. The name must be non-empty and the uri non-null, while the thumbnail is optional.
 */
class AttachedUri {
	private final String name;
	private final URI uri;
	private final URI thumbnailUri;

	/**
	 * 
	 * @param name         This argument will not be empty.
	 * @param uri          This argument will not be null.
	 * @param thumbnailUri
	 */
	AttachedUri(String name, URI uri, URI thumbnailUri) {
		this.name = StringUtil.requireNonEmpty(name);
		this.uri = Objects.requireNonNull(uri);
		// A null thumbnail is allowed and is exposed as an empty Optional.
		this.thumbnailUri = thumbnailUri;
	}

	/**
	 * 
	 * @return This value will not be empty.
	 */
	String getName() {
		return name;
	}

	/**
	 * 
	 * @return This value will not be null.
	 */
	URI getUri() {
		return uri;
	}

	/**
	 * 
	 * @return This value will not be null.
	 */
	Optional<URI> getThumbnailUri() {
		return Optional.ofNullable(thumbnailUri);
	}
}
