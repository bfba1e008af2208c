/*
 * Base for device modules: the constructor stores the device, runs the subclass's initModule and
 * sets hasModule to true, or to false if it throws an Exception. TAG holds the runtime subclass
 * name.
 */
package com.calmeto.mpos.support.ydpos;

public abstract class YdBaseModule implements YdConstants{
	protected boolean hasModule;
	protected YdMposDevice ydMposDevice;
	protected String TAG=this.getClass().getName();
	public YdBaseModule(YdMposDevice dev){
		this.ydMposDevice=dev;
		
		try{
			this.initModule();//初始化模块
			hasModule=true;
		}catch(Exception e){
			hasModule=false;
		}
	}
	
	
	public boolean isHasModule() {
		return hasModule;
	}

	public void setHasModule(boolean hasModule) {
		this.hasModule = hasModule;
	}

	/**
	 * 初始化模块
	 */
	protected abstract void initModule();
}
