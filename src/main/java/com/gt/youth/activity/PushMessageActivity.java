/*
 * Activity with no layout or behaviour of its own; onCreate only calls the platform
 * implementation.
 */
package com.gt.youth.activity;

import android.app.Activity;
import android.os.Bundle;

public class PushMessageActivity extends Activity {
    private static final String TAG  = "PushMessageActivity";
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
