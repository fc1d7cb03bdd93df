package com.zentetix.miacore.components;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zentetix.miacore.components.base.MIABaseComponent;

/**
 * A centred text shown over the content when there is nothing to list ("no_data_view"); the text
 * is args.text.
 */
public class MIANoDataViewComponent extends MIABaseComponent {

    public MIANoDataViewComponent() {
    }

    @Override
    public boolean hasUI() {
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        TextView text = new TextView(getContext());
        text.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        text.setGravity(Gravity.CENTER);
        if (getComponent().optJSONObject("args") != null)
            text.setText(getComponent().optJSONObject("args").optString("text"));
        styleComponent(text);
        return text;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        componentIsReady();
    }

    @Override
    public Object onMessageReceived(String componentId, String componentName, Object message) {
        return null;
    }
}
