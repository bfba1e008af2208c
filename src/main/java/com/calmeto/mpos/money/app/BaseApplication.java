/*
 * Android application class that, on start, publishes itself as a static singleton, creates a
 * Baidu LocationClient, passes an image loader configuration to hh.a() and initializes LitePal. It
 * also keeps the currently selected DeviceInfo and a string-keyed map for passing objects between
 * callers, where each stored object can be taken out only once.
 */
package com.calmeto.mpos.money.app;

import com.baidu.location.LocationClient;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.calmeto.mpos.core.app.MBaseApplication;
import com.calmeto.mpos.money.bean.DeviceInfo;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;

import org.litepal.LitePalApplication;

import unnamed.gU;
import unnamed.hJ;
import unnamed.ha;
import unnamed.hd;
import unnamed.hg;
import unnamed.hh;
import unnamed.hi;
import unnamed.hr;
import unnamed.hx;

public class BaseApplication extends MBaseApplication {

    private static BaseApplication instance;

    public static boolean isAlive;
    private DeviceInfo deviceInfo;
    public LocationClient mLocationClient;

    /**
     * Entries live until they are read: getTempObject removes the key, and putObject with an
     * existing key replaces the older object.
     */
    private Map<String,Object> tempMap = new HashMap<String,Object>();

    @Override
    public void onCreate() {
        super.onCreate();

        // Must be assigned before getImageLoaderCfg runs, because that method passes instance into
        // several of its calls; assigning it later would hand them null.
        instance = this;
        mLocationClient = new LocationClient(getApplicationContext());
        hh.a().a(getImageLoaderCfg());
        LitePalApplication.initialize(this);
    }

    // image loader configuration: 2 MB memory cache, 50 MB / 100 files on disk
    private hi getImageLoaderCfg() {
        // Thread.NORM_PRIORITY - 1 evaluates to 4, and 50 * 1024 * 1024 is 52428800.
        hi configuration = new hi.a(instance)
                .a(480, 800)
                .a(480, 800, null)
                .a((Executor) null)
                .b(null)
                .a(3)
                .b(Thread.NORM_PRIORITY - 1)
                .a(QueueProcessingType.FIFO)
                .a()
                .a(new hd(2 * 1024 * 1024))
                .c(2 * 1024 * 1024)
                .d(13)
                .a(new gU(hJ.a(instance)))
                .e(50 * 1024 * 1024)
                .f(100)
                .a(new ha())
                .a(new hx(instance))
                .a(new hr(false))
                .a(hg.t())
                .b();
        return configuration;
    }



    /**
     * Returns null until onCreate has run.
     */
    public static BaseApplication getInstance() {
        return instance;
    }

    public void setCurDevice(DeviceInfo info){
        deviceInfo = info;
    }

    public DeviceInfo getCurDeviceInfo(){

        return deviceInfo;

    }

    /*
    临时存储对象内容
     */
    public void putObject(String key, Object a) {
        tempMap.put(key, a);
    }

    /**
     * One-shot read: a second call with the same key returns null, as does a key that was never
     * stored.
     */
    public Object getTempObject(String key) {
        Object a = tempMap.get(key);
        tempMap.remove(key);
        return a;
    }
}
