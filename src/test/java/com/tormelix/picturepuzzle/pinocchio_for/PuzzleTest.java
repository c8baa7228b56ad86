/*
 * Robolectric tests of the Puzzle screen. tableLayout1 holds four rows of four buttons, and each
 * button shows a piece drawable p_<level>_<n>. Tapping a piece selects it and shows its o_
 * version; tapping it again cancels, and tapping another piece swaps the two. Solving a level
 * saves progress in the same preferences that Level reads, shows puzzle_<level> on the table and
 * opens an end dialog. The clock runs to 04:30 before the time-up dialog appears. Tests stop the
 * real Timer and drive scanTask by hand.
 */
package com.tormelix.picturepuzzle.pinocchio_for;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.HashSet;
import java.util.Set;
import java.util.Timer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PuzzleTest {

	/**
	 * The same preferences file and keys that Level reads.
	 */
	private final SharedPreferences share = RuntimeEnvironment.getApplication()
			.getSharedPreferences("MAP_SHARE_PUZZLE_TAG", Context.MODE_PRIVATE);

	/** Opens the level with its clock stopped; the time test ticks it by hand. */
	private static Puzzle launch(int level) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), Puzzle.class).putExtra("level", level);
		Puzzle p = Robolectric.buildActivity(Puzzle.class, i).setup().get();
		// The Timer would tick on its own thread during the test; cancelling it leaves the clock
		// to be driven by hand.
		p.timer.cancel();
		// Runs anything already posted to the main looper, so the board is settled before the test
		// reads it.
		shadowOf(Looper.getMainLooper()).idle();
		return p;
	}

	private static View button(Puzzle p, int n) {
		TableLayout tl = p.findViewById(R.id.tableLayout1);
		// Button n sits in row n / 4 and column n % 4; for example, n = 6 is row 1, column 2.
		return ((TableRow) tl.getChildAt(n / 4)).getChildAt(n % 4);
	}

	private static String drawableName(Puzzle p, View v) {
		// Maps the resource id the background was loaded from back to its name, such as p_1_5.
		return p.getResources().getResourceEntryName(shadowOf(v.getBackground()).getCreatedFromResId());
	}

	/** The drawable that the button shows, e.g. p_1_5. */
	private static String piece(Puzzle p, int n) {
		return drawableName(p, button(p, n));
	}

	/** Puts each piece on its own button by swapping, as a player would. */
	private static void solve(Puzzle p, int level) {
		// Fixes the slots in order. Slots before i already hold their own pieces, so the piece
		// that belongs in i must lie at some j > i. Swapping it in ends the inner loop, because
		// slot i then matches.
		for (int i = 0; i < 16; i++) {
			for (int j = i + 1; j < 16 && !piece(p, i).equals("p_" + level + "_" + i); j++) {
				if (piece(p, j).equals("p_" + level + "_" + i)) {
					// Two taps swap the pieces. For example, if slot 0 holds p_2_5 and slot 3
					// holds p_2_0, tapping 0 and then 3 puts p_2_0 in slot 0.
					button(p, i).performClick();
					button(p, j).performClick();
				}
			}
		}
	}

	private static Dialog openDialog(Class<? extends Dialog> type) {
		Dialog d = ShadowDialog.getLatestDialog();
		// Exact class equality, not instanceof, so a PuzzleClearDialog or PuzzleOverDialog does
		// not pass for PuzzleEndDialog.
		assertEquals(type, d.getClass());
		assertTrue(d.isShowing());
		return d;
	}

	@Test
	public void tapsSelectCancelAndSwapPieces() {
		Puzzle p = launch(1);
		assertEquals(p.getString(R.string.puzzle_story_1), ((TextView) p.findViewById(R.id.txt_puzzle_story)).getText().toString());
		Set<String> pieces = new HashSet<>();
		for (int n = 0; n < 16; n++) {
			pieces.add(piece(p, n));
		}
		// Sixteen buttons showing all sixteen names means each piece appears exactly once.
		for (int k = 0; k < 16; k++) {
			assertTrue(pieces.contains("p_1_" + k));
		}

		String a = piece(p, 0);
		String b = piece(p, 1);
		button(p, 0).performClick();
		assertEquals(a.replace("p_", "o_"), piece(p, 0));
		button(p, 0).performClick();
		assertEquals(a, piece(p, 0));
		button(p, 0).performClick();
		button(p, 1).performClick();
		assertEquals(b, piece(p, 0));
		assertEquals(a, piece(p, 1));
		// The selection follows the piece now in slot 0, which is b after the swap.
		button(p, 0).performClick();
		assertEquals(b.replace("p_", "o_"), piece(p, 0));
		// The second tap on slot 0 cancels it, so the tap on slot 1 starts a new selection instead
		// of swapping.
		button(p, 0).performClick();
		button(p, 1).performClick();
		assertEquals(a.replace("p_", "o_"), piece(p, 1));
	}

	@Test
	public void solvingSavesProgressAndShowsThePicture() {
		Puzzle p = launch(2);
		solve(p, 2);
		// On solving, the table background becomes the whole picture.
		assertEquals("puzzle_2", drawableName(p, p.findViewById(R.id.tableLayout1)));
		assertEquals(2, share.getInt("finishLevel", 0));
		assertEquals(2, share.getInt("lastLevel", 0));
		openDialog(PuzzleEndDialog.class);

		// finishLevel never falls; lastLevel follows the level played.
		solve(launch(1), 1);
		assertEquals(2, share.getInt("finishLevel", 0));
		assertEquals(1, share.getInt("lastLevel", 0));
	}

	@Test
	public void solvingTheLastLevelOpensTheClearDialog() {
		solve(launch(6), 6);
		assertEquals(6, share.getInt("finishLevel", 0));
		// The clear layout has no next-level button, so findViewById returns null.
		assertNull(openDialog(PuzzleClearDialog.class).findViewById(R.id.bt_right));
	}

	@Test
	public void hintShowsTheWholePictureAndBack() {
		Puzzle p = launch(3);
		TableLayout tl = p.findViewById(R.id.tableLayout1);
		View hint = p.findViewById(R.id.btn_hint);

		hint.performClick();
		// The first tap shows the picture and hides all four rows; the second tap restores the
		// plain colour and the rows.
		assertEquals("puzzle_3", drawableName(p, tl));
		for (int r = 0; r < 4; r++) {
			assertEquals(View.INVISIBLE, tl.getChildAt(r).getVisibility());
		}
		hint.performClick();
		assertEquals(Color.rgb(241, 216, 161), ((ColorDrawable) tl.getBackground()).getColor());
		for (int r = 0; r < 4; r++) {
			assertEquals(View.VISIBLE, tl.getChildAt(r).getVisibility());
		}
	}

	@Test
	public void clockStopsAtTheTimeLimit() {
		Puzzle p = launch(1);
		// A fresh Timer replaces the one launch cancelled, so the last assertion can tell whether
		// reaching the limit cancels it.
		p.timer = new Timer();
		TextView clock = p.findViewById(R.id.txt_timer);
		View nose = p.findViewById(R.id.pino_nose);
		// The stopped clock may have ticked already: count on from where it stands.
		String[] mmss = clock.getText().length() == 0 ? new String[] { "0", "0" } : clock.getText().toString().split(":");
		// Ticks left until 270 seconds, which is 04:30; for example, at "00:03" there are 267
		// left.
		int ticks = 270 - Integer.parseInt(mmss[0]) * 60 - Integer.parseInt(mmss[1]);
		int width = nose.getLayoutParams().width;

		for (int t = 0; t < ticks; t++) {
			// Runs one tick synchronously on the test thread.
			p.new scanTask().run();
		}
		// Lets the UI updates posted by the ticks run before the checks.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("04:30", clock.getText().toString());
		// The nose widens by one for each tick.
		assertEquals(width + ticks, nose.getLayoutParams().width);
		openDialog(PuzzleOverDialog.class);
		// Timer.schedule throws IllegalStateException once the Timer has been cancelled, which
		// shows that reaching the limit cancelled it.
		assertThrows(IllegalStateException.class, () -> p.timer.schedule(p.new scanTask(), 0));
	}

	@Test
	public void dialogButtonsGoHomeNextAndRetry() {
		Puzzle p = launch(1);
		solve(p, 1);
		Dialog d = openDialog(PuzzleEndDialog.class);

		d.findViewById(R.id.bt_left).performClick();
		assertTrue(p.isFinishing());
		// Home finishes Puzzle without starting another activity.
		assertNull(shadowOf(p).getNextStartedActivity());
		d.findViewById(R.id.bt_right).performClick();
		// Next starts the following level.
		assertEquals(2, shadowOf(p).getNextStartedActivity().getIntExtra("level", -1));
		d.findViewById(R.id.bt_center).performClick();
		// Retry starts Puzzle again on the same level.
		Intent retry = shadowOf(p).getNextStartedActivity();
		assertEquals(Puzzle.class.getName(), retry.getComponent().getClassName());
		assertEquals(1, retry.getIntExtra("level", -1));
	}
}
