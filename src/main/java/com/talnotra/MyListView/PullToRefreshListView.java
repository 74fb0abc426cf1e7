/*
 * A ListView with a pull-down header that is hidden by a negative top padding equal to its
 * measured height. onScroll records the first visible position, so a pull is only tracked when the
 * list is at the top. onTouchEvent turns the downward distance into header padding and one of four
 * states, and changeHeaderViewByState updates the text, progress bar and padding to match.
 * Releasing past the header height enters REFRESHING and calls the OnRefreshListener once. The
 * header then stays open until the caller calls onRefreshComplete, which returns it to DONE.
 */
package com.talnotra.MyListView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talnotra.sais.R;

/**
 * 下拉刷新列表。构造时加入唯一的表头（下拉头），所以第 n 行数据的位置是 n+1。
 * 列表自己监听滚动；调用方换掉监听器后，须把 onScroll/onScrollStateChanged 转给它。
 */
public class PullToRefreshListView extends ListView implements AbsListView.OnScrollListener {

	private static final int DONE = 0;
	private static final int PULL_TO_REFRESH = 1;
	private static final int RELEASE_TO_REFRESH = 2;
	private static final int REFRESHING = 3;

	private View headView;
	private TextView tipsTextview;
	private TextView lastUpdatedTextView;
	private ProgressBar progressBar;

	private int headContentHeight;
	private int firstItemIndex;
	private int startY;
	/* 本次按下时列表在顶部，记下了起点 */
	private boolean isRecored;
	private int state = DONE;

	private OnRefreshListener refreshListener;

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		headView = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header, this, false);
		tipsTextview = (TextView) headView.findViewById(R.id.pull_to_refresh_text);
		lastUpdatedTextView = (TextView) headView.findViewById(R.id.pull_to_refresh_updated_at);
		progressBar = (ProgressBar) headView.findViewById(R.id.pull_to_refresh_progress);

		// Measured with UNSPECIFIED specs so the header reports its natural height before any
		// layout pass. That height is both the hiding padding and the pull threshold.
		headView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headContentHeight = headView.getMeasuredHeight();
		headView.setPadding(0, -headContentHeight, 0, 0);
		// Added as a non-selectable header, which shifts every data row's position by one.
		addHeaderView(headView, null, false);
		setOnScrollListener(this);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		firstItemIndex = firstVisibleItem;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 下拉头只随触摸变化，滚动状态无需处理
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int y = (int) event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Tracking starts only if the header is the first visible item. A press further down
			// the list is left to normal scrolling.
			if (firstItemIndex == 0) {
				isRecored = true;
				startY = y;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// Covers a gesture that began mid-list and then scrolled back to the top: the start
			// point is taken at the first move seen with the list at the top.
			if (!isRecored && firstItemIndex == 0) {
				isRecored = true;
				startY = y;
			}
			if (isRecored && state != REFRESHING) {
				// Example with a 60px header: a 40px drag gives padding -20 and PULL_TO_REFRESH,
				// while a 75px drag gives padding 15 and RELEASE_TO_REFRESH.
				int offset = y - startY;
				if (offset <= 0) {
					changeHeaderViewByState(DONE);
				} else {
					changeHeaderViewByState(offset >= headContentHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH);
					headView.setPadding(0, offset - headContentHeight, 0, 0);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// A cancelled gesture never triggers a refresh. It collapses the header unless a
			// refresh is already running, in which case the header stays open.
			if (state == RELEASE_TO_REFRESH && event.getAction() == MotionEvent.ACTION_UP) {
				changeHeaderViewByState(REFRESHING);
				if (refreshListener != null) {
					refreshListener.onRefresh();
				}
			} else if (state != REFRESHING) {
				changeHeaderViewByState(DONE);
			}
			isRecored = false;
			break;
		}
		// The event is always passed on, so the list still scrolls beneath the header logic.
		return super.onTouchEvent(event);
	}

	private void changeHeaderViewByState(int newState) {
		state = newState;
		switch (state) {
		case PULL_TO_REFRESH:
			progressBar.setVisibility(View.GONE);
			tipsTextview.setText(R.string.pull_to_refresh_pull_label);
			break;
		case RELEASE_TO_REFRESH:
			progressBar.setVisibility(View.GONE);
			tipsTextview.setText(R.string.pull_to_refresh_release_label);
			break;
		case REFRESHING:
			// Zero padding shows the header at full height while loading.
			headView.setPadding(0, 0, 0, 0);
			progressBar.setVisibility(View.VISIBLE);
			tipsTextview.setText(R.string.pull_to_refresh_refreshing_label);
			break;
		default:
			headView.setPadding(0, -headContentHeight, 0, 0);
			progressBar.setVisibility(View.GONE);
			tipsTextview.setText(R.string.pull_to_refresh_pull_label);
			break;
		}
	}

	public void setOnRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	/**
	 * 刷新结束：下拉头回到原处，并显示最近更新的时间
	 */
	public void onRefreshComplete(String lastUpdated) {
		lastUpdatedTextView.setText(lastUpdated);
		changeHeaderViewByState(DONE);
	}

	public interface OnRefreshListener {
		public void onRefresh();
	}
}
