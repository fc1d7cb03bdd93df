package com.zentetix.miacore.components.recycler;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zentetix.miacore.components.base.MIABaseComponent;
import com.zentetix.miacore.components.listeners.LoadMoreInsertedListener;
import com.zentetix.miacore.components.listeners.LoadMoreListener;
import com.zentetix.miacore.components.models.MessageModel;

import org.json.JSONObject;

/**
 * "list_continuous_load": a child of a list that gives it a footer row (its args with "uniqueid"
 * 321654) and asks it for the next page when that footer scrolls into view.
 *
 * A request locks it until the list inserts a fresh footer (the next page has come) or unlocks it
 * on refresh; "lockLoadMore" and "unlockLoadMore" set the lock too.
 */
public class MIALoadMoreComponent extends MIABaseComponent {

    private LoadMoreListener loadMoreListener;
    private View watchedTarget;
    private volatile boolean locked = false;

    @Override
    public boolean hasUI() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        componentIsReady();
    }

    /**
     * The list is the parent; it answers with "loadMoreCallbackResponse".
     */
    @Override
    public void onComponentsReady() {
        MessageModel request = new MessageModel();
        request.setTrigger_event("loadMoreCallbackRequest");
        getDispatcher().dispatchMessage(onParentUidRequested(), request);
    }

    @Override
    public Object onMessageReceived(String componentId, String componentName, Object message) {
        if (!(message instanceof MessageModel)) {
            return null;
        }
        MessageModel messageModel = (MessageModel) message;
        String trigger_event = messageModel.getTrigger_event();

        if (trigger_event.equalsIgnoreCase("buildLoadMoreItem")) {
            MessageModel reply = new MessageModel();
            reply.setExtra_info(this);
            return reply;
        } else if (trigger_event.equalsIgnoreCase("loadMoreCallbackResponse") && messageModel.getExtra_info() instanceof LoadMoreListener) {
            loadMoreListener = (LoadMoreListener) messageModel.getExtra_info();
            View target = loadMoreListener.onLoadMoreTargetRequested();
            if (target instanceof RecyclerView && target != watchedTarget) {
                watchedTarget = target;
                // Also called with 0, 0 after a layout changes the visible rows, so a footer that
                // shows without any scrolling is seen as well.
                ((RecyclerView) target).addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        loadMoreIfAtBottom();
                    }
                });
            }
        } else if (trigger_event.equalsIgnoreCase("lockLoadMore")) {
            locked = true;
        } else if (trigger_event.equalsIgnoreCase("unlockLoadMore")) {
            locked = false;
        }
        return null;
    }

    // needsLoadMore(null) reads the list's shown model, whose "next" the list drops once it asks,
    // so a footer still on screen from the previous page cannot ask twice.
    private void loadMoreIfAtBottom() {
        if (!locked && loadMoreListener != null && loadMoreListener.hasReachedBottom() && loadMoreListener.needsLoadMore(null)) {
            locked = true;
            loadMoreListener.onLoadMore();
        }
    }

    public LoadMoreInsertedListener getLoadMoreInsertedListener() {
        return new LoadMoreInsertedListener() {
            @Override
            public JSONObject notifyBottomViewInserted() {
                locked = false;
                return MIARecyclerViewHeaderComponent.rowFromArgs(getComponent(), "321654");
            }
        };
    }
}
