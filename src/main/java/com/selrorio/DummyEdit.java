/*
 * A focusable View that the soft keyboard treats as a text editor. Keyboard text goes through the
 * SelrorioInputConnection it creates, and hardware keys go through onKey either to that connection
 * or to SelrorioActivity.
 */
package com.selrorio;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

class DummyEdit extends View implements View.OnKeyListener 
{		
	public DummyEdit(Context context) 
	{
		super(context);
		setFocusableInTouchMode(true);
		setFocusable(true);
		setOnKeyListener(this);		
	}

	@Override
	public boolean onCheckIsTextEditor() 
	{
		return true;
	}

   @Override
   public InputConnection onCreateInputConnection(EditorInfo outAttrs) 
   {
	   // Kept in ic for onKey, so printable hardware keys rely on this having run first.
	   ic = new SelrorioInputConnection(this, true);
	   // Keep the keyboard from switching to a fullscreen extract view
	   outAttrs.imeOptions = EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_FLAG_NO_FULLSCREEN;
	   return ic;
   }

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) 
	{
		boolean ret = true;
		// Printable keys commit their character on down only, and their up event is still
		// consumed. Other keys forward down and up as native key codes.
		if(event.isPrintingKey())
		{	
			if (event.getAction() == KeyEvent.ACTION_DOWN) 
			{				
				char c = (char)event.getUnicodeChar();
				ic.commitText(String.valueOf(c),1);
			}
		}
		else
		{
			if (event.getAction() == KeyEvent.ACTION_DOWN) 
			{
				SelrorioActivity.onNativeKeyDown(keyCode);
			} 
			else if (event.getAction() == KeyEvent.ACTION_UP) 
			{			
				SelrorioActivity.onNativeKeyUp(keyCode);
			} 
			else 
			{
				ret = false;
			}
		}
		
		return ret;
	}
	private static final String TAG = "DummyEdit";
	InputConnection ic;	
}
