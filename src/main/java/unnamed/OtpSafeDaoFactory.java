/*
 * Returns a new OtpSafeDaoImpl as the OtpSafeDao for the given context.
 */
package unnamed;

import android.content.Context;

/**
 * 获得密保数据库操作接口的工厂
 */
public class OtpSafeDaoFactory {
	public static OtpSafeDao create(Context context){
		return new OtpSafeDaoImpl(context);
	}
}
