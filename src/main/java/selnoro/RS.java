/*
 * Supplies user-facing strings from the "properties/string" resource bundle, with one static
 * getter per key. The bundle is looked up once, when RS is first used, and each getter passes a
 * fixed key to ResourceBundle.getString, which throws MissingResourceException for a key the
 * bundle lacks; no getter has a fallback. Getters are ordered alphabetically by method name, and
 * most names map to their key by turning camel case into a dotted, snake-case path.
 */
package selnoro;

import java.util.ResourceBundle;

public class RS {

    /**
     * Resolved for the default locale current when RS is initialized; a later change to the
     * default locale does not reload it. If the bundle cannot be found, the class fails to
     * initialize and no getter works.
     */
    private static final ResourceBundle rb = ResourceBundle.getBundle("properties/string");

    /**
     * Alert messages use the alert. prefix: getAlertBrowserNotSupported becomes
     * alert.browser_not_supported, each later camel-case word becoming an underscore-separated
     * word.
     */
    public static String getAlertBrowserNotSupported() {
        return rb.getString("alert.browser_not_supported");
    }

    public static String getAlertCancelEdit() {
        return rb.getString("alert.cancel_edit");
    }

    public static String getAlertCouldNotGetAppDir() {
        return rb.getString("alert.could_not_get_app_dir");
    }

    public static String getAlertCreateCacheFailed() {
        return rb.getString("alert.create_cache_failed");
    }

    /**
     * This and the next getter have keys that share the alert.create_sample_log stem; the second
     * adds _failed, so they are distinct entries.
     */
    public static String getAlertCreateSampleLog() {
        return rb.getString("alert.create_sample_log");
    }

    public static String getAlertCreateSampleLogFailed() {
        return rb.getString("alert.create_sample_log_failed");
    }

    public static String getAlertDateTimeParseError() {
        return rb.getString("alert.date_time_parse_error");
    }

    public static String getAlertDateTimeRangeError() {
        return rb.getString("alert.date_time_range_error");
    }

    public static String getAlertDuplicateLaunch() {
        return rb.getString("alert.duplicate_launch");
    }

    public static String getAlertInputName() {
        return rb.getString("alert.input_name");
    }

    public static String getAlertInvalidCategory() {
        return rb.getString("alert.invalid_category");
    }

    public static String getAlertInvalidFileName() {
        return rb.getString("alert.invalid_file_name");
    }

    public static String getAlertInvalidTag() {
        return rb.getString("alert.invalid_tag");
    }

    public static String getAlertIoException() {
        return rb.getString("alert.io_exception");
    }

    /**
     * The log item group keeps the multiword segment whole after the prefix, e.g.
     * LogItemDeleteConfirmation becomes log_item_delete_confirmation.
     */
    public static String getAlertLogItemDeleteConfirmation() {
        return rb.getString("alert.log_item_delete_confirmation");
    }

    public static String getAlertLogItemIdDuplicate() {
        return rb.getString("alert.log_item_id_duplicate");
    }

    public static String getAlertLogItemParseErrorContinueConfirm() {
        return rb.getString("alert.log_item_parse_error_continue_confirm");
    }

    public static String getAlertLogItemTrashConfirmation() {
        return rb.getString("alert.log_item_trash_confirmation");
    }

    public static String getAlertParseLogItemExceptionConfirm() {
        return rb.getString("alert.parse_log_item_exception_confirm");
    }

    public static String getAlertRecreateCacheComment() {
        return rb.getString("alert.recreate_cache_comment");
    }

    public static String getAlertRenameAttachedFileDuplicated() {
        return rb.getString("alert.rename_attached_file_duplicated");
    }

    public static String getAlertSaxException() {
        return rb.getString("alert.sax_exception");
    }

    public static String getAlertSqlException() {
        return rb.getString("alert.sql_exception");
    }

    public static String getAlertUnknownException() {
        return rb.getString("alert.unknown_exception");
    }

    /**
     * Unlike the other keys, this one has no dotted prefix: AppCopyright maps to the single
     * segment app_copyright.
     */
    public static String getAppCopyright() {
        return rb.getString("app_copyright");
    }

    /**
     * Common labels use the common. prefix and run through getCommonUpdating; the same
     * camel-to-snake rule gives, for example, getCommonCreateDatetime becoming
     * common.create_datetime.
     */
    public static String getCommonAbort() {
        return rb.getString("common.abort");
    }

    public static String getCommonAboutApp() {
        return rb.getString("common.about_app");
    }

    public static String getCommonAdd() {
        return rb.getString("common.add");
    }

    public static String getCommonAddFile() {
        return rb.getString("common.add_file");
    }

    public static String getCommonAttachedFile() {
        return rb.getString("common.attached_file");
    }

    public static String getCommonBack() {
        return rb.getString("common.back");
    }

    public static String getCommonCache() {
        return rb.getString("common.cache");
    }

    public static String getCommonCacheCreating() {
        return rb.getString("common.cache_creating");
    }

    /**
     * Shares the common.cache_creating stem with the getter above; the _progress suffix makes it a
     * separate key.
     */
    public static String getCommonCacheCreatingProgress() {
        return rb.getString("common.cache_creating_progress");
    }

    public static String getCommonCancel() {
        return rb.getString("common.cancel");
    }

    public static String getCommonCancelling() {
        return rb.getString("common.cancelling");
    }

    public static String getCommonCategory() {
        return rb.getString("common.category");
    }

    public static String getCommonClose() {
        return rb.getString("common.close");
    }

    public static String getCommonCreateDatetime() {
        return rb.getString("common.create_datetime");
    }

    public static String getCommonDelete() {
        return rb.getString("common.delete");
    }

    public static String getCommonDeleting() {
        return rb.getString("common.deleting");
    }

