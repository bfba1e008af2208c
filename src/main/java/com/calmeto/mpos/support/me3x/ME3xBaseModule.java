/*
 * Base for device modules: the constructor rejects a null device, stores the subclass's class name
 * as the tag, and runs the subclass's initModule hook. Whether that hook finished without throwing
 * is kept as the module-present flag.
 */
package com.calmeto.mpos.support.me3x;

import com.newland.mtype.Device;

public abstract class ME3xBaseModule implements com.calmeto.mpos.support.me3x.MeConstant {
    /**
     * 标签
     */
    protected String tag;
    /**
     * 设备指针
     */
    protected Device device;
    /**
     * 模块是否存在
     */
    private boolean hasModule;

    public ME3xBaseModule(Device device) {
        if (device == null) {
            throw new RuntimeException("device is null");
        }
        this.device = device;
        this.tag = getClass().getName();
        try {
            // Runs before subclass field initializers, so a subclass field with its own
            // initializer that is set here would be overwritten afterwards.
            this.initModule();
            hasModule = true;
        } catch (Exception e) {
            hasModule = false;
        }
    }

    protected abstract void initModule();

    protected Device getDevice() {
        return this.device;
    }

    /**
     * 判断模块是否存在
     *
     * @return 是否存在 true 存在  false 不存在
     */
    public boolean isHasModule() {
        return this.hasModule;
    }
}
