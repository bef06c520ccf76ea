/*
 * Parses free-form date and time text into a DateTimeParserResult holding a DatePart and a
 * TimePart, and rejects unreadable or invalid values with a KDBizException. toDatetime is the
 * single entry point: it first tries a fixed year-month-day-hour:minute layout, then a day,
 * English month name, year and time layout, and only then splits the text on whitespace. In that
 * last path, toDate and toTime choose a regex by the characters present. Every path must pass the
 * parts' check() before returning, and empty parts turn into the only-date or only-time flags.
 */
package kd.fi.cas.util.dateconvert;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;

public class DatetimeConvert {
    private DatetimeConvert() {
    }

    /**
     * Not anchored and used with find(), so it takes the first time-like run it finds anywhere in
     * the input; only hour, minute and second are read back.
     */
    private static Pattern hh_mm_ss = Pattern
            .compile("(?<hour>\\d{1,2})(?::(?<minute>\\d{1,2}))?(?::(?<second>\\d{1,2}))?(?:[.,](?<ns>\\d{1,9}))?(?<zero>z)?");
    /**
     * Used for time text without colons; fixed two-digit groups split "1230" into hour 12 and
     * minute 30, and "123456" into 12, 34 and 56.
     */
    private static Pattern hhmmss = Pattern
            .compile("(?<hour>\\d{2})(?<minute>\\d{2})?(?<second>\\d{2})?((?<ns>\\d{1,9}))?");
    /**
     * Public text copies of the compiled patterns in this file; nothing links the two, so an edit
     * to one must be repeated in the other.
     */
    public static final String HH_MM_SS = "(?<hour>\\d{1,2})(?::(?<minute>\\d{1,2}))?(?::(?<second>\\d{1,2}))?(?:[.,](?<ns>\\d{1,9}))?(?<zero>z)?";
    public static final String HHMMSS = "(?<hour>\\d{2})(?<minute>\\d{2})?(?<second>\\d{2})?((?<ns>\\d{1,9}))?";

    /**
     * Any single non-word character separates the parts, so "2016.09.01", "2016-09-01" and
     * "2016/9/1" all give year 2016, month 9, day 1.
     */
    private static Pattern yyyy_mm_dd = Pattern.compile("(?<year>\\d{4})\\W{1}(?<month>\\d{1,2})\\W{1}(?<day>\\d{1,2})$");
    /**
     * With no separator the greedy month group takes two digits when it can: "20160102" gives
     * month 01 and day 02, while "2016112" gives month 11 and day 2.
     */
    private static Pattern yyyymmdd = Pattern.compile("(?<year>\\d{4})(?<month>\\d{1,2})(?<day>\\d{1,2})$");
    /**
     * The first group is captured as day and the second as month; toDate later swaps them
     * depending on isDayFirst and the month value.
     */
    private static Pattern mmddyyyOrddmmyyy = Pattern.compile("(?<day>\\d{1,2})\\W{1}(?<month>\\d{1,2})\\W{1}(?<year>\\d{4})$");

    public static final String YYYY_MM_DD = "(?<year>\\d{4})\\W{1}(?<month>\\d{1,2})\\W{1}(?<day>\\d{1,2})$";
    public static final String YYYYMMDD = "(?<year>\\d{4})(?<month>\\d{1,2})(?<day>\\d{1,2})$";
    public static final String MMDDYYYORDDMMYYY = "(?<day>\\d{1,2})\\W{1}(?<month>\\d{1,2})\\W{1}(?<year>\\d{4})$";

    /**
     * Anchored at both ends; eight date digits may be followed by optional two-digit hour, minute
     * and second groups.
     */
    private static Pattern yyyymmddhhmmss = Pattern
            .compile("^(?<year>\\d{4})(?<month>\\d{2})(?<day>\\d{2})(?<hour>\\d{2})?(?<minute>\\d{2})?(?<second>\\d{2})?$");
    public static final String YYYYMMDDHHMMSS = "^(?<year>\\d{4})(?<month>\\d{2})(?<day>\\d{2})(?<hour>\\d{2})?(?<minute>\\d{2})?(?<second>\\d{2})?$";

