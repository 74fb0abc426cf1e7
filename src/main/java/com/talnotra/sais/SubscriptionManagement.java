/*
 * Shows a paged list of subscriptions for the selected group, with a strip of group tabs above it
 * and a popup list of sub-groups. Group tabs and list pages are each fetched through API on a
 * background thread and handed to a Handler, which updates views on the thread that created it.
 * The shared fields group_id, page and grid_subscribes drive every load. Tabs and the popup set
 * group_id and ask for page 1, while the footer and scrolling to the end ask for the next page.
 * Rows opened in SubscribeInfoContent, or matched by SearchActivity results, are redrawn one at a
 * time through the adapter's updateView.
 */
package com.talnotra.sais;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talnotra.app.AppContext;
import com.talnotra.sais.adapter.SubscribeGrideAdapter;
import com.talnotra.sais.adapter.SubscribeLeftListAdapter;
import com.talnotra.sais.api.API;
import com.talnotra.sais.bean.Subscribe;
import com.talnotra.sais.bean.SubscribeGroup;
import com.talnotra.utils.SystemBarTintManager;

import java.util.ArrayList;
import java.util.List;

public class SubscriptionManagement extends Activity {

    LinearLayout titleLayout;
    ImageView titleLeftImage;
    ImageView titleRightImage;
    private LinearLayout top;
    /**
     * Plain ListView that shows grid_subscribes through grideAdapter.
     */
    ListView pullToRefreshGridView;
    private ProgressDialog pd;
    /**
     * Set only when the group tabs arrive. It is looked up by the same id as top, so both fields
     * refer to one tab strip. showTypePopView reads it, and only tab clicks reach that method
     * after the tabs exist.
     */
    LinearLayout top_group;
    /**
     * Rebuilt on each tab click; the item listener in getTypeData dismisses it.
     */
    PopupWindow type_popWindow;
    LinearLayout leftLayout;
    ListView typeList;
    private LinearLayout frament;

    static final int RECOMMEND_TYPE = 19;
    static final int HOT_TYPE = 18;
    static final int DEFAULT_TYPE = 17;

    private TextView typeButton;
    private TextView recommendButton;
    private TextView hotButton;

    /**
     * Items per page sent to API; the paging checks compare the list size against multiples of it.
     */
    static final int PAGESIZE = 20;
    public static int SUBSCRIPTIONMANAGE = DEFAULT_TYPE;

    /**
     * Message code for a successful fetch in both handlers; a failed page load uses -1 instead.
     */
    final int SUBSUCCESS = 1;
    /**
     * Backing list shared with grideAdapter. Page 1 replaces its contents and later pages append,
     * and each change is followed by notifyDataSetChanged.
     */
    List<Subscribe> grid_subscribes = new ArrayList<>();
    SubscribeGrideAdapter grideAdapter;
    /**
     * Group passed to API.getSubscribesList. It is -1 at start and -2 or -3 from two named tabs;
     * otherwise it is a sub-group id picked in the popup.
     */
    int group_id = -1;
    /**
     * Last page requested, counted from 1.
     */
    int page = 1;
    private int lastVisiblePosition = 0;
    private int lastVisiblePositionY = 0;
    /**
     * Row opened in SubscribeInfoContent, or -1 when none is open; onRestart redraws that row and
     * resets this to -1.
     */
    private int itemNum = -1;
    private LinearLayout footview;
    private TextView footTextView;
    private ProgressBar foot_progress;
    private EditText searchText;
    public static final int SEARCHSUBSCRIBE = 18;


