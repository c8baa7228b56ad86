/*
 * Feeds a gallery with six puzzle tiles, each pairing a picture from mImageIds with a title from
 * mTitleIds at the same index. getView inflates a tile layout only when no recycled view is passed
 * in, and keeps its four child views in a ViewHolder stored as the view's tag, so later calls skip
 * the lookups. Tiles at positions up to finishLevel have their shadow and lock overlays hidden, so
 * they appear unlocked.
 */
package com.tormelix.picturepuzzle.pinocchio_for;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class GalleryAdapter extends BaseAdapter {

	public static class ViewHolder {
		public TextView text;
		public ImageView img;
		public ImageView img_shadow;
		public ImageView img_lock;
	}
	/**
	 * The inflater of this adapter's activity.
	 */
	private LayoutInflater inflater = null;
	
    private Context mContext;
    
    private Activity activity;
    /**
     * Highest reached position, where positions 0 to finishLevel count as unlocked; with
     * finishLevel 2, tiles 0, 1 and 2 lose their overlays.
     */
    private int finishLevel;

    public GalleryAdapter(Activity a, int finishLevel) {
    	activity = a;
    	this.finishLevel = finishLevel;
    	inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    private Integer[] mImageIds = {
            R.drawable.puzzle_1,
            R.drawable.puzzle_2,
            R.drawable.puzzle_3,
            R.drawable.puzzle_4,
            R.drawable.puzzle_5,
            R.drawable.puzzle_6
    };
    
    /**
     * Must keep the same length and order as mImageIds, since getView indexes both arrays with one
     * position while getCount measures only mImageIds.
     */
    private Integer[] mTitleIds = {
            R.string.gallery_title_1,
            R.string.gallery_title_2,
            R.string.gallery_title_3,
            R.string.gallery_title_4,
            R.string.gallery_title_5,
            R.string.gallery_title_6
    };

    public int getCount() {
        return mImageIds.length;
    }

    public Object getItem(int position) {
        // The position itself serves as the item, as no data object backs a tile.
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		

        // 2.convertViewは使い回しされている可能性があるのでnullの時だけ新しく作る
        if (null == convertView) {
        	convertView = inflater.inflate(R.layout.gallery_view, null);

            // 3.ViewHolderを設定
            ViewHolder holder = new ViewHolder();
            holder.text = (TextView)convertView.findViewById(R.id.gal_txt);
            holder.img = (ImageView)convertView.findViewById(R.id.gal_img);
            holder.img_shadow = (ImageView)convertView.findViewById(R.id.gal_shadow);
            holder.img_lock = (ImageView)convertView.findViewById(R.id.gal_lock);
            // The tag carries the holder to later getView calls that receive this view for
            // recycling.
            convertView.setTag(holder);
        }

        // 4.ViewHolderを取得
        ViewHolder holder = (ViewHolder)convertView.getTag();
        
        if(position <= finishLevel){
            holder.img_shadow.setVisibility(View.INVISIBLE);
            holder.img_lock.setVisibility(View.INVISIBLE);
        }
        
		holder.img.setImageResource(mImageIds[position]);
		
		holder.text.setText(activity.getResources().getString(mTitleIds[position]));
		
		return convertView;
	}
}
