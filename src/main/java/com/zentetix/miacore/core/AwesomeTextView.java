package com.zentetix.miacore.core;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Text view that shows one icon glyph in the "fontawesome" font.
 */
public class AwesomeTextView extends TextView {

    public AwesomeTextView(Context context) {
        super(context);
    }

    public AwesomeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * iconName is a string resource name in the app package (e.g. "icon_check") whose value is
     * the glyph, or else the glyph text itself.
     */
    public void setIcon(String iconName) {
        setTypeface(FontManager.getInstance(getContext()).getFont("fontawesome"));
        int id = getResources().getIdentifier(iconName, "string", getContext().getPackageName());
        setText(id != 0 ? getResources().getString(id) : iconName);
    }

    public void setIconColor(int color) {
        setTextColor(color);
    }
}