    public boolean isUpdate = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_subscriptionmanagement);
        pullToRefreshGridView = (ListView) findViewById(R.id.pull_refresh_grid);
        frament = (LinearLayout) findViewById(R.id.subscriptionmanagenment_main);
        // This dialog is dismissed only by the handler in loadGridView, on success or failure.
        pd = new ProgressDialog(this);
        pd.setTitle("提示");
        pd.setMessage("信息加载中请稍后");
        pd.show();
        top = (LinearLayout) findViewById(R.id.top_group);
        initTitle();
        initTopType();
        footview = (LinearLayout) findViewById(R.id.pull_refresh_footview);
        footview.setVisibility(View.INVISIBLE);
        footTextView = (TextView) findViewById(R.id.pull_refresh_foottextview);

        foot_progress = (ProgressBar) findViewById(R.id.pull_refresh_footprogress);


        grideAdapter = new SubscribeGrideAdapter(this, grid_subscribes);

        pullToRefreshGridView.setAdapter(grideAdapter);

        pullToRefreshGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        //加载更多
        footview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // More is asked for only when the last page came back full. With page 2 and 40
                // items, 40 >= 40, so page 3 (40 / 20 + 1) is loaded; with 35 items nothing
                // happens.
                if (grid_subscribes.size() >= PAGESIZE) {
                    if (grid_subscribes.size() >= page * PAGESIZE) {
                        page = (grid_subscribes.size() / PAGESIZE) + 1;
                        loadGridView(page);
                    }
                }
            }
        });

        pullToRefreshGridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Paging is checked only when scrolling stops with the final row in view.
                if (scrollState == SCROLL_STATE_IDLE) {
                    if (view.getLastVisiblePosition() == view.getCount() - 1) {
                        final View v = view.getChildAt(view.getChildCount() - 1);
                        int[] location = new int[2];
                        v.getLocationOnScreen(location);
                        int y = location[1];
                        Log.e("x" + location[0], "y" + location[1]);
                        // The size tests stop paging while fewer than a full page, or fewer than
                        // page * PAGESIZE items, are held, because that means the last answer was
                        // short.
                        if (view.getLastVisiblePosition() != lastVisiblePosition && lastVisiblePositionY != y && grid_subscribes.isEmpty()
                                || grid_subscribes.size() < PAGESIZE
                                || grid_subscribes.size() < page * PAGESIZE) {
                            return;
                        }
                        page = (grid_subscribes.size() / PAGESIZE) + 1;
                        loadGridView(page);
                    }
                    lastVisiblePosition = 0;
                    lastVisiblePositionY = 0;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        pullToRefreshGridView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // 跳转到订阅内容界面
                Intent intent = new Intent(getApplicationContext(), SubscribeInfoContent.class);

                // Position arg2 indexes grid_subscribes directly, since the adapter is built on
                // that list. itemNum lets onRestart redraw this row on return.
                intent.putExtra("subscribe_info", grid_subscribes.get(arg2));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                itemNum = arg2;
                startActivity(intent);
            }
        });
        // Start with the default group so that the first load and the group check in loadGridView
        // agree.
        group_id = -1;
        loadGridView(1);
        initSystemBar();
        super.onCreate(savedInstanceState);
    }

    private void initSystemBar() {

        // Translucent status bars exist from KitKat on; below that the window is left as it is.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.top_bar_normal_bg);//通知栏所需颜色
            // The root is padded by the status bar height so the title bar is not drawn under the
            // translucent bar.
            SystemBarTintManager.SystemBarConfig config = tintManager.getConfig();

            // 调整顶部高度
            frament.setPadding(0, config.getStatusBarHeight(), 0, 0);
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        // Sets or clears only the translucent-status bit and leaves the other window flags as they
        // were.
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        // The changed flags take effect only after the attributes are written back.
        win.setAttributes(winParams);

    }


    @Override
    protected void onDestroy() {

        super.onDestroy();
    }

    /**
     * Shown at the start of every load and reset by hideFootView or by the failure branch.
     */
    private void showFootView() {
        footview.setVisibility(View.VISIBLE);
        foot_progress.setVisibility(View.VISIBLE);
        footTextView.setText("正在加载...");
    }

    private void hideFootView() {
        foot_progress.setVisibility(View.GONE);
        // Chooses the footer text from how full the last page was. With page 2, 27 items gives the
        // all-loaded text and 0 items gives the empty text, while exactly 20 or 40 gives the
        // load-more text.
        if (grid_subscribes.size() < page * PAGESIZE) {
            footTextView.setText("已加载全部");
            if (grid_subscribes.size() == 0) {
                footTextView.setText("暂无信息");
            }
        } else if (grid_subscribes.size() == PAGESIZE
                || grid_subscribes.size() == page * PAGESIZE) {
            footTextView.setText("加载更多");
        }
    }

    @Override
    protected void onRestart() {
        // itemNum is set by the row click. Only that row is redrawn, so details changed in
        // SubscribeInfoContent show without reloading the list.
        if (itemNum != -1) {
            grideAdapter.updateView(pullToRefreshGridView, itemNum,
                    grid_subscribes.get(itemNum));
            itemNum = -1;
        }
        super.onRestart();
    }

    private void loadGridView(final int page) {
        // The field tracks the newest request. The handler below uses the parameter, so each
        // answer is merged for the page it asked for.
        this.page = page;
        // The group asked for; an answer that arrives after the group changed is dropped.
        final int group = group_id;
        showFootView();
        // Created on the calling thread, normally the main thread, so handleMessage can touch
        // views.
        final Handler handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                if (group != group_id) {
                    return;
                }
                switch (msg.what) {
                    // SUBSUCCESS changes the list, the dialog and the footer; a failure closes the
                    // dialog and shows its error text in the footer.
                    case SUBSUCCESS: {
                        List<Subscribe> subscribes = (List<Subscribe>) msg.obj;
                        pd.dismiss();
                        // Page 1 replaces the list, as after a group change; other pages append.
                        if (page == 1) {
                            grid_subscribes.clear();
                            grid_subscribes.addAll(subscribes);
                        } else if (page != 1) {
                            grid_subscribes.addAll(subscribes);
                        }

                        grideAdapter.notifyDataSetChanged();
                        hideFootView();
                    }
                    break;
                    default:
                        pd.dismiss();
                        foot_progress.setVisibility(View.GONE);
                        // The failure list built in the thread holds one item whose name is the
                        // error text.
                        footTextView.setText(((List<Subscribe>) msg.obj).get(0).getName());
                        break;
                }
                super.handleMessage(msg);
            }

        };
        new Thread() {
            @Override
            public void run() {
                // Runs off the main thread because API.getSubscribesList is a blocking call;
                // results come back only through the handler.
                Message msg = handler.obtainMessage();
                List<Subscribe> subscribes = new ArrayList<>();

                subscribes = API.getSubscribesList(
                        (AppContext) getApplicationContext(), group, page,
                        PAGESIZE);

                // A null answer counts as failure. It is wrapped in a one-item list so the handler
                // can read the error text the same way it reads a result.
                if (subscribes != null) {
                    msg.what = SUBSUCCESS;
                    msg.obj = subscribes;
                    handler.sendMessage(msg);
                } else {
                    subscribes = new ArrayList<>();
                    Subscribe subscribe = new Subscribe();
                    subscribe.setName("信息获取失败");
                    subscribes.add(subscribe);
                    msg.obj = subscribes;
                    msg.what = -1;
                    handler.sendMessage(msg);
                }
            }
        }.start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 0 comes from the search icon set up in initTitle.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            List<Subscribe> items = (List<Subscribe>) data
                    .getSerializableExtra("items");
            // Each held item whose id appears in the returned items is redrawn in place; the list
            // itself is not changed.
            for (int i = 0; i < grid_subscribes.size(); i++) {
                for (int j = 0; j < items.size(); j++) {
                    if (grid_subscribes.get(i).getId() == items.get(j).getId()) {
                        grideAdapter.updateView(pullToRefreshGridView, i, grid_subscribes.get(i));
                    }
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void initTitle() {
        OnClickListener titleOncClickListener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                // One listener serves both title icons, told apart by view id.
                switch (v.getId()) {
                    case R.id.slidingmenu_menu_copy:
                        finish();
                        break;
                    case R.id.main_imageview_copy:
                        Intent intent = new Intent(SubscriptionManagement.this,
                                SearchActivity.class);
                        // Started for a result so onActivityResult can redraw the items the search
                        // changed.
                        startActivityForResult(intent, 0);
                        break;
                }
            }
        };
        titleLayout = (LinearLayout) findViewById(R.id.main_top_Linearlayout);
        titleLeftImage = (ImageView) findViewById(R.id.slidingmenu_menu_copy);
        titleRightImage = (ImageView) findViewById(R.id.main_imageview_copy);
        titleLeftImage.setImageResource(R.drawable.greyback);
        titleLeftImage.setOnClickListener(titleOncClickListener);
        titleRightImage.setOnClickListener(titleOncClickListener);
    }

    private void showTypePopView(SubscribeGroup g, String type) {
        final SubscribeGroup group = g;
        int[] local = new int[2];
        View contentView = LayoutInflater.from(getApplicationContext())
                .inflate(R.layout.type_window, null);

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        contentView.setFocusableInTouchMode(true);
        Rect rect = new Rect();
        // The visible frame and the bar heights are used to place the popup below the title and
        // the tab strip.
        getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        int top = rect.top;
        int title = titleLayout.getHeight() + top_group.getHeight();
        int width, height;
        // Display.getSize exists from HONEYCOMB_MR2 on; older devices use the width and height
        // getters.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR2) {
            Point p = new Point();
            wm.getDefaultDisplay().getSize(p);
            width = p.x;
            height = p.y;
        } else {
            width = wm.getDefaultDisplay().getWidth();
            height = wm.getDefaultDisplay().getHeight();
        }
        typeList = (ListView) contentView.findViewById(R.id.subscribe_left_list);
        ImageView leftImage = (ImageView) contentView.findViewById(R.id.left_image);
        ImageView centerImage = (ImageView) contentView.findViewById(R.id.center_image);
        ImageView rightImage = (ImageView) contentView.findViewById(R.id.right_image);
        // The sub-group list is made as tall as the screen is wide.
        typeList.getLayoutParams().height = width;
        // Fills typeList, so it must follow the findViewById that sets it.
        getTypeData(group);
        // 获取标题栏在屏幕上的位置
        titleLayout.getLocationOnScreen(local);

        type_popWindow = new PopupWindow(contentView,
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT, false);

        // 点击空白处时，隐藏掉pop窗口
        type_popWindow.setBackgroundDrawable(new BitmapDrawable());
        type_popWindow.setOutsideTouchable(true);
        // Focusable is set after construction and applied by update(), so the popup receives key
        // events such as back.
        type_popWindow.setFocusable(true);
        type_popWindow.update();
        // Only the tab named 分类 opens the popup. The other two tab names set group_id and reload
        // page 1, and the image matching the chosen tab is made visible.
        if (type.equals("热门")) {
            leftImage.setVisibility(View.VISIBLE);
            centerImage.setVisibility(View.INVISIBLE);
            rightImage.setVisibility(View.INVISIBLE);
            group_id = -2;
            loadGridView(1);
        } else if (type.equals("分类")) {
            leftImage.setVisibility(View.INVISIBLE);
            centerImage.setVisibility(View.VISIBLE);
            rightImage.setVisibility(View.INVISIBLE);
            // Shown at the title's screen position, moved down by the combined height of the title
            // and the tab strip.
            type_popWindow.showAtLocation(top_group, Gravity.TOP | Gravity.CENTER_HORIZONTAL, local[0],
                    local[1] + title);
        } else if (type.equals("推荐")) {
            group_id = -3;
            loadGridView(1);
            leftImage.setVisibility(View.INVISIBLE);
            centerImage.setVisibility(View.INVISIBLE);
            rightImage.setVisibility(View.VISIBLE);
        }
        // On dismiss, any tab tagged as selected turns black again and loses its tag.
        type_popWindow.setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss() {
                for (int i = 0; i < top_group.getChildCount(); i++) {

                    TextView textView = (TextView) top_group.getChildAt(i);
                    if (textView.getTag() != null) {
                        textView.setTextColor(getResources().getColor(R.color.black));
                        textView.setTag(null);
                    }
                }

            }
        });
    }

    private void initTopType() {
        // Builds one tab per fetched group; it runs only when the thread below posts a non-empty
        // result.
        final Handler handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case SUBSUCCESS: {
                        // Same id as top, so top_group and top are one layout.
                        top_group = (LinearLayout) findViewById(R.id.top_group);
                        List<SubscribeGroup> groups = (List<SubscribeGroup>) msg.obj;
                        int item = groups.size();
                        DisplayMetrics dm = new DisplayMetrics();
                        getWindowManager().getDefaultDisplay().getMetrics(dm);
                        // Old tabs are cleared so that a repeated delivery does not duplicate
                        // them.
                        top.removeAllViews();
                        for (int i = 0; i < item; i++) {
                            TextView child = new TextView(getApplicationContext());
                            child.setText(groups.get(i).getGroup_name());
                            child.setTextColor(getResources().getColor(R.color.black));
                            child.setGravity(Gravity.CENTER);
                            child.setTextSize(12.0f);

                            final int id = groups.get(i).getGroup_id();
                            // Each tab is a third of the screen width and as tall as the strip is
                            // at this moment.
                            int width = dm.widthPixels / 3;
                            int height = top.getHeight();
                            final String type = groups.get(i).getGroup_name();
                            final SubscribeGroup subscribeGroup = groups.get(i);
                            // The tab named 分类 gets the sub-groups of every group merged, its own
                            // included, so its popup lists all of them.
                            if ("分类".equals(type)) {
                                List<SubscribeGroup> typeGroups = new ArrayList<>();
                                for (int j = 0; j < groups.size(); j++) {
                                    typeGroups.addAll(groups.get(j).getSubGroup());
                                }
                                subscribeGroup.setSubGroup((ArrayList<SubscribeGroup>) typeGroups);
                            }


                            child.setOnClickListener(new OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    // Clears the previous highlight and tags the clicked tab with
                                    // its group id. The dismiss listener in showTypePopView also
                                    // uses that tag to find the selected tab.
                                    for (int j = 0; j < top.getChildCount(); j++) {
                                        TextView textView = (TextView) top.getChildAt(j);
                                        if (textView.getTag() != null) {
                                            textView.setTextColor(getResources().getColor(R.color.black));
                                            textView.setTag(null);
                                        }
                                        if (textView == v) {
                                            textView.setTag(id);
                                            textView.setTextColor(getResources().getColor(R.color.subscribe_tab));
                                        }
                                    }
                                    showTypePopView(subscribeGroup, type);
                                }
                            });
                            WindowManager.LayoutParams contentLayoutParams = new WindowManager.LayoutParams();
                            contentLayoutParams.height = height;
                            contentLayoutParams.width = width;
                            contentLayoutParams.gravity = Gravity.CENTER;
                            top.addView(child, contentLayoutParams);
                        }
                    }
                    break;
                }
                super.handleMessage(msg);
            }
        };
        new Thread() {

            public void run() {
                Message msg = handler.obtainMessage();
                List<SubscribeGroup> groups = API
                        .getSubscribeGroup((AppContext) getApplicationContext());
                // An empty answer posts nothing, so the tab strip keeps whatever it already held.
                if (groups.size() != 0) {
                    msg.what = SUBSUCCESS;
                    msg.obj = groups;
                    handler.sendMessage(msg);
                }

            }
        }.start();
    }

    private void getTypeData(SubscribeGroup group) {
        // The adapter and the click listener both read group.getSubGroup(), so position arg2 maps
        // to the sub-group that was shown.
        final SubscribeLeftListAdapter listAdapter = new SubscribeLeftListAdapter(
                getApplicationContext(), group.getSubGroup());
        typeList.setAdapter(listAdapter);

        typeList.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                                    int arg2, long arg3) {

                int id = group.getSubGroup().get(arg2).getGroup_id();
                // Changing group_id first means any answer still pending for the old group is
                // dropped by the handler in loadGridView.
                group_id = id;
                loadGridView(1);
                if (type_popWindow.isShowing()) {
                    type_popWindow.dismiss();
                }
            }
        });
    }
}
