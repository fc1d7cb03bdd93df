package com.zentetix.miacore.components;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * A centred text shown over the content when there is nothing to list ("no_data_view"); the text
 * is args.text.
 */
public class MIANoDataViewComponent extends MIAStaticViewComponent {

    public MIANoDataViewComponent() {
    }

    @Override
    protected View createView() {
        TextView text = new TextView(getContext());
        text.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        text.setGravity(Gravity.CENTER);
        if (getComponent().optJSONObject("args") != null)
            text.setText(getComponent().optJSONObject("args").optString("text"));
        return text;
    }
}
