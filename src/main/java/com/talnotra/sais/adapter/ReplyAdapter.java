/*
 * Shows the replies under one comment, each row giving the replier, an optional target name,
 * content with expression codes turned into spans, and a relative time. CommentAdapter creates one
 * instance per comment row and passes that row's position, which is stored as a tag on the
 * target-name layout. Rows are inflated only when no recycled view arrives, and a holder in the
 * view's tag carries the child views.
 */
package com.talnotra.sais.adapter;

import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talnotra.app.AppContext;
import com.talnotra.sais.R;
import com.talnotra.sais.bean.Reply;
import com.talnotra.utils.ExpressionUtil;
import com.talnotra.utils.UString;

import java.util.ArrayList;
import java.util.List;

public class ReplyAdapter extends BaseAdapter {

    private List<Reply> mReplys;
    private LayoutInflater mInflater;
    private AppContext appContext;
    private Integer comment_position;


    /**
     * A null reply list is replaced with an empty one, so getCount returns 0 and the nested list
     * shows no rows instead of failing.
     */
    public ReplyAdapter(AppContext context, List<Reply> replys, Integer comment_position) {
        appContext = context;
        mReplys = replys;
        this.comment_position = comment_position;
        if (mReplys == null) {
            mReplys = new ArrayList<Reply>();
        }
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return mReplys.size();
    }

    @Override
    public Object getItem(int position) {
        return mReplys.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Returns the reply's own id, not its position.
        return mReplys.get(position).getReply_id();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Reply reply = mReplys.get(position);

        String to_username = reply.getTo_reply_username();   //被回复人的昵称，如果有的话

        ReplyHolder replyHolder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.comment_reply_list_item, null);
            replyHolder = new ReplyHolder();
            replyHolder.replyUsernameLayout = (LinearLayout) convertView.findViewById(R.id.comment_is_show_reply_username_b);
            replyHolder.reply_username = (TextView) convertView.findViewById(R.id.comment_reply_username_a);
            replyHolder.to_reply_username = (TextView) convertView.findViewById(R.id.comment_reply_username_b);
            replyHolder.reply_content = (TextView) convertView.findViewById(R.id.comment_reply_content);
            replyHolder.reply_time = (TextView) convertView.findViewById(R.id.comment_reply_time);
            // The position is set only when a row is first inflated, so later binds of the same
            // view leave this tag as it is.
            replyHolder.replyUsernameLayout.setTag(comment_position);
            convertView.setTag(replyHolder);
        } else {
            replyHolder = (ReplyHolder) convertView.getTag();
        }

        // The pattern matches codes f000 to f099 and f100 to f107, for example "f012" or "f105",
        // and is passed to ExpressionUtil with the content; if that throws, the raw content text
        // is shown instead.
        String zhengze = "f0[0-9]{2}|f10[0-7]";                                                         //定义一个正则表达式
        try {
            SpannableString spannableString = ExpressionUtil.getExpressionString(appContext, reply.getReply_content(), zhengze);  //获取表情字符串
            replyHolder.reply_content.setText(spannableString);   //评论内容，填入TextView
        } catch (Exception e) {
            e.printStackTrace();
            replyHolder.reply_content.setText(reply.getReply_content());
        }

        int re_id = reply.getReply_userid();
        int tore_id = reply.getTo_reply_userid();

        replyHolder.reply_username.setText(reply.getReply_username());
        /**回复人与被回复人不同时，显示被回复人的昵称*/

        if (re_id == tore_id) {
            replyHolder.replyUsernameLayout.setVisibility(View.GONE);
        } else {
            replyHolder.replyUsernameLayout.setVisibility(View.VISIBLE);
            replyHolder.to_reply_username.setText(reply.getTo_reply_username());
        }
        // The content view carries the Reply itself as its tag, so code holding that view can
        // reach the record.
        replyHolder.reply_content.setTag(reply);
        String reply_time = UString.getFriendlyTime(reply.getReply_time());
        // The time is formatted by UString.getFriendlyTime before display.
        replyHolder.reply_time.setText(reply_time);
        return convertView;
    }

    private class ReplyHolder {
        private TextView reply_username;
        private TextView reply_content;
        private TextView to_reply_username;
        private TextView reply_time;
        private LinearLayout replyUsernameLayout;
    }
}
