package com.tormelix.picturepuzzle.pinocchio_for;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

//ルートアクティビティ
public class Main extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		Handler handler = new Handler();
		// Shows the splash layout for 1000 ms. checkupdate then runs on a thread of its own, as the
		// main thread may not use the network.
		handler.postDelayed(new splashhandler(), 1000);
	}
	
	private void checkupdate() {
		String str_language;
		MyAutoUpdate myAutoUpdate = new MyAutoUpdate(Main.this);
		Configuration conf = getResources().getConfiguration();
		String country = conf.locale.getCountry();
		try {
			// Only a false result from check logs the visit and opens Level. Main then finishes,
			// so back does not return to the splash.
			if(!myAutoUpdate.check()){
				Intent i = new Intent(getApplicationContext(), Level.class);
				str_language = getResources().getString(R.string.Language);
				// The page name carries the locale's country code, e.g. a suffix of JP.
				ConnectLog cl = new ConnectLog(getResources().getString(R.string.HostUrl),"PicturepuzzlePinocchinoMain_"+country,"",str_language);
				cl.logsave();
				startActivity(i);
				finish();
			}
		} catch (IOException | NumberFormatException e) {
			// Without the version from the host, the levels still open.
			e.printStackTrace();
			startActivity(new Intent(getApplicationContext(), Level.class));
			finish();
		}
	}
		class splashhandler implements Runnable{
			public void run() {
                /* 更新チェック後、ステージ選択画面へ */
				new Thread() {
					public void run() {
						// The toasts that the network check builds need a Looper on their thread.
						Looper.prepare();
						checkupdate();
					}
				}.start();
			}
		}
}