    /**
     * Needs a hyphen between the date and the time, for example "2016-09-01-12:30" or
     * "2016-9-1-12:30:45"; the seconds group is optional.
     */
    private static Pattern yyyy_mm_dd_hhmm = Pattern
            .compile("^(?<year>\\d{4})-(?<month>\\d{1,2})-(?<day>\\d{1,2})-(?<hour>\\d{1,2}):(?<minute>\\d{1,2})(?::(?<second>\\d{1,2}))?$");
    public static final String YYYY_MM_DD_HHMM = "^(?<year>\\d{4})-(?<month>\\d{1,2})-(?<day>\\d{1,2})-(?<hour>\\d{1,2}):(?<minute>\\d{1,2})(?::(?<second>\\d{1,2}))?$";
    /**
     * Keys are lowercase full and three-letter English month names; lookups lowercase the input
     * first, and any other spelling returns null.
     */
    private static final Map<String, Integer> MONTH_NAME_MAP = new HashMap<>();

    static {
        MONTH_NAME_MAP.put("jan", 1);
        MONTH_NAME_MAP.put("january", 1);
        MONTH_NAME_MAP.put("feb", 2);
        MONTH_NAME_MAP.put("february", 2);
        MONTH_NAME_MAP.put("mar", 3);
        MONTH_NAME_MAP.put("march", 3);
        MONTH_NAME_MAP.put("apr", 4);
        MONTH_NAME_MAP.put("april", 4);
        MONTH_NAME_MAP.put("may", 5);
        MONTH_NAME_MAP.put("jun", 6);
        MONTH_NAME_MAP.put("june", 6);
        MONTH_NAME_MAP.put("jul", 7);
        MONTH_NAME_MAP.put("july", 7);
        MONTH_NAME_MAP.put("aug", 8);
        MONTH_NAME_MAP.put("august", 8);
        MONTH_NAME_MAP.put("sep", 9);
        MONTH_NAME_MAP.put("september", 9);
        MONTH_NAME_MAP.put("oct", 10);
        MONTH_NAME_MAP.put("october", 10);
        MONTH_NAME_MAP.put("nov", 11);
        MONTH_NAME_MAP.put("november", 11);
        MONTH_NAME_MAP.put("dec", 12);
        MONTH_NAME_MAP.put("december", 12);
    }

    /**
     * Throws when no pattern matches at all; fields with no captured group are not set on the
     * TimePart, and range checks are left to its check().
     */
    private static TimePart toTime(String time) throws Exception {
        TimePart result = new TimePart();
        Pattern pattern;
        if (time.contains(":")) {
            pattern = hh_mm_ss;
        } else {
            pattern = hhmmss;
        }
        Matcher matcher = pattern.matcher(time);
        if (matcher.find()) {
            String hour = matcher.group("hour");
            if (hour != null) {
                result.setHour(Integer.parseInt(hour));
            }
            String min = matcher.group("minute");
            if (min != null) {
                result.setMinute(Integer.parseInt(min));
            }
            String sec = matcher.group("second");
            if (sec != null) {
                result.setSecond(Integer.parseInt(sec));
            }
        } else {
            throw new KDBizException(String.format(ResManager.loadKDString("“%1$s”是不可识别的时间格式。", "DatetimeConvert_0",
                    "fi-cas-common", new Object[0]), time));
        }

        return result;
    }

