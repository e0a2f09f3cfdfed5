/*
 * A FrameLayout built in code: a vertical block of title and subtitle centred in the bar, and a
 * right item at the end, centred vertically. The title starts from the layout's android:text, the
 * subtitle shows only while it has text, and the right item stays hidden until a listener is
 * given. All state lives in the three text views, which the getters and setters read and write
 * directly.
 */
package ru.obterel.android.view.component.design_system;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The app's toolbar: a title and an optional subtitle; a tap on the bar is "back", a tap on its
 * right item the screen's own action.
 */
public class GoulashToolbar extends FrameLayout {

    private final TextView title;
    private final TextView subtitle;
    private final TextView rightItem;

    public GoulashToolbar(Context context) {
        // Passes a null attribute set, so the title starts empty.
        this(context, null);
    }

    public GoulashToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.setGravity(Gravity.CENTER_HORIZONTAL);
        title = new TextView(context);
        subtitle = new TextView(context);
        subtitle.setVisibility(View.GONE);
        texts.addView(title);
        texts.addView(subtitle);
        addView(texts, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        rightItem = new TextView(context);
        rightItem.setText("✕");
        rightItem.setVisibility(View.GONE);
        addView(rightItem, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.END | Gravity.CENTER_VERTICAL));
        if (attrs != null) {
            // A text given as a resource reference is resolved by its id. A literal value is set
            // as it stands, and a missing one leaves the title empty.
            int textId = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "text", 0);
            if (textId != 0) title.setText(textId); else title.setText(attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "text"));
        }
    }

    public CharSequence getTitleText() {
        return title.getText();
    }

    public void setTitleText(CharSequence text) {
        title.setText(text);
    }

    public CharSequence getSubtitleText() {
        return subtitle.getText();
    }

    public void setSubtitleText(CharSequence text) {
        subtitle.setText(text);
        // Null or empty text hides the subtitle with GONE, so it takes no room under the title.
        subtitle.setVisibility(text == null || text.length() == 0 ? View.GONE : View.VISIBLE);
    }

    public void setOnRightItemClickListener(Runnable listener) {
        // Giving a listener is the only way the right item becomes visible. Each call replaces the
        // previous click listener.
        rightItem.setVisibility(View.VISIBLE);
        rightItem.setOnClickListener(v -> listener.run());
    }
}
