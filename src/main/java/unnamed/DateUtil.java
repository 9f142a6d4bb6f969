/*
 * Static helpers that format and parse yyyy-MM-dd HH:mm:ss text with SimpleDateFormat, build a GMT
 * offset string for the default time zone, and count the days between two dates inclusively. Most
 * of them swallow failures and return 0, an empty string or null instead.
 */
package unnamed;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtil {
	
	/**
	 * 计算自然时间到毫秒数
	 * @param date
	 * @return 出错时返回0
	 */
	public static long toMillis(Date date){
		long time = 0;
		try {
			// A null date throws here, and the catch turns that into the 0 result.
			time = date.getTime();			
		} catch (Exception e) {
		}
		return time;
	}
	
	
	/**
	 * 获取本地时区的GMT偏移字符串，如GMT+08:00
	 */
	public static String getGmtOffset() {
		// 本地区域时区
		String zoneName = TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT,
				Locale.CHINA);

		// Names shorter than eight characters, or already holding a colon, are returned as given.
		// Otherwise the last five characters are taken and a colon is put before their final two,
		// so GMT+0800 gives +0800 and then GMT+08:00.
		if (zoneName.length() < 8 || (zoneName.indexOf(":") != -1)) {
			return zoneName;
		}
		String offset = zoneName.substring(zoneName.length() - 5, zoneName.length());

		return "GMT" + insertAt(offset, ":", offset.length() - 2);
	}
	
	/**
	 * 将毫秒时间格式化为日期时间字符串
	 */
	public static String formatDateTime(long time) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String str = "";
		try {
			str = formatter.format(new Date(time));
		} catch (Exception e) {
		}
		return str;
	}
	
	/**
	 * 格式化为日期字符串，flag为true时time按秒计
	 */
	public static String formatDateTimeSeconds(long time, boolean flag) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// With flag set, time is taken as seconds and scaled to milliseconds.
		long longSeconds = flag ? 1000l * time : time ;
		String str = "";
		try {
			str = formatter.format(new Date(longSeconds));
			// Cutting at the last space drops the HH:mm:ss part, leaving only yyyy-MM-dd.
			int lastIndex = str.lastIndexOf(" ");
			str =  str.substring(0,lastIndex);
		} catch (Exception e) {
		}
		return str;
	}
	/**
	 * 在某字符串制定位置插入指定字符串
	 */
	public static String insertAt(String original, String insertion, int pos) {
		// pos must lie between 0 and the string length, or substring throws.
		return original.substring(0, pos) + insertion
				+ original.substring(pos, original.length());
	}

	/**
	 * 将字符串解析成指定格式的日期格式
	 */
	public static Date parseDateTime(String text){
		return parseDate(text, "yyyy-MM-dd HH:mm:ss");
	}
	
	/**
	 * 将字符串解析成指定格式的日期格式
	 */
	public static Date parseDate(String text, String pattern) {
		SimpleDateFormat sdf = new SimpleDateFormat(pattern);
		Date date = null;
		try {
			date = sdf.parse(text);
		} catch (ParseException e) {
			// Unparseable text is logged, and the method then returns null.
			e.printStackTrace();
		}
		return date;
	}
	
	/**
	 * 计算从第一个日期到第二个日期的天数（含首尾）
	 */
	public static long daysBetween(String nowDate, String nowStart) {
		SimpleDateFormat formate = new SimpleDateFormat("yyyy-MM-dd");
		long interval = 0;
		try {
			// nowDate is parsed as the start and nowStart as the end. Equal dates give 1,
			// consecutive dates give 2, and an end one day before the start gives 0. Any parse
			// failure leaves the result at 0.
			Date endDate = formate.parse(nowStart);
			Date startDate = formate.parse(nowDate);
			// Rounded, so a day made shorter or longer by a daylight-saving change still counts once.
			interval = Math.round((endDate.getTime() - startDate.getTime()) / (24d * 3600000d)) + 1;
		} catch (ParseException e) {
		}
		return interval;
	}
}
