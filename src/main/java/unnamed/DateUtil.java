package unnamed;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtil {
	
	/**
	 * 计算自然时间到毫秒数
	 * @param paramDate
	 * @return 出错时返回0
	 */
	public static long toMillis(Date paramDate){
		long time = 0;
		try {
			time = paramDate.getTime();			
		} catch (Exception localException) {
		}
		return time;
	}
	
	
	/**
	 * 获取本地时区的GMT偏移字符串，如GMT+08:00
	 */
	public static String getGmtOffset() {
		// 本地区域时区
		String str = TimeZone.getDefault().getDisplayName(false, 0,
				Locale.CHINA);

		int i = 8;

		if (str.length() < i || (str.indexOf(":") != -1)) {
			return str;
		}
		String tmp = str.substring(str.length() - 5, str.length());
		int len = tmp.length();

		String tmpResult = "GMT" + insertAt(tmp, ":", len - 2);
		return tmpResult;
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
		long longSeconds = flag ? 1000l * time : time ;
		String str = "";
		try {
			str = formatter.format(new Date(longSeconds));
			int lastIndex = str.lastIndexOf(" ");
			str =  str.substring(0,lastIndex);
		} catch (Exception e) {
		}
		return str;
	}
	/**
	 * 在某字符串制定位置插入指定字符串
	 */
	public static String insertAt(String orgnal, String s, int pos) {
		String tmp;

		tmp = orgnal.substring(0, pos) + s
				+ orgnal.substring(pos, orgnal.length());

		return tmp;
	}

	/**
	 * 将字符串解析成指定格式的日期格式
	 */
	public static Date parseDateTime(String str){
		return parseDate(str, "yyyy-MM-dd HH:mm:ss");
	}
	
	/**
	 * 将字符串解析成指定格式的日期格式
	 */
	public static Date parseDate(String str, String fomateStr) {
		SimpleDateFormat sdf = new SimpleDateFormat(fomateStr);
		Date date = null;
		try {
			date = sdf.parse(str);
		} catch (ParseException e) {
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
			Date endDate = formate.parse(nowStart);
			Date startDate = formate.parse(nowDate);
			// Rounded, so a day made shorter or longer by a daylight-saving change still counts once.
			interval = Math.round((endDate.getTime() - startDate.getTime()) / (24d * 3600000d)) + 1;
		} catch (ParseException e) {
		}
		return interval;
	}
}
