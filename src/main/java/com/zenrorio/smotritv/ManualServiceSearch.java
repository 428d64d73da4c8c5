/*
 * Shows a dialog of four numeric fields for typing an IPv4 address one octet at a time. Each
 * field's filter accepts an edit only if the resulting text has at most three characters and
 * parses to 255 or less; a typed dot jumps to the next field. The connect button and the Done
 * action on the last field both call checkConnection, whose body is empty. getIP joins the fields
 * in dotted form, treating an empty field as 0.
 */
package com.zenrorio.smotritv;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

public class ManualServiceSearch extends DialogFragment{
		
	private EditText[] edit_ips;
	 @Override
	    public Dialog onCreateDialog(Bundle savedInstanceState) {

	        // Keeps the fragment across configuration changes; onDestroyView clears the dismiss
	        // message for this case.
	        setRetainInstance(true);
	        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

	        builder.setTitle(R.string.enter_ip);

	        LayoutInflater inflater = getActivity().getLayoutInflater();
	        View vView = inflater.inflate(R.layout.manual_search, null);

	        builder.setView(vView);

	        edit_ips = new EditText[4];
	        edit_ips[0] = (EditText)vView.findViewById(R.id.custom_ip_a);
	        edit_ips[1] = (EditText)vView.findViewById(R.id.custom_ip_b);
	        edit_ips[2] = (EditText)vView.findViewById(R.id.custom_ip_c);
	        edit_ips[3] = (EditText)vView.findViewById(R.id.custom_ip_d);
	        for(final EditText edit : edit_ips)
	        {
		 		if (Build.VERSION.SDK_INT >= 17)
		 		{
		 			edit.setTextAlignment(EditText.TEXT_ALIGNMENT_CENTER);
		 		}

		    	// Returning null keeps the typed text, while returning an empty string drops it.
		    	InputFilter IP_ADDRESS = new InputFilter()
		    	{
		    		@Override
		    		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		    		    
		    			CharSequence result = "";
		    			if(source.equals("."))
		    			{
		    				// a dot moves focus to the next octet field
		    				edit.onEditorAction(EditorInfo.IME_ACTION_NEXT);
		    				if((dend - dstart) > 1)
		    					result = dest;
		    			}
		    			else
		    			{
		    			
		    				// Letters or any other non-digit make parseInt fail and are refused.
		    				// Deleting the last digit also fails to parse, but the empty
		    				// replacement equals the deletion, so it still goes through.
		    				try {

		    					// Rebuilds the text the field would hold after the edit, e.g. '25'
		    					// with '6' typed at the end gives '256', which is refused, while
		    					// '5' gives '255'.
		    					String to =  dest.toString().substring(0, dstart) + dest.toString().substring(dend, dest.toString().length() );
		    					to = to.substring(0,dstart) + source.toString() + to.substring(dstart, to.length());
				    		    int new_value = Integer.parseInt(to);
				    		    
		    		            // The length check stops leading zeros such as '0012', which
		    		            // parses to 12.
		    		            if(new_value <= 255 && to.length() <= 3)
		    		            {
		    		            	result = null;
		    		            }
		    		            else 
		    		            	result = "";
		    		        } catch (NumberFormatException nfe) { result = "";}	
		    			}		    			
		    		    return result;
		    		}};
	        
	        	edit.setFilters(new InputFilter[]{IP_ADDRESS});
	        }
	        
	        Button connectBtn = (Button)vView.findViewById(R.id.edit_ip_btn);
	        connectBtn.setOnClickListener(new OnClickListener() 
			{
		        public void onClick(View view) 
		        {
		        	checkConnection();
		        }
			});

	        edit_ips[3].setOnEditorActionListener(new OnEditorActionListener()
			{
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) 
				{
			        boolean handled = false;
			        if (actionId == EditorInfo.IME_ACTION_DONE) 
			        {
			        	checkConnection();
			            handled = true;
			        }
			        return handled;
				}	
			});
	        
	         final Dialog dlg = builder.create();
	         dlg.setOnShowListener(new DialogInterface.OnShowListener()
	         {
	        	 @Override
	        	 public void onShow(DialogInterface d) 
	        	 {
	        		 // Focus and the soft keyboard are requested only once the dialog is shown, so
	        		 // the first octet field is ready for typing.
	        		 edit_ips[0].setFocusable(true);
	        		 edit_ips[0].setFocusableInTouchMode(true);
	        		 edit_ips[0].requestFocus();
	        		 
	        		 InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
	        		 imm.showSoftInput(edit_ips[0], InputMethodManager.SHOW_IMPLICIT);        	 
	        	 }
	         });
	         return dlg;
	    }
	 	public String getIP()
	 	{
	 		return String.format("%d.%d.%d.%d",getIPPart(0),getIPPart(1),getIPPart(2),getIPPart(3));
	 	}
	 	protected int getIPPart(int index)
	 	{
	 		String ip_part = edit_ips[index].getText().toString();
	 		// The filter keeps a field to at most three digits, so a non-empty field parses to a
	 		// value from 0 to 255.
	 		return ip_part.isEmpty() ? 0 : Integer.valueOf(edit_ips[index].getText().toString(),10);
	 	}
	 	
	 	protected void hideKeyboard()
	 	{
		 	 InputMethodManager inputManager = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE); 
		     View v = getActivity().getCurrentFocus();
		     // Skips hiding when no view in the activity has focus.
		     if (v!=null)
		         inputManager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	 	}
	 	
	 	public void checkConnection()
	 	{
	 	
	 	}
	 @Override
	 public void onDestroyView() {
	     // Clearing the dismiss message stops the retained dialog from being dismissed when its
	     // view is destroyed on a configuration change.
	     if (getDialog() != null && getRetainInstance())
	         getDialog().setDismissMessage(null);
	     super.onDestroyView();
	 }
}
