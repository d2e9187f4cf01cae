/*
 * Loads an FXML file with the "properties/string" resource bundle and returns the loader, root
 * node and controller together. An IOException from loading is rethrown as an unchecked
 * RuntimeException.
 */
package selnoro.fxcontroller;

import java.io.IOException;
import java.net.URL;
import java.util.Objects;
import java.util.ResourceBundle;

import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;

/**
 * FXMLファイルの読み込みを補助します。
 *
 */
class FxmlUtil {

    /**
     * Bundles the loader with its results; a null controller is rejected, so an FXML file without
     * a controller fails here.
     */
    static class LoadedItem<T> {
        private final FXMLLoader loader;
        private final Parent parent;
        private final T controller;
        LoadedItem(FXMLLoader loader, Parent parent, T controller) {
            this.loader = Objects.requireNonNull(loader);
            this.controller = Objects.requireNonNull(controller);
            this.parent = Objects.requireNonNull(parent);
        }
        FXMLLoader getLoader()     { return this.loader; }
        T    getController() { return this.controller; }
        Parent getRootNode()    { return this.parent; }
    }

    /**
     * T is inferred from the caller's assignment and the controller is not checked against it, so
     * a wrong type surfaces as a ClassCastException where the controller is used.
     */
    static <T> LoadedItem<T> load(URL url) {
        Objects.requireNonNull(url);
        try {
            FXMLLoader loader
                = new FXMLLoader(url, ResourceBundle.getBundle("properties/string"));
            // Arguments are evaluated left to right, so load() runs before getController(); the
            // controller exists only after loading.
            return new LoadedItem<T>(loader, loader.load(), loader.getController());
        } catch (IOException e) {
            // Wrapped in an unchecked exception so callers do not have to declare IOException.
            throw new RuntimeException(e);
        }
    }
}
