/*
 * Application subclass whose onCreate stores the instance itself, the main thread's id and a
 * Handler bound to the main looper in static fields for global use. The static getters return null
 * or 0 until onCreate has run.
 */
package com.welrinor.pedigree;

import android.app.Application;
import android.content.Context;
import android.os.Handler;

/**
* 功能描述：存放application
**/
public class BaseApplication extends Application{
	
	
	
	
    //上下文，申明全局Context，在程序入口进行初始化，以后所以获取context的地方，调用getApplication()
    public static BaseApplication appcation;
    //主线程id
    public static int mainTid;
    //创建一个全局Handler，所有主线程的操作都用此Handler
    public static Handler handler;

    @Override
    public void onCreate() {
        super.onCreate();
        appcation=this;
        mainTid= android.os.Process.myTid();
        handler=new Handler();
    }

    public static Context getApplication() {
        return appcation;
    }

    public static int getMainTid() {
        return mainTid;
    }

    public static Handler getHandler() {
        return handler;
    }
	
}
