/*
 * Maps TokenItem beans to and from the otptoken table through OtpDatabaseHelper. Reads copy cursor
 * rows into beans. Insert and update bind their values as arguments. The single-field updates and
 * deleteByToken build SQL text with String.format and pass each value through quote, while
 * deleteWhere inserts its clause unchanged. Methods keyed by token match the token column, which
 * holds the item's serial from getSn.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import java.util.ArrayList;
import java.util.List;

/**
 * token数据表操作接口实现类
 */
public class TokenDaoImpl implements TokenDao {
	
	private OtpDatabaseHelper database = null;
	
	/**
	 * 构造函数
	 * @param context
	 */
	public TokenDaoImpl(Context context){
		database = OtpDatabaseHelper.getInstance(context);
	}
	/**
	 * 根据查询返回动态口令信息
	 * @param where 查询条件
	 * @return 查询出错时返回null
	 */
	private List query(String where) {
		List<TokenItem> tokenList = new ArrayList<TokenItem>();
		Cursor cursor = null;
		try {
			cursor = database.queryTokens(where);
		} catch (SQLException e) {
			// On SQLException the result is null, not an empty list. findAll passes that null
			// through, and findOne turns it into a null item.
			return null;
		}
		
		// Each row becomes one TokenItem. Some column names differ from the bean fields: token
		// feeds sn, aigID feeds algid, validdate feeds counter, and tknname feeds name.
		while (cursor.moveToNext()) {
			TokenItem tokenItem = new TokenItem();
			tokenItem.setTokenId(cursor.getInt(cursor
					.getColumnIndex("id")));
			tokenItem.setSn(cursor.getString(cursor
					.getColumnIndex("token")));
			tokenItem.setPubkey(cursor
					.getString(cursor.getColumnIndex("pubkey")));
			tokenItem.setType(cursor.getInt(cursor.getColumnIndex("type")));
			tokenItem.setOtplen(cursor
					.getInt(cursor.getColumnIndex("otpLen")));
			tokenItem.setAlgid(cursor.getInt(cursor.getColumnIndex("aigID")));
			tokenItem.setAuthnum(cursor
					.getInt(cursor.getColumnIndex("authnum")));
			tokenItem.setCounter(cursor.getInt(cursor
					.getColumnIndex("validdate")));
			tokenItem.setInterval(cursor.getInt(cursor.getColumnIndex("intervaltime")));
			tokenItem.setBegintime(cursor.getInt(cursor
					.getColumnIndex("begintime")));
			tokenItem.setName(cursor.getString(cursor
					.getColumnIndex("tknname")));
			tokenItem.setCrsuite(cursor.getString(cursor
					.getColumnIndex("crsuite")));
			tokenItem.setSignsuite(cursor.getString(cursor
					.getColumnIndex("signsuite")));
			tokenItem.setCvssuite(cursor.getString(cursor
					.getColumnIndex("cvssuite")));
			tokenList.add(tokenItem);
		}
		cursor.close();
		return tokenList;
	}
	
	/**
	 * 查找符合条件的动态口令
	 */
	@Override
	public List findAll(String where) {		
		return query(where);
	}
	
	/**
	 * 动态口令导入插入数据
	 */
	@Override
	public void insert(TokenItem token) {
		String sql = "insert into otptoken(token,pubkey,type,otpLen,aigID,authnum,validdate,intervaltime,begintime,tknname,crsuite,signsuite,cvssuite)" +
						" values(?,?,?,?,?,?,?,?,?,?,?,?,?)";
		// Values are bound in the same order as the thirteen listed columns, and no id is
		// supplied.
		database.execSql(sql, new Object[] {
						token.getSn(), token.getPubkey(), token
								.getType(), token.getOtplen(), token.getAlgid(),
						token.getAuthnum(), token.getCounter(), token.getInterval(),
						token.getBegintime(), token.getName(), token.getCrsuite(),
						token.getSignsuite(), token.getCvssuite()});
	}

	/**
	 * 将字符串中的单引号用两个表示一个
	 */
	private static String quote(String value) {
		// Doubling each apostrophe keeps the value inside its quoted SQL literal, so it's is
		// written as it''s. A null stays null, and String.format then prints the text null between
		// the quotes.
		return value == null ? null : value.replace("'", "''");
	}
	
	/**
	 * 修改动态口令的别名
	 */
	@Override
	public void updateNameByToken(String tknname, String token) {
		String sql = String.format("update otptoken set tknname='%s' where token='%s'",
						quote(tknname), quote(token));
		database.execSql(sql);
	}
	
	/**
	 * 查找一条符合条件的动态口令
	 */
	@Override
	public TokenItem findOne(String where) {
		TokenItem item;
		List<TokenItem> tokenList = query(where);
		// Only the first matching row is returned; no match and a failed query both give null.
		item = ValueUtil.isNotEmpty(tokenList) ? tokenList.get(0) : null;
		return item;
	}

	/**
	 * 修改动态口令的authnum
	 */
	@Override
	public void updateAuthnum(String token, String authnum) {
		String sql = String.format("update otptoken set authnum='%s' where token='%s'",
						quote(authnum), quote(token));
		database.execSql(sql);
	}
	
	/**
	 * 根据otp修改动态口令的信息
	 * @param token  动态口令
	 */
	@Override
	public void update(TokenItem token) {
		String sql = "update otptoken set token=?,pubkey=?,otpLen=?,aigID=?,authnum=?," +
				"validdate=?,intervaltime=?,begintime=?,tknname=?,crsuite=?,signsuite=?,cvssuite=? where token=?";
		// The new serial and the where key both come from getSn, so this rewrites the row with the
		// same serial and never changes it. The type column is left as it was.
		database.execSql(sql, new Object[] {
				token.getSn(), token.getPubkey(), 
				token.getOtplen(), token.getAlgid(),
				token.getAuthnum(), token.getCounter(), token.getInterval(),
				token.getBegintime(), token.getName(), token.getCrsuite(),
				token.getSignsuite(), token.getCvssuite(), token.getSn()});
	}

	/**
	 * 根据where删除动态口令
	 */
	@Override
	public void deleteWhere(String where) {
		// where is placed unchanged after WHERE, without quoting.
		String sql = String.format("delete from otptoken where %s",where);
		database.execSql(sql);
	}	
	
	/**
	 * 修改动态口令的公钥
	 */
	@Override
	public void updatePubkey(String token, String pubkey) {
		String sql = String.format("update otptoken set pubkey='%s' where token='%s'",
						quote(pubkey), quote(token));
		database.execSql(sql);
	}

	/**
	 * 根据otp修改别名
	 */
	@Override
	public void updateName(TokenItem token) {
		String sql = String.format("update otptoken set tknname='%s' where token='%s'",
						quote(token.getName()), quote(token.getSn()));
		database.execSql(sql);
	}

	/**
	 * 根据otp删除动态口令
	 */
	@Override
	public void deleteByToken(String token) {
		// Deletes every row whose token column equals the given serial.
		String sql = String.format("delete from otptoken where token='%s'",quote(token));
		database.execSql(sql);		
	}
	
}
