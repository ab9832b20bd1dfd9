/*
 * Converts between epoch milliseconds and "yyyy-MM-dd HH:mm:ss" strings, and sorts a timestamp
 * into a recency label. getTimeType splits both the given time and the current time into six
 * numeric fields with getYMD and compares year and month. When the month difference falls exactly
 * on a bucket edge, it calls compareDSHS to decide by day, hour, minute and second.
 */
package com.pro.backups.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {

    /**
     * 将日期分割
     *
     * @param str 日期
     * @return [2017，01, 12, 15, 51, 00]
     */
    public static String[] getYMD(String str) {
        // "2017-01-12 15:51:00" becomes "2017 01 12 15 51 00" and then six fields; two spaces in a
        // row would leave an empty field that later fails to parse.
        str = str.replace("-", " ").replace(":", " ");
        return str.split(" ");
    }

    /**
     * 获取当前的日期
     *
     * @return 当前日期
     */
    public static String getCurrTime() {
        // Each method builds its own formatter, so no SimpleDateFormat instance is shared, and the
        // default locale and time zone apply.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
        return formatter.format(curDate);
    }

    /**
     * 获取时间所属分类
     *
     * @param time 年月日
     * @return 所属的分类
     */
    public static String getTimeType(String time) {
        String times = "";

        String[] ymd = getYMD(time);
        String[] curr = getYMD(getCurrTime());

        // A time more than one calendar year back (2015 when it is now 2017) returns the empty
        // label at once, whatever the month.
        if (Integer.parseInt(ymd[0]) + 1 < Integer.parseInt(curr[0])) {
            return times;
        }

        // For last year's dates, adding 12 to the current month lets the subtraction below count
        // across the year boundary: 2016-11 against 2017-01 gives 13 − 11 = 2 months.
        if (Integer.parseInt(ymd[0]) + 1 == Integer.parseInt(curr[0])) {
            int currentmonth = Integer.parseInt(curr[1]);
            currentmonth += 12;
            curr[1] = currentmonth + "";
        }

        // Differences of exactly 1, 3, 6 and 12 months are edge cases handed to compareDSHS with
        // the labels on either side; other differences pick a label directly. A same-year time in
        // a later month gives a negative difference and falls into the first label.
        if (Integer.parseInt(curr[1]) - Integer.parseInt(ymd[1]) < 12) {
            if (Integer.parseInt(curr[1]) - Integer.parseInt(ymd[1]) < 6) {
                if (Integer.parseInt(curr[1]) - Integer.parseInt(ymd[1]) < 3) {
                    if (Integer.parseInt(curr[1]) - Integer.parseInt(ymd[1]) < 1) {
                        times = "\u6700\u8fd1\u4e00\u4e2a\u6708";
                    } else {
                        if (Integer.parseInt(curr[1]) - Integer.parseInt(ymd[1]) == 1) {

                            // Example: 2017-01-20 10:00:00 checked on 2017-02-10 is one month
                            // apart, and since day 10 < 20, compareDSHS returns the first label;
                            // checked on 2017-02-25, it returns the second.
                            times = compareDSHS(ymd, curr, "\u6700\u8fd1\u4e00\u4e2a\u6708", "\u6700\u8fd1\u4e09\u4e2a\u6708");
                        } else {
                            times = "\u6700\u8fd1\u4e09\u4e2a\u6708";
                        }
                    }
                } else {
                    if (Integer.parseInt(curr[1]) - Integer.parseInt(ymd[1]) == 3) {
                        times = compareDSHS(ymd, curr, "\u6700\u8fd1\u4e09\u4e2a\u6708", "\u6700\u8fd1\u534a\u5e74");
                    } else {
                        times = "\u6700\u8fd1\u534a\u5e74";
                    }
                }
            } else {
                if (Integer.parseInt(curr[1]) - Integer.parseInt(ymd[1]) == 6) {
                    times = compareDSHS(ymd, curr, "\u6700\u8fd1\u534a\u5e74", "\u6700\u8fd1\u4e00\u5e74");
                } else {
                    times = "\u6700\u8fd1\u4e00\u5e74";
                }
            }
        } else {
            if (Integer.parseInt(curr[1]) - Integer.parseInt(ymd[1]) == 12) {
                times = compareDSHS(ymd, curr, "\u6700\u8fd1\u4e00\u5e74", "");
            } else {
                times = "";
            }
        }

        return times;
    }

    /**
     * 比较日时分秒
     * 1.如果当前时间小于原时间 则返回 smallResult
     * 2.否则返回 bigResult
     *
     * @param ymd         原时间
     * @param curr        当前时间
     * @param smallResult 较小字符
     * @param bigResult   较大字符
     * @return 大小字符
     */
    public static String compareDSHS(String[] ymd, String[] curr
            , String smallResult, String bigResult) {
        // Compares field by field from day (index 2) to second (index 5): at the first field that
        // differs, a smaller current value returns smallResult and a larger one returns bigResult;
        // if all are equal, the result is also bigResult. Year and month are not compared, and
        // arrays shorter than six fields throw.
        if (Integer.parseInt(curr[2]) < Integer.parseInt(ymd[2])) {
            return smallResult;
        } else {
            if (Integer.parseInt(curr[2]) == Integer.parseInt(ymd[2])) {
                if (Integer.parseInt(curr[3]) < Integer.parseInt(ymd[3])) {
                    return smallResult;
                } else {
                    if (Integer.parseInt(curr[3]) == Integer.parseInt(ymd[3])) {
                        if (Integer.parseInt(curr[4]) < Integer.parseInt(ymd[4])) {
                            return smallResult;
                        } else {
                            if (Integer.parseInt(curr[4]) == Integer.parseInt(ymd[4])) {
                                if (Integer.parseInt(curr[5]) < Integer.parseInt(ymd[5])) {
                                    return smallResult;
                                }
                            }
                        }
                    }
                }
            }

        }
        return bigResult;
    }

    /**
     * 将long转换成时间
     *
     * @param time 需要转换的long
     * @return 转换后的时间
     */
    public static String longTransferToString(long time) {
        // Formats in the default time zone, so the same long can give different strings on devices
        // set to different zones.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return formatter.format(new Date(time));
    }

    /**
     * 将时间转换成long
     *
     * @param time 需要转换的时间
     * @return 转换之后的long，解析失败时为0
     */
    public static long stringTransferToLong(String time) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//格式化对象

        Date date;//时间对象
        try {
            // Parses in the default time zone; the pattern has no milliseconds, so a round trip
            // through longTransferToString loses them.
            date = sdf.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
            return 0L;
        }
        return date.getTime();
    }
}