    public static String getCommonDetail() {
        return rb.getString("common.detail");
    }

    public static String getCommonEdit() {
        return rb.getString("common.edit");
    }

    public static String getCommonExit() {
        return rb.getString("common.exit");
    }

    public static String getCommonExiting() {
        return rb.getString("common.exiting");
    }

    public static String getCommonFont() {
        return rb.getString("common.font");
    }

    public static String getCommonImage() {
        return rb.getString("common.image");
    }

    public static String getCommonLaunchBrowser() {
        return rb.getString("common.launch_browser");
    }

    public static String getCommonLicense() {
        return rb.getString("common.license");
    }

    public static String getCommonLoading() {
        return rb.getString("common.loading");
    }

    public static String getCommonMenu() {
        return rb.getString("common.menu");
    }

    public static String getCommonNewCreate() {
        return rb.getString("common.new_create");
    }

    public static String getCommonNothing() {
        return rb.getString("common.nothing");
    }

    /**
     * An exception to the naming rule: the key is common.selnoro, not common.offline_log. The
     * getter is still placed by its method name, between Nothing and Ok.
     */
    public static String getCommonOfflineLog() {
        return rb.getString("common.selnoro");
    }

    public static String getCommonOk() {
        return rb.getString("common.ok");
    }

    public static String getCommonPastLog() {
        return rb.getString("common.past_log");
    }

    public static String getCommonPreparing() {
        return rb.getString("common.preparing");
    }

    public static String getCommonRecentUpdate() {
        return rb.getString("common.recent_update");
    }

    public static String getCommonRecover() {
        return rb.getString("common.recover");
    }

    public static String getCommonRecovery() {
        return rb.getString("common.recovery");
    }

    public static String getCommonSave() {
        return rb.getString("common.save");
    }

    public static String getCommonSaving() {
        return rb.getString("common.saving");
    }

    public static String getCommonSearch() {
        return rb.getString("common.search");
    }

    public static String getCommonSearchText() {
        return rb.getString("common.search_text");
    }

    public static String getCommonSearching() {
        return rb.getString("common.searching");
    }

    public static String getCommonSetting() {
        return rb.getString("common.setting");
    }

    public static String getCommonSize() {
        return rb.getString("common.size");
    }

    public static String getCommonSkip() {
        return rb.getString("common.skip");
    }

    public static String getCommonTag() {
        return rb.getString("common.tag");
    }

    public static String getCommonTool() {
        return rb.getString("common.tool");
    }

    public static String getCommonTrashBox() {
        return rb.getString("common.trash_box");
    }

    public static String getCommonUpdateDatetime() {
        return rb.getString("common.update_datetime");
    }

    public static String getCommonUpdatePreview() {
        return rb.getString("common.update_preview");
    }

    public static String getCommonUpdating() {
        return rb.getString("common.updating");
    }

    /**
     * Markup, menu and sample getters follow the same rule with their own prefixes: markup., menu.
     * and sample.
     */
    public static String getMarkupImage() {
        return rb.getString("markup.image");
    }

    public static String getMenuAddSampleLog() {
        return rb.getString("menu.add_sample_log");
    }

    public static String getMenuRecreateCache() {
        return rb.getString("menu.recreate_cache");
    }

    public static String getSampleCategory() {
        return rb.getString("sample.category");
    }

    /**
     * The numbered tags map their digit straight into the key, giving sample.tag1 and sample.tag2.
     */
    public static String getSampleTag1() {
        return rb.getString("sample.tag1");
    }

    public static String getSampleTag2() {
        return rb.getString("sample.tag2");
    }

    public static String getSampleTitle() {
        return rb.getString("sample.title");
    }

    /**
     * Scene getters use two dotted levels, the scene then the item, so SceneAboutLinkDetailLicense
     * becomes scene.about.link_detail_license.
     */
    public static String getSceneAboutLinkDetailLicense() {
        return rb.getString("scene.about.link_detail_license");
    }

    public static String getSceneAboutUseLibsText() {
        return rb.getString("scene.about.use_libs_text");
    }

    /**
     * The edit-scene keys all sit under scene.edit., from attached_file_list_view_prompt through
     * title_field_prompt.
     */
    public static String getSceneEditAttachedFileListViewPrompt() {
        return rb.getString("scene.edit.attached_file_list_view_prompt");
    }

    public static String getSceneEditDeleteImageFileConfirm() {
        return rb.getString("scene.edit.delete_image_file_confirm");
    }

    public static String getSceneEditFileCopying() {
        return rb.getString("scene.edit.file_copying");
    }

    public static String getSceneEditPasteToTextArea() {
        return rb.getString("scene.edit.paste_to_text_area");
    }

    public static String getSceneEditRenameAttachedFile() {
        return rb.getString("scene.edit.rename_attached_file");
    }

    public static String getSceneEditTextAreaPrompt() {
        return rb.getString("scene.edit.text_area_prompt");
    }

    public static String getSceneEditTitleFieldPrompt() {
        return rb.getString("scene.edit.title_field_prompt");
    }

    /**
     * The single setting-scene key sits under scene.setting..
     */
    public static String getSceneSettingUseDefaultFont() {
        return rb.getString("scene.setting.use_default_font");
    }

    /**
     * The system. prefix holds the launch message.
     */
    public static String getSystemAppLaunching() {
        return rb.getString("system.app_launching");
    }

    /**
     * Here the first two camel words form the prefix, so TextIconLoading becomes text_icon.loading
     * rather than text.icon_loading.
     */
    public static String getTextIconLoading() {
        return rb.getString("text_icon.loading");
    }

    public static String getTextIconNoImage() {
        return rb.getString("text_icon.no_image");
    }

}
