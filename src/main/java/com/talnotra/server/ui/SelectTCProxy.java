/*
 * Inflates the package-selection panel from a view stub inside the owning activity and lets the
 * user pick one of six priced options shown as text views. A tap on an option stores its id in
 * selectTcId, moves the highlight from the previous option and fills the detail rows from
 * DataHelper's entry for that id. The next button passes selectTcId back to the owner through
 * selectTC. showView and hideView slide the panel in and out, and showView re-applies the current
 * choice.
 */
package com.talnotra.server.ui;

import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewStub;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import com.talnotra.sais.R;
import com.talnotra.server.DataHelper;
import com.talnotra.server.GoujiActivity;
import com.talnotra.server.JDTTaoCan;

public class SelectTCProxy {

	private View mContentView;
	private GoujiActivity mOwner;
	private Button mNextBtn;
	private ScrollView jdt_tc_scrollview;
	private View jdt_tc_ts;
	private TextView tc_49, tc_69, tc_89, tc_129, tc_159, tc_189;
	private TextView jdt_tc_intro_phone, jdt_tc_intro_web, jdt_tc_intro_wifi,
			jdt_tc_intro_sms, jdt_tc_intro_mms;

	/**
	 * The owner's layout must already hold viewstub_tc_content; inflate replaces the stub, so the
	 * panel can be built once per layout.
	 */
	public SelectTCProxy(GoujiActivity owner) {
		mOwner = owner;
		ViewStub uc = (ViewStub) mOwner.findViewById(R.id.viewstub_tc_content);
		mContentView = uc.inflate();
		mNextBtn = (Button) mContentView.findViewById(R.id.jdt_select_btn);
		mNextBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// selectTcId is read at click time, so the latest choice is sent; it is still null
				// if no option has been tapped.
				mOwner.selectTC(selectTcId);
			}
		});
		jdt_tc_scrollview = (ScrollView) mContentView
				.findViewById(R.id.jdt_tc_scrollview);
		jdt_tc_ts = mContentView.findViewById(R.id.jdt_tc_ts);
		tc_49 = (TextView) mContentView.findViewById(R.id.tc_49);
		tc_69 = (TextView) mContentView.findViewById(R.id.tc_69);
		tc_89 = (TextView) mContentView.findViewById(R.id.tc_89);
		tc_129 = (TextView) mContentView.findViewById(R.id.tc_129);
		tc_159 = (TextView) mContentView.findViewById(R.id.tc_159);
		tc_189 = (TextView) mContentView.findViewById(R.id.tc_189);
		jdt_tc_intro_phone = (TextView) mContentView
				.findViewById(R.id.jdt_tc_intro_phone);
		jdt_tc_intro_web = (TextView) mContentView
				.findViewById(R.id.jdt_tc_intro_web);
		jdt_tc_intro_wifi = (TextView) mContentView
				.findViewById(R.id.jdt_tc_intro_wifi);
		jdt_tc_intro_sms = (TextView) mContentView
				.findViewById(R.id.jdt_tc_intro_sms);
		jdt_tc_intro_mms = (TextView) mContentView
				.findViewById(R.id.jdt_tc_intro_mms);
		initBtn();
	}

	/**
	 * Holds the id string of the chosen option, such as "129"; it stays null until the first tap,
	 * and while it is null initTC does nothing.
	 */
	private String selectTcId = null;
	/**
	 * Remembers the highlighted option so the next tap can reset its background before
	 * highlighting the new one.
	 */
	private View lastSelectedView = null;

	private void initBtn() {
		// A single listener serves all six options; the id of the tapped view decides which one
		// was chosen.
		OnClickListener clickListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				// This is null only on the first tap; after that the earlier choice is reset even
				// when the same option is tapped again, and it is highlighted again below.
				if (lastSelectedView != null) {
					lastSelectedView.setBackgroundResource(R.drawable.bg_unselected);
				}
				switch (v.getId()) {
				case R.id.tc_69:
					selectTcId = "69";
					lastSelectedView = tc_69;
					break;
				case R.id.tc_89:
					selectTcId = "89";
					lastSelectedView = tc_89;
					break;
				case R.id.tc_129:
					selectTcId = "129";
					lastSelectedView = tc_129;
					break;
				case R.id.tc_159:
					selectTcId = "159";
					lastSelectedView = tc_159;
					break;
				case R.id.tc_189:
					selectTcId = "189";
					lastSelectedView = tc_189;
					break;
				// The default branch covers tc_49 and any other view this listener is attached to,
				// so a tap on tc_49 gives "49".
				default:
					selectTcId = "49";
					lastSelectedView = tc_49;
					break;
				}
				lastSelectedView.setBackgroundResource(R.drawable.bg_selected);
				initTC();
			}
		};
		tc_49.setOnClickListener(clickListener);
		tc_69.setOnClickListener(clickListener);
		tc_89.setOnClickListener(clickListener);
		tc_129.setOnClickListener(clickListener);
		tc_159.setOnClickListener(clickListener);
		tc_189.setOnClickListener(clickListener);
	}

	/**
	 * The next button is enabled only here, once an id is set. Each value has an empty string
	 * appended, so numbers show as plain digits.
	 */
	private void initTC() {
		if (selectTcId != null) {
			DataHelper dh = DataHelper.instance();
			JDTTaoCan tao = dh.getTCByID(selectTcId);
			jdt_tc_intro_phone.setText(tao.getCallTime() + "");
			jdt_tc_intro_web.setText(tao.getSurfPackage() + "");
			jdt_tc_intro_wifi.setText(tao.getWifiTime() + "");
			jdt_tc_intro_sms.setText(tao.getDomesticMessage() + "");
			jdt_tc_intro_mms.setText(tao.getDomesticColorMessage() + "");
			// Scrolls so that jdt_tc_ts sits at the top of the visible area; getY is relative to
			// the parent and is cut down to an int.
			jdt_tc_scrollview.scrollTo(0, (int) jdt_tc_ts.getY());

			mNextBtn.setEnabled(true);
			mNextBtn.setClickable(true);
		}
	}

	public void showView() {
		// Running initTC again restores the details for a choice made before the panel was hidden.
		initTC();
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
