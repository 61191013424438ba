/*
 * Thin wrappers over Apache Commons Lang StringUtils: null and the empty string both count as
 * empty, and equals is null-safe, so two nulls are equal.
 */
package kd.hr.hbp.common.util;

import org.apache.commons.lang3.StringUtils;

/**
 * 人力云字符串工具类
 */
public final class HRStringUtils {

    private HRStringUtils() {
    }

    public static boolean isEmpty(String value) {
        return StringUtils.isEmpty(value);
    }

    public static boolean isNotEmpty(String value) {
        return StringUtils.isNotEmpty(value);
    }

    public static boolean equals(String left, String right) {
        return StringUtils.equals(left, right);
    }
}
