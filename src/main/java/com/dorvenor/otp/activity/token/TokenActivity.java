/*
 * Shows every stored token in a list and sends actions on a token to other screens. loadTokens
 * fetches the rows through the DAO into tokenList and builds a new adapter from them. It runs from
 * onCreate and again on each resume, so changes made on other screens show up. A long press builds
 * a context menu with ids 1, 2 and 3, which onContextItemSelected handles as rename, view details
 * and delete. The token type decides which generator or about screen starts, and static accessors
 * give code outside the class access to the private fields.
 */
package com.dorvenor.otp.activity.token;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvenor.otp.activity.R;
import com.dorvenor.otp.activity.about.AboutCrTknActivity;
import com.dorvenor.otp.activity.about.AboutHotpTknActivity;
import com.dorvenor.otp.activity.about.AboutTotpTknActivity;
import com.dorvenor.otp.activity.main.App;
import com.dorvenor.otp.activity.main.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import unnamed.DialogType;
import unnamed.OtpHelper;
import unnamed.SafeDialog;
import unnamed.TokenCancelListener;
import unnamed.TokenDaoFactory;
import unnamed.TokenDao;
import unnamed.TokenDeleteListener;
import unnamed.TokenItem;
import unnamed.TokenItemClickListener;
import unnamed.TokenListAdapter;
import unnamed.TokenModifyCallback;
import unnamed.TokenVisitor;
import unnamed.ValueUtil;

public class TokenActivity extends BaseActivity {

    /**
     * Token DAO built at field initialisation with this activity as its context, which is before
     * onCreate runs.
     */
    private TokenDao tokenStore = TokenDaoFactory.create(this);
    private ListView tokenListView;
    /**
     * Replaced on every load; context menu positions index into it, so it must be the same list
     * the current adapter shows.
     */
    private List tokenList = null;
    private TextView selTokenDescView;
    private TextView tokenNameView;
    private TextView tokenNumView;
    /**
     * Passed to the rename dialog that context menu item 1 opens.
     */
    private TokenVisitor renameCallback = new TokenModifyCallback(this);
    TokenListAdapter adapter;



    AdapterView.OnItemClickListener itemClickListener = new TokenItemClickListener(this);

    /**
     * Initialize the view.
     */
    private void initView() {
        setContentView(R.layout.token_list);
        selTokenDescView = (TextView) findViewById(R.id.sel_token_desc);
        // Must run before the click listener is set, because tokenListView is only assigned inside
        // loadTokens.
        loadTokens();
        tokenListView.setOnItemClickListener(itemClickListener);
        registerForContextMenu(tokenListView);
    }

    /**
     * Load token data, if no data exist or null, then show the no-token tip
     * in selTokenDescView, otherwise hide it.
     */
    private void loadTokens() {
        // The condition "1=1" is true for every row, so all stored tokens are requested.
        tokenList = tokenStore.findAll("1=1");
        // A null or empty result is replaced by an empty list, so the adapter and the context menu
        // lookup get a list rather than null.
        if (!ValueUtil.isNotEmpty(tokenList)) {
            tokenList = new ArrayList();
            selTokenDescView.setText(getResources().getString(R.string.act_no_add_tkn_tip));
            selTokenDescView.setVisibility(View.VISIBLE);
        } else {
            selTokenDescView.setVisibility(View.GONE);
        }
        // A fresh adapter on each load is how onResume refreshes the list.
        adapter = new TokenListAdapter(this, tokenList);
        tokenListView = (ListView) findViewById(R.id.token_lv);
        tokenListView.setAdapter(adapter);
    }

