/*
 * Wraps the base context in CalligraphyContextWrapper before attaching it, so every subclass
 * inflates its views through Calligraphy's custom-font support.
 */
package com.zenbefen.android.activity;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class CalligraphyActivity extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

}
