/*
 * Maps OtpSafe beans to and from the otpsafe table through OtpDatabaseHelper. Reads step through a
 * cursor and copy each row column by column into a bean. Inserts and updates bind their values as
 * arguments, while deleteAll runs a fixed statement. findOne returns null both when no row matches
 * and when the query raises SQLException.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import java.util.ArrayList;
import java.util.List;

/**
 * 密保数据库操作接口实现类
 */
public class OtpSafeDaoImpl implements OtpSafeDao {
	
	private OtpDatabaseHelper database = null;
	/**
	 * 构造函数
	 * @param context
	 */
	public OtpSafeDaoImpl(Context context){
		database = OtpDatabaseHelper.getInstance(context);
	}
	
	/**
	 * 根据查询返回密保信息
	 * @param where 查询条件
	 * @return 查询出错时返回null
	 */
	private List query(String where) {
		List<OtpSafe> safeList = new ArrayList<OtpSafe>();
		Cursor cursor = null;
		try {
			cursor = database.querySafes(where);
		} catch (SQLException e) {
			// A failed query yields null rather than an empty list; findOne folds both cases into
			// a null result.
			return null;
		}
		
		// Each row becomes one OtpSafe, with each column passed to its matching setter. The cursor
		// is closed after the last row.
		while (cursor.moveToNext()) {
			OtpSafe safeItem = new OtpSafe();
			safeItem.setId(cursor.getInt(cursor
					.getColumnIndex("id")));
			safeItem.setSafeType(cursor.getInt(cursor
					.getColumnIndex("safetype")));
			safeItem.setSafePwd(cursor
					.getString(cursor
							.getColumnIndex("safepwd")));
			safeItem.setQuestion(cursor
					.getString(cursor.getColumnIndex("question")));
			safeItem.setAnswer(cursor
					.getString(cursor.getColumnIndex("answer")));
			safeItem.setChecksumKey(cursor
					.getString(cursor.getColumnIndex("checksumkey")));
			
			safeList.add(safeItem);
		}
		cursor.close();
		return safeList;
	}
	
	/**
	 * 查找一条密保数据
	 */
	@Override
	public OtpSafe findOne(String where) {
		OtpSafe safe;
		List<OtpSafe> list = query(where);
		// When the filter matches several rows, only the first is returned.
		safe = ValueUtil.isNotEmpty(list) ? list.get(0) : null;
		
		return safe;
	}

	/**
	 * 删除全部数据
	 */
	@Override
	public void deleteAll() {
		// The always-true condition removes every row of otpsafe.
		String sql = String.format("delete from otpsafe where 1=1");
		database.execSql(sql);
	}

	/**
	 * 由密保导入插入数据
	 */
	@Override
	public void insert(OtpSafe safe) {
		String sql = "insert into otpsafe(safetype,safepwd,question,answer,checksumkey) values(?,?,?,?,?)";
		// No id is supplied, and safetype is bound as its decimal string.
		database.execSql(sql, new Object[] {
						String.valueOf(safe.getSafeType()), safe.getSafePwd(), safe.getQuestion(),
						safe.getAnswer(), safe.getChecksumKey()});

	}

	/**
	 * 修改密保的问题和答案
	 */
	@Override
	public void updateQuestionAnswer(OtpSafe safe) {
		String sql = "update otpsafe set question=?,answer=? where id=?";
		// Rows are matched by id, so safe must carry the id that was read from the table.
		database.execSql(sql, new Object[] {
						safe.getQuestion(), safe.getAnswer(), safe.getId()});
	}

	/**
	 * 修改多项数据
	 */
	@Override
	public void updateAll(OtpSafe safe) {
		String sql = "update otpsafe set safetype=?,safepwd=?,question=?,answer=?,checksumkey=? where id=?";
		database.execSql(sql, new Object[] {
						String.valueOf(safe.getSafeType()), safe.getSafePwd(), safe.getQuestion(),
						safe.getAnswer(), safe.getChecksumKey(), safe.getId()});
	}
}
