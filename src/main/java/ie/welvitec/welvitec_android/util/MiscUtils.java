/*
 * Checks a user name's length: null fails, and names are trimmed first, so " a " counts as 1 and
 * fails.
 */
package ie.welvitec.welvitec_android.util;

public final class MiscUtils {

    public static final int MIN_USER_NAME_LENGTH = 2;

    private MiscUtils() {
    }

    public static boolean isUserNameLongEnough(String name) {
        return name != null && name.trim().length() >= MIN_USER_NAME_LENGTH;
    }
}
