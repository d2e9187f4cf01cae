/**
 * Declares the application module: its logging, SQL, desktop, JavaFX, Commons IO and SQLite JDBC
 * dependencies, and its two exported packages.
 */
module selnoro.main {
    requires java.logging;
    requires java.sql;
    requires java.desktop;
    requires javafx.fxml;
    requires javafx.controls;
    requires javafx.web;
    requires org.apache.commons.io;
    requires org.xerial.sqlitejdbc;
    exports selnoro;
    exports selnoro.fxcontroller;
}
