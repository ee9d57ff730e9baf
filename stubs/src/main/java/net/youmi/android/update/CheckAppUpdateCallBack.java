// Stand-in for the Youmi ad SDK (not available here): app-update callback.
package net.youmi.android.update;

public interface CheckAppUpdateCallBack {
}
