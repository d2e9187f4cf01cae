/*
 * Decides whether a file is an image by its extension alone, compared case-insensitively with jpg,
 * jpeg and png. The URL and Path overloads reduce to a string first; for a URL only getPath is
 * used, so a query string is ignored.
 */
package selnoro.model.media;

import java.net.URL;
import java.nio.file.Path;
import java.util.List;
import java.util.Objects;

import org.apache.commons.io.FilenameUtils;

public class MediaFileUtil {
	public static final List<String> imageExtensions = List.of("jpg", "jpeg", "png");

	public static boolean isImageFile(URL url) {
		Objects.requireNonNull(url);

		return isImageFile(url.getPath());
	}

	public static boolean isImageFile(Path file) {
		Objects.requireNonNull(file);

		return isImageFile(file.toString());
	}

	/**
	 * 画像ファイルか否かを判別します
	 * 
	 * @param fileName This argument will not be null.
	 * @return
	 */
	public static boolean isImageFile(String fileName) {
		// A name without a dot yields an empty extension, which matches nothing, so photo gives
		// false while photo.JPG gives true.
		String ext = FilenameUtils.getExtension(fileName);
		for (String imageExtension : imageExtensions) {
			if (imageExtension.equalsIgnoreCase(ext)) {
				return true;
			}
		}

		return false;
	}
}
