/*
 * Turns soft keyboard edits into native input for SelrorioActivity. New text is sent one code
 * point at a time, and removed text is sent as DEL down and up pairs. A static field holds the
 * text being composed, so setComposingText sends only the change from the last composition, and
 * commitText erases it before sending the final text.
 */
package com.selrorio;

import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;

class SelrorioInputConnection extends BaseInputConnection
{
	public SelrorioInputConnection(View targetView, boolean fullEditor)
	{	
		super(targetView, fullEditor);		
		// Clears the shared composing text so a new connection does not diff against text left by
		// an earlier one.
		mCurrentComposingText = "";
	}	

	@Override
	public boolean commitText(CharSequence text, int newCursorPosition) 
	{ 		 	
		if(mCurrentComposingText != null)
		{
			// Erases the composition already sent. For example, composing "ab" and then committing
			// "abc" sends two deletes followed by a, b and c.
			for (int i=0; i<mCurrentComposingText.length(); i += Character.charCount(mCurrentComposingText.codePointAt(i)))
			{
				SelrorioActivity.onNativeKeyDown(KeyEvent.KEYCODE_DEL);
				SelrorioActivity.onNativeKeyUp(KeyEvent.KEYCODE_DEL);
			}
		}
		
		mCurrentComposingText = "";
		
		String string = text.toString();
		if(string != null)
		{
			for (int i=0; i<string.length(); i += Character.charCount(string.codePointAt(i)))
			{
				// Steps by code point, so a character outside the BMP is sent once.
				int cp = string.codePointAt(i);
				SelrorioActivity.UnicodeValueCPP(cp);
			}
		}
		
		return super.commitText(text, newCursorPosition); 
	}
	
	@Override
    public boolean deleteSurroundingText(int leftLength, int rightLength) 
    {	   
		// Only a single backspace before the cursor reaches native code; other lengths reach only
		// the base class.
		if(leftLength==1 && rightLength==0)
		{			
			SelrorioActivity.onNativeKeyDown(KeyEvent.KEYCODE_DEL);
			SelrorioActivity.onNativeKeyUp(KeyEvent.KEYCODE_DEL);
		}

		return super.deleteSurroundingText(leftLength, rightLength);
	}
	
	@Override
	public boolean finishComposingText() 
	{		 	
		return super.finishComposingText(); 
	}
	
	@Override
    public boolean sendKeyEvent(KeyEvent event)
    {		
		boolean ret = true;
		int code = event.getKeyCode();
		if (event.getAction() == KeyEvent.ACTION_DOWN) 
		{
			char c = (char)event.getUnicodeChar();
			// Printable and space keys are committed as text and are also sent as a native key
			// down, so native code receives both.
			if (Character.isSpaceChar(c) || event.isPrintingKey())
				commitText(String.valueOf(c),1);
			SelrorioActivity.onNativeKeyDown(code);
			
		} else if (event.getAction() == KeyEvent.ACTION_UP) 
		{			
			SelrorioActivity.onNativeKeyUp(code);
		} else 
		{
			ret = super.sendKeyEvent(event);
		}

		return ret;
    }	

	@Override
	public boolean setComposingText(CharSequence text, int newCursorPosition) 
	{		 
		String string = text.toString();
		// Length of the start that the old and new composing texts share, whole code points only.
		int same = 0;
		
		if(mCurrentComposingText != null && string != null)
		{
			// For example, old "help" and new "hex" share 2 characters, so two deletes remove l
			// and p and then x is sent. Old "hel" and new "help" send only p.
			while(same < Math.min(mCurrentComposingText.length(), string.length()) && mCurrentComposingText.charAt(same) == string.charAt(same))
				same++;
			// Stepping back off a shared high surrogate keeps a surrogate pair whole when only its
			// low half differs.
			if(same > 0 && Character.isHighSurrogate(string.charAt(same - 1)))
				same--;
			// One delete is sent per code point of the old text past the shared start.
			if(mCurrentComposingText.length()> same)
			{
				for (int i=same; i<mCurrentComposingText.length(); i += Character.charCount(mCurrentComposingText.codePointAt(i)))
				{
					SelrorioActivity.onNativeKeyDown(KeyEvent.KEYCODE_DEL);
					SelrorioActivity.onNativeKeyUp(KeyEvent.KEYCODE_DEL);
				}
			}
		}
		
		if(string != null && mCurrentComposingText != null)
		{
			// Then the new text past the shared start is sent.
			if(same<string.length()) //adding
			{				
				for (int i=same; i<string.length(); i += Character.charCount(string.codePointAt(i)))
				{
					int cp = string.codePointAt(i);
					SelrorioActivity.UnicodeValueCPP(cp);
				}
			}
		}
	
		mCurrentComposingText = string;			
		// The base class always gets 1 as the cursor position, whatever the caller passed.
		return super.setComposingText(text, 1);
	}
	
	private static final String TAG = "SelrorioInputConnection";
	private static String mCurrentComposingText = "";
}
