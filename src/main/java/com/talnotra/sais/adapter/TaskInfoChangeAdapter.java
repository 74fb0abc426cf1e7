/*
 * Fills a grid of square tiles for pouch entries. Type 0 shows an add icon, type 1 a delete icon,
 * and any other type loads the entry's local file as an image through ImageLoader. Each tile's
 * side is a fifth of the grid's current width. A static helper decodes a local file into a Bitmap.
 */
package com.talnotra.sais.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.talnotra.sais.R;
import com.talnotra.sais.bean.Pouch;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;

public class TaskInfoChangeAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private List<Pouch> pouchList;
	private GridView gridView;

	public TaskInfoChangeAdapter(Context appContext, List<Pouch> pouchList,
			GridView gridView) {

		this.context = appContext;
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.pouchList = pouchList;
		this.gridView = gridView;

	}

	@Override
	public int getCount() {

		return pouchList.size();
	}

	@Override
	public Object getItem(int position) {

		// Returns null for every position, so callers must read pouchList directly.
		return null;
	}

	@Override
	public long getItemId(int position) {

		// Every item reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Each call inflates a new view and ignores convertView, so no tile is reused.
		View view = inflater.inflate(
				R.layout.activity_task_info_change_gridview_item, null);

		int width = gridView.getWidth();

		// Example: a 500-pixel-wide grid gives 100 by 100 tiles; before the grid is laid out its
		// width is 0, which gives 0-sized tiles.
		int height = width / 5;
		AbsListView.LayoutParams param = new AbsListView.LayoutParams(height, height);

		view.setLayoutParams(param);

		ViewHolder holder = new ViewHolder();
		holder.iamge = (ImageView) view
				.findViewById(R.id.change_gridview_item_img);
		switch (pouchList.get(position).getType()) {

		case 0:
			holder.iamge.setImageResource(R.drawable.file_type_add);
			break;
		case 1:
			holder.iamge.setImageResource(R.drawable.file_type_delete);
			break;
		default:
			DisplayImageOptions options = new DisplayImageOptions.Builder()					
					.displayer(new RoundedBitmapDisplayer(0))
					.cacheOnDisc(true)
					.cacheInMemory(true)
					.build();
			ImageLoader.getInstance().displayImage(
					"file://" + pouchList.get(position).getFiles(),
					holder.iamge, options);
			break;

		}

		return view;
	}

	public static class ViewHolder {

		public ImageView iamge;
		public TextView text;
	}

	/**
	 * 加载本地图片
	 * 
	 * @param url
	 * @return
	 */
	public static Bitmap getLoacalBitmap(String url) {
		Bitmap bitmap;
		// Try-with-resources closes the stream; a read failure prints the trace and returns null,
		// and decodeStream can also return null for data it cannot decode.
		try (FileInputStream fis = new FileInputStream(url)) {
			bitmap = BitmapFactory.decodeStream(fis); // 把流转化为Bitmap图片
		} catch (IOException e) {
			e.printStackTrace();
			bitmap = null;
		}
		return bitmap;
	}
}
