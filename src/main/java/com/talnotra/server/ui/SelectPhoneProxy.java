/*
 * Shows the list of phone suits for a GoujiActivity. The constructor inflates its ViewStub and
 * binds a PhoneSuitAdapter built from the suits DataHelper holds. showView refreshes the adapter
 * from DataHelper and slides the list in, and hideView slides it out to the right.
 */
package com.talnotra.server.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.AnimationUtils;
import android.widget.ListView;

import com.talnotra.sais.R;
import com.talnotra.server.DataHelper;
import com.talnotra.server.GoujiActivity;

public class SelectPhoneProxy {
    
    private GoujiActivity mOwner;
    PhoneSuitAdapter mAdapter;
    private View mContentView;
    private Context appContext;
    
    public SelectPhoneProxy(GoujiActivity owner) {
        this.mOwner = owner;
        appContext = mOwner.getApplicationContext();
        mContentView = ((ViewStub)mOwner.findViewById(R.id.viewstub_phones_content)).inflate();
        ListView listView = (ListView) mContentView.findViewById(R.id.phones_content_inflated);
        // The adapter starts with the suits held at construction time. showView refreshes them
        // each time the view is shown.
        mAdapter = new PhoneSuitAdapter(mOwner, DataHelper.instance().getSuits());
        listView.setAdapter(mAdapter);
    }

    public void showView() {
        if (null != mAdapter) {
            // Asks the adapter to refresh from DataHelper. The adapter ignores null lists and
            // otherwise replaces its data.
            mAdapter.updateData(DataHelper.instance().getSuits());
        }
        mContentView.startAnimation(AnimationUtils.loadAnimation(appContext, R.anim.push_left_in));
        mContentView.setVisibility(View.VISIBLE);
    }
    
    public void hideView() {
        // Exits with push_right_out, while showView enters with push_left_in.
        mContentView.startAnimation(AnimationUtils.loadAnimation(appContext, R.anim.push_right_out));
        mContentView.setVisibility(View.GONE);      
    }

}
