// Stand-in for a class of the Youmi ad SDK that AdManager uses (not available here):
// gives a name prefix; here an empty one.
package x.y.h;

import android.content.Context;

public class aq {
	public static String a(Context context) {
		return "";
	}
}
