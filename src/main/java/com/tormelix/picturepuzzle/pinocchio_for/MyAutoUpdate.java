/*
 * Compares the installed versionCode with a number the host serves as plain text and, when the
 * host's number is higher, asks the user through a dialog to update. The constructor reads the
 * installed version first, so check has a value to compare against. check returns false early when
 * isNetworkAvailable reports no active connection. Both dialog buttons finish the activity, so a
 * caller that gets true should not move on.
 */
package com.tormelix.picturepuzzle.pinocchio_for;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import org.apache.http.util.ByteArrayBuffer;

public class MyAutoUpdate {

	public Activity activity = null;
	//現在のversionを取得
	public int versionCode = 0;
	public String versionName = "";

	public MyAutoUpdate(Activity act){
		this.activity = act;
		getCurrentVersion();
	}

	/**
	 * Returns true when the server's version is higher, in which case the update dialog is shown.
	 * Otherwise, offline included, returns false.
	 */
	public boolean check() throws IOException{

		boolean flag = false;
		//通信環境のチェック
		if(isNetworkAvailable(activity) == false){
			// Offline skips the check, so the caller goes on to the levels.
			return false;
		}

		//サーバに接続してVersionCodeを取得
		URL updateURL = new URL(activity.getResources().getString(R.string.HostUrl) + "/app_vercheck/versioncheck_picturepuzzlepinocchio_for.php");
		URLConnection conn = updateURL.openConnection();
		InputStream is = conn.getInputStream();
		BufferedInputStream bis = new BufferedInputStream(is);
		// 50 is only the starting capacity; the buffer grows as each byte of the reply is
		// appended.
		ByteArrayBuffer baf = new ByteArrayBuffer(50);

		int current = 0;
		// read returns -1 only at the end of the stream, so the loop collects the whole reply byte
		// by byte.
		while((current = bis.read()) != -1){
			baf.append((byte)current);
		}
		bis.close();

		// The whole reply, decoded with the platform default charset, must be a bare integer; any
		// extra text or whitespace makes Integer.valueOf throw NumberFormatException, which
		// reaches the caller.
		String newVersion = new String(baf.toByteArray());

		//Webから取得したVersionCodeとアプリ内のVersionCodeの比較
		if(Integer.valueOf(newVersion) > versionCode){
			flag = true;
			// check runs off the main thread, so the dialog is shown on the main thread.
			activity.runOnUiThread(new Runnable() {
				public void run() {
					showUpdateDialog();
				}
			});
		}

		return flag;

	}
	
	// ネットワークの接続状態を確認するメソッド
    public static boolean isNetworkAvailable(Context ctx) {
        try {
            ConnectivityManager connMgr =
                (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = connMgr.getActiveNetworkInfo();

            // A device without one of the two radios has no NetworkInfo for it.
            NetworkInfo mobile = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo wifi = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            boolean hasMobile = mobile != null && mobile.isConnectedOrConnecting();
            boolean hasWifi = wifi != null && wifi.isConnectedOrConnecting();

            if (hasMobile) {
                // 3G接続の場合の処理
                Toast.makeText(ctx, "3G connected.", Toast.LENGTH_LONG);
            } else if (hasWifi) {
                // WIFI接続の場合の処理
                Toast.makeText(ctx, "WIFI connected.", Toast.LENGTH_LONG);
            }

            // Only the active network decides the result; the mobile and wifi flags change nothing
            // else.
            if (info == null || !info.isConnected()) {
                return false; // オフライン
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, such as a missing system service, counts as offline.
            return false;
        }

        return true; // オンライン
    }

	public void showUpdateDialog(){
		new AlertDialog.Builder(activity)
		.setTitle(R.string.app_name)
		.setIcon(R.drawable.icon)
		.setMessage(activity.getResources().getString(R.string.update_msg))
				.setPositiveButton("update", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dgi, int i) {
				//アプリマーケットが開くURL
				Intent intent = new Intent(Intent.ACTION_VIEW,
						Uri.parse("market://details?id=com.tormelix.picturepuzzle.pinocchio_for"));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				activity.startActivity(intent);
				// Finishing right after launching the store takes this activity off the back
				// stack.
				activity.finish();
			}

		})
		.setNegativeButton("cancel", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dgi, int i) {
				dgi.cancel();
				activity.finish();

			}

		})

		.show();

	}

	public void getCurrentVersion(){
		//PackageInfoからバージョンを取得
		try {
			// Flags 0 ask for no extra package data, since only versionCode and versionName are
			// read.
			PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
			versionCode = packageInfo.versionCode;
			versionName = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

}
