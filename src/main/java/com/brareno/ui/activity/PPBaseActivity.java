package com.brareno.ui.activity;

import android.app.Activity;

/** SDK 화면의 기본 Activity */
public class PPBaseActivity extends Activity {
}
