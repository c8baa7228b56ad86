/*
 * Runs one level of a 16-piece picture puzzle in which the player taps two tiles to swap them
 * until every tile is back in order. onCreate reads the level from the launching intent, picks
 * that level's piece images, shuffles them onto sixteen buttons and starts a one-second timer
 * whose ticks are posted to the UI thread. Each completed swap triggers a solved check. Solving
 * saves progress to shared preferences and opens an end or clear dialog, while reaching 4:30 opens
 * a time-over dialog. Dialog buttons finish this activity and may relaunch it for the same or the
 * next level.
 */
package com.tormelix.picturepuzzle.pinocchio_for;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.ads.AdRequest;
import com.google.ads.AdView;

import java.util.Date;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class Puzzle extends Activity {

	// common
	private final String SHARE_PUZZLE_TAG = "MAP_SHARE_PUZZLE_TAG";
	/**
	 * Preference keys: finishLevel stores the highest level solved, and lastLevel the most
	 * recently solved one.
	 */
	private String SHARE_FINISH_LEVEL = "finishLevel";
	private String SHARE_LAST_LEVEL = "lastLevel";

	// shake
	private int sel_one = -1;
	/**
	 * Button indexes of the pending selection, where -1 means none; sel_one holds the first tap
	 * and sel_two is only set while a swap runs.
	 */
	private int sel_two = -1;
	/**
	 * btn_no[i] is the piece index dealt to button i by the shuffle; it never changes afterwards
	 * and serves as a fixed key into ori_res and on_res for that button.
	 */
	private int[] btn_no = new int[16];
	/**
	 * btn_ans[i] is the piece currently on button i; swaps exchange entries, and the puzzle is
	 * solved when btn_ans[i] == i for all sixteen buttons.
	 */
	private int[] btn_ans = new int[16];
	/**
	 * Static, so every Puzzle instance shares one generator.
	 */
	private static Random rand = new Random();
	private Button[] btn = new Button[16];
	private PuzzleOverDialog mPuzzleOverDialog;
	private PuzzleClearDialog mPuzzleClearDialog;
	private PuzzleEndDialog mPuzzleEndDialog;
	
	/**
	 * One row per level (levels 1 to 6 use rows 0 to 5), each listing the sixteen piece images in
	 * solved order.
	 */
	private int[][] m_ori_res = {
			{ R.drawable.p_1_0, R.drawable.p_1_1, R.drawable.p_1_2,
					R.drawable.p_1_3, R.drawable.p_1_4, R.drawable.p_1_5,
					R.drawable.p_1_6, R.drawable.p_1_7, R.drawable.p_1_8,
					R.drawable.p_1_9, R.drawable.p_1_10, R.drawable.p_1_11,
					R.drawable.p_1_12, R.drawable.p_1_13, R.drawable.p_1_14,
					R.drawable.p_1_15 },

			{ R.drawable.p_2_0, R.drawable.p_2_1, R.drawable.p_2_2,
					R.drawable.p_2_3, R.drawable.p_2_4, R.drawable.p_2_5,
					R.drawable.p_2_6, R.drawable.p_2_7, R.drawable.p_2_8,
					R.drawable.p_2_9, R.drawable.p_2_10, R.drawable.p_2_11,
					R.drawable.p_2_12, R.drawable.p_2_13, R.drawable.p_2_14,
					R.drawable.p_2_15 },

			{ R.drawable.p_3_0, R.drawable.p_3_1, R.drawable.p_3_2,
					R.drawable.p_3_3, R.drawable.p_3_4, R.drawable.p_3_5,
					R.drawable.p_3_6, R.drawable.p_3_7, R.drawable.p_3_8,
					R.drawable.p_3_9, R.drawable.p_3_10, R.drawable.p_3_11,
					R.drawable.p_3_12, R.drawable.p_3_13, R.drawable.p_3_14,
					R.drawable.p_3_15 },

			{ R.drawable.p_4_0, R.drawable.p_4_1, R.drawable.p_4_2,
					R.drawable.p_4_3, R.drawable.p_4_4, R.drawable.p_4_5,
					R.drawable.p_4_6, R.drawable.p_4_7, R.drawable.p_4_8,
					R.drawable.p_4_9, R.drawable.p_4_10, R.drawable.p_4_11,
					R.drawable.p_4_12, R.drawable.p_4_13, R.drawable.p_4_14,
					R.drawable.p_4_15 },

			{ R.drawable.p_5_0, R.drawable.p_5_1, R.drawable.p_5_2,
					R.drawable.p_5_3, R.drawable.p_5_4, R.drawable.p_5_5,
					R.drawable.p_5_6, R.drawable.p_5_7, R.drawable.p_5_8,
					R.drawable.p_5_9, R.drawable.p_5_10, R.drawable.p_5_11,
					R.drawable.p_5_12, R.drawable.p_5_13, R.drawable.p_5_14,
					R.drawable.p_5_15 },

			{ R.drawable.p_6_0, R.drawable.p_6_1, R.drawable.p_6_2,
					R.drawable.p_6_3, R.drawable.p_6_4, R.drawable.p_6_5,
					R.drawable.p_6_6, R.drawable.p_6_7, R.drawable.p_6_8,
					R.drawable.p_6_9, R.drawable.p_6_10, R.drawable.p_6_11,
					R.drawable.p_6_12, R.drawable.p_6_13, R.drawable.p_6_14,
					R.drawable.p_6_15 }, };
	/**
	 * Highlighted versions of the same pieces, shown while a tile is the first selection; rows and
	 * columns line up with m_ori_res.
	 */
	private int[][] m_on_res = {
			{ R.drawable.o_1_0, R.drawable.o_1_1, R.drawable.o_1_2,
					R.drawable.o_1_3, R.drawable.o_1_4, R.drawable.o_1_5,
					R.drawable.o_1_6, R.drawable.o_1_7, R.drawable.o_1_8,
					R.drawable.o_1_9, R.drawable.o_1_10, R.drawable.o_1_11,
					R.drawable.o_1_12, R.drawable.o_1_13, R.drawable.o_1_14,
					R.drawable.o_1_15 },

			{ R.drawable.o_2_0, R.drawable.o_2_1, R.drawable.o_2_2,
					R.drawable.o_2_3, R.drawable.o_2_4, R.drawable.o_2_5,
					R.drawable.o_2_6, R.drawable.o_2_7, R.drawable.o_2_8,
					R.drawable.o_2_9, R.drawable.o_2_10, R.drawable.o_2_11,
					R.drawable.o_2_12, R.drawable.o_2_13, R.drawable.o_2_14,
					R.drawable.o_2_15 },

			{ R.drawable.o_3_0, R.drawable.o_3_1, R.drawable.o_3_2,
					R.drawable.o_3_3, R.drawable.o_3_4, R.drawable.o_3_5,
					R.drawable.o_3_6, R.drawable.o_3_7, R.drawable.o_3_8,
					R.drawable.o_3_9, R.drawable.o_3_10, R.drawable.o_3_11,
					R.drawable.o_3_12, R.drawable.o_3_13, R.drawable.o_3_14,
					R.drawable.o_3_15 },

			{ R.drawable.o_4_0, R.drawable.o_4_1, R.drawable.o_4_2,
					R.drawable.o_4_3, R.drawable.o_4_4, R.drawable.o_4_5,
					R.drawable.o_4_6, R.drawable.o_4_7, R.drawable.o_4_8,
					R.drawable.o_4_9, R.drawable.o_4_10, R.drawable.o_4_11,
					R.drawable.o_4_12, R.drawable.o_4_13, R.drawable.o_4_14,
					R.drawable.o_4_15 },

			{ R.drawable.o_5_0, R.drawable.o_5_1, R.drawable.o_5_2,
					R.drawable.o_5_3, R.drawable.o_5_4, R.drawable.o_5_5,
					R.drawable.o_5_6, R.drawable.o_5_7, R.drawable.o_5_8,
					R.drawable.o_5_9, R.drawable.o_5_10, R.drawable.o_5_11,
					R.drawable.o_5_12, R.drawable.o_5_13, R.drawable.o_5_14,
					R.drawable.o_5_15 },

			{ R.drawable.o_6_0, R.drawable.o_6_1, R.drawable.o_6_2,
					R.drawable.o_6_3, R.drawable.o_6_4, R.drawable.o_6_5,
					R.drawable.o_6_6, R.drawable.o_6_7, R.drawable.o_6_8,
					R.drawable.o_6_9, R.drawable.o_6_10, R.drawable.o_6_11,
					R.drawable.o_6_12, R.drawable.o_6_13, R.drawable.o_6_14,
					R.drawable.o_6_15 }, };
	/**
	 * After makePuzzle these refer to rows of m_ori_res and m_on_res rather than copies, so the
	 * swaps in selectedBtn reorder those rows in place.
	 */
	private int[] ori_res = new int[16];
	private int[] on_res = new int[16];

	// timer
	private int sec = 0;
	private int min = 0;
	private String second, minute;
	public Timer timer;
	/**
	 * Full picture for the level, shown as the table background when solved and during a hint.
	 */
	private int m_puzzleImg = 0;
	/**
	 * Created during field initialization, so it is bound to the thread that builds the activity;
	 * scanTask posts through it so views are touched there instead of on the Timer thread.
	 */
	final Handler handler = new Handler();

	// level
	private int level = -1;
	
	// share
	private SharedPreferences share;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout must be set before any findViewById call below.
		setContentView(R.layout.puzzle);

		// getting data
		level = getIntent().getIntExtra("level", -1);

		// make Puzzle
		makePuzzle();

		btnInit();

		initAdmob();

		timer = new Timer();
		// The first tick runs immediately, then again about every 1000 ms with fixed delay; each
		// tick adds one second to the clock.
		timer.schedule(new scanTask(), new Date(), 1000);

		Button btn_hint = (Button) findViewById(R.id.btn_hint);
		btn_hint.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				clickBtn_hint();
			}
		});
	}

	/**
	 * Maps the level to its full picture and story string, shows the story, and points ori_res and
	 * on_res at that level's rows.
	 */
	private void makePuzzle() {

		int puzzlestory = -1;
		switch (level) {
		case 1:
			m_puzzleImg = R.drawable.puzzle_1;
			puzzlestory = R.string.puzzle_story_1;
			break;

		case 2:
			m_puzzleImg = R.drawable.puzzle_2;
			puzzlestory = R.string.puzzle_story_2;
			break;

		case 3:
			m_puzzleImg = R.drawable.puzzle_3;
			puzzlestory = R.string.puzzle_story_3;
			break;

		case 4:
			m_puzzleImg = R.drawable.puzzle_4;
			puzzlestory = R.string.puzzle_story_4;
			break;

		case 5:
			m_puzzleImg = R.drawable.puzzle_5;
			puzzlestory = R.string.puzzle_story_5;
			break;

		case 6:
			m_puzzleImg = R.drawable.puzzle_6;
			puzzlestory = R.string.puzzle_story_6;
			break;
		default:
			break;
		}

		TextView tv = (TextView) findViewById(R.id.txt_puzzle_story);
		tv.setText(puzzlestory);

		// Level n uses row n - 1.
		ori_res = m_ori_res[level - 1];
		on_res = m_on_res[level - 1];
	}

	/**
	 * Binds the sixteen buttons, deals a random permutation of piece indexes onto them and
	 * attaches a tap listener to each.
	 */
	private void btnInit() {
		btn[0] = (Button) findViewById(R.id.button0);
		btn[1] = (Button) findViewById(R.id.button1);
		btn[2] = (Button) findViewById(R.id.button2);
		btn[3] = (Button) findViewById(R.id.button3);
		btn[4] = (Button) findViewById(R.id.button4);
		btn[5] = (Button) findViewById(R.id.button5);
		btn[6] = (Button) findViewById(R.id.button6);
		btn[7] = (Button) findViewById(R.id.button7);
		btn[8] = (Button) findViewById(R.id.button8);
		btn[9] = (Button) findViewById(R.id.button9);
		btn[10] = (Button) findViewById(R.id.button10);
		btn[11] = (Button) findViewById(R.id.button11);
		btn[12] = (Button) findViewById(R.id.button12);
		btn[13] = (Button) findViewById(R.id.button13);
		btn[14] = (Button) findViewById(R.id.button14);
		btn[15] = (Button) findViewById(R.id.button15);

		boolean b;

		// Filling with -1 keeps unfilled slots from matching any drawn value 0 to 15 during the
		// duplicate check.
		for (int i = 0; i < 16; i++) {
			btn_no[i] = -1;
		}

		// random permutation of the 16 piece indexes
		for (int i = 0; i < 16; i++) {
			// Draws 0 to 15 until the value is not already used in slots 0 to i. For example, with
			// slots 0 and 1 holding 5 and 2, draws of 5 or 2 are discarded.
			while (true) {
				int rndno = rand.nextInt(16);
				b = true;
				for (int j = 0; j <= i; j++) {
					if (btn_no[j] == rndno) {
						b = false;
					}
				}
				if (b == true) {
					btn_no[i] = rndno;
					break;
				}
			}
		}

		// btn_ans starts as a copy of the deal, so each button records the piece it shows.
		for (int i = 0; i < 16; i++) {
			btn_ans[i] = btn_no[i];
			btn[i].setBackgroundDrawable(getResources().getDrawable(
					ori_res[btn_no[i]]));
			// Copied into a final local so each listener reports its own index.
			final int n = i;
			btn[i].setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					selectedBtn(n);
				}
			});
		}
	}

	/**
	 * Handles three cases: tapping the selected tile again clears it, a first tap highlights the
	 * tile, and a tap on another tile swaps the two and checks for a solve.
	 */
	private void selectedBtn(int n) {
		if (sel_one == n) {
			btn[n].setBackgroundDrawable(getResources().getDrawable(
					ori_res[btn_no[n]]));
			sel_one = -1;
		} else if (sel_one == -1) {
			sel_one = n;
			btn[n].setBackgroundDrawable(getResources().getDrawable(
					on_res[btn_no[n]]));
		} else {
			sel_two = n;
			// Each button takes the other's image, read through the unchanged btn_no keys before
			// ori_res is swapped.
			btn[sel_one].setBackgroundDrawable(getResources().getDrawable(
					ori_res[btn_no[sel_two]]));
			btn[sel_two].setBackgroundDrawable(getResources().getDrawable(
					ori_res[btn_no[sel_one]]));

			// Swapping the resource entries at the two buttons' fixed keys keeps
			// ori_res[btn_no[i]] equal to the image now on button i. For example, button 0 with
			// key 5 shows piece 5 and button 1 with key 2 shows piece 2; after the swap ori_res[5]
			// holds piece 2 and ori_res[2] holds piece 5.
			int tmp1 = ori_res[btn_no[sel_one]];
			ori_res[btn_no[sel_one]] = ori_res[btn_no[sel_two]];
			ori_res[btn_no[sel_two]] = tmp1;

			// on_res gets the same swap so a later highlight shows the matching piece.
			int tmp2 = on_res[btn_no[sel_one]];
			on_res[btn_no[sel_one]] = on_res[btn_no[sel_two]];
			on_res[btn_no[sel_two]] = tmp2;

			// Tracks which piece sits on each button for checkend.
			int tmp3 = btn_ans[sel_one];
			btn_ans[sel_one] = btn_ans[sel_two];
			btn_ans[sel_two] = tmp3;

			sel_one = -1;
			sel_two = -1;
			checkend();
		}
	}

	/**
	 * Returns at the first out-of-place piece; otherwise it reveals the full picture, saves
	 * progress, stops the clock and shows a dialog.
	 */
	private void checkend() {
		for (int i = 0; i < 16; i++) {
			if (btn_ans[i] != i) {
				return;
			}
		}

		TableLayout tl = (TableLayout) findViewById(R.id.tableLayout1);
		tl.setBackgroundDrawable(getResources().getDrawable(m_puzzleImg));

		setShare();
		timer.cancel();
		// Level 6 gets the clear dialog; other levels get the end dialog, whose right button opens
		// level + 1.
		if (level != 6) {
			mPuzzleEndDialog = new PuzzleEndDialog(this, leftClickListener, rightClickListener, centerClickListener);
			mPuzzleEndDialog.show();
		} else {
			mPuzzleClearDialog = new PuzzleClearDialog(this, leftClickListener, rightClickListener, centerClickListener);
			mPuzzleClearDialog.show();
		}

	}

	/**
	 * Toggles the hint. If row 1 is hidden, it restores the beige background and shows all four
	 * rows of tiles; otherwise it sets the full picture as the table background and hides the rows
	 * to reveal it.
	 */
	private void clickBtn_hint() {
		TableLayout tl = (TableLayout) findViewById(R.id.tableLayout1);
		TableRow tr1 = (TableRow) findViewById(R.id.tableRow1);
		TableRow tr2 = (TableRow) findViewById(R.id.tableRow2);
		TableRow tr3 = (TableRow) findViewById(R.id.tableRow3);
		TableRow tr4 = (TableRow) findViewById(R.id.tableRow4);

		if (tr1.getVisibility() == View.INVISIBLE) {
			tl.setBackgroundColor(Color.rgb(241, 216, 161));
			tr1.setVisibility(View.VISIBLE);
			tr2.setVisibility(View.VISIBLE);
			tr3.setVisibility(View.VISIBLE);
			tr4.setVisibility(View.VISIBLE);
		} else {
			tl.setBackgroundDrawable(getResources().getDrawable(m_puzzleImg));
			tr1.setVisibility(View.INVISIBLE);
			tr2.setVisibility(View.INVISIBLE);
			tr3.setVisibility(View.INVISIBLE);
			tr4.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * A TimerTask runs on the Timer's own thread, so each tick posts its view work to handler.
	 */
	class scanTask extends TimerTask {

		public void run() {
			handler.post(new Runnable() {

				public void run() {

					ImageView iv = (ImageView) findViewById(R.id.pino_nose);
					ViewGroup.LayoutParams params = iv.getLayoutParams();
					// The nose image grows one pixel wider per tick.
					params.width++;
					iv.setLayoutParams(params);

					sec++;
					// Rolls 60 seconds over into a minute.
					if (sec == 60) {
						min++;
						sec = 0;
					}

					second = String.valueOf(sec);
					// Pads single digits, so 4 minutes 7 seconds shows as 04:07.
					if (sec < 10)
						second = "0" + second;
					minute = String.valueOf(min);
					if (min < 10)
						minute = "0" + minute;

					TextView time_record = (TextView) findViewById(R.id.txt_timer);
					time_record.setText(minute + ":" + second);
					
					// Time runs out at 4:30, after 270 ticks; cancelling first stops further ticks
					// while the over dialog offers quit and retry.
					if (min == 4 && sec ==30) {
						timer.cancel();
						mPuzzleOverDialog = new PuzzleOverDialog(Puzzle.this, leftClickListener, centerClickListener);
						mPuzzleOverDialog.show();	
					}
				}
			});
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Reads finishLevel with default 0 and raises it only when this level is higher, so replaying
	 * an earlier level never lowers it; lastLevel is always overwritten. commit writes
	 * synchronously.
	 */
	private void setShare() {
		share = getSharedPreferences(SHARE_PUZZLE_TAG, MODE_PRIVATE);
		int finishedLevel = share.getInt(SHARE_FINISH_LEVEL, 0);
		if (level > finishedLevel) {
			share.edit().putInt(SHARE_FINISH_LEVEL, level).commit();
		}
		share.edit().putInt(SHARE_LAST_LEVEL, level).commit();
	}
	
	/**
	 * Closes this activity.
	 */
	private View.OnClickListener leftClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			finish();
		}
	};

	/**
	 * Finishes and relaunches with level + 1; only the end and clear dialogs receive it.
	 */
	private View.OnClickListener rightClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			finish();
			Intent i = new Intent(getApplicationContext(), Puzzle.class);
			i.putExtra("level", level + 1);
			startActivity(i);
		}
	};

	/**
	 * Relaunches the same level with a fresh shuffle and clock.
	 */
	private View.OnClickListener centerClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			finish();
			Intent i = new Intent(getApplicationContext(), Puzzle.class);
			i.putExtra("level", level);
			startActivity(i);
		}
	};
	
	/**
	 * Loads an ad into the layout's AdView with a default request.
	 */
	private void initAdmob() {
		AdView adview = (AdView) findViewById(R.id.adview);
		adview.loadAd(new AdRequest());
	}
	
	/**
	 * Dismisses any dialog that was created so none outlives the activity window, and cancels the
	 * timer so no tick posts view updates after destroy; Timer.cancel has no effect when already
	 * cancelled.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mPuzzleOverDialog != null) {
			mPuzzleOverDialog.dismiss();
		}
		
		if (mPuzzleClearDialog != null) {
			mPuzzleClearDialog.dismiss();
		}
		
		if (mPuzzleEndDialog != null) {
			mPuzzleEndDialog.dismiss();
		}

		if (timer != null) {
			timer.cancel();
		}
	
	}
}
