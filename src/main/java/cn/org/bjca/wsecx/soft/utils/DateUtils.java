package cn.org.bjca.wsecx.soft.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class DateUtils {
    /** The time that date shows in zone from, as it is shown in zone to, in the given format. */
    public static String dateTransformBetweenTimeZone(Date date, SimpleDateFormat format, TimeZone from, TimeZone to) {
        return format.format(new Date(date.getTime() - from.getOffset(date.getTime()) + to.getOffset(date.getTime())));
    }
}
