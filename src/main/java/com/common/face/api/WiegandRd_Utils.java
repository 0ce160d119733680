/*
 * Drives the platform "wiegandrd" service entirely through reflection. The constructor fetches the
 * service object and its runtime class. open, close and isOpen call the service's Open, Close and
 * isOpen, and return -3 or false when the call fails. addListener wraps each WiegandRdlistener in
 * a WiegandRdObserver, stores it and registers it with the service, and removeListeners later
 * passes every stored observer back. Callers never receive those observers, so removeListeners is
 * their only way to detach listeners they added.
 */
package com.common.face.api;

import android.content.Context;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Observer;

/**
 * ID门禁模块, 韦根
 */
public class WiegandRd_Utils {

    private static final String TAG = "WiegandRd_Utils";

    /**
     * Keeps every observer handed to the service so removeListeners can pass the same instances
     * back. removeListeners clears the list once every stored observer has been passed back.
     */
    private List<Observer> mWiegandRdObservers = null;

    private Class mWiegandRdManagerClass = null;
    private Object mWiegandRdManager = null;
    private Context mContext = null;

    public static final String WIEGANDRD_SERVICE = "wiegandrd";

    public WiegandRd_Utils(Context context){
        mContext = context;
        mWiegandRdObservers = new ArrayList<Observer>();
        // If the service is absent, getSystemService returns null and this line throws
        // NullPointerException, so the object is never built.
        mWiegandRdManagerClass = mContext.getSystemService(WIEGANDRD_SERVICE).getClass();
        mWiegandRdManager = mContext.getSystemService(WIEGANDRD_SERVICE);
    }

    public int open(){
        int ret = -3;
        if(null != mWiegandRdManagerClass){
            try {
                // A failed lookup or invoke is only printed. The caller sees -3 either way and
                // cannot tell which step failed.
                Method method = mWiegandRdManagerClass.getMethod("Open");
                ret = (int)method.invoke(mWiegandRdManager);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
        }else {
            Log.e(TAG, "Not initialized");
        }
        return ret;
    }

    public int close(){
        int ret = -3;
        if(null != mWiegandRdManagerClass){
            try {
                // Same pattern as open: a failure is printed and -3 is returned.
                Method method = mWiegandRdManagerClass.getMethod("Close");
                ret = (int)method.invoke(mWiegandRdManager);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
        }else {
            Log.e(TAG, "Not initialized");
        }
        return ret;
    }

    public boolean isOpen(){
        boolean ret = false;
        if(null != mWiegandRdManagerClass){
            try {
                Method method = mWiegandRdManagerClass.getMethod("isOpen");
                // false comes back both when the service reports closed and when reflection fails,
                // so the result cannot tell those cases apart.
                ret = (boolean) method.invoke(mWiegandRdManager);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
        }else {
            Log.e(TAG, "Not initialized");
        }
        return ret;
    }

    public void addListener(WiegandRdlistener listener){
        if(null != mWiegandRdManagerClass) {
            try {
                // The observer joins the list before the service call. If the lookup or invoke
                // then fails, it stays in the list, and removeListeners will still try to remove
                // it from the service.
                Observer obs = new WiegandRdObserver(listener);
                mWiegandRdObservers.add(obs);
                Method method = mWiegandRdManagerClass.getMethod("addListener", new Class[]{Observer.class});
                method.invoke(mWiegandRdManager, obs);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
        }else {
            Log.e(TAG, "Not initialized");
        }
    }

    public void removeListeners(){
        if(null != mWiegandRdObservers){
            // removeListener never touches the list, so this loop cannot hit a
            // ConcurrentModificationException.
            for (Observer obs : mWiegandRdObservers){
                removeListener(obs);
            }
            mWiegandRdObservers.clear();
        }else {
            Log.e(TAG, "Not initialized");
        }
    }
    /**
     * This unregisters only from the service. An observer removed this way stays in
     * mWiegandRdObservers, and removeListeners will pass it to the service again.
     */
    public void removeListener(Observer listener){
        if(null != mWiegandRdManagerClass) {
            try {
                Method method = mWiegandRdManagerClass.getMethod("removeListener", new Class[]{Observer.class});
                method.invoke(mWiegandRdManager, listener);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
        }else {
            Log.e(TAG, "Not initialized");
        }
    }
}
