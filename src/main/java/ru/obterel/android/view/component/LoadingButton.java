/*
 * Button that replaces its text with an ellipsis and stops taking clicks while loading, then
 * restores the saved text.
 */
package ru.obterel.android.view.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * A button that shows an ellipsis instead of its text, and takes no clicks, while its action runs.
 */
public class LoadingButton extends Button {
    private boolean loading;
    private CharSequence label;

    public LoadingButton(Context context) {
        super(context);
    }

    public LoadingButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isLoading() {
        return loading;
    }

    public void setLoading(boolean value) {
        // Repeating the current value returns early, so a second true does not save the ellipsis
        // as the label. Text set while loading is replaced when loading ends.
        if (value == loading) return;
        loading = value;
        if (value) {
            label = getText();
            setText("…");
        } else {
            setText(label);
        }
        setClickable(!value);
    }
}
