/*
 * Returns a new TokenDaoImpl as the TokenDao for the given context.
 */
package unnamed;

import android.content.Context;

/**
 * 获得token数据库操作接口的工厂
 */
public class TokenDaoFactory {
	public static TokenDao create(Context context){
		return new TokenDaoImpl(context);
	}
}
