/*
 * Searches new students by keyword and shows them in a paged pull-to-refresh list. Typing, pulling
 * down, reaching the footer and coming back from a successful report all call loadNewStudentInfo.
 * That method fetches one page on a worker thread and posts the list to a Handler on the main
 * thread. The Handler replaces the shared adapterStudents contents for page 1 or appends for later
 * pages, then sets the footer text. The footer text decides whether scrolling asks for another
 * page. Tapping a row opens NewStudentInfo for a result.
 */
package com.talnotra.sais;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.talnotra.MyListView.PullToRefreshListView;
import com.talnotra.app.AppContext;
import com.talnotra.sais.adapter.NewStudentAdapter;
import com.talnotra.sais.api.API;
import com.talnotra.sais.bean.NewStudent;
import com.talnotra.sais.bean.User;
import com.talnotra.utils.UString;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class NewStudentSearch extends Activity{
	private AppContext appContext;
	private TextView titleText;
	private ImageView titleleft_imageView;
	private ImageView titleright_imageView;
	AutoCompleteTextView new_studentssearch;
	private PullToRefreshListView listview;
	private NewStudentAdapter adapter;
	private View footView;
	private TextView footTextView;
	private ProgressBar foot_progress;
	/**
	 * After the first successful load this field is the adapter's own list; later loads clear and
	 * refill it in place, so notifyDataSetChanged sees the change.
	 */
	List<NewStudent> adapterStudents = new ArrayList<NewStudent>();
	/**
	 * Last requested page, counted from 1; reset to 1 for each new keyword, refresh or returned
	 * report.
	 */
	int page = 1;
	/**
	 * Counts the loads started. Only the reply to the latest load is shown, so a slower reply to
	 * an earlier keyword or page is dropped.
	 */
	int loads = 0;
	/**
	 * Request code for the detail screen; onActivityResult reloads only for this code.
	 */
	static int TONEWSTUDENTINFO  = 273;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_newstudentsearch);
		appContext = (AppContext)getApplicationContext();
		initView();
	}
	private void initView(){
		new_studentssearch = (AutoCompleteTextView) findViewById(R.id.new_studentssearch);
		titleText=(TextView) findViewById(R.id.main_textView);
		titleleft_imageView=(ImageView) findViewById(R.id.slidingmenu_menu_copy);
		titleright_imageView=(ImageView) findViewById(R.id.main_imageview_copy);
		titleText.setText("新生查询");
		titleleft_imageView.setImageResource(R.drawable.greyback);
		titleright_imageView.setVisibility(View.INVISIBLE);
		titleleft_imageView.setOnClickListener(titleOnClick);
		
		listview = (PullToRefreshListView) findViewById(R.id.newstudents_list);
		footView = LayoutInflater.from(this).inflate(R.layout.listview_footer, null);
		footTextView = (TextView) footView.findViewById(R.id.listview_foot_more);
		foot_progress = (ProgressBar) footView.findViewById(R.id.listview_foot_progress);
		listview.addFooterView(footView);
		listview.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// A pull restarts from page 1 with the current text.
				page = 1;
				loadNewStudentInfo(new_studentssearch.getText().toString(),1);
				// The header is closed at once; the rows arrive later through the Handler.
				listview.onRefreshComplete("最近更新："+new Date().toLocaleString());
			}
		});
		listview.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
				// With exactly one row, scroll state changes never start paging.
				if(adapterStudents.size() == 1)
					return;
				boolean scrollEnd = false;
				try {
					// Any exception from locating the footer counts as not having reached the end.
					if(view.getPositionForView(footView) == view.getLastVisiblePosition())
						scrollEnd = true;
				} catch (Exception e) {
					scrollEnd = false;
				}
				
				// Load the next page once the footer is reached
				if(scrollEnd&&"加载更多".equals(footTextView.getText().toString())){
					// Only a footer reading "load more" asks for the following page: none is asked
					// while a load runs or after the last page came back short.
					page++;
					loadNewStudentInfo(new_studentssearch.getText().toString(), page);
				}
			}
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				listview.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}
		});
		new_studentssearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				// Each edit restarts at page 1; with the loads counter, only the reply to the last
				// edit is shown.
				page = 1;
				loadNewStudentInfo(new_studentssearch.getText().toString(), page);
			}
		});
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 is the pull-to-refresh header
				if(null!=adapterStudents&&position>0&&adapterStudents.size()>position-1){
					Intent intent = new Intent();
					intent.setClass(NewStudentSearch.this, NewStudentInfo.class);
					// List position 1 is row 0, because the header takes position 0.
					intent.putExtra("newstudent", adapterStudents.get(position-1));
					// Opened for a result, so a successful report triggers a page 1 reload.
					startActivityForResult(intent, TONEWSTUDENTINFO);
				}
			}
		});
		// An empty keyword returns early in loadNewStudentInfo, so the list stays empty until the
		// user types.
		loadNewStudentInfo("", 1);
	}
