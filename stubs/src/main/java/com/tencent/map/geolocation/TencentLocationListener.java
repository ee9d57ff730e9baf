// Stand-in for the Tencent location SDK (not available here): the listener that receives fixes.
package com.tencent.map.geolocation;

public interface TencentLocationListener {
	public void onLocationChanged(TencentLocation location, int error, String reason);

	public void onStatusUpdate(String name, int status, String desc);
}
