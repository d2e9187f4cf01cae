/*
 * Checks the item file format by writing a draft to HTML with toHtml and reading it back with
 * toItem, the date and time text forms, the markup lines that stand for attached files, the choice
 * of cover thumbnail, and rebuilding an item whose HTML cannot be parsed. toHtmlAndBack gives the
 * round-trip tests a temporary user log directory with two attached files. The recovery test
 * writes its files by hand and then hands the directory to LogItemRecovery.
 */
package selnoro.model.parser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.util.List;
import java.util.Optional;

import selnoro.common.SecurityFiles;
import selnoro.model.base.AttachedFile;
import selnoro.model.base.DraftLogItem;
import selnoro.model.base.LogItemCategory;
import selnoro.model.base.LogItemId;
import selnoro.model.base.LogItemTag;
import selnoro.model.base.ReadOnlyLogItem;
import selnoro.model.base.UserLogPaths;
import selnoro.model.base.UserLogPathsFiles;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.xml.sax.SAXException;

class LogItemParserTest {
	private static final LocalDateTime DATE_TIME = LocalDateTime.of(2024, 1, 2, 3, 4, 5);

	@TempDir
	Path base;

	/**
	 * The id never comes from the draft. toItem takes it as a separate argument, and the
	 * round-trip test checks that it comes back unchanged.
	 */
	private final LogItemId id = LogItemId.create(1_700_000_000L).orElseThrow();

	// ------------------------
	// toHtml / toItem
	// ------------------------

	@Test
	void toItemReadsBackEveryFieldWrittenByToHtml() throws SAXException {
		String image1 = MarkupUtil.toSourceTextFromFile(Path.of("1.png"));
		String image2 = MarkupUtil.toSourceTextFromFile(Path.of("a b#2.png"));
		// The body mixes HTML special characters, leading spaces, a non-ASCII letter, a blank line
		// and two image lines, one of them with a space and a '#' in its name, so the round trip
		// must escape and unescape all of them exactly.
		String body = "first line\n  <&> \u00e9\n" + image1 + "\n\n" + image2 + "\nlast";
		DraftLogItem draft = DraftLogItem.create(DATE_TIME, "Title", LogItemCategory.create("Work").orElseThrow(),
				List.of(LogItemTag.create("t1").orElseThrow(), LogItemTag.create("t2").orElseThrow()), body, null);

		ReadOnlyLogItem item = toHtmlAndBack(draft);

		assertEquals(id.get(), item.getLogItemHeader().getId().get());
		assertEquals("Title", item.getLogItemHeader().getTitle());
		assertEquals(DATE_TIME, item.getLogItemHeader().getUpdatedAt());
		assertEquals("Work", item.getLogItemHeader().getCategory().getName());
		assertEquals(List.of("t1", "t2"), item.getLogItemHeader().getTagList().stream().map(LogItemTag::getName).toList());
		assertEquals(body, item.getBody());
		assertEquals(Optional.empty(), item.getTrashedAt());
	}

	@Test
	void trashedAtSurvivesTheRoundTrip() throws SAXException {
		LocalDateTime trashedAt = LocalDateTime.of(2024, 2, 3, 4, 5, 6);
		// The smallest draft there is: empty title, the EMPTY category, no tags and an empty body,
		// so only the trash time is under test.
		DraftLogItem draft = DraftLogItem.create(DATE_TIME, "", LogItemCategory.EMPTY, List.of(), "", trashedAt);

		assertEquals(Optional.of(trashedAt), toHtmlAndBack(draft).getTrashedAt());
	}

	private ReadOnlyLogItem toHtmlAndBack(DraftLogItem draft) throws SAXException {
		UserLogPaths paths = UserLogPaths.create(base);
		UserLogPaths.AttachedPaths attachedPaths = paths.getLogItemPaths(id).getAttachedPaths();
		// The first file has a thumbnail and the second has none, so the writer is exercised on
		// both kinds of image.
		List<AttachedFile> files = List.of(
				AttachedFile.create(attachedPaths.getAttachedDir().resolve("1.png"),
						attachedPaths.getThumbnailsDir().resolve("1.png")),
				AttachedFile.create(attachedPaths.getAttachedDir().resolve("a b#2.png")));

		LogItemParser parser = LogItemParser.create(paths);
		// toHtml writes relative to the item directory and the attached file list, and toItem
		// parses that HTML string back.
		return parser.toItem(id, parser.toHtml(draft, paths.getLogItemDir(id), files));
	}

