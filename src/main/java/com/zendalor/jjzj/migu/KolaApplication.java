/*
 * Application subclass whose onCreate only loads a native library at process start.
 */
package com.zendalor.jjzj.migu;

import android.app.Application;

public class KolaApplication extends Application
{
    public void onCreate()
    {
        System.loadLibrary("");
    }
}
