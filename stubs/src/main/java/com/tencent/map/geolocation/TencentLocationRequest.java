// Stand-in for the Tencent location SDK (not available here): a location request (its interval; the detail level is not kept).
package com.tencent.map.geolocation;

public class TencentLocationRequest {
	private long interval;

	public static TencentLocationRequest create() {
		return new TencentLocationRequest();
	}

	public long getInterval() {
		return interval;
	}

	public TencentLocationRequest setInterval(long interval) {
		this.interval = interval;
		return this;
	}

	public TencentLocationRequest setRequestLevel(int requestLevel) {
		return this;
	}
}