	@Test
	void dateTimeIsWrittenPaddedAndReadInEveryAcceptedForm() {
		// Writing always zero-pads to two digits. Reading also takes unpadded numbers and a
		// missing seconds, minutes or time part, which become 0. The dashed form is rejected as
		// empty.
		assertEquals("2024/01/02 03:04:05", LogItemParserHelper.formatDateTime(DATE_TIME));
		assertEquals(Optional.of(DATE_TIME), LogItemParserHelper.parseDateTime("2024/1/2 3:4:5"));
		assertEquals(Optional.of(DATE_TIME.withSecond(0)), LogItemParserHelper.parseDateTime("2024/01/02 03:04"));
		assertEquals(Optional.of(LocalDateTime.of(2024, 1, 2, 3, 0)), LogItemParserHelper.parseDateTime("2024/1/2 3"));
		assertEquals(Optional.of(LocalDateTime.of(2024, 1, 2, 0, 0)), LogItemParserHelper.parseDateTime("2024/1/2"));
		assertEquals(Optional.empty(), LogItemParserHelper.parseDateTime("2024-01-02"));
	}

	// ------------------------
	// Markup
	// ------------------------

	@Test
	void markupOfAFileIsRecognisedAndReadBackFromItsThumbnailSrc() {
		String line = MarkupUtil.toSourceTextFromFile(Path.of("dir", "a b.png"));

		assertTrue(MarkupUtil.isMarkupText(line));
		// Markup is recognised only when it starts the line, so a leading character makes the line
		// plain text.
		assertFalse(MarkupUtil.isMarkupText("x" + line));
		// A markup line built from a thumbnail src, whose space is written as %20, equals the line
		// built from the file path with its directory, so only the decoded file name counts.
		assertEquals(line, MarkupUtil.toSourceTextFromFile(MarkupType.IMAGE, "attached/thumbnails/a%20b.png"));
		ParsedBodyLine parsed = BodyLineParser.create().parse(line);
		assertEquals(ParsedBodyLine.Type.IMAGE, parsed.getType());
		assertEquals("a b.png", parsed.getValue());
	}

	@Test
	void parseReplacesOrDropsOnlyMarkupLines() {
		String one = MarkupUtil.toSourceTextFromFile(Path.of("1.png"));
		String two = MarkupUtil.toSourceTextFromFile(Path.of("2.png"));

		// The text is split on line breaks, and the function is applied only to markup lines. An
		// empty result drops the line, so one disappears, two becomes two plus "!", plain "a"
		// stays as it is, and the trailing break gives a final empty line.
		List<String> result = MarkupUtil.parse("a\n" + one + "\n" + two + "\n",
				line -> line.equals(one) ? Optional.empty() : Optional.of(line + "!"));

		assertEquals(List.of("a", two + "!", ""), result);
	}

	@Test
	void coverIsTheBaseNameOfTheFirstImage() {
		LogItemParser parser = LogItemParser.create(UserLogPaths.create(base));
		String body = "text\n" + MarkupUtil.toSourceTextFromFile(Path.of("cover.jpg")) + "\n"
				+ MarkupUtil.toSourceTextFromFile(Path.of("2.png"));

		// The first image line wins, cover.jpg before 2.png, and its extension is removed. A body
		// without any image gives empty.
		assertEquals(Optional.of("cover"), parser.getCoverThumbnailBaseName(body));
		assertEquals(Optional.empty(), parser.getCoverThumbnailBaseName("text only"));
	}

	// ------------------------
	// Recovery
	// ------------------------

	@Test
	void unparsableHtmlThrowsAndIsRecoveredFromTheFiles() throws Exception {
		UserLogPaths paths = UserLogPaths.create(base);
		UserLogPaths.LogItemPaths itemPaths = paths.getLogItemPaths(id);
		// The unclosed body and the br element make the HTML unparsable, which is what forces the
		// recovery path.
		String html = "<html><body>hello<br/>world";
		// The attached file is written next to its thumbnail copy, and the thumbnails path sits
		// inside the attached directory, so creating it also creates the directory the next writes
		// need.
		Files.createDirectories(itemPaths.getAttachedPaths().getThumbnailsDir());
		Files.writeString(itemPaths.getIndexFile(), html);
		Files.write(itemPaths.getAttachedPaths().getAttachedDir().resolve("1.png"), new byte[] { 1 });
		Files.write(itemPaths.getAttachedPaths().getThumbnailsDir().resolve("1.png"), new byte[] { 1 });

		assertThrows(SAXException.class, () -> LogItemParser.create(paths).toItem(id, html));

		// Recovery reads the item directory inside base, the only root given to SecurityFiles. The
		// br becomes a line break, and each attached file found is added as a markup line after
		// the recovered text.
		ReadOnlyLogItem item = LogItemRecovery.recover(id,
				new UserLogPathsFiles(paths, SecurityFiles.create(List.of(base))));
		assertEquals(id.get(), item.getLogItemHeader().getId().get());
		assertEquals("hello\nworld\n" + MarkupUtil.toSourceTextFromFile(Path.of("1.png")), item.getBody());
	}
}
