/*
 * Callback that hands an Action to its implementer through onLocate.
 */
package com.myapp.youxin.listener;

import com.myapp.youxin.action.Action;

public interface LocationListener {
	public void onLocate(Action a);
}
