/*
 * Fragment where a logged-in user posts a titled message with gallery images to their first
 * channel, with today's messages listed below. The picked image paths live in pictures, and
 * showPouchs rebuilds the grid's cell list from them; the grid adapter reads that same list.
 * Network calls run on new threads and report back through handler, which updates the views on the
 * thread that created it.
 */
package com.talnotra.sais.frament;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Toast;

import com.talnotra.app.AppContext;
import com.talnotra.app.AppHelper;
import com.talnotra.sais.R;
import com.talnotra.sais.adapter.TaskInfoChangeAdapter;
import com.talnotra.sais.adapter.TodayMsgAdapter;
import com.talnotra.sais.api.API;
import com.talnotra.sais.bean.Message;
import com.talnotra.sais.bean.Pouch;
import com.talnotra.sais.bean.User;
import com.talnotra.utils.UFile;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 红云：发布带图片的消息到自己的频道，下方是今日活动
 */
public class RedCloudFrament extends Fragment {
	/**
	 * These are what codes for handler; PHOTO_REQUEST_GALLERY shares the value 1 but is a request
	 * code, which is a separate namespace.
	 */
	private static final int TODAY_OK = 1;
	private static final int SEND_OK = 2;
	private static final int SEND_FAIL = 3;
	/* 从相册选图片，结果经MainActivity.onActivityResult回到setImg */
	private static final int PHOTO_REQUEST_GALLERY = 1;

	private EditText titleEdit, contentEdit;
	private GridView gridView;
	private ListView listView;
	private TaskInfoChangeAdapter gridAdapter;
	/* 格子：已选图片，添加格，有图片时再加删除格 */
	private List<Pouch> pouchs = new ArrayList<Pouch>();
	/* 已选图片的本地路径 */
	private List<String> pictures = new ArrayList<String>();
	/**
	 * Set only on the UI thread in send and cleared by the SEND_OK or SEND_FAIL message, so only
	 * one post runs at a time.
	 */
	private boolean isSending = false;

	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(android.os.Message msg) {
			// Results that arrive after the fragment is detached are dropped, because
			// getActivity() is then null.
			if (getActivity() == null) {
				return;
			}
			switch (msg.what) {
			case TODAY_OK:
				// Each load sets a fresh adapter instead of updating the old one.
				listView.setAdapter(new TodayMsgAdapter(getActivity(),
						(List<Message>) msg.obj));
				break;
			case SEND_OK:
				isSending = false;
				Toast.makeText(getActivity(), "发布成功", Toast.LENGTH_SHORT).show();
				titleEdit.setText("");
				contentEdit.setText("");
				// Clearing pictures and then calling showPouchs leaves only the add cell.
				pictures.clear();
				showPouchs();
				refreshList();
				break;
			case SEND_FAIL:
				isSending = false;
				Toast.makeText(getActivity(), "发布失败，请稍后再试", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_redcloud, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		View view = getView();
		titleEdit = (EditText) view.findViewById(R.id.redcloud_title_edit);
		contentEdit = (EditText) view.findViewById(R.id.redcloud_content_edit);
		listView = (ListView) view.findViewById(R.id.redcloud_list);
		gridView = (GridView) view.findViewById(R.id.redcloud_grid);
		// The adapter receives pouchs itself, so showPouchs must change that list in place and
		// never reassign it.
		gridAdapter = new TaskInfoChangeAdapter(getActivity(), pouchs, gridView);
		gridView.setAdapter(gridAdapter);
		showPouchs();
		// 格子边长取GridView宽度的1/5，宽度变化（第一次显示）后重新生成
		gridView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View v, int left, int top, int right,
					int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
				if (right - left != oldRight - oldLeft) {
					gridAdapter.notifyDataSetChanged();
				}
			}
		});
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes pouchs, which is the adapter's data: type 0 opens the
				// gallery, type 1 clears every picture, and tapping a picture (type 2) does
				// nothing.
				switch (pouchs.get(position).getType()) {
				case 0: {
					Intent intent = new Intent(Intent.ACTION_PICK, null);
					intent.setDataAndType(
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
					// Started from the activity rather than the fragment, so the result arrives at
					// the activity with request code 1.
					getActivity().startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
				}
					break;
				case 1:
					pictures.clear();
					showPouchs();
					break;
				}
			}
		});
		view.findViewById(R.id.redcloud_send_button).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						send();
					}
				});
	}

	/**
	 * 重建格子：图片，添加格，有图片时加删除格
	 */
	private void showPouchs() {
		// For pictures [a, b] the cells become [a, b, add, delete]; with no pictures they are just
		// [add].
		pouchs.clear();
		for (String path : pictures) {
			pouchs.add(new Pouch(2, path));
		}
		pouchs.add(new Pouch(0, null));
		if (pictures.size() > 0) {
			pouchs.add(new Pouch(1, null));
		}
		gridAdapter.notifyDataSetChanged();
	}

	/**
	 * 加载今日活动
	 */
	public void refreshList() {
		// Needs the fragment to be attached, because getActivity() is used directly.
		final AppContext appContext = (AppContext) getActivity().getApplicationContext();
		// The date is formatted as yyyy-MM-dd in the default time zone before the thread starts.
		final String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		new Thread() {
			public void run() {
				List<Message> messages = API.getTodatMessage(appContext, today);
				handler.obtainMessage(TODAY_OK, messages).sendToTarget();
			}
		}.start();
	}

	/**
	 * 相册选图的结果：把图片加到格子里
	 */
	public void setImg(int resultCode, Intent data) {
		// A cancelled or empty pick changes nothing; if the same image is picked twice, it is
		// added twice.
		if (resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
			return;
		}
		String path = UFile.getPath(getActivity(), data.getData());
		if (path != null) {
			pictures.add(path);
			showPouchs();
		}
	}

	/**
	 * 发布到用户的第一个频道，第一张图片作为消息图片，其余随附
	 */
	private void send() {
		final AppContext appContext = (AppContext) getActivity().getApplicationContext();
		User user = appContext.getLoginUser();
		if (user == null) {
			AppHelper.showMyInfoLogin(getActivity());
			return;
		}
		if (user.getChannels() == null || user.getChannels().size() == 0) {
			Toast.makeText(getActivity(), "您没有可发布的频道", Toast.LENGTH_SHORT).show();
			return;
		}
		// The title is trimmed and must not be empty; the content is sent exactly as typed.
		final String title = titleEdit.getText().toString().trim();
		if (title.length() == 0) {
			Toast.makeText(getActivity(), "标题不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		// Checked after validation, so an attempt that is turned away never sets the flag.
		if (isSending) {
			return;
		}
		isSending = true;
		// Always the first channel in the user's list; the check above makes sure at least one
		// exists.
		final int channel = user.getChannels().get(0).getChannel_id();
		final String content = contentEdit.getText().toString();
		// With pictures [p0, p1, p2], icon is p0 and images is [p1, p2]; with no pictures, icon is
		// null and images is empty.
		final File icon = pictures.size() > 0 ? new File(pictures.get(0)) : null;
		final List<File> images = new ArrayList<File>();
		for (int i = 1; i < pictures.size(); i++) {
			images.add(new File(pictures.get(i)));
		}
		Toast.makeText(getActivity(), "正在发布...", Toast.LENGTH_SHORT).show();
		new Thread() {
			public void run() {
				boolean ok = API.SendMessage(appContext, channel, title,
						content, icon, images, null);
				handler.sendEmptyMessage(ok ? SEND_OK : SEND_FAIL);
			}
		}.start();
	}
}
