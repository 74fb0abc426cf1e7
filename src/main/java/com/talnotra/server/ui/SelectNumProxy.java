/*
 * Lets the user search and pick a phone number for a GoujiActivity. The constructor loads the
 * numbers from DataHelper, inflates the search view, and wires the search button, the number grid
 * and the select button. selected holds the grid position chosen in the adapter's current list. A
 * search resets it, a grid click sets it, and the select button passes the number at that position
 * to the owner or shows a toast when nothing is chosen. showView reloads the numbers only while
 * the first load is still empty.
 */
package com.talnotra.server.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Toast;

import com.talnotra.sais.R;
import com.talnotra.server.DataHelper;
import com.talnotra.server.GoujiActivity;

import java.util.ArrayList;

public class SelectNumProxy {
    
    private GoujiActivity mOwner;
    private TelNumAdapter mAdapter;
    private View mContentView;
    private ArrayList<String> nums;
    private EditText inputText;
    private Context appContext;
    /**
     * -1 means no number is chosen. Any other value is an index into the adapter's current list,
     * which may be filtered.
     */
    private int selected = -1;
    
    private Button mNextBtn;
    public SelectNumProxy(GoujiActivity owner) {
        this.mOwner = owner;
        appContext = mOwner.getApplicationContext();
        
        nums = DataHelper.instance().getTelNums();
        
        // The adapter starts with the same list object that nums holds.
        mAdapter = new TelNumAdapter(owner.getApplicationContext(), nums);        
        mContentView = ((ViewStub)mOwner.findViewById(R.id.viewstub_search_content)).inflate();
        inputText = (EditText) mContentView.findViewById(R.id.jdt_search_input);
        mContentView.findViewById(R.id.jdt_search_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selection is cleared in both the adapter and here before the list is replaced.
                // The positions change with the new results, and the old index would point at a
                // different number.
                mAdapter.clearSelectPos();
                selected = -1;
                String searchKey = inputText.getText().toString();
                mAdapter.updateData(searchNum(searchKey)); 
            }
        });       
        
        mNextBtn = (Button) mContentView.findViewById(R.id.jdt_select_btn);
        mNextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               if (-1 == selected) {
                   Toast.makeText(appContext, R.string.wd_select_num_fail, Toast.LENGTH_SHORT).show();
               } else {
                   // The number is read from the adapter, so it comes from the list currently
                   // shown, not from the unfiltered nums.
                   mOwner.selectNum(mAdapter.getItem(selected));
               }
            }
        });
        
        GridView gridView = (GridView) mContentView.findViewById(R.id.jdt_nums_list);
        gridView.setAdapter(mAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mAdapter.updateSelectPos(position);
                selected = position;
                // The select button is enabled and made clickable when a number is picked.
                mNextBtn.setEnabled(true);
                mNextBtn.setClickable(true);
            }
        });        
    }
    
    private ArrayList<String> searchNum(String searchKey) {
        ArrayList<String> ret;
        // An empty key returns the full nums list itself. Otherwise a plain substring match keeps
        // each number containing the key: key "88" keeps "123880" but drops "12380".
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
 
    public void showView() {
        // Reloads only while the list from construction is empty. A non-empty list, and any filter
        // the user applied, are left as they are.
        if (nums.isEmpty()) {
            nums = DataHelper.instance().getTelNums();            
            mAdapter.updateData(nums);
        }
        
        mContentView.startAnimation(AnimationUtils.loadAnimation(appContext, R.anim.push_left_in));
        mContentView.setVisibility(View.VISIBLE);
    }
    
    public void hideView() {
        mContentView.startAnimation(AnimationUtils.loadAnimation(appContext, R.anim.push_left_out));
        mContentView.setVisibility(View.GONE);      
    }
}
