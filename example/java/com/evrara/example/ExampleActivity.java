/*
 * Sets up the shared SDK instance with partner credentials, a base URL and one known action, then
 * builds a screen whose only view is a centred button that triggers that action. All SDK setup
 * runs before super.onCreate, so the base activity starts with the app initialised, the URL set
 * and the action registered.
 */
package com.evrara.example;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.evrara.apm.activity.APMActivity;
import com.evrara.apm.sdk.APM;
import com.evrara.apm.sdk.APMPublic;
import com.evrara.apmservices.model.APMAction;

/**
 * A short example host app: one screen of its own with one button, the SDK set up as a host does it,
 * and the button earning points through an action that the program knows.
 * The web API is read from the setting "apm.baseUrl" (default: the stand-in of stubs/ on port 8443).
 */
public class ExampleActivity extends APMActivity {

    /**
     * Used both to register the action and to trigger it, so the click always names the action
     * that was registered.
     */
    public static final String ACTION = "purchase";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        final APM apm = APMPublic.sharedInstance(getApplicationContext());
        apm.initApp("PARTNER1", "SECRET1");
        // A -Dapm.baseUrl system property replaces the default URL, so a run can target another
        // server without a code change.
        apm.setBaseUrl(System.getProperty("apm.baseUrl", "https://localhost:8443/"));
        apm.registerAction(new APMAction(ACTION, "Purchase", "shop"));
        super.onCreate(savedInstanceState);

        Button button = new Button(this);
        button.setText("Buy");
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ExampleActivity.this is passed, not the anonymous listener, because the SDK call
                // takes the activity.
                apm.triggerAction(ExampleActivity.this, ACTION);
            }
        });
        FrameLayout content = new FrameLayout(this);
        content.addView(button, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, android.view.Gravity.CENTER));
        setContentView(content);
    }
}
