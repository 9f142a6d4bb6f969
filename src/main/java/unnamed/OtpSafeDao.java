package unnamed;

/**
 * 密保数据库操作接口
 */
public interface OtpSafeDao {
	/**
	 * 根据过滤查询可能的多条结果
	 * @param where 查询条件
	 * @return 返回第一条数据，无数据时返回null
	 */
	OtpSafe findOne(String where);
	
	/**
	 * 删除密保表中所有密保信息
	 */
	void deleteAll();
	
	/**
	 * 添加密保
	 * @param safe 要插入的数据
	 */
	void insert(OtpSafe safe);
	
	/**
	 * 根据id修改密保问题和答案
	 * @param safe 密保表实体bean
	 */
	void updateQuestionAnswer(OtpSafe safe);
	
	/**
	 * 根据id修改密保全部信息
	 * @param safe 密保表实体bean
	 */
	void updateAll(OtpSafe safe);
}
