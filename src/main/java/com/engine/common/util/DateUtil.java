/*
 * Parses, shifts and formats date and time strings using java.time with fixed patterns. Each
 * method parses its input, computes with LocalDate or LocalDateTime, and formats the result back
 * to a string. Results with a time are given to the minute, except getCurrentTime, which keeps
 * seconds.
 */
package com.engine.common.util;

import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

/**
 * 日期工具：日期 'yyyy-MM-dd'，时间 'yyyy-MM-dd HH:mm' 或 'yyyy-MM-dd HH:mm:ss'
 */
public class DateUtil {

    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd");

    private static final DateTimeFormatter MINUTE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");

    private static final DateTimeFormatter SECOND = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    public static String getCurrentDate() {
        return LocalDate.now().format(DATE);
    }

    public static String getCurrentTime() {
        return LocalDateTime.now().format(SECOND);
    }

    /**
     * 当前日期减去天数
     */
    public static String getCurrentDateMinusDay(int days) {
        return LocalDate.now().minusDays(days).format(DATE);
    }

    public static LocalDateTime getTime(String time) {
        // 'yyyy-MM-dd HH:mm' is exactly 16 characters, so a longer string is parsed with seconds;
        // any other shape throws DateTimeParseException.
        return LocalDateTime.parse(time, time.length() > 16 ? SECOND : MINUTE);
    }

    /**
     * 开始到结束的分钟数
     */
    public static int getBetWeenMinutes(String start, String end) {
        // Duration.toMinutes truncates, so 09:00 to 09:10:59 gives 10; an end before the start
        // gives a negative count.
        return (int) Duration.between(getTime(start), getTime(end)).toMinutes();
    }

    public static String AfterDay(String date, long days) {
        return LocalDate.parse(date, DATE).plusDays(days).format(DATE);
    }

    public static String AfterMinutes(String time, long minutes) {
        // Any seconds in the input are dropped, because the result is formatted with the minute
        // pattern.
        return getTime(time).plusMinutes(minutes).format(MINUTE);
    }

    public static String beforeMinutes(String time, long minutes) {
        return getTime(time).minusMinutes(minutes).format(MINUTE);
    }
}
