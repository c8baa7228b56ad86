// Stand-in for the ad service's banner view, which no registry here serves: it lets the puzzle
// layout inflate and Puzzle.initAdmob run. It fetches and shows no ads.
package com.google.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Does nothing here, unlike the ad SDK's AdView, which requests an ad and shows it.
	 */
	public void loadAd(AdRequest request) {
	}
}
