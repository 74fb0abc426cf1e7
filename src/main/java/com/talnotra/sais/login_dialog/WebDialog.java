/*
 * Shows a modal loading dialog built from the web_loading layout, with a message line and a
 * progress bar that callers can change after construction. The constructor inflates and wires the
 * views and turns off dismissal by back press and by outside touch, so the dialog stays up until
 * the caller dismisses it.
 */
package com.talnotra.sais.login_dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talnotra.sais.R;

public class WebDialog extends Dialog {
	
	private Context mContext;
	private LayoutInflater inflater;
	private TextView loadtext;
	private ProgressBar loadbar;
	
	private boolean fal=true;
	
	public WebDialog(Context context){
		super(context, R.style.dialog);
		mContext = context;
		inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with a null parent because the layout becomes the dialog's own content root.
		View layout = inflater.inflate(R.layout.web_loading, null);
        layout.setBackgroundColor(mContext.getResources().getColor(R.color.transparent));
        
        loadtext = (TextView) layout.findViewById(R.id.web_dialog_message_text);
        loadbar = (ProgressBar) layout.findViewById(R.id.web_dialog_progressbar);
        
        setContentView(layout);
        
        setCanceledOnTouchOutside(false);
        setCancelable(false);
		
	}
	
	public void setLoadText(String content){
		loadtext.setText(content);
	}
	
	public void setLoadBarShowing(Boolean flag){
		// GONE rather than INVISIBLE, so the hidden bar also gives up its layout space to the
		// message.
		if(flag) loadbar.setVisibility(View.VISIBLE);
		else loadbar.setVisibility(View.GONE);
	}
}
