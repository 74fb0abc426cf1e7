/*
 * Drives a summary panel where the user confirms a phone, one of two suggested numbers and a
 * package before ordering. The choices live in the DataHelper singleton. A tap on a number stores
 * it there, and the owner's tj2SearchNum and tj2SelectTC open the other panels. Every refresh
 * reads the phone, number and package back from DataHelper. The next button checks the number and
 * submits the order on a background thread, and on success showFinishView redraws the panel in a
 * read-only form with a status tip.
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
import com.talnotra.server.GoujiActivity;
import com.talnotra.server.JDTSuit;
import com.talnotra.server.JDTTaoCan;

public class TuijianProxy {

	private GoujiActivity mOwner;
	private View mContentView;
	private TextView mPCInfo;
	private TextView mTCName, mTCPhone, mTC3G, mTCWifi, mTCSMS;
	private TextView mPrice;
	private TextView mPayState;
	private TextView mTJTC;
	private TextView mTJNum1;
	private TextView mTJNum2;
	private View mTCPad;
	private View tsSelector;
	private TextView mTCPayTSInfo;
	private Button mNextBtn;

	/**
	 * The owner's layout must hold viewstub_tuijian_content; it is inflated once here.
	 */
	public TuijianProxy(GoujiActivity owner) {
		mOwner = owner;
		ViewStub uc = (ViewStub) mOwner
				.findViewById(R.id.viewstub_tuijian_content);
		mContentView = uc.inflate();
		mPCInfo = (TextView) mContentView.findViewById(R.id.pc_info);
		mTJNum1 = (TextView) mContentView.findViewById(R.id.tj_num1);
		mTJNum2 = (TextView) mContentView.findViewById(R.id.tj_num2);
		mTJNum1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The two suggested numbers work as a pair: the tapped one is highlighted and the
				// other cleared, its text becomes the selected number, and the button state is
				// worked out again.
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
		// Both jdt_btn_tc and jdt_tc_change open the package picker; initSelectedTCL decides which
		// of them is visible.
		mTJTC = (TextView) mContentView.findViewById(R.id.jdt_btn_tc);
		mTJTC.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mOwner.tj2SelectTC();
			}
		});
		mTCName = (TextView) mContentView.findViewById(R.id.jdt_tc_name);
		mTCPhone = (TextView) mContentView.findViewById(R.id.jdt_tc_phone);
		mTC3G = (TextView) mContentView.findViewById(R.id.jdt_tc_3g);
		mTCWifi = (TextView) mContentView.findViewById(R.id.jdt_tc_wifi);
		mTCSMS = (TextView) mContentView.findViewById(R.id.jdt_tc_sms);
		mPrice = (TextView) mContentView.findViewById(R.id.jdt_total_price);
		mPayState = (TextView) mContentView.findViewById(R.id.jdt_pay_state);
		mTCPad = mContentView.findViewById(R.id.jdt_tc_change);
		mTCPad.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mOwner.tj2SelectTC();
			}
		});
		mTCPayTSInfo = (TextView) mContentView.findViewById(R.id.jdt_pay_info);
		// Marks two space-delimited segments of the payment tip red. For example, with spaces at
		// indices 4, 10, 15 and 21, the first span covers 4 up to 10 and the second search starts
		// at 11, giving 15 up to 21. Each span includes its opening space and leaves out its
		// closing one.
		String info = mOwner.getString(R.string.jdt_pay_info);
		SpannableString sp = new SpannableString(info);
		int start = info.indexOf(" ");
		int end = info.indexOf(" ", start + 1);
		// A space at index 0 or a missing space (-1) skips the span. If the first pair is missing,
		// end is -1 and the second search starts again at index 0.
		if (start > 0 && end > 0) {
			sp.setSpan(new BackgroundColorSpan(Color.RED), start, end,
					Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		}
		start = info.indexOf(" ", end + 1);
		end = info.indexOf(" ", start + 1);
		if (start > 0 && end > 0) {
			sp.setSpan(new BackgroundColorSpan(Color.RED), start, end,
					Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		}
		mTCPayTSInfo.setText(sp);
		mNextBtn = (Button) mContentView.findViewById(R.id.jdt_next);
		mNextBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The number and package are read on the UI thread before the task starts, so the
				// background work uses the values as they were at the tap.
				final DataHelper helper = DataHelper.instance();
				final String selectNum = helper.getSelectNum();
				final String selectTC = helper.getSelectTC();
				new AsyncTask<Object, Object, Boolean>() {

					@Override
					protected Boolean doInBackground(Object... params) {
						// This runs off the UI thread. The order is submitted only if checkNum
						// passes, and the phone is passed as the suit looked up by its stored id.
						boolean rst = mOwner.checkNum(selectNum);
						if (rst) {
							rst = mOwner.finishGouji(helper.getUserID(),
									selectNum, selectTC, helper.getSuitByID(helper.getSelectPhone()));
						}
						return rst;
					}

					@Override
					protected void onPostExecute(Boolean result) {
						// onPostExecute runs on the UI thread, so it can update views; a false
						// result from either step leaves the panel unchanged.
						if (result) {
							showFinishView(mOwner.getString(R.string.tip_not_pay));
						}
					}
				}.execute();
			}
		});
	}

	/**
	 * Refreshes all three sections and then locks the panel: the number search link, the package
	 * button and the next button are hidden, the package card shows but no longer opens the
	 * picker, and the tip text appears.
	 */
	public void showFinishView(String tips) {
		DataHelper helper = DataHelper.instance();
		initTitle(helper);
		initSelectedNumL(helper);
		initSelectedTCL(helper);
		mPayState.setVisibility(View.VISIBLE);
		tsSelector.setVisibility(View.GONE);
		mPayState.setText(tips);
		mTJNum1.setClickable(false);
		mTJTC.setVisibility(View.GONE);
		mTJTC.setClickable(false);
		mTCPad.setVisibility(View.VISIBLE);
		mTCPad.setClickable(false);
		mNextBtn.setVisibility(View.GONE);
		mTCPayTSInfo.setVisibility(View.VISIBLE);
		mContentView.startAnimation(AnimationUtils.loadAnimation(mOwner,
				R.anim.push_left_in));
		mContentView.setVisibility(View.VISIBLE);
	}

	/**
	 * With a number chosen, only that number is shown and the second slot turns invisible but
	 * keeps its space. Otherwise the first two entries of getTuijianNum fill the slots, so that
	 * array needs at least two items.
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
	 * A chosen package shows its card, with a unit appended to each value and the name made of the
	 * id followed by 元套餐. With no package, only the choose button is shown.
	 */
	private void initSelectedTCL(DataHelper helper) {
		String tc = helper.getSelectTC();
		if (!TextUtils.isEmpty(tc)) {
			mTJTC.setVisibility(View.GONE);
			mTCPad.setVisibility(View.VISIBLE);
			JDTTaoCan taoCan = helper.getTCByID(tc);
			mTCName.setText(taoCan.get_id() + "元套餐");
			mTCPhone.setText(taoCan.getCallTime() + "分钟");
			mTC3G.setText(taoCan.getSurfPackage() + "M");
			mTCWifi.setText(taoCan.getWifiTime() + "小时");
			mTCSMS.setText(taoCan.getDomesticMessage() + "条");
		} else {
			mTJTC.setVisibility(View.VISIBLE);
			mTCPad.setVisibility(View.GONE);
		}
	}

	/**
	 * The phone name and price are set only when a phone is chosen; otherwise they keep their
	 * earlier text. Next is enabled only when both the number and the package are non-empty.
	 */
	private void initTitle(DataHelper helper) {
		String selectNum = helper.getSelectNum();
		String selectTC = helper.getSelectTC();
		String selectPhone = helper.getSelectPhone();
		if (!TextUtils.isEmpty(selectPhone)) {
			JDTSuit suit = helper.getSuitByID(selectPhone);
			mPCInfo.setText(suit.getSuitName());
			mPrice.setText("￥" + suit.getPrice());
		}
		if (!TextUtils.isEmpty(selectNum) && !TextUtils.isEmpty(selectTC)) {
			mNextBtn.setEnabled(true);
			mNextBtn.setClickable(true);
		} else {
			mNextBtn.setEnabled(false);
			mNextBtn.setClickable(false);
		}
	}

	/**
	 * Does the same refresh as showFinishView but leaves widget visibility and clickability as
	 * they are, so it does not undo the changes showFinishView makes.
	 */
	public void showView() {
		DataHelper helper = DataHelper.instance();
		initTitle(helper);
		initSelectedNumL(helper);
		initSelectedTCL(helper);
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
