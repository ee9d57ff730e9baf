// Stand-in for the Tencent location SDK (not available here): a location request (interval and detail level).
package com.tencent.map.geolocation;

public class TencentLocationRequest {
	private long interval;
	private int requestLevel;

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
		this.requestLevel = requestLevel;
		return this;
	}
}