    /**
     * Accepts "day MonthName year hh:mm" with an optional trailing GMT offset, such as "1 Sep 2016
     * 12:30 GMT+8". It returns null instead of throwing on any mismatch, so toDatetime can fall
     * through to the next format.
     */
    private static DateTimeParserResult parseEnglishMonthDateTime(String value) {
        if (value == null) {
            return null;
        }
        String trimmed = value.trim();
        if (trimmed.isEmpty()) {
            return null;
        }
        String[] parts = trimmed.split("\\s+");
        if (parts.length < 4 || parts.length > 5) {
            return null;
        }
        String day = parts[0];
        String month = parts[1];
        String year = parts[2];
        String time = parts[3];
        // The 3 to 9 letter bound covers "may" through "september"; a name that passes here but is
        // not in the map is rejected below.
        if (!isDigits(day, 1, 2) || !isDigits(year, 4, 4) || !isLetters(month, 3, 9)) {
            return null;
        }
        // The offset is only validated, never stored, so "GMT+8" and "GMT-5" give the same result.
        if (parts.length == 5 && !isGmtOffset(parts[4])) {
            return null;
        }
        // An index of -1 (no colon), 0 (leading colon) or the last position leaves no hour or
        // minute; "12:30:45" also fails because the minute text "30:45" is not all digits.
        int idx = time.indexOf(':');
        if (idx <= 0 || idx >= time.length() - 1) {
            return null;
        }
        String hour = time.substring(0, idx);
        String minute = time.substring(idx + 1);
        if (!isDigits(hour, 1, 2) || !isDigits(minute, 1, 2)) {
            return null;
        }
        Integer monthVal = MONTH_NAME_MAP.get(month.toLowerCase());
        if (monthVal == null) {
            return null;
        }
        DatePart datePart = new DatePart();
        datePart.setYear(Integer.parseInt(year));
        datePart.setMonth(monthVal);
        datePart.setDay(Integer.parseInt(day));
        // The day came before the month name in the text, so the result is marked day-first
        // whatever flag the caller passed.
        datePart.setDayFirst(true);
        TimePart timePart = new TimePart();
        timePart.setHour(Integer.parseInt(hour));
        timePart.setMinute(Integer.parseInt(minute));
        DateTimeParserResult result = new DateTimeParserResult();
        result.setDatePart(datePart);
        result.setTimePart(timePart);
        return result;
    }

    /**
     * Checks only ASCII '0' to '9', so full-width or other Unicode digits are rejected.
     */
    private static boolean isDigits(String value, int min, int max) {
        int len = value.length();
        if (len < min || len > max) {
            return false;
        }
        for (int i = 0; i < len; i++) {
            char ch = value.charAt(i);
            if (ch < '0' || ch > '9') {
                return false;
            }
        }
        return true;
    }

    private static boolean isLetters(String value, int min, int max) {
        int len = value.length();
        if (len < min || len > max) {
            return false;
        }
        for (int i = 0; i < len; i++) {
            char ch = value.charAt(i);
            if ((ch < 'A' || ch > 'Z') && (ch < 'a' || ch > 'z')) {
                return false;
            }
        }
        return true;
    }

    /**
     * Requires "GMT" followed by at least one digit, with an optional sign: "GMT+0800" passes,
     * while "GMT", "GMT+" and "GMT+08:00" fail.
     */
    private static boolean isGmtOffset(String value) {
        if (!value.startsWith("GMT")) {
            return false;
        }
        String tail = value.substring(3);
        int i = 0;
        if (i < tail.length() && (tail.charAt(i) == '+' || tail.charAt(i) == '-')) {
            i++;
        }
        if (i >= tail.length()) {
            return false;
        }
        for (; i < tail.length(); i++) {
            char ch = tail.charAt(i);
            if (ch < '0' || ch > '9') {
                return false;
            }
        }
        return true;
    }

    /**
     * The pattern is anchored, so the whole trimmed input must fit the layout; otherwise null is
     * returned and toDatetime tries the other formats.
     */
    private static DateTimeParserResult parseHyphenSeparatedDateTime(String value) {
        Matcher matcher = yyyy_mm_dd_hhmm.matcher(value);
        if (matcher.find()) {
            DatePart datePart = new DatePart();
            TimePart timePart = new TimePart();
            datePart.setYear(Integer.parseInt(matcher.group("year")));
            datePart.setMonth(Integer.parseInt(matcher.group("month")));
            datePart.setDay(Integer.parseInt(matcher.group("day")));
            timePart.setHour(Integer.parseInt(matcher.group("hour")));
            timePart.setMinute(Integer.parseInt(matcher.group("minute")));
            String second = matcher.group("second");
            if (second != null) {
                timePart.setSecond(Integer.parseInt(second));
            }
            DateTimeParserResult result = new DateTimeParserResult();
            result.setDatePart(datePart);
            result.setTimePart(timePart);
            return result;
        }
        return null;
    }

