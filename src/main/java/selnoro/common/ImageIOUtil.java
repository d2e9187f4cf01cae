/*
 * Reads image sizes and formats, and writes resized copies that keep the aspect ratio, through
 * ImageIO; every file is opened via SecurityFiles. Two private AutoCloseable wrappers let
 * try-with-resources close the ImageIO stream together with its source stream and dispose readers.
 * writeFitImage first finds the format with getFormatName, then reopens the source to decode it,
 * scales it with createScaledBufferedImage and writes it back in that same format.
 */
package selnoro.common;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Path;
import java.util.Iterator;
import java.util.Objects;
import java.util.Optional;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

/**
 * 画像入出力をおこなうためのメソッドを提供する.
 */
public class ImageIOUtil {

	private ImageIOUtil() {}

	public static Optional<SizeInt> getImageSize(Path src, SecurityFiles securityFiles) throws IOException {
		// The opened stream is handed to the wrapper, which closes it.
		return ImageIOUtil.getImageSize(securityFiles.newInputStream(src));
	}

	static Optional<SizeInt> getImageSize(final InputStream inputStream) throws IOException {
		try (ImageInputStreamWrapper iis = ImageIOUtil.createImageInputStream(inputStream)) {
			final ImageInputStream imageInputStream = iis.get().orElse(null);
			if (imageInputStream == null) return Optional.empty();
			try (final ImageReaderWrapper reader = ImageIOUtil.findImageReader(imageInputStream).orElse(null)) {
				if (reader == null) return Optional.empty();
				// The size of the first image is queried without calling read.
				reader.get().setInput(imageInputStream);
				final int width = reader.get().getWidth(0);
				final int height = reader.get().getHeight(0);
				return Optional.of(new SizeInt(width, height));
			}
		}
	}

	/**
	 * 画像をリサイズして複製する.
	 * 比率を維持したままリサイズする.
	 *
	 * @param src 入力画像
	 * @param dst 出力画像
	 * @param maxSize リサイズ後のサイズ. アスペクト比は維持される
	 * @exception InvalidPathException パスに無効な文字があるときスローされる
 	 * @exception IOException 入出力エラーが発生するとスローされる
	 * @return true=成功/false=入力された画像が見つからないかサポートしていないか読み取れないファイル、または書き込めない画像
	 */
	public static boolean writeFitImage(Path src, Path dst, SizeInt maxSize, SecurityFiles securityFiles) throws IOException {
		Objects.requireNonNull(src);
		Objects.requireNonNull(dst);
		Objects.requireNonNull(maxSize);
		Objects.requireNonNull(securityFiles);
		if (maxSize.width < 1) throw new IllegalArgumentException("maxSize.width < 1 : " + maxSize.width);
		if (maxSize.height < 1) throw new IllegalArgumentException("maxSize.height < 1 : " + maxSize.height);

		// Parent directories are created before the format check, so they exist even when false is
		// returned.
		securityFiles.createDirectories(dst.getParent());
		// The format name found for the source is reused as the writer format.
		final String formatName = ImageIOUtil.getFormatName(src, securityFiles).orElse("");
		if (StringUtil.isEmpty(formatName)) return false;

		try (
			final InputStream is = securityFiles.newInputStream(src);
			final OutputStream os = securityFiles.newOutputStream(dst);
			)
		{
			// readImage yields empty when no ImageIO reader accepts the stream.
			final BufferedImage image = ImageIOUtil.readImage(is).orElse(null);
			if (image == null) return false;
			final BufferedImage scaledImage = createScaledBufferedImage(image, maxSize);
			// JPEGはアルファチャンネルに対応していないので、エラーになる
			if (!ImageIO.write(scaledImage, formatName, os)) {
				// No writer took the image, so the empty output file is removed.
				os.close();
				// The stream is closed first so the file is released before deletion; under the
				// Closeable contract, the later automatic close then has no further effect.
				securityFiles.deleteIfExists(dst);
				return false;
			}
		}
		return true;
	}

	private static ImageInputStreamWrapper createImageInputStream(InputStream inputStream) throws IOException {
		Objects.requireNonNull(inputStream);
		return new ImageInputStreamWrapper(inputStream);
	}

	private static class ImageInputStreamWrapper implements AutoCloseable {

		private final InputStream inputStream;
		private final ImageInputStream imageInputStream;

		ImageInputStreamWrapper(InputStream inputStream) throws IOException {
			this.inputStream = inputStream;
			// ImageIO returns null here when no stream provider fits, and get exposes that as
			// empty.
			this.imageInputStream = ImageIO.createImageInputStream(inputStream);
		}

