/*
 * Lists student records for the logged-in user, fetched page by page through API.getYBDstatistisc,
 * and shows a total from API.getReportNum. Each fetch runs on a new thread and hands its result to
 * a Handler made on the main thread, which updates the views. Page 1 replaces the list, while
 * later pages are added to it. Pull-to-refresh asks again for page 1. Reaching the footer asks for
 * the next page, gated by the footer's text and progress bar. Tapping a row opens NewStudentInfo
 * with that record.
 */
package com.talnotra.sais;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talnotra.MyListView.PullToRefreshListView;
import com.talnotra.app.AppContext;
import com.talnotra.sais.adapter.NewStudentAdapter;
import com.talnotra.sais.api.API;
import com.talnotra.sais.bean.NewStudent;
import com.talnotra.sais.bean.User;
import com.talnotra.sais.login_dialog.WebDialog;
import com.talnotra.utils.UString;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ReportStatistics extends Activity {
	PullToRefreshListView listview;
	AppContext appContext;
	WebDialog dialog;
	NewStudentAdapter adapter;
	List<NewStudent> adapterStudents = new ArrayList<NewStudent>();
	/**
	 * Last page requested: raised before a scroll load and reset to 1 on refresh.
	 */
	int page = 1;
	private TextView titleText;
	private ImageView titleleft_imageView;

	private ImageView titleright_imageView;
	private View footView;
	private TextView footTextView;
	private ProgressBar foot_progress;
	private TextView report_num;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reportstatistics);
		appContext = (AppContext) getApplicationContext();
		dialog = new WebDialog(this);
		initView();
	}

	private void initView() {
		report_num = (TextView) findViewById(R.id.report_num);
		setReportNum();
		titleText = (TextView) findViewById(R.id.main_textView);
		titleleft_imageView = (ImageView) findViewById(R.id.slidingmenu_menu_copy);

		titleright_imageView = (ImageView) findViewById(R.id.main_imageview_copy);
		titleText.setText("报到记录");
		titleleft_imageView.setImageResource(R.drawable.greyback);
		titleright_imageView.setVisibility(View.INVISIBLE);
		titleleft_imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ReportStatistics.this.finish();
			}
		});

		listview = (PullToRefreshListView) findViewById(R.id.reportstatisticsl_list);
		footView = LayoutInflater.from(this).inflate(
				R.layout.listview_footer, null);

		footTextView = (TextView) footView.findViewById(R.id.listview_foot_more);
		foot_progress = (ProgressBar) footView
				.findViewById(R.id.listview_foot_progress);
		// Added here, before loadReportData first calls setAdapter, which older Android versions
		// require for footers.
		listview.addFooterView(footView);
		listview.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				page = 1;
				loadReportData(page);
				// Called right after the load starts, not when data arrives, so the time shown
				// marks the request.
				listview.onRefreshComplete("最近更新："
						+ new Date().toLocaleString());
			}

		});

		listview.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				boolean scrollEnd = false;
				try {
					// Any exception while finding the footer counts as not at the end.
					if (view.getPositionForView(footView) == view
							.getLastVisiblePosition())
						scrollEnd = true;
				} catch (Exception e) {
					scrollEnd = false;
				}

				// A page is assumed to hold 5 rows. With 5 rows loaded, reaching the footer
				// requests page 2. With fewer than 5, no further page is requested, nor while a
				// page loads or after the last page came back short.
				if (scrollEnd && adapterStudents.size() >= 5
						&& foot_progress.getVisibility() == View.GONE
						&& "加载更多".equals(footTextView.getText().toString())) {
					page++;
					loadReportData(page);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Forwarded so the pull-to-refresh header can follow the scroll position.
				listview.onScroll(view, firstVisibleItem, visibleItemCount,
						totalItemCount);
			}
		});
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// position 0 is the pull-to-refresh header
				if (adapterStudents != null && position > 0
						&& adapterStudents.size() > (position - 1)) {
					Intent intent = new Intent();
					intent.setClass(ReportStatistics.this, NewStudentInfo.class);
					intent.putExtra("newstudent",
							adapterStudents.get(position - 1));
					startActivity(intent);
				}
			}
		});
		loadReportData(page);
	}

	private void setReportNum() {
		// Created on the main thread. -1 covers a null or empty count and clears the text.
		final Handler handlder = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case -1:
					report_num.setText("");
					break;
				case 1:
					String num = (String) msg.obj;
					report_num.setText(num);
					break;
				}
				super.handleMessage(msg);
			}
		};
		new Thread() {
			@Override
			public void run() {
				Message msg = handlder.obtainMessage();
				// Needs a logged-in user; getLoginUser() is dereferenced directly.
				String num = API.getReportNum(appContext, appContext
						.getLoginUser().getId());
				if (UString.isEmpty(num)) {
					msg.what = -1;
				} else {
					msg.what = 1;
					msg.obj = num;
				}
				handlder.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * The final parameter hides the field, so the handler branches on the page asked for. A
	 * refresh while the field is 3 still takes the page-1 path.
	 */
	private void loadReportData(final int page) {
		// A visible bar blocks further scroll loads until the handler hides it again.
		foot_progress.setVisibility(View.VISIBLE);
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				foot_progress.setVisibility(View.GONE);
				switch (msg.what) {
				case -1:
					// Null or empty results only change the footer text. After a refresh that
					// returns nothing, the old rows stay on screen.
					footTextView.setText("已加载全部");
					break;
				case 1:
					// Page 1 replaces the list and the adapter. A later page is added to the list.
					List<NewStudent> rows = (List<NewStudent>) msg.obj;
					if (page == 1) {
						adapterStudents = rows;
						adapter = new NewStudentAdapter(adapterStudents,
								getApplicationContext());
						listview.setAdapter(adapter);
					} else {
						adapterStudents.addAll(rows);
						adapter.notifyDataSetChanged();
					}
					// For example, a page of 3 rows sets "已加载全部", which stops further scroll
					// loads.
					if (rows.size() < 5)
						footTextView.setText("已加载全部");
					else {
						footTextView.setText("加载更多");
					}
					break;
				}
			}
		};
		new Thread() {
			public void run() {
				User user = appContext.getLoginUser();
				Message msg = handler.obtainMessage();
				List<NewStudent> students = new ArrayList<NewStudent>();
				students = API.getYBDstatistisc(appContext, user.getId(),
						user.getUser_type(), page);
				// A null list and an empty list both become message -1.
				if (students != null && students.size() > 0) {
					msg.what = 1;
					msg.obj = students;
					handler.sendMessage(msg);
				} else
					handler.sendEmptyMessage(-1);
			}
		}.start();
	}
}