View.OnClickListener titleOnClick=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.slidingmenu_menu_copy:
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				// Hides the soft keyboard, when the input method is active, before closing the
				// screen.
				boolean isOpen=imm.isActive();
				if(isOpen){ 
					((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				} 
				finish();
				break;
			}
		}
	};
	/**
	 * Does nothing for an empty keyword, and shows a toast without loading when no user is logged
	 * in. Otherwise it sets the footer to the loading text, which stops scroll paging until the
	 * reply lands.
	 */
	private void loadNewStudentInfo(final String keyword,final int page){
		final User myuser = appContext.getLoginUser();
		if(UString.isEmpty(keyword))
			return;
		if(myuser==null){
			Toast.makeText(appContext, "请先登录", Toast.LENGTH_SHORT).show();
			return;
		}
		foot_progress.setVisibility(View.VISIBLE);
		footTextView.setText("加载中");
		// Example: typing "ab" starts load 3 and "abc" starts load 4; if load 3 replies last it is
		// dropped. Clearing the box returns before this line, so it does not advance the counter.
		final int load = ++loads;
		final Handler handler = new Handler(){
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				// A dropped reply also leaves the progress bar and footer alone; the newest load
				// owns them.
				if(load!=loads)
					return;
				foot_progress.setVisibility(View.GONE);
				switch(msg.what){
				case 1:
					// The first successful reply's list becomes adapterStudents itself.
					if(adapter==null){
						adapterStudents = (List<NewStudent>) msg.obj;
						adapter = new NewStudentAdapter(adapterStudents, NewStudentSearch.this.getApplicationContext());
						listview.setAdapter(adapter);
					}else{
						if(page==1){
							adapterStudents.clear();
							adapterStudents.addAll((List<NewStudent>) msg.obj);
							adapter.notifyDataSetChanged();
						}else{
							adapterStudents.addAll((List<NewStudent>) msg.obj);
							adapter.notifyDataSetChanged();
						}
					}
					// A page of fewer than 5 rows is taken as the last. Example: page 1 with 5
					// rows shows "load more", then page 2 with 3 rows shows "all loaded" and
					// scrolling stops asking.
					if(((List<NewStudent>) msg.obj).size()<5)
						footTextView.setText("已加载全部");
					else
						footTextView.setText("加载更多");
					break;
				// A null or empty result arrives here. Page 1 clears the rows of the earlier
				// keyword; a later page keeps the rows already shown.
				case -1:
					if(page==1&&adapter!=null){
						adapterStudents.clear();
						adapter.notifyDataSetChanged();
					}
					footTextView.setText("已加载全部");
					break;
				}
			};
		};
		new Thread(){
			public void run() {
				Message msg = handler.obtainMessage();
				List<NewStudent> list = new ArrayList<NewStudent>();
				list = API.getNewStudentSearchInfo(appContext,
						myuser.getId(), myuser.getUser_type(),keyword,page);
				// A null list and an empty list both become code -1 with no object attached.
				if(null!=list&&list.size()>0){
					msg.what = 1;
					msg.obj = list;
					handler.sendMessage(msg);
				}else{
					handler.sendEmptyMessage(-1);
				}
			};
		}.start();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			// Reloads from page 1 so the student's changed report state appears.
			if(resultCode==RESULT_OK&&requestCode==TONEWSTUDENTINFO){
				page = 1;
				loadNewStudentInfo(new_studentssearch.getText().toString(), 1);
			}
	}
}
