package com.dorvira.activity;

import android.support.v4.app.FragmentActivity;

/**
 * 所有界面的基类：对话框需要FragmentActivity
 */
public class BaseActivity extends FragmentActivity {
}
