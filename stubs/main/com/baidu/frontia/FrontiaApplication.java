package com.baidu.frontia;

import android.app.Application;

/**
 * Stand-in for the Baidu Frontia SDK's application base class, which no registry serves: a plain
 * Application, so the app's own Application class runs as it is.
 */
public class FrontiaApplication extends Application {
}
