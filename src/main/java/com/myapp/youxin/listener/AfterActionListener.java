/*
 * Callback that receives a result map once some action completes.
 */
package com.myapp.youxin.listener;

import java.util.Map;

public interface AfterActionListener {
	public void afterAction(Map<String,Object> map);
}
