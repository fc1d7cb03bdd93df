package com.zentetix.miacore.components;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zentetix.miacore.components.base.MIABaseComponent;
import com.zentetix.miacore.widgets.SeparatorView;

/**
 * A thin coloured line ("separator"). The container makes it one dp tall unless a height is
 * given; a "color" style rule sets its colour.
 */
public class MIASeparatorView extends MIABaseComponent {

    public MIASeparatorView() {
    }

    @Override
    public boolean hasUI() {
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        SeparatorView line = new SeparatorView(getContext());
        line.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        line.setBackgroundColor(Color.LTGRAY);
        styleComponent(line);
        return line;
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
