/*
 * The end-of-level dialogs share this class. The package-private constructor shows a given layout
 * and wires its home and retry buttons, and the public one adds the next-level button, which only
 * its own layout has.
 */
package com.tormelix.picturepuzzle.pinocchio_for;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

/**
 * Shown when a level before the last is solved: home, retry and next level.
 */
public class PuzzleEndDialog extends Dialog {

	public PuzzleEndDialog(Context context, View.OnClickListener left, View.OnClickListener right, View.OnClickListener center) {
		this(context, R.layout.puzzleend_dialog, left, center);
		// This works only after this(...) has set the content view; before that the button cannot
		// be found.
		findViewById(R.id.bt_right).setOnClickListener(right);
	}

	/**
	 * Shows the layout and hands the listeners to its home and retry buttons. The buttons are the
	 * only way out, so back does not close it.
	 */
	PuzzleEndDialog(Context context, int layout, View.OnClickListener left, View.OnClickListener center) {
		super(context);
		// Must come before setContentView, because Android refuses window features once content
		// has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(layout);
		setCancelable(false);
		// Every layout passed in needs bt_left and bt_center, or findViewById returns null here.
		findViewById(R.id.bt_left).setOnClickListener(left);
		findViewById(R.id.bt_center).setOnClickListener(center);
	}
}
