/*
 * Process-wide holder for one int mode, which starts at 1. The single instance is created lazily,
 * using a volatile field and a second null check inside a lock on EventBus.class.
 */
package com.solmetor.common;

import de.greenrobot.event.EventBus;

public class ModeManager {
	

	private int mode = 1;
	private static volatile ModeManager defaultInstance;
	

	public static ModeManager getDefault(){
		if(defaultInstance==null){
			synchronized (EventBus.class) {
				if(defaultInstance==null){
					defaultInstance=new ModeManager();
				}
				
			}
		}
		return defaultInstance;
	}
	public int getMode() {
		
		return mode;
	}

	public void setMode(int _mode) {
		
		this.mode = _mode;
	}
}
