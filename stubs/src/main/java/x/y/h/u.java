// Stand-in for a class of the Youmi ad SDK that AdManager uses (not available here):
// stores settings; here it does nothing.
package x.y.h;

import android.content.Context;

public class u {
	public static void a(Context context, String value) {
	}

	public static void b(Context context, String value) {
	}
}
