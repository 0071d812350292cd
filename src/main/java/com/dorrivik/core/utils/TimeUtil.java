/*
 * Converts millisecond timestamps into whole elapsed units and relative-time labels, and formats
 * or parses "yyyy-MM-dd" dates. getDateStr builds its label from daysBetween, hoursBetween and
 * minutesBetween against the current clock.
 */
package com.dorrivik.core.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtil {


    public static int daysBetween(long startTime, long endTime){
        long l = endTime- startTime;
        // Integer division truncates toward zero: 36 hours (129,600,000 ms) gives 1; an end before
        // the start gives zero or a negative count.
        return (int) (l/(24*60*60*1000));
    }

    public static int hoursBetween(long startTime, long endTime){
        long l = endTime- startTime;
        return (int) (l/(60*60*1000));
    }

    public static int minutesBetween(long startTime, long endTime){
        long l = endTime- startTime;
        return (int) (l/(60*1000));
    }

    public static int week(long startTime, long endTime){//周
        return daysBetween(startTime,endTime)/7;
    }

    public static int month(long startTime, long endTime){//月
        // Months count as 31 days and years below as 365, the same divisors getDateStr uses.
        return daysBetween(startTime,endTime)/31;
    }

    public static int years(long startTime, long endTime){//年
        return daysBetween(startTime,endTime)/365;
    }

    public static String getDateStr(String createTime) {
        // Non-numeric text throws NumberFormatException from Long.parseLong.
        return getDateStr(Long.parseLong(createTime));
    }

    public static String getDateStr(long createTime) {
        String date = "";
        long currentTime = System.currentTimeMillis();//获取当前的时间戳（ms）
        // Picks the largest non-zero unit: 40 days gives 40/365 = 0, then 40/31 = 1, so "1月前".
        // Times in the future give zero or negative counts and fall through to "刚刚".
        int time = TimeUtil.daysBetween(createTime, currentTime);

        if (time/365 > 0) {
            date = time/365+"年前";
        } else if (time/31 > 0) {
            date = time/31+"月前";
        } else if (time/7 > 0) {
            date = time/7+"周前";
        } else if(time>0){
            date = time+"天前";
        }else{//当天
            int h = TimeUtil.hoursBetween(createTime, currentTime);
            int m = TimeUtil.minutesBetween(createTime, currentTime);

            if(h>0){
                date = h+"小时前";
            }else if(m>0){
                date = m+"分钟前";
            }else{
                date="刚刚";
            }
        }
        return date;
    }


    public static String stampToDate(long l) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date(l);
        return simpleDateFormat.format(date);

    }

    public static long dateToStamp(String s) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        // Stays -1 when the text does not match the pattern.
        long time = -1;
        try {
            Date date = format.parse(s);
            time = date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return time;

    }

    public static long dateToMTStamp(String s) {
        // With no year in the pattern, the parsed date falls in 1970, in the default time zone.
        SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm");
        long time = -1;
        try {
            Date date = format.parse(s);
            time = date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return time;
    }
}
