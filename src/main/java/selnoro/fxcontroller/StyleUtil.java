/*
 * Builds JavaFX inline CSS for font settings and applies a `CommonStyle`'s font to a node. The
 * font is applied by overwriting that node's inline style.
 */
package selnoro.fxcontroller;

import java.util.Objects;

import javafx.scene.Node;

import selnoro.common.StringUtil;

class StyleUtil {
    static String buildFontSize(int percent) {
        // For example, 120 gives "120%", which becomes "-fx-font-size: 120%;".
        return buildFontSize(String.format("%d%%", percent));
    }

    static String buildFontSize(String size) {
        // Rejects an empty size instead of producing "-fx-font-size: ;".
        StringUtil.requireNonEmpty(size);
        return "-fx-font-size: " + size + ";";
    }

    static void setCommonStyle(CommonStyle commonStyle, Node node) {
        Objects.requireNonNull(commonStyle);
        Objects.requireNonNull(node);

        setFontInfo(commonStyle.getFontInfo(), node);
    }


    private static void setFontInfo(FontInfo fontInfo, Node node) {
        Objects.requireNonNull(fontInfo);
        Objects.requireNonNull(node);

        if (fontInfo.isDefault()) {
            // Clearing the inline style lets the node fall back to its stylesheet and the
            // inherited font.
            node.setStyle(null);

        } else {
            StringBuilder sb = new StringBuilder();

            // Example: family "Serif" and size "120%" give "-fx-font-family: \"Serif\";-fx-font-size:
            // 120%;". Any earlier inline style on the node is replaced.
            if (!StringUtil.isEmpty(fontInfo.getFamily())) {
                sb.append("-fx-font-family: \"").append(fontInfo.getFamily()).append("\";");
            }
            if (!StringUtil.isEmpty(fontInfo.getSize())) {
                sb.append("-fx-font-size: ").append(fontInfo.getSize()).append(";");
            }

            node.setStyle(sb.toString());
        }
    }
}
