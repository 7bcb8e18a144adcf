package com.ss.android.eyeu.upload.util;

/**
 * Utils for emptiness check.
 */
public class EmptyCheckUtils {

    /**
     * return true if this charSequence is null or empty.
     *
     * @param charSequence the source
     * @return is empty
     */
    public static boolean isEmpty( CharSequence charSequence) {
        // Short-circuit order matters: length() is reached only for a non-null value.
        return isNull(charSequence) || charSequence.length() == 0;
    }

    /**
     * return true if this charSequence is neither null nor empty.
     *
     * @param charSequence the source
     * @return is not empty
     */
    public static boolean isNotEmpty( CharSequence charSequence) {
        return !isEmpty(charSequence);
    }

    /**
     * return true when the object is null
     *
     * @param object the source
     * @return is null
     */
    public static boolean isNull(Object object) {
        return object == null;
    }
}
