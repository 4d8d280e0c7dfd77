package com.evrara.apm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.evrara.apm.sdk.APMPublic;

/**
 * Utility class to wrap the callback methods in an activity which is necessary for badge display.
 * Instead of extending the Activity, you can extend this in order to get badge display.
 */
public class APMActivity extends FragmentActivity {

    @Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
        // Forwarded after super.onCreate, so the activity is already created when the SDK sees it.
        // The saved state and the launching intent go with it.
        APMPublic.sharedInstance(this).onCreate(savedInstanceState, getIntent());
	}

    @Override
	protected void onResume() {
		super.onResume();
		// getIntent() returns the launching intent here because onNewIntent below never calls
		// setIntent. Later intents reach the SDK only through onNewIntent.
		APMPublic.sharedInstance(this).onResume(this, getIntent());
	}

    @Override
    protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
        APMPublic.sharedInstance(this).onNewIntent(intent);
	}

    @Override
	protected void onPause() {
		super.onPause();
		APMPublic.sharedInstance(this).onPause();
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded, whatever its request code.
        APMPublic.sharedInstance(this).onActivityResult(requestCode, resultCode, data);
    }
}
