// Stand-in for a class of the Youmi ad SDK that AdManager uses (not available here):
// a start-up step; here it does nothing.
package x.y.h;

import android.content.Context;

public class i {
	public static void a(Context context) {
	}
}
