/*
 * Adapter that binds a list of Gallery items into rows showing a date, a slogan and a wallpaper
 * thumbnail. Tapping a row opens ReviewActivity with that gallery under "ser_key". Rows are
 * recycled through a ViewHolder stored as the view's tag, so child views are looked up only when a
 * row is first inflated. setData only swaps the list reference and does not notify, so callers
 * must call notifyDataSetChanged afterwards for the list to redraw.
 */
package com.dorvira.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvira.activity.ReviewActivity;
import com.dorvira.model.Gallery;
import com.dorvira.utils.ImageHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.melnelix.gklz.R;

import java.util.List;

/**
 * @package com.dorvira.adapter
 */
public class ListViewAdapterGallery extends BaseAdapter {

	private Context            mContext;
	private LayoutInflater     mInflater;
	private List<Gallery>      mListData;
	/**
	 * Reassigned on every getView call; it carries no state between rows.
	 */
	private ViewHolder         holder = null;


	public ListViewAdapterGallery(List<Gallery> listData, Context context) {
		this.mContext = context;
		this.mInflater = LayoutInflater.from(context);
		this.mListData = listData;
	}

	public void setData(List<Gallery> listData) {
		this.mListData = listData;
	}

	@Override
	public int getCount() {
		return mListData.size();
	}

	@Override
	public Gallery getItem(int pos) {
		// Returns null only for an empty list; otherwise pos goes straight to List.get.
		return this.getCount() > 0 ? mListData.get(pos) : null;
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		holder = null;
		if (convertView == null) {
			// Inflated with a null parent, so the row's root layout params are not resolved
			// against the list view.
			convertView = mInflater.inflate(R.layout.item_gallerylist, null);
			holder = new ViewHolder();
			holder.txtGalleryDate  = (TextView) convertView.findViewById(R.id.txtGalleryDate);
			holder.txtGallerySlogan= (TextView) convertView.findViewById(R.id.txtGallerySlogan);
			holder.imgGalleryWall  = (ImageView)convertView.findViewById(R.id.imgGalleryWall);
			holder.layGalleryItem  = (RelativeLayout) convertView.findViewById(R.id.layGalleryItem);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final Gallery gallery = mListData.get(position);

		String strDate = gallery.getBeginTime();
		// Keeps only the first 10 characters, so a 19-character timestamp shows just its first 10;
		// shorter strings are shown unchanged.
		if (strDate.length() >= 10) {
			strDate = strDate.substring(0, 10);
		}

		holder.txtGalleryDate.setText(strDate);
		holder.txtGallerySlogan.setText(gallery.getSlogan());
		ImageLoader.getInstance().displayImage(gallery.getFullUrl(), holder.imgGalleryWall, ImageHelper.getUniversalImageOptions(R.drawable.history_item_defult));
		// The listener is set again on every bind, so a recycled row opens the gallery it
		// currently shows rather than the one it was first built for.
		holder.layGalleryItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, ReviewActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("ser_key", gallery);
				intent.putExtras(bundle);
				mContext.startActivity(intent);
			}
		});

		return convertView;
	}


	private static class ViewHolder {
		TextView        txtGalleryDate;
		TextView        txtGallerySlogan;
		ImageView       imgGalleryWall;
		RelativeLayout  layGalleryItem;
	}

}
