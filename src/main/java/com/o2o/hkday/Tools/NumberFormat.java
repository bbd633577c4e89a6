/*
 * Turns date, time and price strings into display text for English or Chinese, and holds a few
 * rounding helpers. Most date converters split a fixed text layout by hand and write the pieces
 * into the shared static fields year, month, day, hour, min and sed, so each call overwrites what
 * the last one left there. The setXxxtext, convertDateFormat and getYearMonthStr helpers read
 * AppApplication.getLanguage(): SIMPLIFIED_CHINESE or TRADITIONAL_CHINESE picks the Chinese form
 * and any other value the English one. Prices go through convertFloatToPrice, which groups digits
 * with addComma and shrinks the cents with a size span.
 */
package com.o2o.hkday.Tools;

import android.annotation.SuppressLint;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.widget.TextView;

import com.o2o.hkday.constant.AppApplication;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class NumberFormat {
    static String tag="NumberFormat";
    /**
     * English month abbreviations, indexed by month minus one, so month 1 reads monthE[0] and
     * month 12 reads monthE[11].
     */
    private static String monthE[]={"Jan","Feb","Mar","Apr","May","Jun","Jul","Aug","Sep","Oct","Nov","Dec"};
    /**
     * Scratch fields filled by the parsing methods below; each holds only a piece of the most
     * recent call, and no method reads them from an earlier call.
     */
    static int day;
    static int hour;
    static String min;
    static String sed;
    static int month;
    static int year;

    /**
     * Expects yyyy-MM-dd. For a month part of 02 and a day part of 29, both range checks pass,
     * then returnDaysOfMonth gives 28 in a non-leap year and the date is rejected. A non-numeric
     * part throws NumberFormatException to the caller, since nothing here catches it.
     */
    public static boolean isValidDate(String date){
        year=Integer.valueOf(date.split("-")[0]).intValue();
        month=Integer.valueOf(date.split("-")[1]).intValue();
        day=Integer.valueOf(date.split("-")[2]).intValue();
        if(month<1||month>12){
            return false;
        }
        // The lower bound matters: the month-length check below only rejects days that are too
        // large, so day 0 would pass it.
        if(day<1||day>31){
            return false;
        }
        if(day>returnDaysOfMonth(month,year)){
            return false;
        }
        return true;
    }
    /**
     * Month lengths are fixed except for February, whose length depends on checkLeap.
     */
    private static int returnDaysOfMonth(int month, int year){
        int days;
        boolean IsLeapYear=checkLeap(year);
        if(month==4||month==6||month==9||month==11){
            days= 30;
        }else if(month==2){
            if(IsLeapYear){
                days= 29;
            }else {
                days= 28;
            }
        }else {
            days= 31;
        }
        return days;
    }
    /**
     * Asks Calendar how many days the given year has instead of applying the leap rules by hand;
     * 366 days means leap. The instance starts at the current moment with only YEAR replaced.
     */
    private static boolean checkLeap(int year){
        Calendar a = Calendar.getInstance();
        a.set(Calendar.YEAR, year);
        int maxDays = a.getActualMaximum(Calendar.DAY_OF_YEAR);
        return maxDays>365?true:false;
    }

    /**
     * Parts are parsed as integers, so leading zeros drop: month 03 and day 05 give "5 Mar "
     * followed by the year. Only NumberFormatException is caught, and then the input comes back
     * unchanged.
     */
    public static String convertDatetoEnglish(String date){
        //yyyy-MM-dd
        try{
            year=Integer.valueOf(date.split("-")[0]).intValue();
            month=Integer.valueOf(date.split("-")[1]).intValue();
            day=Integer.valueOf(date.split("-")[2]).intValue();
            return ""+day+" "+monthE[month-1]+" "+year;
        }catch (NumberFormatException e){
            Log.e(tag,e.toString());
            return date;
        }
    }
    /**
     * The year is still parsed even though it is not printed, so a non-numeric year part also
     * makes the call return the input.
     */
    public static String convertDateToEnglishWithoutYear(String date){
        //yyyy-MM-dd
        try{
            year=Integer.valueOf(date.split("-")[0]).intValue();
            month=Integer.valueOf(date.split("-")[1]).intValue();
            day=Integer.valueOf(date.split("-")[2]).intValue();
            return ""+day+" "+monthE[month-1];
        }catch (NumberFormatException e){
            Log.e(tag,e.toString());
            return date;
        }
    }
    /**
     * Chinese order is year, month, day, each followed by 年, 月 or 日, with no zero padding: month
     * 03 and day 05 give the year, then 3月5日.
     */
    public static String convertDatetoChinese(String date){
        //yyyy-MM-dd
        try{
            year=Integer.valueOf(date.split("-")[0]).intValue();
            month=Integer.valueOf(date.split("-")[1]).intValue();
            day=Integer.valueOf(date.split("-")[2]).intValue();
            return ""+year+"年"+month+"月"+day+"日";
        }catch (NumberFormatException e){
            Log.e(tag,e.toString());
            return date;
        }
    }
    /**
     * Drops the year from the output but still parses it, so a bad year part returns the whole
     * input.
     */
    public static String convertDateToChineseWithoutYear(String date){

        //yyyy-MM-dd
        try{
            year=Integer.valueOf(date.split("-")[0]).intValue();
            month=Integer.valueOf(date.split("-")[1]).intValue();
            day=Integer.valueOf(date.split("-")[2]).intValue();
            return ""+month+"月"+day+"日";
        }catch (NumberFormatException e){
            Log.e(tag,e.toString());
            return date;
        }
    }

    /**
     * Same output as convertDatetoEnglish, but for dd/MM/yyyy input, so the split indices run the
     * other way: index 2 is the year and index 0 the day.
     */
    public static String convertDate2toEnglish(String date){
        //dd/MM/yyyy
        try{
            year=Integer.valueOf(date.split("/")[2]).intValue();
            month=Integer.valueOf(date.split("/")[1]).intValue();
            day=Integer.valueOf(date.split("/")[0]).intValue();
            return ""+day+" "+monthE[month-1]+" "+year;
        }catch (NumberFormatException e){
            Log.e(tag,e.toString());
            return date;
        }
    }
    /**
     * dd/MM/yyyy counterpart of convertDatetoChinese, with the same reversed indices as
     * convertDate2toEnglish.
     */
    public static String convertDate2toChinese(String date){
        //dd/MM/yyyy
        try{
            year=Integer.valueOf(date.split("/")[2]).intValue();
            month=Integer.valueOf(date.split("/")[1]).intValue();
            day=Integer.valueOf(date.split("/")[0]).intValue();
            return ""+year+"年"+month+"月"+day+"日";
        }catch (NumberFormatException e){
            Log.e(tag,e.toString());
            return date;
        }
    }

    /**
     * Splits on the single space between date and time. The hour is parsed as an integer but
     * minutes and seconds stay as text, so "08:05:09" shows as "8:05": the hour loses its zero,
     * the minute keeps it. The seconds are read but left out of the result.
     */
    public static String convertDatetimeWithoutSedtoEnglish(String date){
        //yyyy-MM-dd HH:mm:ss
        try{
            String ori1[]=date.split(" ");
            String datepart=ori1[0];
            String timepart=ori1[1];
            year=Integer.valueOf(datepart.split("-")[0]).intValue();
            month=Integer.valueOf(datepart.split("-")[1]).intValue();
            day=Integer.valueOf(datepart.split("-")[2]).intValue();
            hour=Integer.valueOf(timepart.split(":")[0]).intValue();
            min=timepart.split(":")[1];
            sed=timepart.split(":")[2];
            return ""+day+" "+monthE[month-1]+" "+year+" "+hour+":"+min;
        }catch (NumberFormatException e){
            Log.e(tag,e.toString());
            return date;
        }
    }
    /**
     * Chinese form of the same split; the time follows the 日 suffix after one space.
     */
    public static String convertDatetimeWithoutSedtoChinese(String date){
        //yyyy-MM-dd HH:mm:ss
        try{
            String ori1[]=date.split(" ");
            String datepart=ori1[0];
            String timepart=ori1[1];
            year=Integer.valueOf(datepart.split("-")[0]).intValue();
            month=Integer.valueOf(datepart.split("-")[1]).intValue();
            day=Integer.valueOf(datepart.split("-")[2]).intValue();
            hour=Integer.valueOf(timepart.split(":")[0]).intValue();
            min=timepart.split(":")[1];
            sed=timepart.split(":")[2];
            return ""+year+"年"+month+"月"+day+"日 "+hour+":"+min;
        }catch (NumberFormatException e){
            Log.e(tag,e.toString());
            return date;
        }
    }

    /**
     * Same parse as the without-seconds version, with ":" and the seconds text appended, so
     * "08:05:09" ends in "8:05:09".
     */
    public static String convertDatetimeWithSedtoEnglish(String date){
        //yyyy-MM-dd HH:mm:ss
        try{
            String ori1[]=date.split(" ");
            String datepart=ori1[0];
            String timepart=ori1[1];
            year=Integer.valueOf(datepart.split("-")[0]).intValue();
            month=Integer.valueOf(datepart.split("-")[1]).intValue();
            day=Integer.valueOf(datepart.split("-")[2]).intValue();
            hour=Integer.valueOf(timepart.split(":")[0]).intValue();
            min=timepart.split(":")[1];
            sed=timepart.split(":")[2];
            return ""+day+" "+monthE[month-1]+" "+year+" "+hour+":"+min+":"+sed;
        }catch (NumberFormatException e){
            Log.e(tag,e.toString());
            return date;
        }
    }
    public static String convertDatetimeWithSedtoChinese(String date){
        //yyyy-MM-dd HH:mm:ss
        try{
            String ori1[]=date.split(" ");
            String datepart=ori1[0];
            String timepart=ori1[1];
            year=Integer.valueOf(datepart.split("-")[0]).intValue();
            month=Integer.valueOf(datepart.split("-")[1]).intValue();
            day=Integer.valueOf(datepart.split("-")[2]).intValue();
            hour=Integer.valueOf(timepart.split(":")[0]).intValue();
            min=timepart.split(":")[1];
            sed=timepart.split(":")[2];
            return ""+year+"年"+month+"月"+day+"日 "+hour+":"+min+":"+sed;
        }catch (NumberFormatException e){
            Log.e(tag,e.toString());
            return date;
        }
    }

    /**
     * Maps 24-hour time to 12-hour. Hours 12 to 23 get PM, and only hours above 12 lose 12, so 12
     * stays 12 PM and 13 becomes 1 PM; hours 0 to 11 keep their value with AM, so hour 0 prints as
     * 0.
     */
    public static String convertDatetimeWithSed12hoursEnglish(String date){
        //yyyy-MM-dd HH:mm:ss
        try{
            String ori1[]=date.split(" ");
            String datepart=ori1[0];
            String timepart=ori1[1];
            year=Integer.valueOf(datepart.split("-")[0]).intValue();
            month=Integer.valueOf(datepart.split("-")[1]).intValue();
            day=Integer.valueOf(datepart.split("-")[2]).intValue();
            hour=Integer.valueOf(timepart.split(":")[0]).intValue();
            min=timepart.split(":")[1];
            sed=timepart.split(":")[2];
            if(hour>11){
                if(hour>12){
                    hour=hour-12;
                }
                return ""+day+" "+monthE[month-1]+" "+year+" "+hour+":"+min+":"+sed+"PM";
            }else {
                return ""+day+" "+monthE[month-1]+" "+year+" "+hour+":"+min+":"+sed+"AM";
            }
        }catch (NumberFormatException e){
            Log.e(tag,e.toString());
            return date;
        }
    }
    /**
     * Same 12-hour mapping as the English form, but the marker 下午 (afternoon) or 上午 (morning) goes
     * before the hour instead of after the time.
     */
    public static String convertDatetimeWithSed12hoursChinese(String date){
        //yyyy-MM-dd HH:mm:ss
        try{
            String ori1[]=date.split(" ");
            String datepart=ori1[0];
            String timepart=ori1[1];
            year=Integer.valueOf(datepart.split("-")[0]).intValue();
            month=Integer.valueOf(datepart.split("-")[1]).intValue();
            day=Integer.valueOf(datepart.split("-")[2]).intValue();
            hour=Integer.valueOf(timepart.split(":")[0]).intValue();
            min=timepart.split(":")[1];
            sed=timepart.split(":")[2];
            if(hour>11){
                if(hour>12){
                    hour=hour-12;
                }
                return ""+year+"年"+month+"月"+day+"日 下午"+hour+":"+min+":"+sed;
            }else {
                return ""+year+"年"+month+"月"+day+"日 上午"+hour+":"+min+":"+sed;
            }

        }catch (NumberFormatException e){
            Log.e(tag,e.toString());
            return date;
        }
    }

    /**
     * 12-hour English form without the seconds. The time part still needs three colon-separated
     * fields, because index 2 of its split is read.
     */
    public static String convertDatetimeWithoutSed12hoursEnglish(String date){
        //yyyy-MM-dd HH:mm:ss
        try{
            String ori1[]=date.split(" ");
            String datepart=ori1[0];
            String timepart=ori1[1];
            year=Integer.valueOf(datepart.split("-")[0]).intValue();
            month=Integer.valueOf(datepart.split("-")[1]).intValue();
            day=Integer.valueOf(datepart.split("-")[2]).intValue();
            hour=Integer.valueOf(timepart.split(":")[0]).intValue();
            min=timepart.split(":")[1];
            sed=timepart.split(":")[2];
            if(hour>11){
                if(hour>12){
                    hour=hour-12;
                }
                return ""+day+" "+monthE[month-1]+" "+year+" "+hour+":"+min+"PM";
            }else {
                return ""+day+" "+monthE[month-1]+" "+year+" "+hour+":"+min+"AM";
            }
        }catch (NumberFormatException e){
            Log.e(tag,e.toString());
            return date;
        }
    }
    /**
     * Chinese 12-hour form without seconds; same hour mapping and markers as
     * convertDatetimeWithSed12hoursChinese.
     */
    public static String convertDatetimeWithoutSed12hoursChinese(String date){
        //yyyy-MM-dd HH:mm:ss
        try{
            String ori1[]=date.split(" ");
            String datepart=ori1[0];
            String timepart=ori1[1];
            year=Integer.valueOf(datepart.split("-")[0]).intValue();
            month=Integer.valueOf(datepart.split("-")[1]).intValue();
            day=Integer.valueOf(datepart.split("-")[2]).intValue();
            hour=Integer.valueOf(timepart.split(":")[0]).intValue();
            min=timepart.split(":")[1];
            sed=timepart.split(":")[2];
            if(hour>11){
                if(hour>12){
                    hour=hour-12;
                }
                return ""+year+"年"+month+"月"+day+"日 下午"+hour+":"+min;
            }else {
                return ""+year+"年"+month+"月"+day+"日 上午"+hour+":"+min;
            }
        }catch (NumberFormatException e){
            Log.e(tag,e.toString());
            return date;
        }
    }

    /**
     * * <p>时间显示规则说明
     * * <p>1 当时间在一天之内且为同一日，只显示时与分
     * * <p>2 当时间在一周之内，显示星期几
     * * <p>3 在同一年之内，显示月日
     * * <p>4 否则显示年月日
     * @param date yyyy-MM-dd HH:mm:ss
     * @param locale 语言
     * @return 格式化后的时间，解析失败时返回原字符串
     */
    public static String autoScaledDatetime(String date, String locale) {
        // Only the exact string "US" selects English for the time and weekday formats; every other
        // locale value, including ones that reach the default branch below, uses Chinese AM/PM
        // markers and weekday names.
        SimpleDateFormat outTimeFormat = new SimpleDateFormat("hh:mm a", "US".equals(locale) ? Locale.ENGLISH : Locale.CHINESE);
        SimpleDateFormat outWeekdayFormant = new SimpleDateFormat("EEEE", "US".equals(locale) ? Locale.ENGLISH : Locale.CHINESE);
        SimpleDateFormat outDateFormat, outDateFormatWithoutYear;
        // Both Chinese codes share one pattern with literal 年月日 and zero-padded numbers; US gets
        // short month names (dd MMM) and anything else full month names (dd MMMM).
        switch (locale) {
            case "US":
                outDateFormat = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
                outDateFormatWithoutYear = new SimpleDateFormat("dd MMM", Locale.ENGLISH);
                break;
            case "SIMPLIFIED_CHINESE":
            case "TRADITIONAL_CHINESE":
                outDateFormat = new SimpleDateFormat("yyyy'年'MM'月'dd'日'", Locale.CHINESE);
                outDateFormatWithoutYear = new SimpleDateFormat("MM'月'dd'日'", Locale.CHINESE);
                break;
            default:
                outDateFormat = new SimpleDateFormat("dd MMMM yyyy", Locale.ENGLISH);
                outDateFormatWithoutYear = new SimpleDateFormat("dd MMMM", Locale.ENGLISH);
                break;
        }

        // Parsing uses the default time zone, the same one Calendar.getInstance() uses below, so
        // all the comparisons are in local time.
        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);

        try {
            Date dateObj = inputFormat.parse(date);
            Calendar calendar_social = Calendar.getInstance();
            calendar_social.setTime(dateObj);

            // 86,400,000 ms is one day. The difference is taken as an absolute value, so times up
            // to a day in the future count too. The week limit of 604,800,000 ms still fits in an
            // int.
            boolean isInOneDay = Math.abs(dateObj.getTime() - new Date().getTime()) < (1000 * 60 * 60 * 24);
            // Only the day of the month is compared, but within the 24-hour window two moments
            // with the same day number fall on the same calendar date, so the two tests together
            // mean "today".
            boolean isInOneSameDay = calendar_social.get(Calendar.DAY_OF_MONTH) == Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
            boolean isInOneSameYear = calendar_social.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR);
            boolean isInOneWeek = Math.abs(dateObj.getTime() - new Date().getTime()) < (1000 * 60 * 60 * 24 * 7);

            // Order matters because each test is wider than the one before. A time 30 hours ago
            // fails the first test, passes the week test and shows the weekday name; one 10 days
            // ago in the current year shows only day and month.
            if (isInOneDay && isInOneSameDay)
                 return outTimeFormat.format(dateObj);
            if (isInOneWeek)
                 return outWeekdayFormant.format(dateObj);
            if (isInOneSameYear)
                 return outDateFormatWithoutYear.format(dateObj);
            return outDateFormat.format(dateObj);
        } catch (Exception e) {
            e.printStackTrace();
            return date;
        }
    }


    /**
     * Builds "HK$" plus a grouped amount with two decimals and shrinks everything from the decimal
     * point on to 70% size. For 12345.6f, the format gives "12345.60", the integer part becomes
     * "12,345" and the text is "HK$12,345.60". The span starts at index 9, the length of
     * "HK$12,345", so it covers ".60".
     */
    @SuppressLint("DefaultLocale")
    public static SpannableString convertFloatToPrice(float pfloat){
        try{
            // %.2f follows the default locale. If that locale writes a comma as the decimal
            // separator, the split on "." yields no second part and the catch below takes over.
            String temp=String.format("%.2f", pfloat);
            String left=temp.split("\\.")[0];
            left=addComma(left);
            String newtemp="HK$"+left+"."+temp.split("\\.")[1];
            SpannableString ss1=  new SpannableString(newtemp);
            ss1.setSpan(new RelativeSizeSpan(0.7f), newtemp.split("\\.")[0].length(), newtemp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            return ss1;
        }catch (Exception e){
            // Fallback builds the same text without grouping commas and applies the same 70% span
            // from the first ".".
            Log.e(tag,e.toString());
            String temp="HK$"+String.format("%.2f", pfloat);
            SpannableString ss1=  new SpannableString(temp);
            ss1.setSpan(new RelativeSizeSpan(0.7f), temp.split("\\.")[0].length(), temp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            return ss1;
        }
    }
    /**
     * Inserts a comma every three digits, counted from the right, by reversing the string, cutting
     * three-character chunks and reversing back. For "1234567", the reversed "7654321" becomes
     * "765,432,1" and then "1,234,567".
     */
    private static String addComma(String str1){
        String str2 = new StringBuilder(str1).reverse().toString();
        String str3 = "";
        for(int i = 0; i < str2.length(); i++ ){
            // Fewer than three characters remain, possibly none, so the rest is copied and the
            // loop ends.
            if(i*3+3 > str2.length()){
                str3 += str2.substring(i*3, str2.length());
                break;
            }
            str3 += str2.substring(i*3, i*3+3)+",";
        }
        // When the length is a multiple of three, the loop leaves a trailing comma: "123456" gives
        // "654,321," before this trim.
        if(str3.endsWith(",")){
            str3 = str3.substring(0, str3.length()-1);
        }
        return new StringBuilder(str3).reverse().toString();
    }
    public static float convertPriceStringToFloat(String price){
        // Removes every H, K, $ and comma, so "HK$1,234.50" becomes "1234.50" and parses to
        // 1234.5; any other leftover character makes Float.valueOf throw NumberFormatException.
        return Float.valueOf(price.replace("H","").replace("K","").replace("$","").replace(",",""));
    }

    /**
     * Normalises a price string by parsing it and formatting it again, so "1234.5" comes back as
     * "HK$1,234.50" with the small cents span.
     */
    public static SpannableString convertPricetoPrice(String price){
        float temp=convertPriceStringToFloat(price);
        return convertFloatToPrice(temp);
    }
    /**
     * Either Chinese language code picks the Chinese converter and anything else the English one;
     * when the converter cannot parse the date, the TextView shows the raw string it returns.
     */
    public static void setDatetimeWithoutSedtext(TextView tv,String date){
        if(AppApplication.getLanguage().equals("SIMPLIFIED_CHINESE")
                ||AppApplication.getLanguage().equals("TRADITIONAL_CHINESE")){
            tv.setText(convertDatetimeWithoutSedtoChinese(date));
        }else {
            tv.setText(convertDatetimeWithoutSedtoEnglish(date));
        }
    }
    public static void setDatetimeWithoutSed12hourstext(TextView tv,String date){
        if(AppApplication.getLanguage().equals("SIMPLIFIED_CHINESE")
                ||AppApplication.getLanguage().equals("TRADITIONAL_CHINESE")){
            tv.setText(convertDatetimeWithoutSed12hoursChinese(date));
        }else {
            tv.setText(convertDatetimeWithoutSed12hoursEnglish(date));
        }
    }
    public static void setDatetimeWithSedtext(TextView tv,String date){
        if(AppApplication.getLanguage().equals("SIMPLIFIED_CHINESE")
                ||AppApplication.getLanguage().equals("TRADITIONAL_CHINESE")){
            tv.setText(convertDatetimeWithSedtoChinese(date));
        }else {
            tv.setText(convertDatetimeWithSedtoEnglish(date));
        }
    }
    public static void setDatetimeWithSed12hourstext(TextView tv,String date){
        if(AppApplication.getLanguage().equals("SIMPLIFIED_CHINESE")
                ||AppApplication.getLanguage().equals("TRADITIONAL_CHINESE")){
            tv.setText(convertDatetimeWithSed12hoursChinese(date));
        }else {
            tv.setText(convertDatetimeWithSed12hoursEnglish(date));
        }
    }
    public static void setDatetext(TextView tv,String date){
        if(AppApplication.getLanguage().equals("SIMPLIFIED_CHINESE")
                ||AppApplication.getLanguage().equals("TRADITIONAL_CHINESE")){
            tv.setText(convertDatetoChinese(date));
        }else {
            tv.setText(convertDatetoEnglish(date));
        }
    }
    /**
     * For dd/MM/yyyy input; setDatetext expects yyyy-MM-dd instead.
     */
    public static void setDate2text(TextView tv,String date){
        if(AppApplication.getLanguage().equals("SIMPLIFIED_CHINESE")
                ||AppApplication.getLanguage().equals("TRADITIONAL_CHINESE")){
            tv.setText(convertDate2toChinese(date));
        }else {
            tv.setText(convertDate2toEnglish(date));
        }
    }
    public static String convertDateFormat(String date){
        if(AppApplication.getLanguage().equals("SIMPLIFIED_CHINESE")
                ||AppApplication.getLanguage().equals("TRADITIONAL_CHINESE")){
            return convertDatetoChinese(date);
        }else {
            return convertDatetoEnglish(date);
        }
    }
    public static String convertDateFormat(Date date){
        // Renders the Date as yyyy-MM-dd in the default time zone and passes it to the String
        // overload, so both overloads follow the same language routing.
        String currentDateStr = new SimpleDateFormat("yyyy-MM-dd").format(date);
        return convertDateFormat(currentDateStr);
    }
    public static String convertDateFormatWithoutYear(String date){
        if(AppApplication.getLanguage().equals("SIMPLIFIED_CHINESE")
                ||AppApplication.getLanguage().equals("TRADITIONAL_CHINESE")){
            return convertDateToChineseWithoutYear(date);
        }else {
            return convertDateToEnglishWithoutYear(date);
        }
    }
    /**
     * Reads the hour and minute from an "H:mm"-style string. Hours 0 to 11 reuse the hour text as
     * given, so "09:30" becomes "09:30 a.m" or "上午 09:30". Later hours are parsed and, above 12,
     * reduced by 12, so "18:05" gives "6:05 p.m" and "12:15" stays "12:15 p.m".
     */
    public static CharSequence transDate(String time){
        String[] T = time.split(":");
        if (AppApplication.getLanguage().equals("SIMPLIFIED_CHINESE")
                || AppApplication.getLanguage().equals("TRADITIONAL_CHINESE")) {
            if ((Integer.valueOf(T[0]) >= 0) && (Integer.valueOf(T[0]) <= 11))
                return "上午 " + T[0] + ":" + T[1];
            else {
                String h = String.valueOf(Integer.valueOf(T[0]) > 12 ? Integer.valueOf(T[0]) - 12 : Integer.valueOf(T[0]));
                return "下午 " + h + ":" + T[1];
            }
        }else {
            if ((Integer.valueOf(T[0]) >= 0) && (Integer.valueOf(T[0]) <= 11))
                return T[0] + ":" + T[1]+" a.m";
            else {
                String h = String.valueOf(Integer.valueOf(T[0]) > 12 ? Integer.valueOf(T[0]) - 12 : Integer.valueOf(T[0]));
                return h + ":" + T[1]+" p.m";
            }
        }

    }
    /**
     * Returns {hour, minute} as integers; "08:30:00" gives {8, 30}, and any seconds part is
     * ignored.
     */
    public static int[] parseTime(String time){
        String[] T = time.split(":");
        return new int[]{Integer.valueOf(T[0]), Integer.valueOf(T[1])};
    }
    public static float formatFloatWith4she5ru(float value, int scale){
        // The BigDecimal is built from the float's printed text, not its binary value, so 2.675f,
        // which is stored slightly below 2.675, still rounds half-up to 2.68 at scale 2. The
        // result is then turned back into the nearest float.
        BigDecimal bd=new BigDecimal(String.valueOf(value));
        bd= bd.setScale(scale,BigDecimal.ROUND_HALF_UP);//4舍5入
        return bd.floatValue();
    }
    public static String formatFloatWith4she5ruString(float value, int scale){
        // Uses the float's own string form, so trailing zeros drop: 1.5 at scale 2 prints as
        // "1.5".
        return String.valueOf(formatFloatWith4she5ru(value,scale));
    }
    /**
     * 保留两位小数
     */
    public static String round2Decimal(float d){
        // The pattern forces two decimals but no integer zero, so 0.5 formats as ".50" and 3.14159
        // as "3.14". DecimalFormat rounds half-even by default and uses the default locale's
        // symbols.
        DecimalFormat df = new DecimalFormat("###.00");
        return df.format(d);
    }

    /**
     * Chinese output uses the unpadded month number, so month 3 gives the year, then 3月. Other
     * languages put the default locale's short month name before the year.
     */
    public static String getYearMonthStr(Date date) {
        String returnYearMonthStr = "";
        String currentMonth = "";
        String currentYear = "";
        currentYear =  new SimpleDateFormat("yyyy").format(date);

        if(AppApplication.getLanguage().equals("SIMPLIFIED_CHINESE")
                ||AppApplication.getLanguage().equals("TRADITIONAL_CHINESE")){
            currentMonth =  new SimpleDateFormat("M").format(date);
            returnYearMonthStr = currentYear+"年"+currentMonth+"月";
        }else {
            currentMonth =  new SimpleDateFormat("MMM").format(date);
            returnYearMonthStr = currentMonth + " " + currentYear;
        }
        return returnYearMonthStr;
    }

}
