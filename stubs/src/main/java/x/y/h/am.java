// Stand-in for a class of the Youmi ad SDK that AdManager uses (not available here):
// runs a task; here it does nothing.
package x.y.h;

public class am {
	public static void a(Runnable task) {
	}
}
