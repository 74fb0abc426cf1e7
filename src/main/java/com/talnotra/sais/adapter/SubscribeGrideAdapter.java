/*
 * Binds a list of Subscribe channels to grid cells that show the name, the introduction, a round
 * image and a mark on channels the logged-in user subscribes to. getView inflates a cell or reuses
 * one through ViewHolder. It then compares the channel's id with every id in user_subscribes and
 * stores the result in the channel's type (1 subscribed, 0 not) before choosing the mark's
 * visibility. updateView does the same for one row already on screen, with no full data refresh.
 * Both read user_subscribes, which the constructor or setuser_subscribes supplies.
 */
package com.talnotra.sais.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.talnotra.app.AppContext;
import com.talnotra.sais.R;
import com.talnotra.sais.api.API;
import com.talnotra.sais.bean.Subscribe;
import com.talnotra.sais.bean.User;

import java.util.ArrayList;
import java.util.List;

/**
 * 用于显示订阅列表
 */
public class SubscribeGrideAdapter extends BaseAdapter {

	/**
	 * Shared across getView calls and replaced on each call; updateView uses its own local holder
	 * instead.
	 */
	ViewHolder holder = null;

	private List<Subscribe> subscribes;

	/**
	 * Ids in this list decide which channels get the subscribed mark; a null list gives no marks,
	 * because both matching loops check for null first.
	 */
	List<Subscribe> user_subscribes = new ArrayList<Subscribe>();
	private AppContext mContext;
	private User user;
	private ProgressDialog dialog;

	/**
	 * user, user_subscribes and dialog are set only when getLoginUser() returns a user. Otherwise
	 * user_subscribes stays the empty list created with the field, and no channel gets the
	 * subscribed mark.
	 */
	public SubscribeGrideAdapter(Context c, List<Subscribe> subscribes) {
		super();
		mContext = (AppContext) c.getApplicationContext();
		this.subscribes = subscribes;
		if(mContext.getLoginUser()!=null){
			user = mContext.getLoginUser();
			user_subscribes=user.getSubscribes();	
			dialog = new ProgressDialog(c);
			dialog.setMessage("请稍后");
			dialog.setCancelable(false);
			
		}
	}
	
	/**
	 * 设置用户已订阅列表
	 * @param sub_temp
	 */
	public void setuser_subscribes(List<Subscribe> sub_temp){
		// Nothing is redrawn here; cells change only when getView or updateView runs again.
		this.user_subscribes=sub_temp;
	}
	
	public void setSubscribes(List<Subscribe> subscribes) {
		// The list is held by reference and no notifyDataSetChanged is issued here, so the caller
		// triggers the redraw.
		this.subscribes = subscribes;
	}

	@Override
	public int getCount() {
		return subscribes.size();
	}

	@Override
	public Object getItem(int position) {
		return subscribes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {


		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.gride_item, null);
			holder.m_text = (TextView) convertView
					.findViewById(R.id.griditem_text);
			holder.m_text_t = (TextView) convertView
					.findViewById(R.id.griditem_text_t);
			// 显示图片的ImageView
			holder.bigimageView = (ImageView) convertView
					.findViewById(R.id.griditem_bigimg);
			holder.subscribe_subscript = (ImageView) convertView.findViewById(R.id.subscribe_subscript);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Reset first so a Subscribe object does not keep a mark from an earlier match. Example:
		// channel id 7 with user ids [3, 7] ends with type 1, and with [3] it stays 0. The type is
		// written into the caller's own Subscribe objects.
		subscribes.get(position).setType(0);
		//设置已订阅频道标识
		if(user_subscribes != null){
			// The loop does not stop at a match; any matching id among the user's subscriptions
			// sets type 1.
			for(int i=0;i<user_subscribes.size();i++){
				int lid = subscribes.get(position).getId();
				int ulistid = user_subscribes.get(i).getId();
				if(lid == ulistid)
					subscribes.get(position).setType(1);    
			}
		}
			
		
		
		// Clears the recycled cell's old picture so it is not shown while the new image loads.
		holder.bigimageView.setImageBitmap(null);
		holder.m_text.setText(subscribes.get(position).getName());
		holder.m_text_t.setText(subscribes.get(position).getChannel_introduction());
		Log.v("是否订阅 type", subscribes.get(position).getType()+"");
		if(subscribes.get(position).getType()==1){
			holder.subscribe_subscript.setVisibility(View.VISIBLE);
		}else{
			holder.subscribe_subscript.setVisibility(View.GONE);
		}
		// An empty or failing image URI falls back to nochannelimg, and the 360 radius rounds the
		// picture.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.showImageForEmptyUri(R.drawable.nochannelimg)
				.showImageOnFail(R.drawable.nochannelimg)
				.displayer(new RoundedBitmapDisplayer(360))
				.build();

		ImageLoader.getInstance().displayImage(
				 subscribes.get(position).getImage(),
				holder.bigimageView, options);
		return convertView;
	}

	/**
	 * Redraws a single row, and only if that row is currently on screen.
	 */
	public void updateView(ListView gridView, int position,Subscribe subscribe) {

		// Example: first visible row 5 and position 7 give offset 2, so child 2 is updated;
		// position 4 gives -1 and nothing is redrawn.
		int visiblePos = gridView.getFirstVisiblePosition();
		int offset = position - visiblePos;
		// This reset runs before the visibility check, so a subscribe whose row is off screen is
		// left with type 0 until getView runs for it.
		subscribe.setType(0);
		// 只有当要更新的view在可见的位置时才更新，不可见时，跳过不更新
		if (offset >= 0 && offset < gridView.getChildCount()) {
			View view = gridView.getChildAt(offset);
			ViewHolder holder = (ViewHolder) view.getTag();
			if(user_subscribes != null){
				for(int i=0;i<user_subscribes.size();i++){
					int lid = subscribe.getId();
					int ulistid = user_subscribes.get(i).getId();
					if(lid == ulistid)
					subscribe.setType(1);      
				}
			}
				
			
			
			holder.m_text.setText(subscribe.getName());
			holder.m_text_t.setText(subscribe.getChannel_introduction());
			if(subscribe.getType()==1){
				holder.subscribe_subscript.setVisibility(View.VISIBLE);
			}else{
				holder.subscribe_subscript.setVisibility(View.GONE);
			}

			// getView()里里获得的ImageLoader.getInstance()实例也和外面的
			// ImageLoader.getInstance()实例是同一个

			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.displayer(new RoundedBitmapDisplayer(360))
					.cacheInMemory(true).cacheOnDisc(true)
					.build();

			// Unlike getView, the image URL is first passed through API.getInterceptionImage with
			// fixed arguments, and these options add disk caching but have no fallback images.
			String url = API.getInterceptionImage(subscribe.getImage(), 100, 100,
					100, 0, 3, 0);

			ImageLoader.getInstance().displayImage(url,
					holder.bigimageView, options);
			// 把holder重新放到view里面去
			view.setTag(holder);
		}
	}


	/**
	 * Cached child views of one cell, stored as the cell's tag so a reused cell skips
	 * findViewById.
	 */
	class ViewHolder {
		public ImageView bigimageView;
		public TextView m_text;
		public TextView m_text_t;
		public ImageView subscribe_subscript;

	}


}
