/*
 * Wraps one activity and a class loader, and turns each lifecycle, input and window callback into
 * a reflective call on that activity. Every method repeats three steps: it loads the activity's
 * class by canonical name through the stored loader, looks up a public method by a name from
 * ConfigStringDecoder and by the listed parameter types, and invokes that method on the stored
 * activity. Nothing is cached, so each call repeats the class load and the lookup, and every
 * reflective failure reaches the caller as a checked exception.
 */
package com.xiaomi.ad.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.naga.support.ConfigStringDecoder;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Forwards activity calls by reflection to the activity's class as loaded by the given class loader.
 */
public class ActivityProxy {
    /**
     * Target of every invocation; it must be an instance of the class the loader resolves from its
     * canonical name, or Method.invoke rejects it.
     */
    private Activity activity;
    /**
     * Resolves the activity's class on every call, so methods are found on whatever class this
     * loader returns for that name.
     */
    private ClassLoader classLoader;

    public ActivityProxy(Activity activity, ClassLoader loader) {
        // A null in either argument fails here with IllegalArgumentException rather than later
        // inside a reflective call.
        if (activity == null || loader == null) {
            throw new IllegalArgumentException(ConfigStringDecoder.decode(""));
        }
        this.activity = activity;
        this.classLoader = loader;
    }

    /**
     * Passes the host as the single Activity argument; getMethod also finds public methods
     * inherited from superclasses, so the target may be declared on a base class.
     */
    public void attach(Activity host) throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        Method method = classLoader.loadClass(activity.getClass().getCanonicalName()).getMethod(ConfigStringDecoder.decode(""), Activity.class);
        method.invoke(activity, host);
    }

    /**
     * A missing method surfaces as NoSuchMethodException, and an exception thrown by the target
     * arrives wrapped in InvocationTargetException.
     */
    public void finish() throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        Method method = classLoader.loadClass(activity.getClass().getCanonicalName()).getMethod(ConfigStringDecoder.decode(""));
        method.invoke(activity);
    }

    /**
     * The two codes are boxed to Integer for invoke, while the lookup uses int.class, so the
     * target must declare primitive int parameters.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        Method method = classLoader.loadClass(activity.getClass().getCanonicalName()).getMethod(ConfigStringDecoder.decode(""), int.class, int.class, Intent.class);
        method.invoke(activity, requestCode, resultCode, data);
    }

    public void onBackPressed() throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        Method method = classLoader.loadClass(activity.getClass().getCanonicalName()).getMethod(ConfigStringDecoder.decode(""));
        method.invoke(activity);
    }

    /**
     * The bundle is passed on unchanged, so a null bundle reaches the target as null.
     */
    public void onCreate(Bundle savedInstanceState) throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        Method method = classLoader.loadClass(activity.getClass().getCanonicalName()).getMethod(ConfigStringDecoder.decode(""), Bundle.class);
        method.invoke(activity, savedInstanceState);
    }

    public void onDestroy() throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        Method method = classLoader.loadClass(activity.getClass().getCanonicalName()).getMethod(ConfigStringDecoder.decode(""));
        method.invoke(activity);
    }

    /**
     * The lookup takes a primitive int and a KeyEvent; the Object from invoke is cast to Boolean
     * and unboxed, so the target must return boolean.
     */
    public boolean onKeyUp(int keyCode, KeyEvent event) throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        Method method = classLoader.loadClass(activity.getClass().getCanonicalName()).getMethod(ConfigStringDecoder.decode(""), int.class, KeyEvent.class);
        return (Boolean) method.invoke(activity, keyCode, event);
    }

    public void onNewIntent(Intent intent) throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        Method method = classLoader.loadClass(activity.getClass().getCanonicalName()).getMethod(ConfigStringDecoder.decode(""), Intent.class);
        method.invoke(activity, intent);
    }

    public void onPause() throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        Method method = classLoader.loadClass(activity.getClass().getCanonicalName()).getMethod(ConfigStringDecoder.decode(""));
        method.invoke(activity);
    }

    public void onRestart() throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        Method method = classLoader.loadClass(activity.getClass().getCanonicalName()).getMethod(ConfigStringDecoder.decode(""));
        method.invoke(activity);
    }

    /**
     * This lookup has the same single-Bundle signature as onCreate and onSaveInstanceState, so
     * only the decoded name tells the three apart.
     */
    public void onRestoreInstanceState(Bundle savedInstanceState) throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        Method method = classLoader.loadClass(activity.getClass().getCanonicalName()).getMethod(ConfigStringDecoder.decode(""), Bundle.class);
        method.invoke(activity, savedInstanceState);
    }

    public void onResume() throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        Method method = classLoader.loadClass(activity.getClass().getCanonicalName()).getMethod(ConfigStringDecoder.decode(""));
        method.invoke(activity);
    }

    /**
     * The target gets the same bundle object, so whatever it writes into outState is visible to
     * the caller after return.
     */
    public void onSaveInstanceState(Bundle outState) throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        Method method = classLoader.loadClass(activity.getClass().getCanonicalName()).getMethod(ConfigStringDecoder.decode(""), Bundle.class);
        method.invoke(activity, outState);
    }

    public void onStart() throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        Method method = classLoader.loadClass(activity.getClass().getCanonicalName()).getMethod(ConfigStringDecoder.decode(""));
        method.invoke(activity);
    }

    public void onStop() throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        Method method = classLoader.loadClass(activity.getClass().getCanonicalName()).getMethod(ConfigStringDecoder.decode(""));
        method.invoke(activity);
    }

    /**
     * As in onKeyUp, the boxed result is cast to Boolean and unboxed before it is returned.
     */
    public boolean onTouchEvent(MotionEvent event) throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        Method method = classLoader.loadClass(activity.getClass().getCanonicalName()).getMethod(ConfigStringDecoder.decode(""), MotionEvent.class);
        return (Boolean) method.invoke(activity, event);
    }

    /**
     * The lookup names the nested WindowManager.LayoutParams type, so a target declared with any
     * other parameter type is not matched.
     */
    public void onWindowAttributesChanged(WindowManager.LayoutParams params) throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        Method method = classLoader.loadClass(activity.getClass().getCanonicalName()).getMethod(ConfigStringDecoder.decode(""), WindowManager.LayoutParams.class);
        method.invoke(activity, params);
    }

    public void onWindowFocusChanged(boolean hasFocus) throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        Method method = classLoader.loadClass(activity.getClass().getCanonicalName()).getMethod(ConfigStringDecoder.decode(""), boolean.class);
        method.invoke(activity, hasFocus);
    }
}
