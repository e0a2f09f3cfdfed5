package ru.obterel.android.view.component.design_system;

import android.content.Context;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.EditText;
import androidx.core.content.ContextCompat;
import com.google.android.material.textfield.TextInputLayout;
import ru.obterel.android.R;

/**
 * A form field whose hint can carry a red asterisk for "required", marked wrong with a red
 * outline, and read and written as text.
 */
public class RequiredTextInputLayout extends TextInputLayout {

    /** Hears every change of the field's text. */
    public interface TextChangedListener {
        void onTextChanged(Editable text);
    }

    private CharSequence plainHint;
    private boolean needShowRequiredSymbol;

    public RequiredTextInputLayout(Context context) {
        super(context);
    }

    public RequiredTextInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHint(String hint) {
        plainHint = hint;
        applyHint();
    }

    public void setNeedShowRequiredSymbol(boolean show) {
        needShowRequiredSymbol = show;
        applyHint();
    }

    private void applyHint() {
        if (plainHint == null) plainHint = getHint();
        SpannableStringBuilder hint = new SpannableStringBuilder(plainHint == null ? "" : plainHint);
        if (needShowRequiredSymbol) {
            int start = hint.length();
            hint.append(" *");
            hint.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.color_red)), start, hint.length(), 0);
        }
        super.setHint(hint);
    }

    /** true marks the field wrong (shows its error), false clears the mark. */
    public void setError(boolean isError) {
        setError(isError ? getContext().getString(R.string.required) : null);
    }

    public CharSequence getText() {
        EditText editText = getEditText();
        return editText == null ? null : editText.getText();
    }

    public void setText(CharSequence text) {
        EditText editText = getEditText();
        if (editText != null) editText.setText(text);
    }

    public void setTextChangedListener(TextChangedListener listener) {
        EditText editText = getEditText();
        if (editText == null) return;
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                listener.onTextChanged(s);
            }
        });
    }
}
