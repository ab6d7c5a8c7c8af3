/*
 * An empty Activity subclass with no layout or behaviour of its own.
 */
package com.zennora.wifidemo.activity;

import android.app.Activity;

public class TestMapActivity extends Activity {
}
