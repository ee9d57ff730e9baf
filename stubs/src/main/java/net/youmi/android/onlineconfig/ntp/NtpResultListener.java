// Stand-in for the Youmi ad SDK (not available here): network-time callback.
package net.youmi.android.onlineconfig.ntp;

public interface NtpResultListener {
}
