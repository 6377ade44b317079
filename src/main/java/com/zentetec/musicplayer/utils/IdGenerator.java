package com.zentetec.musicplayer.utils;

import java.io.File;
import java.util.Date;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * Static helpers for ids, file names, random numbers and date differences.
 */
public class IdGenerator {

    /**
     * One generator is shared by all callers; java.util.Random is thread-safe.
     */
    private static final Random random = new Random();

    /**
     * Replaces path separators, characters a file name cannot hold and control characters with
     * '_', then trims. For example "AC/DC - Back: In?" gives "AC_DC - Back_ In_".
     */
    public static String sanitizeFileName(String name) {
        // The class also covers backslash, and \p{Cntrl} covers the ASCII control characters 0 to
        // 31 and 127. A null name throws NullPointerException.
        return name.replaceAll("[/\\\\:*?\"<>|\\p{Cntrl}]", "_").trim();
    }

    /**
     * Extension of the last segment of the URL path, without the dot; query and fragment are
     * ignored. "http://x/y/123.mp3?a=b" gives "mp3"; null, "http://x/y/" or a name without a dot
     * give "".
     */
    public static String getFileExtension(String url) {
        if (url == null) {
            return "";
        }
        String path = url;
        // The fragment is cut first, since a '?' after '#' belongs to the fragment.
        if (path.indexOf('#') > -1) {
            path = path.substring(0, path.indexOf('#'));
        }
        if (path.indexOf('?') > -1) {
            path = path.substring(0, path.indexOf('?'));
        }
        // Drop the scheme and host, so a host name such as "x.com" is not taken as a file name.
        int schemeEnd = path.indexOf("://");
        if (schemeEnd > -1) {
            int pathStart = path.indexOf('/', schemeEnd + 3);
            path = pathStart > -1 ? path.substring(pathStart) : "";
        }
        String lastSegment = path.substring(path.lastIndexOf('/') + 1);
        int dot = lastSegment.lastIndexOf('.');
        if (dot < 0) {
            return "";
        }
        return lastSegment.substring(dot + 1);
    }

    /**
     * A random int from 0 to n - 1.
     */
    public static int randomInt(int n) {
        // n must be positive, or nextInt throws IllegalArgumentException.
        return random.nextInt(n);
    }

    /**
     * now minus earlier in the given unit, truncated: 24 h 59 min in HOURS is 24.
     */
    public static long getTimeDifference(Date now, Date earlier, TimeUnit unit) {
        // If earlier is after now the result is negative, also truncated toward zero.
        return unit.convert(now.getTime() - earlier.getTime(), TimeUnit.MILLISECONDS);
    }

    /**
     * A new unique id (a random UUID string).
     */
    public static String generateId() {
        return UUID.randomUUID().toString();
    }

    /**
     * False when the path is null or empty or no file exists there any more.
     */
    public static boolean isValidName(String path) {
        // A directory at the path also counts as existing.
        return path != null && !path.isEmpty() && new File(path).exists();
    }
}
