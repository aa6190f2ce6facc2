// Stand-in for the mobile ad SDK, which is not served: a plain view where the banner stands, that
// loads no ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The body is empty, so no ad is ever requested or shown, unlike the SDK's AdView, which
	 * fetches and displays a banner.
	 */
	public void loadAd(AdRequest adRequest) {
	}
}
