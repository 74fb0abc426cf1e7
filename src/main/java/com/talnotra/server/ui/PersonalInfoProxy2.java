/*
 * Runs the same personal-details registration form as the GoujiActivity flow, but for a
 * XuanhaoActivity owner. The constructor inflates the form from its ViewStub and attaches the Next
 * handler. showView preloads the stored user and animates the form in, and hideView animates it
 * out. Next checks the input, sends a JDTUser to the owner's doRegister on a background thread
 * and, on success, calls registNext and sets registed so later clicks skip registering. showView
 * and hideView depend on the view the constructor inflated.
 */
package com.talnotra.server.ui;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.talnotra.sais.R;
import com.talnotra.server.DataHelper;
import com.talnotra.server.JDTUser;
import com.talnotra.server.XuanhaoActivity;

public class PersonalInfoProxy2 {
    
    private XuanhaoActivity mOwner;
    private View mContentView;
    /**
     * Starts false and turns true only after doRegister returns true. It is never cleared, so the
     * form cannot register twice through this proxy.
     */
    private boolean registed = false;
    
    private EditText mName;
    private EditText mIdentification;
    private EditText mBirth;
    private EditText mAddr;
    private EditText mZipCode;
    private EditText mPhone;
    
    public PersonalInfoProxy2(XuanhaoActivity owner) {
        this.mOwner = owner;
        // The stub removes itself from the layout once inflated, so this lookup succeeds only for
        // the first proxy built on a given activity layout.
        mContentView = ((ViewStub)mOwner.findViewById(R.id.viewstub_personal_content)).inflate();
        
        mName = (EditText) mContentView.findViewById(R.id.register_user);
        mIdentification = (EditText) mContentView.findViewById(R.id.register_identity);
        mBirth = (EditText) mContentView.findViewById(R.id.register_birth);
        mAddr = (EditText) mContentView.findViewById(R.id.register_addr);
        mZipCode = (EditText) mContentView.findViewById(R.id.register_postcode);
        mPhone = (EditText) mContentView.findViewById(R.id.register_phone);
        
        mContentView.findViewById(R.id.jdt_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (registed) {
                    mOwner.registNext();
                    return;
                }
                // 登记信息
                final String name = mName.getText().toString();
                final String id = mIdentification.getText().toString();
                final String birth = mBirth.getText().toString();
                final String addr = mAddr.getText().toString();
                final String zipCode = mZipCode.getText().toString();
                final String phone = mPhone.getText().toString();
                // All six values must be non-empty. An empty one shows a toast and returns before
                // the length check or any network work.
                if (TextUtils.isEmpty(name) || TextUtils.isEmpty(id) || TextUtils.isEmpty(birth) || TextUtils.isEmpty(addr) || TextUtils.isEmpty(zipCode) || TextUtils.isEmpty(phone)) {
                    Toast.makeText(mOwner, R.string.wd_missing_input, Toast.LENGTH_SHORT).show();
                    return;
                }
                
                // Only an identification of exactly 18 characters gets past this check. For
                // example, 17 or 19 characters show the error toast and stop the submit.
                if (id.length() != 18) {
                    Toast.makeText(mOwner, R.string.wd_error_sfz, Toast.LENGTH_SHORT).show();
                    return;                    
                }
                
                // The register call is moved off the UI thread. The values were read from the
                // fields before this point, so the task sends a fixed copy of the input.
                new AsyncTask<Object, Object, Boolean>() {

                    @Override
                    protected Boolean doInBackground(Object... params) {
                        JDTUser user = new JDTUser(name, id, birth, addr, zipCode, phone);
                        // Whatever the owner returns becomes the task result. A false result
                        // changes nothing, so another Next click retries the whole check and
                        // registration.
                        return mOwner.doRegister(user);
                    }
                    
                    @Override
                    protected void onPostExecute(Boolean result) {
                        // Called back on the UI thread. On success the owner advances first, then
                        // the flag is set and the keyboard is dismissed.
                        if (result) {
                            mOwner.registNext();
                            registed = true;
                            hideSoftImm();
                        }                        
                    }                    
                }.execute();                
            }
        });
    }
    
    public void showView() {
        mContentView.startAnimation(AnimationUtils.loadAnimation(mOwner, R.anim.push_left_in));
        mContentView.setVisibility(View.VISIBLE);
        
        // When DataHelper has a user, its values replace the contents of all six fields on every
        // show. Without one, whatever the fields held stays.
        JDTUser user = DataHelper.instance().getUser();
        if (user != null) {
            mName.setText(user.getName());
            mAddr.setText(user.getAddr());
            mIdentification.setText(user.getIdentification());
            mBirth.setText(user.getBirth());
            mZipCode.setText(user.getZipCode());
            mPhone.setText(user.getTelNo());
        }
        
        hideSoftImm();        
    }
    
    public void hideView() {
        mContentView.startAnimation(AnimationUtils.loadAnimation(mOwner, R.anim.push_left_out));
        mContentView.setVisibility(View.GONE);      
    }

    /**
     * Requests that the soft keyboard close for each field's window token. Exceptions are caught
     * and ignored, so this helper never breaks the show or register path.
     */
    private void hideSoftImm() {
        try {
            InputMethodManager imm = (InputMethodManager) mOwner.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(mPhone.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(mZipCode.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(mBirth.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(mIdentification.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(mAddr.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(mName.getWindowToken(), 0);
            }
        } catch (Exception e) {
            
        }
    }
}
