/*
 * Offers the same number search and pick screen for a XuanhaoActivity. The constructor takes the
 * numbers from DataHelper into a TelNumAdapter on a grid, a search button filters them, and a
 * select button hands the chosen number to the owner. selected tracks the position in the
 * adapter's current list and is reset by each search. Unlike the GoujiActivity version, picking a
 * number changes no button state, and hideView slides the view out with a push_right_out
 * animation.
 */
package com.talnotra.server.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Toast;

import com.talnotra.sais.R;
import com.talnotra.server.DataHelper;
import com.talnotra.server.XuanhaoActivity;

import java.util.ArrayList;

public class SelectNumProxy2 {
    
    private XuanhaoActivity mOwner;
    private TelNumAdapter mAdapter;
    private View mContentView;
    private ArrayList<String> nums;
    private EditText inputText;
    private Context appContext;
    /**
     * -1 stands for no selection, and the select button then shows a toast instead of calling the
     * owner.
     */
    private int selected = -1;
    
    public SelectNumProxy2(XuanhaoActivity owner) {
        this.mOwner = owner;
        appContext = mOwner.getApplicationContext();
        
        nums = DataHelper.instance().getTelNums();
        
        mAdapter = new TelNumAdapter(owner.getApplicationContext(), nums);        
        mContentView = ((ViewStub)mOwner.findViewById(R.id.viewstub_search_content)).inflate();
        inputText = (EditText) mContentView.findViewById(R.id.jdt_search_input);
        GridView gridView = (GridView) mContentView.findViewById(R.id.jdt_nums_list);
        gridView.setAdapter(mAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mAdapter.updateSelectPos(position);
                // Stores the position within the list currently shown, which after a search is the
                // filtered one.
                selected = position;
            }
        });
        mContentView.findViewById(R.id.jdt_search_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selection is cleared on every search, because the replaced list gives
                // positions new meanings.
                mAdapter.clearSelectPos();
                selected = -1;
                String searchKey = inputText.getText().toString();
                mAdapter.updateData(searchNum(searchKey)); 
            }
        });
        
        
        mContentView.findViewById(R.id.jdt_select_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               if (-1 == selected) {
                   Toast.makeText(appContext, R.string.wd_select_num_fail, Toast.LENGTH_SHORT).show();
               } else {
                   // Reads the number through the adapter, so the chosen entry matches what is
                   // displayed.
                   mOwner.selectNum(mAdapter.getItem(selected));
               }
            }
        });
    }
    
    private ArrayList<String> searchNum(String searchKey) {
        ArrayList<String> ret;
        // With no key the whole nums list is returned as is. Otherwise each number that contains
        // the key as a substring is kept in order, for example key "12" keeps "5121" and "1200".
        if (TextUtils.isEmpty(searchKey)) {
            ret = nums;
        } else {
            ret = new ArrayList<String>();
            for (String num : nums) {
                if (num.contains(searchKey)) {
                    ret.add(num);
                }
            }
        }
        return ret;
    }
 
    /**
     * Like SelectNumProxy, this reloads the numbers while the list is still empty.
     */
    public void showView() {
        if (nums.isEmpty()) {
            nums = DataHelper.instance().getTelNums();
            mAdapter.updateData(nums);
        }
        mContentView.startAnimation(AnimationUtils.loadAnimation(appContext, R.anim.push_left_in));
        mContentView.setVisibility(View.VISIBLE);
    }
    
    public void hideView() {
        // Leaves with push_right_out, while showView enters with push_left_in.
        mContentView.startAnimation(AnimationUtils.loadAnimation(appContext, R.anim.push_right_out));
        mContentView.setVisibility(View.GONE);      
    }
}