    /**
     * Remove the stored expire time of the given token.
     */
    public void removeTokenExpireTime(String tokenNum) {
        // The key joins the date key and token number with a hyphen; for example, date key D and
        // token 123 give "D-123", and only that entry in "tknExptimeInfo" is removed.
        String key = OtpHelper.getDateKey(this) + "-" + tokenNum;

        SharedPreferences sp = getSharedPreferences("tknExptimeInfo", Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.remove(key);
        editor.commit();
    }

    /**
     * According to the token type, start the matching about activity.
     */
    public void openAboutActivity(String tokenNum, String tokenName, int type) {
        Bundle bundle = new Bundle();
        bundle.putString("tokenNum", tokenNum);
        bundle.putString("tokenName", tokenName);

        Intent intent = null;

        // Type 0 starts AboutHotpTknActivity, 1 or 25 starts AboutTotpTknActivity, and 2 or 24
        // starts AboutCrTknActivity; openGenActivity uses the same mapping, so the two must change
        // together.
        if (type == 0) {
            intent = new Intent(this, AboutHotpTknActivity.class);

        } else if (type == 1 || type == 25) {
            intent = new Intent(this, AboutTotpTknActivity.class);

        } else if (type == 2 || type == 24) {
            intent = new Intent(this, AboutCrTknActivity.class);
        }

        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Starts the generator screen for a token with its number and name as extras: type 0 goes to
     * HotpGenActivity, 1 or 25 to TotpGenActivity, and 2 or 24 to CrOtpSelectActivity.
     */
    public void openGenActivity(String tokenNum, String tokenName, int type) {
        Bundle bundle = new Bundle();
        bundle.putString("tokenNum", tokenNum);
        bundle.putString("tokenName", tokenName);

        Intent intent = null;

        if (type == 0) {
            intent = new Intent(this, HotpGenActivity.class);
        } else if (type == 1 || type == 25) {
            intent = new Intent(this, TotpGenActivity.class);
        } else if (type == 2 || type == 24) {
            intent = new Intent(this, CrOtpSelectActivity.class);
        }

        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * According to different item selected to handle.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item
                .getMenuInfo();
        // Number and name come from the long-pressed row's text views, not from tokenList.
        String tokenNum = ((TextView) menuInfo.targetView.findViewById(R.id.otp_token_no)).getText()
                .toString();
        final String tokenName = ((TextView) menuInfo.targetView.findViewById(R.id.name)).getText()
                .toString();

        // Without a token number nothing can be looked up, so the selection is reported as
        // unhandled.
        if (TextUtils.isEmpty(tokenNum)) {
            return false;
        }

        // These ids are the ones passed to menu.add in onCreateContextMenu.
        switch (item.getItemId()) {
            case 1:// Modify token name
                // use edit dialog
                new SafeDialog(this, DialogType.DIALOG_MODIFY_TKN_NAME, tokenName, renameCallback)
                        .show();

                adapter.notifyDataSetChanged();
                break;

            case 2:// View token details information.
                // sqlEscapeString quotes the number as an SQL string literal, so the token 12'3
                // becomes token='12''3'.
                String where = "token=" + DatabaseUtils.sqlEscapeString(tokenNum);
                TokenItem tokenItem = tokenStore.findOne(where);

                // When no row matches, a toast is shown and no screen opens.
                if (!ValueUtil.isNotNull(tokenItem)) {
                    Toast.makeText(this,
                            getResources().getString(R.string.act_get_token_info_error),
                            Toast.LENGTH_SHORT).show();
                    break;
                }
                openAboutActivity(tokenNum, tokenName, tokenItem.getType());
                break;

            case 3:// Delete selected token
                // accord to the token information to create a delete confirmation dialog
                String message = getResources().getString(R.string.otp_list_delete_tip).replace(
                        "$token", tokenName);

                AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(R.string.act_important).setMessage(
                        message);
                // The token is removed only in TokenDeleteListener when OK is pressed; cancel goes
                // to TokenCancelListener.
                DialogInterface.OnClickListener positive = new TokenDeleteListener(this, tokenNum);
                DialogInterface.OnClickListener negative = new TokenCancelListener(this);
                builder.setPositiveButton(R.string.btn_OK, positive);
                builder.setNegativeButton(R.string.btn_cancel, negative);
                builder.show();

                break;
            default:
                break;
        }

        // Returning false lets Android go on with its normal handling of the selection.
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().registerActivity(this);
        this.initView();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        String contextTitle = getResources().getString(R.string.otp_list_operation);
        // The long-pressed row's position indexes tokenList, the list behind the current adapter.
        int menuItemIndex = AdapterView.AdapterContextMenuInfo.class.cast(menuInfo).position;
        TokenItem item = (TokenItem) tokenList.get(menuItemIndex);

        if (ValueUtil.isNotNull(item)) {
            contextTitle += "  " + item.getName();
        }

        String modifyName = getResources().getString(R.string.otp_list_modify_tkn_name);
        String deleteStr = getResources().getString(R.string.otp_list_delete);
        String viewStr = getResources().getString(R.string.otp_list_view);

        menu.setHeaderTitle(contextTitle);
        // Ids 1, 2 and 3 are what onContextItemSelected switches on; the fourth argument sets the
        // display order.
        menu.add(0, 1, 0, modifyName);
        menu.add(0, 2, 1, viewStr);
        menu.add(0, 3, 2, deleteStr);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.handleKeyDown(keyCode, event);
    }

    /**
     * Reload the tokens and update the view.
     */
    @Override
    protected void onResume() {
        // Reloads before super.onResume so changes made on other screens appear; on first start
        // this repeats the load done in onCreate.
        loadTokens();
        super.onResume();
    }

    public static TextView getTokenNameView(TokenActivity activity) {
        return activity.tokenNameView;
    }

    // Static accessors for the activity's state.

    public static TextView setTokenNameView(TokenActivity activity, TextView textView) {
        // Each setter stores the given view and returns it.
        activity.tokenNameView = textView;
        return textView;
    }

    public static TokenDao getTokenStore(TokenActivity activity) {
        return activity.tokenStore;
    }

    public static TextView getTokenNumView(TokenActivity activity) {
        return activity.tokenNumView;
    }

    public static TextView getSelTokenDescView(TokenActivity activity) {
        return activity.selTokenDescView;
    }

    /**
     * Lets code outside the class rebuild the list and adapter through loadTokens.
     */
    public static void reloadTokens(TokenActivity activity) {
        activity.loadTokens();
    }

    public static TextView setTokenNumView(TokenActivity activity, TextView textView) {
        activity.tokenNumView = textView;
        return textView;
    }

}
