/*
 * Declares reads and writes on stored tokens, either filtered by a where clause or keyed by the
 * token string.
 */
package unnamed;

import java.util.List;

/**
 * token数据表操作接口
 */
public interface TokenDao {
	
	List findAll(String where);

	void updateNameByToken(String tknname, String token);

	void insert(TokenItem token);

	TokenItem findOne(String where);

	void updateAuthnum(String token, String authnum);

	void update(TokenItem token);
	
	void updatePubkey(String token, String pubkey);
	
	void updateName(TokenItem token);

	void deleteWhere(String where);

	void deleteByToken(String token);
}
