/*
 * Callback pair: one hook reports an error code and message, the other receives a parameter map.
 */
package com.telvitor.cmn.listener;

import java.util.Map;

public interface TaskListener {
	
	public void onErr(String code, String msg);
	
	public void onExecute(Map<String, Object> params);

}
