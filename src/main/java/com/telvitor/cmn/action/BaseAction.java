/*
 * Collects named request values for one server call and sends them. Subclasses supply the
 * encryption of the values, the decryption of the reply and the base path, and post hands the
 * whole action to a JsonTask.
 */
package com.telvitor.cmn.action;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseAction {
	protected Map<String, Object> map = new HashMap<String, Object>();
	private String module;
	
	public abstract String encrypt();

	public abstract String decrypt(String code);

	protected abstract String getPath();
	
	public BaseAction(String action, String module) {
		this.module = module;
		// The action name lives in the same map under key "action", so put("action", ...) replaces
		// it.
		map.put("action", action);
	}

	public static final String SPLIT = ",";
	
	public static final String SUCCESS = "success";

	public String getUrl() {
		return getPath() + module;
	}

	public void put(String key, Object obj) {
		map.put(key, obj);
	}

	public Object get(String key) {
		return map.get(key);
	}

	public void post() {
		JsonTask task = new JsonTask(this);
		task.post();
	}
	
	
}
