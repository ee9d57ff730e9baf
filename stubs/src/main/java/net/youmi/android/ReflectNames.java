// Stand-in for the Youmi ad SDK (not available here): names the SDK's implementation
// class and methods by reflection. Here there is no implementation, so every name is null and
// AdManager's reflective calls fail quietly, as it expects.
package net.youmi.android;

class ReflectNames {
	static String implClassName() { return null; }
	static String logSwitchMethodName() { return null; }
	static String sendAppInfoMethodName() { return null; }
	static String downloadTipsGetterName() { return null; }
	static String installTipsGetterName() { return null; }
	static String downloadTipsSetterName() { return null; }
	static String installTipsSetterName() { return null; }
	static String syncUpdateMethodName() { return null; }
	static String ntpCheckMethodName() { return null; }
	static String onlineConfigMethodName() { return null; }
}
