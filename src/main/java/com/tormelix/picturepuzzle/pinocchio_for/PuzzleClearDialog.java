/*
 * End dialog for the last level: it passes its own layout to PuzzleEndDialog's layout-taking
 * constructor, so only the home and retry buttons get listeners.
 */
package com.tormelix.picturepuzzle.pinocchio_for;

import android.content.Context;
import android.view.View;

/**
 * Shown when level 6, the last level, is solved: home and retry, no next level.
 */
public class PuzzleClearDialog extends PuzzleEndDialog {

	public PuzzleClearDialog(Context context, View.OnClickListener left, View.OnClickListener right, View.OnClickListener center) {
		super(context, R.layout.puzzleclear_dialog, left, center);
	}
}
