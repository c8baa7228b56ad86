/*
 * Shows the puzzle gallery and opens the Puzzle screen when a tapped tile is unlocked. The reached
 * level is read from private SharedPreferences under the finishLevel key and defaults to 0, so at
 * first only the first tile opens. init runs from both onCreate and onResume, rebuilding the
 * adapter so a changed stored value shows when the user returns.
 */
package com.tormelix.picturepuzzle.pinocchio_for;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;

//ギャラリー表示
public class Level extends Activity {

	private GalleryAdapter adapter;
	
	private final String SHARE_PUZZLE_TAG = "MAP_SHARE_PUZZLE_TAG";
	private String SHARE_FINISH_LEVEL = "finishLevel";
	
	private SharedPreferences share;
	
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.level);

        init();
    }
    //ギャラリーの初期化
    private void init(){
    	
        adapter = new GalleryAdapter(this, getFinishLevel());
    	Gallery g = (Gallery)findViewById(R.id.gallery1);
    	g.setAdapter(adapter);
    	int pos = getFinishLevel();//達した最高レベルを表示
    	// There are six tiles at positions 0 to 5, so a stored 6 is clamped to 5 before it is
    	// selected.
    	if(pos == 6){
    		pos = 5;
    	}
    	g.setSelection(pos);//中心に表示したい画像の座標(番号)
    	//ギャラリー画面タップ時の挙動
    	g.setOnItemClickListener(new AdapterView.OnItemClickListener() {  
    		@Override  
    		public void onItemClick(AdapterView parent, View v, int position, long id) {  

    			Intent i = new Intent(getApplicationContext(), Puzzle.class);//次の画面へインテントで移動
    			// Puzzle counts levels from 1, so tapping position 0 sends level 1.
    			i.putExtra("level", position+1);

    			//タップされたレベルは到達済みかどうか
    			if(position <= getFinishLevel()){
    				//レベル別のステージ画面を表示
    				startActivity(i);
    			}
    		}  
    	});
    }
    
    //画面が再表示される際に呼ばれるメソッド
    @Override
    protected void onResume()
    {
    	super.onResume();
    	init();
    }
    //SharedPreferenceから到達したステージの取得
    private int getFinishLevel(){
    	share = getSharedPreferences(SHARE_PUZZLE_TAG, MODE_PRIVATE);
    	return share.getInt(SHARE_FINISH_LEVEL, 0);
    }
    
}
