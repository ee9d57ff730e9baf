// Stand-in for the Youmi ad SDK (not available here): online-config callback.
package net.youmi.android.onlineconfig;

public interface OnlineConfigCallBack {
}
