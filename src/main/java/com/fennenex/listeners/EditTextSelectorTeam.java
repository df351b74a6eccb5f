/*
 * Hides the soft keyboard for one EditText and then runs a given callback when the user sends a
 * search or done action or presses Enter.
 */
package com.fennenex.listeners;

import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

public class EditTextSelectorTeam implements TextView.OnEditorActionListener
{
    private Context context;
    private EditText editText;
    private Runnable callbackOnHideKeyboard;

    public EditTextSelectorTeam(Context c, EditText et, Runnable onHide)
    {
        context = c;
        editText = et;
        callbackOnHideKeyboard = onHide;
    }
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
    {
        // A null event triggers only for an IME action.
        if(actionId==EditorInfo.IME_ACTION_SEARCH ||
        						actionId==EditorInfo.IME_ACTION_DONE ||
        						(event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
        						)
        {
        	hideKeyboard();
        	// Runs only after the hide request, and the callback passed to the constructor must
        	// not be null.
        	callbackOnHideKeyboard.run();
        }
        // Returning false lets the framework go on with its default handling of the action as
        // well.
        return false;
    }

    private void hideKeyboard() {
        // Hides the keyboard attached to this EditText's window, whichever view raised the action.
        InputMethodManager in = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        in.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }
}
