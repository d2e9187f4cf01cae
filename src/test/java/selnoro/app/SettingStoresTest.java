/*
 * Stores the font setting and the UI setting through their stores under a temporary base dir,
 * loads each back and compares the fields. Each test builds a setting, writes it to the file
 * AppPaths gives for it, and reads it back through the same SecurityFiles. That SecurityFiles has
 * the base dir as its only allowed root, so every read and write must land under it.
 */
package selnoro.app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import selnoro.common.SecurityFiles;

/**
 * The setting files as Main loads them and the main window stores them, under the app's base dir.
 */
class SettingStoresTest {

	@TempDir
	Path base;

	@Test
	void fontSettingIsStoredAndLoadedBack() throws Exception {
		AppPaths paths = AppPaths.create(base);
		SecurityFiles files = SecurityFiles.create(List.of(base));
		AppSetting setting = AppSetting.create();
		setting.setDefaultFontUsed(false);
		setting.setFontFamily("DejaVu Sans");
		// The size is kept as the string "120%" and must load back unchanged, percent sign
		// included.
		setting.setFontSize("120%");

		AppSettingStore.store(paths.getAppSettingFile(), setting, files);
		AppSetting loaded = AppSettingStore.load(paths.getAppSettingFile(), files);

		assertFalse(loaded.isDefaultFontUsed());
		assertEquals("DejaVu Sans", loaded.getFontFamily());
		assertEquals("120%", loaded.getFontSize());
	}

	@Test
	void uiSettingIsStoredAndLoadedBack() throws Exception {
		AppPaths paths = AppPaths.create(base);
		SecurityFiles files = SecurityFiles.create(List.of(base));
		UiSetting setting = new UiSetting();
		// A fractional width shows that the size goes through the file without being rounded to
		// whole pixels.
		setting.setMainSceneSize(new UiSetting.SceneSize(800.5, 600));
		setting.setMainSceneDividerPositions(List.of(0.25, 0.5));
		setting.getMainSceneTreeViewSetting().setCategoryExpanded(true);
		setting.getMainSceneTreeViewSetting().getPastYearExpandedSet().addAll(Set.of("2023", "2024"));
		// The edit scene size is never set, so after loading it must be empty, not a zero size.
		setting.setEditSceneDividerPosition(0.4);

		UiSettingStore.store(setting, paths.getUiSettingFile(), files);
		UiSetting loaded = UiSettingStore.load(paths.getUiSettingFile(), files);

		assertEquals(800.5, loaded.getMainSceneSize().orElseThrow().getWidth());
		assertEquals(600, loaded.getMainSceneSize().orElseThrow().getHeight());
		assertEquals(List.of(0.25, 0.5), loaded.getMainSceneDividerPositions());
		assertTrue(loaded.getMainSceneTreeViewSetting().isCategoryExpanded());
		// Tree flags that were never set load back as false. Only the category flag and the two
		// years set here may come back.
		assertFalse(loaded.getMainSceneTreeViewSetting().isTagExpanded());
		assertFalse(loaded.getMainSceneTreeViewSetting().isPastRootExpanded());
		assertEquals(Set.of("2023", "2024"), loaded.getMainSceneTreeViewSetting().getPastYearExpandedSet());
		assertEquals(Optional.empty(), loaded.getEditSceneSize());
		assertEquals(Optional.of(0.4), loaded.getEditSceneDividerPosition());
	}
}
