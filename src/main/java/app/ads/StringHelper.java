package app.ads;

import java.util.Locale;

/**
 * String handling for menu entries (ResultHolder hands it the entry's icon key).
 */
public class StringHelper {

    /**
     * Normalises a key such as an icon name: trimmed and lower case ("Premium " gives "premium");
     * null stays null.
     */
    public static String process(String value) {
        if (value == null) {
            return null;
        }
        return value.trim().toLowerCase(Locale.ROOT);
    }
}