    /**
     * Chooses a pattern by shape: any non-digit means separated parts, and a leading one- or
     * two-digit field means the year comes last.
     */
    private static DatePart toDate(String date, boolean isDayFirst) throws Exception {
        DatePart result = new DatePart();
        Pattern pattern;
        // True when a non-digit appears anywhere; "20160102" is false and goes to the no-separator
        // pattern.
        if (date.matches("\\d*\\D.*")) {
            // 有分隔符
            if (date.matches("\\d{1,2}\\W{1}.*")) {
                // "01/09/2016" starts with two digits and a separator; "2016.09.01" does not,
                // because the third character is a digit.
                pattern = mmddyyyOrddmmyyy;
            } else {
                pattern = yyyy_mm_dd;
            }
        } else {
            pattern = yyyymmdd;
        }
        Matcher matcher = pattern.matcher(date);
        if (matcher.find()) {
            // 根据正则分组捕获获取年月日
            String r = matcher.group("year");
            if (r != null) {
                result.setYear(Integer.parseInt(r));
            }
            r = matcher.group("month");
            if (r != null) {
                result.setMonth(Integer.parseInt(r));
            }
            r = matcher.group("day");
            if (r != null) {
                result.setDay(Integer.parseInt(r));
            }
            // The swap below relies on day and month having been read from the groups first, so
            // these two lines must come before it.
            int day = result.getDay();
            int month = result.getMonth();
            if (isDayFirst) {
                // 日在前
                if (month > 12) {
                    // 月份大于12，说明月日位置相反
                    result.setDayFirst(false);
                    // 月日反转
                    result.setDay(month);
                    // Example with day-first: "13/25/2016" captures day 13 and month 25, and the
                    // swap makes month 13 and day 25 with day-first cleared, for check() to judge.
                    result.setMonth(day);
                }
            } else if (pattern == mmddyyyOrddmmyyy) {
                // 月在前
                result.setDayFirst(true);
                // 月日反转
                result.setDay(month);
                // With isDayFirst false the day/month-first pattern is swapped: "01/09/2016" gives
                // day 9 and month 1, and the part is marked day-first.
                result.setMonth(day);
            }
        } else {
            throw new KDBizException(String.format(ResManager.loadKDString("“%1$s”是不可识别的日期格式。", "DatetimeConvert_1",
                    "fi-cas-common", new Object[0]), date));
        }
        return result;
    }

