/*
 * End dialog for when time runs out: it passes its own layout to PuzzleEndDialog, which wires only
 * the home and retry buttons.
 */
package com.tormelix.picturepuzzle.pinocchio_for;

import android.content.Context;
import android.view.View;

/**
 * Shown when the time limit is reached: home and retry.
 */
public class PuzzleOverDialog extends PuzzleEndDialog {

	public PuzzleOverDialog(Context context, View.OnClickListener left, View.OnClickListener center) {
		super(context, R.layout.puzzleover_dialog, left, center);
	}
}
