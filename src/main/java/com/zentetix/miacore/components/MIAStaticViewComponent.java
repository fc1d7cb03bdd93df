package com.zentetix.miacore.components;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zentetix.miacore.components.base.MIABaseComponent;

/**
 * A component that only shows a view made once and styled by its rules; it takes no messages and
 * is ready as soon as its view exists.
 */
public abstract class MIAStaticViewComponent extends MIABaseComponent {

    protected abstract View createView();

    @Override
    public boolean hasUI() {
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = createView();
        styleComponent(view);
        return view;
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