    /**
     * 时间字符转换 同时判断日期是否合法。 日期字符串 日期与时间 使用一个或多个空格分隔。例如"2016.09.01 12:00:00" <br />
     * 日期字符串 日期内各部分使用分隔符 例如"2016.09.01" <br />
     * 日期字符串 日期各部分不使用分隔符。例如"20160102"（2016年1月2日），
     *
     * @return 日期与时间
     */
    public static DateTimeParserResult toDatetime(String datetime, boolean isDayFirst) throws Exception {
        // Null or blank input returns null rather than throwing; the untrimmed text is kept for
        // the error messages.
        if (datetime == null) {
            return null;
        }
        // 原始输入，用于错误提示
        String rawDatetime = datetime;
        datetime = datetime.trim();
        if (datetime.length() == 0) {
            return null;
        }
        // 日期字符
        String date = "";
        // 时间字符
        String time = "";
        // 日期对象
        DatePart dateObj = null;
        // 时间对象
        TimePart timeObj = null;

        // The specific layouts are tried before the whitespace split because a generic split would
        // break them: the English form has four or five tokens, and the hyphen form needs its dash
        // before the hour.
        DateTimeParserResult hyphenDateTimeResult = parseHyphenSeparatedDateTime(datetime);
        if (hyphenDateTimeResult != null) {
            if (hyphenDateTimeResult.getDatePart().check()) {
                // 合法日期
            } else {
                throw new KDBizException(String.format(ResManager.loadKDString("“%1$s”是不可识别的日期格式。", "DatetimeConvert_1",
                        "fi-cas-common", new Object[0]), rawDatetime));
            }
            if (hyphenDateTimeResult.getTimePart().check()) {
                // 合法时间
            } else {
                throw new KDBizException(String.format(ResManager.loadKDString("“%1$s”是不可识别的时间格式。",
                        "DatetimeConvert_0", "fi-cas-common", new Object[0]), rawDatetime));
            }
            return hyphenDateTimeResult;
        }

        DateTimeParserResult englishMonthResult = parseEnglishMonthDateTime(datetime);
        if (englishMonthResult != null) {
            if (englishMonthResult.getDatePart().check()) {
                // 合法日期
            } else {
                throw new KDBizException(String.format(ResManager.loadKDString("“%1$s”是不可识别的日期格式。", "DatetimeConvert_1",
                        "fi-cas-common", new Object[0]), rawDatetime));
            }
            if (englishMonthResult.getTimePart().check()) {
                // 合法时间
            } else {
                throw new KDBizException(String.format(ResManager.loadKDString("“%1$s”是不可识别的时间格式。",
                        "DatetimeConvert_0", "fi-cas-common", new Object[0]), rawDatetime));
            }
            return englishMonthResult;
        }

        // 分割日期和时间（按空格）
        String[] sp = datetime.split("\\s+");
        // Only the first two tokens are used and any further tokens are ignored. The time is
        // parsed before the date, so when both are bad the time error is the one reported.
        if (sp.length >= 2) {
            date = sp[0];
            time = sp[1];
            timeObj = toTime(time);
            dateObj = toDate(date, isDayFirst);
        } else {
            // 只有一个值
            date = sp[0];
            // A single token with a non-digit is a date unless it holds a colon; "12:30" is time
            // only, while "2016.09.01" is date only.
            if (date.matches("\\d*\\D.*")) {
                // 有非数字字符
                if (!date.contains(":")) {
                    dateObj = toDate(date, isDayFirst);
                } else {
                    time = date;
                    timeObj = toTime(time);
                }
            } else {
                // Pure digit strings are classified by length alone: 14 digits "20160901123045"
                // become date 20160901 and time 123045, and 12 digits drop the seconds.
                if (date.length() == 14) {
                    // YYYYMMDDHHMMSS=14位
                    dateObj = toDate(date.substring(0, 8), isDayFirst);
                    timeObj = toTime(date.substring(8, 14));
                } else if (date.length() == 12) {
                    // YYYYMMDDHHMM=12位
                    dateObj = toDate(date.substring(0, 8), isDayFirst);
                    timeObj = toTime(date.substring(8, 12));
                } else if (date.length() == 8) {
                    // YYYYMMDD=8位
                    dateObj = toDate(date, isDayFirst);
                } else if (date.length() == 6) {
                    // HHMMSS=6位
                    time = date;
                    // Six and four digits are read as time only, so "201609" becomes hour 20,
                    // minute 16, second 09 and not a year and month.
                    timeObj = toTime(time);
                } else if (date.length() == 4) {
                    // HHMM=4位
                    time = date;
                    timeObj = toTime(time);
                } else {
                    // Any other all-digit length, such as 7 or 10, has no rule and is rejected.
                    throw new KDBizException(String.format(
                            ResManager.loadKDString("（%1$s）是不可识别的日期时间格式。", "DatetimeConvert_2", "fi-cas-common", new Object[0]),
                            rawDatetime));
                }
            }
        }
        // A missing part is replaced by an empty one, so the check() calls and the isEmpty() flags
        // below always have a part to work on.
        if (dateObj == null) {
            dateObj = new DatePart();
        }
        if (timeObj == null) {
            timeObj = new TimePart();
        }
        if (dateObj.check()) {
            // 合法日期
        } else {
            throw new KDBizException(String.format(ResManager.loadKDString("“%1$s”是不可识别的日期格式。", "DatetimeConvert_1",
                    "fi-cas-common", new Object[0]), rawDatetime));
        }
        if (timeObj.check()) {
            // 合法时间
        } else {
            throw new KDBizException(String.format(ResManager.loadKDString("“%1$s”是不可识别的时间格式。", "DatetimeConvert_0",
                    "fi-cas-common", new Object[0]), datetime));
        }
        DateTimeParserResult result = new DateTimeParserResult();
        result.setDatePart(dateObj);
        result.setTimePart(timeObj);
        // The flags are taken from the parts after check(), so an input holding only a time comes
        // back with onlyTime set and hasDatePart cleared.
        if (dateObj.isEmpty()) {
            // 无日期部分
            result.setOnlyTime(true);
            result.setHasDatePart(false);
        }
        if (timeObj.isEmpty()) {
            // 无时间部分
            result.setOnlyDate(true);
            result.setHasTimePart(false);
        }
        return result;
    }

}