		Optional<ImageInputStream> get() {
			return Optional.ofNullable(imageInputStream);
		}

		@Override
		public void close() {
			// The image stream is closed before its underlying stream; failures are only logged,
			// so close never throws.
			if (this.imageInputStream != null) {
				CloseableUtil.closeQuietly(imageInputStream);
			}
			CloseableUtil.closeQuietly(inputStream);
		}

	}

	private static class ImageReaderWrapper implements AutoCloseable {

		private final ImageReader imageReader;

		ImageReaderWrapper(ImageReader imageReader) {
			this.imageReader = Objects.requireNonNull(imageReader);
		}

		ImageReader get() {
			return this.imageReader;
		}

		@Override
		public void close() {
			// dispose releases the reader's resources, and the reader can't be used afterwards.
			this.imageReader.dispose();
		}

	}

	public static Optional<ImageReaderWrapper> findImageReader(ImageInputStream imageInputStream) {
		Objects.requireNonNull(imageInputStream);
		// Only the first reader that ImageIO offers is used.
		final Iterator<ImageReader> readers = ImageIO.getImageReaders(imageInputStream);
		if (!readers.hasNext()) return Optional.empty();
		return Optional.of(new ImageReaderWrapper(readers.next()));
	}

	private static Image createScaledImage(BufferedImage src, SizeInt maxSize) {
		final int w = src.getWidth();
		final int h = src.getHeight();
		if (!(w > 0 && h > 0)) throw new RuntimeException("invalid image size. [" + w + "," + h + "]");
		// The smaller ratio keeps both sides in bounds: 400x200 into 100x100 gives min(0.25, 0.5),
		// so 100x50. Smaller sources are enlarged, so 50x50 becomes 100x100.
		final float scale = Math.min((float)maxSize.width / w, (float)maxSize.height / h);
		// 入力画像のサイズが、1px*1pxとかになることが考えられる(の1px*0.9pxになると、どちらも"1"になる)
		// そのような場合に幅や高さが0になるのを防止
		final int scaledW = correctMin(Math.round(w * scale));
		final int scaledH = correctMin(Math.round(h * scale));
		return src.getScaledInstance(scaledW, scaledH, Image.SCALE_SMOOTH);
	}

	private static BufferedImage createScaledBufferedImage(BufferedImage src, SizeInt maxSize) {
		final Image image = createScaledImage(src, maxSize);
		// The source image type is kept, so pixel format and alpha carry over to the written file.
		// An indexed or custom source gets its own color model: the type alone would lose the
		// palette, and TYPE_CUSTOM is rejected by the type constructor.
		final BufferedImage dst = src.getType() == BufferedImage.TYPE_CUSTOM || src.getColorModel() instanceof IndexColorModel
				? new BufferedImage(src.getColorModel(), src.getColorModel().createCompatibleWritableRaster(image.getWidth(null), image.getHeight(null)), src.isAlphaPremultiplied(), null)
				: new BufferedImage(image.getWidth(null), image.getHeight(null), src.getType());
		// Drawing the scaled image onto the new buffer converts it to the chosen pixel type.
		final Graphics graphics = dst.getGraphics();
		graphics.drawImage(image, 0, 0, null);
		return dst;
	}

	/**
	 * @exception IOException 入出力エラーが発生するとスローされる
	 */
	public static Optional<String> getFormatName(Path file, SecurityFiles files) throws IOException {
		Objects.requireNonNull(file);
		Objects.requireNonNull(files);
		try (
			final ImageInputStreamWrapper iis = ImageIOUtil.createImageInputStream(files.newInputStream(file));
			final ImageReaderWrapper reader = iis.get().flatMap(ImageIOUtil::findImageReader).orElse(null);
		) {
			// try-with-resources skips a null resource, so a missing stream or reader simply falls
			// through to empty.
			if (reader != null) {
				return Optional.of(reader.get().getFormatName());
			}
		}
		return Optional.empty();
	}

	private static Optional<BufferedImage> readImage(InputStream inputStream) throws IOException {
		// ImageIO.read returns null when no reader accepts the data.
		return Optional.ofNullable(ImageIO.read(inputStream));
	}

	private static int correctMin(int value) {
		// Rounding can reach 0 for thin images: 1000x1 into 100x100 scales by 0.1, so the height
		// rounds to 0 and is raised to 1.
		if (value <= 0) return 1;
		return value;
	}

}
