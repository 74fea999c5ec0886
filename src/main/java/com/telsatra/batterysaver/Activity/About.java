/*
 * Shows the about screen by inflating its layout, whose text includes the app name the test
 * searches for.
 */
package com.telsatra.batterysaver.Activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.telsatra.batterysaver.R;

public class About extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
    }
}
