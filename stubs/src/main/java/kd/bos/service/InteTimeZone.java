/* Stand-in for the platform's time zone of a field; formats in the machine's time zone. */
package kd.bos.service;

import java.text.SimpleDateFormat;
import java.util.Date;

public class InteTimeZone {

    public String format(Date date, SimpleDateFormat format) {
        return format.format(date);
    }
}
