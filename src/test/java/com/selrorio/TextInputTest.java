/*
 * Follows text input from SelrorioActivity through DummyEdit and its input connection to native
 * code. The first test covers showing and hiding the soft keyboard, keys, committed text,
 * composing text and deletions turned into native calls in order, and a fresh edit view for a new
 * activity. The second derives whether the keyboard shows, and its height, from how far the
 * content view falls short of the root view.
 */
package com.selrorio;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.*;
import android.view.inputmethod.*;

import com.selrorio.engine.NativeLog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;

/** Text input: DummyEdit and SelrorioInputConnection to the native half. */
@RunWith(RobolectricTestRunner.class)
public class TextInputTest {

    @Test
    public void keyboardShowsAndHidesAndInputReachesTheNativeHalfInOrder() {
        SelrorioActivity.mTextEdit = null; // static: left by an activity of an earlier test
        ActivityController<SelrorioActivity> controller = ActivityStarter.start(SelrorioActivity.class);
        SelrorioActivity a = controller.start().resume().visible().get();
        InputMethodManager imm = a.getSystemService(InputMethodManager.class);
        // Showing twice still leaves a single DummyEdit in the content view.
        assertTrue(a.showTextInput() && a.showTextInput());
        shadowOf(Looper.getMainLooper()).idle();
        View edit = SelrorioActivity.mTextEdit;
        ViewGroup content = a.findViewById(android.R.id.content);
        assertEquals(1, content.getChildCount());
        assertTrue(content.getChildAt(0) == edit && edit instanceof DummyEdit && shadowOf(imm).isSoftInputVisible());

        InputConnection ic = edit.onCreateInputConnection(new EditorInfo());
        ic.commitText("", 1); // composing text is static: start from none
        NativeLog.clear();
        // A down/up of A reaches native code as its character, 97, while DPAD_LEFT goes through as
        // key code 21.
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A));
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_LEFT));
        // The surrogate pair arrives as one call with code point 128512, after x as 120.
        ic.commitText("x\uD83D\uDE00", 1); // U+1F600, outside the BMP
        // Composing text reaches native code only as what changed: h gives 104, hi adds 105, the
        // emoji adds 128512.
        ic.setComposingText("h", 1);
        ic.setComposingText("hi", 1);
        ic.setComposingText("hi\uD83D\uDE00", 1);
        // Characters removed from the composition, or by deleteSurroundingText, reach native code
        // as backspace key events, code 67; the expected list fixes how many each step yields.
        ic.setComposingText("h", 1);
        ic.commitText("ok", 1);
        ic.deleteSurroundingText(1, 0);
        ic.deleteSurroundingText(2, 0);
        // A space sent as key events gives both its character 32 and key code 62.
        ic.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SPACE));
        ic.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_SPACE));
        String del = "onNativeKeyDown(67),onNativeKeyUp(67),";
        assertEquals(asList(("UnicodeValueCPP(97),onNativeKeyDown(21),onNativeKeyUp(21),"
                + "UnicodeValueCPP(120),UnicodeValueCPP(128512),"
                + "UnicodeValueCPP(104),UnicodeValueCPP(105),UnicodeValueCPP(128512)," + del + del
                + del + "UnicodeValueCPP(111),UnicodeValueCPP(107),"
                + del + "UnicodeValueCPP(32),onNativeKeyDown(62),onNativeKeyUp(62)").split(",")),
                NativeLog.calls());

        // Hiding sets the edit view GONE and closes the soft keyboard.
        assertTrue(a.HideKeyboard());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, edit.getVisibility());
        assertFalse(shadowOf(imm).isSoftInputVisible());

        // the game left and opened again in the same process: the next screen makes its own view
        controller.pause().stop().destroy();
        SelrorioActivity b = ActivityStarter.start(SelrorioActivity.class).start().resume().visible().get();
        assertTrue(b.showTextInput());
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup next = b.findViewById(android.R.id.content);
        assertTrue(next.getChildCount() == 1 && next.getChildAt(0) == SelrorioActivity.mTextEdit && next.getChildAt(0) != edit);
        NativeLog.clear();
        SelrorioActivity.mTextEdit.onCreateInputConnection(new EditorInfo()).commitText("b", 1);
        // Input through the new view reaches native code, b as 98.
        assertEquals(asList("UnicodeValueCPP(98)"), NativeLog.calls());
    }

    @Test
    public void keyboardIsTheRootLessTheContentOverAHundredPixels() {
        SelrorioActivity a = ActivityStarter.start(SelrorioActivity.class).start().resume().visible().get();
        View content = a.findViewById(android.R.id.content);
        int root = content.getRootView().getHeight();
        // A 150 px gap below the root height counts as a keyboard of that height; the later 60 px
        // gap is under the 100 px threshold and counts as none.
        content.layout(0, 0, content.getWidth(), root - 150);
        // The activity measures on global layout, so the event is dispatched by hand after each
        // layout.
        content.getViewTreeObserver().dispatchOnGlobalLayout();
        assertTrue(a.IsKeyboardVisible());
        assertEquals(150, a.GetKeyboardHeight());

        content.layout(0, 0, content.getWidth(), root - 60);
        content.getViewTreeObserver().dispatchOnGlobalLayout();
        assertFalse(a.IsKeyboardVisible());
    }
}
