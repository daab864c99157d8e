package com.jaltanex.api.util;

/**
 * Pieces of ids and addresses. A recentId is "serverId_projectKey_issueKey", so its prefix up to
 * the last "_" names the server and project and its last segment is the issue key.
 */
public final class ParseUtil {

    private static final String DELIMITER = "_";

    private ParseUtil() {
    }

    /**
     * "kim.minsu@example.com" gives "kim.minsu"; a value without "@" is returned whole, null gives
     * null.
     */
    public static String extractUsernameFromEmail(String email) {
        if (email == null) {
            return null;
        }
        int at = email.indexOf('@');
        return at < 0 ? email : email.substring(0, at);
    }

    /**
     * "s1_ABC_ABC-7" gives "s1_ABC_". Null or a value without the delimiter gives "".
     */
    public static String getPrefixIncludingLastDelimiter(String value) {
        if (value == null) {
            return "";
        }
        int last = value.lastIndexOf(DELIMITER);
        return last < 0 ? "" : value.substring(0, last + DELIMITER.length());
    }

    /**
     * "s1_ABC_ABC-7" gives "ABC-7". A value without the delimiter is returned whole, null gives
     * null.
     */
    public static String getLastSegment(String value) {
        if (value == null) {
            return null;
        }
        return value.substring(value.lastIndexOf(DELIMITER) + DELIMITER.length());
    }
}
