// Stand-in for a class of the Youmi ad SDK that AdManager uses (not available here):
// a log switch; here it does nothing.
package x.y.h;

public class v {
	public static void a(boolean enable) {
	}
}
