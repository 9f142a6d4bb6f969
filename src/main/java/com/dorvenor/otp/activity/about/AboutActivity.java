/*
 * Shows the about menu and opens one of two sub-screens from click handlers wired in its layout,
 * while key presses go to the shared BaseActivity handling.
 */
package com.dorvenor.otp.activity.about;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.dorvenor.otp.activity.R;
import com.dorvenor.otp.activity.main.App;
import com.dorvenor.otp.activity.main.BaseActivity;

public class AboutActivity extends BaseActivity {

    private void showLayout() {
        setContentView(R.layout.about_page);
    }

    /**
     * android:onClick handler of the about_page layout.
     */
    public void aboutAppRl(View view) {
        Intent intent = new Intent(getApplicationContext(), AboutAppActivity.class);
        startActivity(intent);
    }

    /**
     * Layout click handler that opens the list of stored tokens in TokenInfoActivity.
     */
    public void tokenInfoRl(View v){
    	Intent intent = new Intent(getApplicationContext(),TokenInfoActivity.class);
    	startActivity(intent);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers with the App singleton before the layout is set, as the other screens here do.
        App.getInstance().registerActivity(this);
        showLayout();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.handleKeyDown(keyCode, event);
    }
}
