// Stand-in for the ad banner library's view (an ad service that can't be had here). It keeps only
// the two calls Img_editerActivity makes and shows no ad: an empty View laid in the bottom bar.
package a.a.a.a;

import android.content.Context;
import android.view.View;

public class c extends View {
	private c(Context context) {
		super(context);
	}

	// Creates the banner view; the two numbers are the ad library's own settings and go unused.
	public static c a(Context context, int x, int y) {
		return new c(context);
	}

	// Starts the ad requests on a device; with no ad service there is nothing to start.
	public void a() {
	}
}
