/*
 * Shows text on the terminal screen through the device's LCD module, obtained in initModule;
 * showMesg clears the screen before drawing.
 */
package com.calmeto.mpos.support.me3x;

import com.newland.mtype.Device;
import com.newland.mtype.ModuleType;
import com.newland.mtype.module.common.lcd.LCD;
import com.calmeto.mpos.support.MposLCD;

public class ME3xMposLCDImpl extends ME3xBaseModule implements MposLCD {

	private LCD lcd;
	
	public ME3xMposLCDImpl(Device device){
		super(device);
	}
	
	@Override
	public void showMesg(String message, int waitTime) {
		clear();
		lcd.drawWithinTime(message, waitTime); 
		
	}

	@Override
	public void clear() {
		lcd.clearScreen(); 
	}

	@Override
	protected void initModule() {
		lcd = (LCD)this.getDevice().getStandardModule(ModuleType.COMMON_LCD);
	}
}
