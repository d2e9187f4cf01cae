package selnoro;

import java.util.List;
import java.util.Objects;
import java.util.logging.Level;

public class BuildConfig {

    public static final String VERSION = "1.0.12";

    public static final Level LOGGER_LEVEL = Level.WARNING;

    public static final List<Lib> LIBS = List.of(
            new Lib("Apache Commons IO", "2.11.0"),
            new Lib("Open JDK", "19.0.2"),
            new Lib("Open JFX", "19.0.2.1"),
            new Lib("SQLite JDBC", "3.39.4.1")
    );

    public static class Lib {

        private final String name;
        private final String version;

        public Lib(String name, String version) {
            this.name = Objects.requireNonNull(name);
            this.version = Objects.requireNonNull(version);
        }

        public String getName() {
            return name;
        }

        public String getVersion() {
            return version;
        }

    }

}
