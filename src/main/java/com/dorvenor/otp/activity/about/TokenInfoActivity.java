/*
 * Lists every stored token and, when one is picked, opens the detail screen matching its type,
 * passing the serial and name as extras. The list is loaded from the token DAO in initViews and
 * the item listener is built with this activity. Static accessors let outside code read or replace
 * the title and info views and reach the DAO.
 */
package com.dorvenor.otp.activity.about;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvenor.otp.activity.R;
import com.dorvenor.otp.activity.main.App;
import com.dorvenor.otp.activity.main.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import unnamed.AboutTokenAdapter;
import unnamed.TokenDao;
import unnamed.TokenDaoFactory;
import unnamed.TokenInfoItemClickListener;
import unnamed.ValueUtil;

public class TokenInfoActivity extends  BaseActivity{
	
	private TokenDao tokenManager = TokenDaoFactory.create(this);
	private List tokens = null;
	private TextView titleText;
	private TextView descriptionText;
	private TextView infoText;
	private ListView tokenListView;
	AboutTokenAdapter adapter;
	/**
	 * Built at field initialization with this activity, so it exists before onCreate wires it to
	 * the list.
	 */
	AdapterView.OnItemClickListener itemClickListener = new TokenInfoItemClickListener(this);
	 
	private void initViews() {
        setContentView(R.layout.token_info_list);
        descriptionText=(TextView)findViewById(R.id.sel_tkn_info_desc);
        // The clause 1=1 matches every row, so all tokens are loaded.
        tokens = tokenManager.findAll("1=1");
        // A null or empty result is replaced by an empty list so the adapter always gets a list,
        // and the tip text is shown; otherwise the tip view is hidden without taking space.
        if(!ValueUtil.isNotEmpty(tokens)){
        	tokens = new ArrayList();
        	descriptionText.setText(getResources().getString(R.string.act_no_add_tkn_tip));
        }else{
        	descriptionText.setVisibility(View.GONE);
        }
        adapter = new AboutTokenAdapter(this,tokens);
        tokenListView = (ListView)findViewById(R.id.token_lv);
        tokenListView.setAdapter(adapter);
        tokenListView.setOnItemClickListener(itemClickListener);
	}
	
	public void openTokenDetail(String tokenSerial,String tokenName,int tokenType){
		Bundle bundle = new Bundle();
		// The detail screens read only tokenNum and take the name from the stored token instead.
		bundle.putString("tokenNum", tokenSerial);
		bundle.putString("tokenName", tokenName);
		Intent intent = null;
		// Pick the detail screen by token type
		switch (tokenType) {
			case 0:
				intent = new Intent(TokenInfoActivity.this,AboutHotpTknActivity.class);
				break;
			case 1:case 25:
				intent = new Intent(TokenInfoActivity.this,AboutTotpTknActivity.class);
				break;
			case 2:case 24:
				intent = new Intent(TokenInfoActivity.this,AboutCrTknActivity.class);
				break;
		}
		intent.putExtras(bundle);
		startActivity(intent);
		
	}
	
	/**
	 * In this file titleText and infoText are assigned only through these static setters, not in
	 * initViews.
	 */
	public static TextView getTitleText(TokenInfoActivity activity) {
		return activity.titleText;
	}
	public static TextView setTitleText(TokenInfoActivity activity,TextView titleText) {
		activity.titleText = titleText;
		return titleText;
	}
	public static TextView getInfoText(TokenInfoActivity activity) {
		return activity.infoText;
	}
	public static TextView setInfoText(TokenInfoActivity activity,TextView infoText) {
		activity.infoText = infoText;
		return infoText;
	}
	public static TokenDao getTokenManager(TokenInfoActivity activity) {
		return activity.tokenManager;
	}
	
	@Override
    public void back(View view) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().registerActivity(this);
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
