/*
 * Shows top-level comments in a list, each row holding a username, content with expression codes
 * rendered as spans, a relative time, a round avatar and a nested ListView of replies. For every
 * row, getView builds a fresh ReplyAdapter for that comment's replies, then sizes the nested list
 * so all reply rows are laid out inside the parent row. Clicks on a reply row or on the username
 * area go to listeners that the owner registers through the two setters. Both must be set before
 * the user can click, because the calls are made without a null check.
 */
package com.talnotra.sais.adapter;

import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.talnotra.app.AppContext;
import com.talnotra.sais.R;
import com.talnotra.sais.bean.Comment;
import com.talnotra.utils.ExpressionUtil;
import com.talnotra.utils.UString;

import java.util.List;

public class CommentAdapter extends BaseAdapter {

    private List<Comment> mComments;

    private LayoutInflater mInflater;
    private OnCommentClickListener commentClickListener;
    private OnReplyClickListener replyClickListener;
    private AppContext appContext;
    /**
     * Public and replaced on every getView call, so it refers to the reply adapter of whichever
     * row was bound last.
     */
    public ReplyAdapter mReplyAdapter;

    public CommentAdapter(AppContext context, List<Comment> comments) {
        appContext = context;
        mComments = comments;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return mComments.size();
    }

    @Override
    public Object getItem(int position) {
        return mComments.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the comment's own id, so ids stay tied to records rather than positions.
        return mComments.get(position).getComment_id();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Comment comment = mComments.get(position);
        final CommentHolder commentHolder;
        // A view holder is created only on first inflation and kept in the row's tag; recycled
        // rows reuse it, so every field below is set on each call to avoid showing an earlier
        // comment's data.
        if (convertView == null) {
            convertView = LayoutInflater.from(appContext).inflate(R.layout.comment_list_item, null);
            commentHolder = new CommentHolder();
            commentHolder.comment_username = (TextView) convertView.findViewById(R.id.comment_username);
            commentHolder.comment_content = (TextView) convertView.findViewById(R.id.comment_content);
            commentHolder.comment_userimg = (ImageView) convertView.findViewById(R.id.comment_icon);
            commentHolder.comment_time = (TextView) convertView.findViewById(R.id.comment_time);
            commentHolder.comment_reply_list = (ListView) convertView.findViewById(R.id.comment_reply_listview);
            commentHolder.comment_usernameinfo_layout = (LinearLayout) convertView.findViewById(R.id.comment_usernameinfo_layout);
            convertView.setTag(commentHolder);
        } else {
            commentHolder = (CommentHolder) convertView.getTag();
        }
        // ReplyAdapter receives this value as its comment position.
        commentHolder.comment_reply_list.setTag(position);
        /**将评论的各个属性赋值*/
        commentHolder.comment_username.setText(comment.getComment_username());                          //评论昵称
        // The pattern matches f000 to f099 and f100 to f107 and is passed with the content to
        // ExpressionUtil; if that throws, the content view is cleared rather than showing raw
        // text.
        String zhengze = "f0[0-9]{2}|f10[0-7]";                                                         //定义一个正则表达式
        try {
            SpannableString spannableString = ExpressionUtil.getExpressionString(appContext, comment.getComment_content(), zhengze);  //获取表情字符串
            commentHolder.comment_content.setText(spannableString);   //评论内容，填入TextView
        } catch (Exception e) {
            e.printStackTrace();
            commentHolder.comment_content.setText("");
        }
        String comment_time = UString.getFriendlyTime(comment.getComment_time());
        commentHolder.comment_time.setText(comment_time);                                                 //评论时间
        // The username view's tag keeps the top-level commenter's name for code that later reads
        // it from the view.
        commentHolder.comment_username.setTag(comment.getComment_username());                           //保存第一级评论的用户名

        /**设置回复列表的可见性*/
        commentHolder.comment_reply_list.setVisibility(View.VISIBLE);
        // Reads the position back from the tag set above and hands it to the new adapter, which
        // tags each reply row's target-name layout with it.
        mReplyAdapter = new ReplyAdapter(appContext, comment.getComment_replys(), (Integer) commentHolder.comment_reply_list.getTag());
        commentHolder.comment_reply_list.setAdapter(mReplyAdapter);                              //回复列表
        // Must run after setAdapter, because the helper measures the rows of the list's current
        // adapter.
        setListViewHeightBasedOnChildren(commentHolder.comment_reply_list);

        /**给二级回复添加Item点击事件*/
        commentHolder.comment_reply_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String reply_username = comment.getComment_replys().get(position).getReply_username();
            }
        });

        /**给回复的Item设置一个点击监听器*/
        commentHolder.comment_reply_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // Forwards the clicked reply row's view to replyClickListener.
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                /**回调回复点击监听器*/
                replyClickListener.onClickListener(view);
            }
        });


        // Clicking the username area passes this row's Comment, captured as final, to
        // commentClickListener.
        commentHolder.comment_usernameinfo_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /**回调评论点击监听器*/
                commentClickListener.onClickListener(comment);
            }
        });


        // Avatars are drawn with a corner radius of 360, and the login icon is shown when the
        // address is empty or loading fails.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .displayer(new RoundedBitmapDisplayer(360))
                .showImageForEmptyUri(R.drawable.activity_login_ic)
                .showImageOnFail(R.drawable.activity_login_ic)
                .build();
        // The avatar address comes from comment.getImage for the commenter's user id, and the
        // shared ImageLoader instance loads it into the row's ImageView.
        String str = comment.getImage(comment.getComment_userid());
        ImageLoader.getInstance().displayImage(str, commentHolder.comment_userimg, options);
        return convertView;
    }

    /**
     * 动态设置列表的高度
     */
    public static void setListViewHeightBasedOnChildren(ListView MyListView) {
        // Sums the measured height of every row plus one divider between each pair and writes the
        // total into the list's layout params. Example: three rows of 40 pixels with a 2-pixel
        // divider give 120 + 2 × 2 = 124. Nothing changes when the list has no adapter.
        ListAdapter listAdapter = MyListView.getAdapter();
        if (listAdapter != null) {
            int totalHeight = 0;
            for (int i = 0; i < listAdapter.getCount(); i++) {
                View listItem = listAdapter.getView(i, null, MyListView);
                // Each row is built fresh by the adapter's getView, with no recycled view, and
                // measured on its own.
                listItem.measure(0, 1);
                totalHeight += listItem.getMeasuredHeight();
            }
            ViewGroup.LayoutParams params = MyListView.getLayoutParams();
            params.height = totalHeight + (MyListView.getDividerHeight() * (listAdapter.getCount() - 1));
            MyListView.setLayoutParams(params);
        }
    }


    /**
     * 设置点击监听器
     */
    public void setCommentClickListener(OnCommentClickListener listener) {
        this.commentClickListener = listener;
    }

    /**
     * 设置回复点击监听器
     */
    public void setReplyClickListrener(OnReplyClickListener listener) {
        this.replyClickListener = listener;
    }


    /**
     * 点击评论后回调的方法
     */
    public interface OnCommentClickListener {
        /**
         * Receives the Comment of the row whose username area was tapped.
         */
        public void onClickListener(Comment comment);
    }

    /**
     * 点击回复后回调的方法
     */
    public interface OnReplyClickListener {
        /**
         * Receives the tapped reply row's view; within it, the content view's tag holds the Reply
         * and the target-name layout's tag holds the comment position.
         */
        public void onClickListener(View v);
    }

    /**
     * Holds one row's child views and stays in the row's tag for as long as the view is recycled.
     */
    private class CommentHolder {
        private TextView comment_username;
        private TextView comment_content;
        private ImageView comment_userimg;
        private TextView comment_time;
        private LinearLayout comment_usernameinfo_layout;
        private ListView comment_reply_list;
    }
}
