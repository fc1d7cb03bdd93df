package com.zentetix.miacore.core.pulltorefresh;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;

import com.zentetix.miacore.components.base.MIABaseComponent;
import com.zentetix.miacore.components.models.MessageModel;

/**
 * "list_pull_refresh": a child of a list that turns on the list's pull gesture. It takes the
 * list's SwipeRefreshLayout on "buildPullToRefresh", sends "startRefreshing" to the list (its
 * parent) on a pull, and hides the spinner on "pullToRefreshStopRefresh".
 */
public class MIAPullToRefreshComponent extends MIABaseComponent {

    private SwipeRefreshLayout refreshLayout;

    @Override
    public boolean hasUI() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        componentIsReady();
    }

    @Override
    public Object onMessageReceived(String componentId, String componentName, Object message) {
        if (!(message instanceof MessageModel)) {
            return null;
        }
        MessageModel messageModel = (MessageModel) message;
        String trigger_event = messageModel.getTrigger_event();

        if (trigger_event.equalsIgnoreCase("buildPullToRefresh") && messageModel.getExtra_info() instanceof SwipeRefreshLayout) {
            refreshLayout = (SwipeRefreshLayout) messageModel.getExtra_info();
            refreshLayout.setEnabled(true);
            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    MessageModel startRefreshing = new MessageModel();
                    startRefreshing.setTrigger_event("startRefreshing");
                    getDispatcher().dispatchMessage(onParentUidRequested(), startRefreshing);
                }
            });
        } else if (trigger_event.equalsIgnoreCase("pullToRefreshStopRefresh") && refreshLayout != null) {
            // The list stops refreshing from its data worker thread.
            final SwipeRefreshLayout layout = refreshLayout;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    layout.setRefreshing(false);
                }
            });
        }
        return null;
    }
}
