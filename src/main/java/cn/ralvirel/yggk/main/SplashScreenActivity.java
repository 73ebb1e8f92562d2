/*
 * Declares an activity with no behavior beyond what Activity itself provides.
 */
package cn.ralvirel.yggk.main;

import android.app.Activity;

public class SplashScreenActivity extends Activity {

}
