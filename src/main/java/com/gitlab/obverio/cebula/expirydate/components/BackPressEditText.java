/*
 * An EditText that reports back-key presses to an optional listener before the input method
 * handles them. This lets a screen react while the soft keyboard is still open.
 */
package com.gitlab.obverio.cebula.expirydate.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import androidx.appcompat.widget.AppCompatEditText;

public class BackPressEditText extends AppCompatEditText {

    public interface OnBackPressed {
        void onBackPressed();
    }

    private OnBackPressed onBackPressed;

    public BackPressEditText(Context context) {
        super(context);
    }

    public BackPressEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BackPressEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnBackPressed(OnBackPressed listener) {
        onBackPressed = listener;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Only ACTION_UP counts, so one press fires the listener once. super is still called, so
        // the default handling, such as hiding the keyboard, goes on.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            if (onBackPressed != null) {
                onBackPressed.onBackPressed();
            }
        }
        return super.onKeyPreIme(keyCode, event);
    }
}
