// Stand-in for a class of the Youmi ad SDK that AdManager uses (not available here):
// AdManager's base class, which keeps the context. Nothing else.
package x.y.h;

import android.content.Context;

public class g {
	protected Context a_3;

	public g(Context context) {
		a_3 = context;
	}
}
