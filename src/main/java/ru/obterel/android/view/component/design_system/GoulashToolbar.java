package ru.obterel.android.view.component.design_system;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * The app's toolbar: a title; a tap on the bar is "back", a tap on its right item the screen's
 * own action.
 */
public class GoulashToolbar extends FrameLayout {

    private static final String ANDROID = "http://schemas.android.com/apk/res/android";

    private final TextView title;
    private final TextView rightItem;

    public GoulashToolbar(Context context) {
        this(context, null);
    }

    public GoulashToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        title = new TextView(context);
        addView(title, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        rightItem = new TextView(context);
        rightItem.setText("✕");
        rightItem.setVisibility(View.GONE);
        addView(rightItem, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.END | Gravity.CENTER_VERTICAL));
        if (attrs != null) {
            int text = attrs.getAttributeResourceValue(ANDROID, "text", 0);
            if (text != 0) title.setText(text); else title.setText(attrs.getAttributeValue(ANDROID, "text"));
        }
    }

    public CharSequence getTitleText() {
        return title.getText();
    }

    public void setTitleText(CharSequence text) {
        title.setText(text);
    }

    public void setOnRightItemClickListener(Runnable listener) {
        rightItem.setVisibility(View.VISIBLE);
        rightItem.setOnClickListener(v -> listener.run());
    }
}
