// Stand-in for ActionBarSherlock (4.4.0 is served as an apklib, but cannot run beside appcompat-v7 23): only the
// members this app calls.
package com.actionbarsherlock.app;

import android.support.v7.app.AppCompatActivity;

/**
 * The real ActionBarSherlock cannot run beside appcompat-v7 23, whose AppCompatActivity already
 * gives what the app uses from here: getSupportFragmentManager() and getSupportActionBar().hide().
 */
public class SherlockFragmentActivity extends AppCompatActivity {
}
