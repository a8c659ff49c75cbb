/*
 * Holds mutable static fields that several screens read and write; the singleton instance carries
 * no state of its own, because every field is static.
 */
package easy.to.read.kjv.bible;

/**
 * State shared by the screens while the app runs.
 */
public class AppConfig {

    private static final AppConfig instance = new AppConfig();

    /** Reset to 0 by each screen that opens. */
    public static int counter;
    /** The verse style, read from "whonouMansl". */
    public static String selectedOption = "DEFAULT";
    public static int viewMode;

    public static AppConfig getInstance() {
        return instance;
    }
}
