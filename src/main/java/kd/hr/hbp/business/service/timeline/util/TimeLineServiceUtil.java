/*
 * Supplies the open end date used for time line data.
 */
package kd.hr.hbp.business.service.timeline.util;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * 时间轴工具类
 */
public class TimeLineServiceUtil {

    private TimeLineServiceUtil() {
    }

    /**
     * 最大生效截止日期：2999-12-31
     */
    public static Date getMaxEffEndDate() {
        // Builds a fresh Date at midnight in the default time zone on each call, so callers may
        // change it.
        return new GregorianCalendar(2999, Calendar.DECEMBER, 31).getTime();
    }
}
