package unnamed;

import java.util.List;

/**
 * 值的校验工具类，判断是否为空
 */
public class ValueUtil {
	
	/**
	 * 非空判断
	 * @param value, Object
	 * @return true--非空
	 */
	public static boolean isNotNull(Object value){
		return value != null;
	}
	
	/**
	 * 非空串判断
	 * @param value， String
	 * @return true--非空
	 */
	public static boolean isNotBlank(String value){
		return value != null && !"".equals(value.trim());
	}
	
	/**
	 * 非空相等判断
	 * @param str1 
	 * @param str2
	 * @return true-- 去掉首尾空白后非空且相等
	 */
	public static boolean equalsTrimmed(String str1, String str2){
		return isNotBlank(str1) && isNotBlank(str2) && 
				str1.trim().equals(str2.trim());
	}
	
	/**
	 * 集合非空判断
	 * @param list
	 * @return true--not empty
	 */
	public static boolean isNotEmpty(List list){
		return list != null && list.size() > 0;
	}
	
	/**
	 * 非空串判断
	 * @param value, String
	 * @return true--非空
	 */
	public static boolean isNotEmptyString(String value){
		return value != null && !"".equals(value);
	}
	
	/**
	 * 相等判断，先判断非空
	 * @param str1
	 * @param str2
	 * @return true-- 非空且相等
	 */
	public static boolean equalsExact(String str1, String str2){
		return isNotEmptyString(str1) && isNotEmptyString(str2) &&
				str1.equals(str2);
	}
	
	/**
	 * 安全数字解析，失败返回0
	 * @param value
	 */
	public static int parseIntOrZero(String value){
		int integer = 0;
		if(value != null && !"".equals(value)){
			try{
				integer = Integer.parseInt(value);
			}catch (Exception e){				
			}
		}
		return integer;
	}
}
