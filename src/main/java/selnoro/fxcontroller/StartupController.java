/*
 * Shows a small, borderless splash window with white bold text on a dark red background. The text
 * is a launching message, and the window title and icon are set even though there is no title bar.
 */
package selnoro.fxcontroller;

import javafx.geometry.Insets;
import javafx.scene.Scene;
import javafx.scene.layout.HBox;
import javafx.scene.paint.Color;
import javafx.scene.text.Text;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

import selnoro.RS;

public class StartupController {
    public static void show(Stage stage) {
        // Must come before `show`, since a stage's style cannot be changed after it has been
        // shown.
        stage.initStyle(StageStyle.UNDECORATED);
        StageUtil.setAppIcon(stage);
        stage.setTitle(RS.getCommonOfflineLog());

        HBox root = new HBox();
        root.setStyle("-fx-background-color: darkred;-fx-border-color: gray;");

        Text text = new Text(RS.getSystemAppLaunching());
        text.setStyle("-fx-font-size: xx-large; -fx-font-weight: bold;");
        text.setFill(Color.WHITE);

        root.getChildren().add(text);
        root.setPadding(new Insets(20, 20, 20, 20));

        stage.setScene(new Scene(root));
        // Returns immediately without blocking; closing the splash is up to the caller.
        stage.show();
    }
}
