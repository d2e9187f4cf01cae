/*
 * Resolves fixed classpath resources to URLs in static constants grouped by kind. Each nested
 * class resolves its own constants when it is first used, so touching Css does not resolve Fxml.
 * Names start with "/" so they are looked up from the resource root instead of relative to this
 * package.
 */
package selnoro;

import java.net.URL;

public class ResourceUrls {

    private ResourceUrls() {
        super();
    }

    public static class Css {

        public static final URL PRIMARY_CSS = toUrl("/css/primary.css");

        public static final URL USER_CSS = toUrl("/css/user.css");
    }

    public static class Fxml {

        /**
         * The trailing slash makes the joined names full paths, e.g. "/fxml/" + "about.fxml" gives
         * "/fxml/about.fxml".
         */
        private static final String BASE = "/fxml/";

        public static final URL ABOUT_FXML = toUrl(BASE + "about.fxml");

        public static final URL EDIT_FXML = toUrl(BASE + "edit.fxml");

        public static final URL IMAGE_ALERT_FXML = toUrl(BASE + "image-alert.fxml");

        public static final URL LICENSE_FXML = toUrl(BASE + "license.fxml");

        public static final URL MAIN_FXML = toUrl(BASE + "main.fxml");

        public static final URL PROGRESS_FXML = toUrl(BASE + "progress.fxml");

        public static final URL RENAME_FXML = toUrl(BASE + "rename.fxml");

        public static final URL SETTING_FXML = toUrl(BASE + "setting.fxml");

    }

    public static class Image {

        private static final String BASE = "/image/";

        public static final URL APP_ICON = toUrl(BASE + "icon.png");

    }

    public static class Xsl {

        private static final String BASE = "/xsl/";

        public static final URL LOG_ITEM_HTML = toUrl(BASE + "log_item_html.xsl");

    }

    public static class Sample {

        private static final String BASE = "/sample/";

        public static final URL BODY_TXT = toUrl(BASE + "body.txt");

        public static final URL NEW_IMG = toUrl(BASE + "new.png");

        public static final URL EDIT_IMG = toUrl(BASE + "edit.png");

        public static final URL EDIT2_IMG = toUrl(BASE + "edit2.png");

        public static final URL MY_LOGS_IMG = toUrl(BASE + "my-logs.png");

    }

    /**
     * Class.getResource returns null when the resource is absent, so a missing file leaves its
     * constant null rather than failing at class initialization.
     */
    private static URL toUrl(String name) {
        return ResourceUrls.class.getResource(name);
    }

}
