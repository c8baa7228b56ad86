/*
 * Robolectric tests of the level gallery. Unlocking follows the finishLevel value in the
 * MAP_SHARE_PUZZLE_TAG preferences: positions up to finishLevel are open and the rest are locked.
 * The selected item is the newest open one, capped at the last item. Tapping an open position p
 * starts Puzzle with level p + 1, and tapping a locked one starts nothing. For example, with
 * finishLevel 2, position 2 is selected and open and starts level 3, while position 3 is locked.
 */
package com.tormelix.picturepuzzle.pinocchio_for;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Gallery;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LevelTest {

	/** Asserts that shadow and lock stand over the item exactly when it is locked. */
	private static void assertLocked(Gallery g, int position, boolean locked) {
		// A null convertView makes the adapter build a fresh item, so the result reflects the
		// current progress and not a recycled view.
		View item = g.getAdapter().getView(position, null, g);
		int shown = locked ? View.VISIBLE : View.INVISIBLE;
		assertEquals(shown, item.findViewById(R.id.gal_shadow).getVisibility());
		assertEquals(shown, item.findViewById(R.id.gal_lock).getVisibility());
	}

	/** Taps the item and returns the level that the started Puzzle gets, or null if none starts. */
	private static Integer tap(Level level, Gallery g, int position) {
		// The position is also passed as the row id, so the gallery's item-click listener sees the
		// same number either way.
		g.performItemClick(g.getAdapter().getView(position, null, g), position, position);
		// getNextStartedActivity removes the intent it returns, so each tap sees only what that
		// tap started.
		Intent started = shadowOf(level).getNextStartedActivity();
		if (started == null) {
			return null;
		}
		assertEquals(Puzzle.class.getName(), started.getComponent().getClassName());
		// -1 marks a missing extra, so it fails the level comparisons.
		return started.getIntExtra("level", -1);
	}

	@Test
	public void onlyTheFirstLevelIsOpenAtFirst() {
		Level level = Robolectric.buildActivity(Level.class).setup().get();
		Gallery g = level.findViewById(R.id.gallery1);

		// Six items, one per level.
		assertEquals(6, g.getCount());
		assertEquals(0, g.getSelectedItemPosition());
		View first = g.getAdapter().getView(0, null, g);
		assertEquals(level.getString(R.string.gallery_title_1), ((TextView) first.findViewById(R.id.gal_txt)).getText().toString());
		assertLocked(g, 0, false);
		assertLocked(g, 1, true);
		// Position 1 is locked, so the tap starts nothing.
		assertNull(tap(level, g, 1));
		// Position 0 starts level 1, one more than the position.
		assertEquals(Integer.valueOf(1), tap(level, g, 0));
	}

	@Test
	public void savedProgressShowsOnReturn() {
		ActivityController<Level> controller = Robolectric.buildActivity(Level.class).setup();
		Level level = controller.get();
		// commit writes synchronously, so the value is stored before the activity resumes.
		level.getSharedPreferences("MAP_SHARE_PUZZLE_TAG", Context.MODE_PRIVATE).edit().putInt("finishLevel", 2).commit();
		// Pausing and resuming makes Level read the saved progress again; the assertions below
		// show that it does.
		controller.pause().resume();
		Gallery g = level.findViewById(R.id.gallery1);

		assertEquals(2, g.getSelectedItemPosition());
		assertLocked(g, 2, false);
		assertLocked(g, 3, true);
		assertEquals(Integer.valueOf(3), tap(level, g, 2));
		assertNull(tap(level, g, 3));

		// Every level solved: the last item is centred and open.
		level.getSharedPreferences("MAP_SHARE_PUZZLE_TAG", Context.MODE_PRIVATE).edit().putInt("finishLevel", 6).commit();
		controller.pause().resume();
		// Looked up again so the assertions use the view the activity holds after the resume.
		g = level.findViewById(R.id.gallery1);
		// finishLevel 6 would give position 6, but only positions 0 to 5 exist, so the last item
		// is selected.
		assertEquals(5, g.getSelectedItemPosition());
		assertLocked(g, 5, false);
	}
}
