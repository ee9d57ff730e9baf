// Stand-in for the Tencent location SDK (not available here): one fix. It carries the fix Android's
// LocationManager reported, with the address parts Android's Geocoder gives for it ("" where none).
package com.tencent.map.geolocation;

import android.location.Address;
import android.location.Location;

public class TencentLocation {
	public static final int ERROR_OK = 0;

	private Location location;
	private Address address;

	TencentLocation(Location location, Address address) {
		this.location = location;
		this.address = address;
	}

	public double getLatitude() {
		return location.getLatitude();
	}

	public double getLongitude() {
		return location.getLongitude();
	}

	public String getProvince() {
		return address == null ? "" : text(address.getAdminArea());
	}

	public String getCity() {
		return address == null ? "" : text(address.getLocality());
	}

	public String getDistrict() {
		return address == null ? "" : text(address.getSubLocality());
	}

	public String getTown() {
		return "";
	}

	public String getStreet() {
		return address == null ? "" : text(address.getThoroughfare());
	}

	public String getVillage() {
		return "";
	}

	public String getStreetNo() {
		return address == null ? "" : text(address.getSubThoroughfare());
	}

	private static String text(String s) {
		return s == null ? "" : s;
	}
}
