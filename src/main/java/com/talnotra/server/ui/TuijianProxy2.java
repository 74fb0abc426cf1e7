/*
 * A number-only form of the suggestion panel, used by the number-picking activity. The user takes
 * one of two suggested numbers or opens the search through tj2SearchNum, and the next button
 * checks and submits just that number. The selection is kept in the DataHelper singleton, and the
 * next button is enabled only while a number is stored there. After a successful submit,
 * showFinishView locks the panel and shows a formatted notice whose tail is marked red.
 */
package com.talnotra.server.ui;

import android.graphics.Color;
import android.os.AsyncTask;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewStub;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import com.talnotra.sais.R;
import com.talnotra.server.DataHelper;
import com.talnotra.server.XuanhaoActivity;

public class TuijianProxy2 {

	private XuanhaoActivity mOwner;
	private View mContentView;
	private TextView mTJNum1;
	private TextView mTJNum2;
	private View tsSelector;
	private TextView mNumTSInfo;
	private View mNumPayTSInfo;
	private Button mNextBtn;

	/**
	 * The owner's layout must hold viewstub_tuijian_content, which is inflated once here.
	 */
	public TuijianProxy2(XuanhaoActivity owner) {
		mOwner = owner;
		ViewStub uc = (ViewStub) mOwner
				.findViewById(R.id.viewstub_tuijian_content);
		mContentView = uc.inflate();

		mTJNum1 = (TextView) mContentView.findViewById(R.id.tj_num1);
		mTJNum2 = (TextView) mContentView.findViewById(R.id.tj_num2);
		mTJNum1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The tapped number is highlighted, its partner is cleared and its text is stored
				// as the selection; the button state is then worked out again.
				mTJNum2.setBackgroundResource(R.drawable.bg_unselected);
				mTJNum1.setBackgroundResource(R.drawable.bg_selected);
				DataHelper.instance().setSelectNum(mTJNum1.getText().toString());
				initTitle(DataHelper.instance());
			}
		});
		mTJNum2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mTJNum1.setBackgroundResource(R.drawable.bg_unselected);
				mTJNum2.setBackgroundResource(R.drawable.bg_selected);
				DataHelper.instance().setSelectNum(mTJNum2.getText().toString());
				initTitle(DataHelper.instance());
			}
		});
		tsSelector = mContentView.findViewById(R.id.jdt_num_selector);
		tsSelector.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mOwner.tj2SearchNum();
			}
		});

		mNumTSInfo = (TextView) mContentView.findViewById(R.id.jdt_num_info);
		mNumPayTSInfo = mContentView.findViewById(R.id.jdt_pay_info);

		mNextBtn = (Button) mContentView.findViewById(R.id.jdt_next);
		mNextBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				final DataHelper helper = DataHelper.instance();
				// The number is read on the UI thread before the task starts, so the background
				// check and the submit use the value as it was at the tap.
				final String selectNum = helper.getSelectNum();
				new AsyncTask<Object, Object, Boolean>() {

					@Override
					protected Boolean doInBackground(Object... params) {
						// Off the UI thread, finishGouji gets only the user id and the number, and
						// it runs only after checkNum passes. The finish view appears only when
						// the result is true.
						boolean rst = mOwner.checkNum(selectNum);
						if (rst) {
							rst = mOwner.finishGouji(helper.getUserID(),
									selectNum);
						}
						return rst;
					}

					@Override
					protected void onPostExecute(Boolean result) {
						if (result) {
							showFinishView(mOwner.getString(R.string.tip_not_sim));
						}
					}
				}.execute();
			}
		});
	}

	/**
	 * Hides the next button and the search link, stops the first slot from reacting to taps, and
	 * shows both info views.
	 */
	public void showFinishView(String tips) {
		DataHelper helper = DataHelper.instance();
		initTitle(helper);
		initSelectedNumL(helper);
		mNextBtn.setVisibility(View.GONE);
		mTJNum1.setClickable(false);
		tsSelector.setVisibility(View.GONE);

		mNumPayTSInfo.setVisibility(View.VISIBLE);
		mNumTSInfo.setVisibility(View.VISIBLE);
		String format = mOwner.getString(R.string.jdt_num_info);
		// The tip is put into the jdt_num_info format string. The red span runs from the last
		// space to the end, so in a 30-character result whose last space is at index 26,
		// characters 26 to 29 are highlighted.
		String info = String.format(format, tips);
		SpannableString sp = new SpannableString(info);
		int start = info.lastIndexOf(" ");
		sp.setSpan(new BackgroundColorSpan(Color.RED), start, info.length(),
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		mNumTSInfo.setText(sp);

		mContentView.startAnimation(AnimationUtils.loadAnimation(mOwner,
				R.anim.push_left_in));
		mContentView.setVisibility(View.VISIBLE);
	}

	/**
	 * With a number chosen, only that number is shown and the second slot turns invisible;
	 * otherwise getTuijianNum must supply at least two entries.
	 */
	private void initSelectedNumL(DataHelper helper) {
		String selected = helper.getSelectNum();
		if (!TextUtils.isEmpty(selected)) {
			mTJNum1.setText(selected);
			mTJNum2.setVisibility(View.INVISIBLE);
		} else {
			String[] ts = helper.getTuijianNum();
			mTJNum1.setText(ts[0]);
			mTJNum2.setText(ts[1]);
		}
	}

	/**
	 * The next button is enabled exactly when a non-empty number is stored.
	 */
	private void initTitle(DataHelper helper) {
		String selectNum = helper.getSelectNum();
		if (TextUtils.isEmpty(selectNum)) {
			mNextBtn.setEnabled(false);
			mNextBtn.setClickable(false);
		} else {
			mNextBtn.setEnabled(true);
			mNextBtn.setClickable(true);
		}
	}

	/**
	 * Refreshes the button state and the number slots without undoing the locking that
	 * showFinishView does.
	 */
	public void showView() {
		DataHelper helper = DataHelper.instance();
		initTitle(helper);
		initSelectedNumL(helper);
		mContentView.startAnimation(AnimationUtils.loadAnimation(mOwner,
				R.anim.push_left_in));
		mContentView.setVisibility(View.VISIBLE);
	}

	public void hideView() {
		mContentView.startAnimation(AnimationUtils.loadAnimation(mOwner,
				R.anim.push_left_out));
		mContentView.setVisibility(View.GONE);
	}
}
