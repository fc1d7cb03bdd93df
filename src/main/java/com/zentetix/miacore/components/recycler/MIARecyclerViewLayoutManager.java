package com.zentetix.miacore.components.recycler;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The list's grid. Header, footer and section header rows of the current model take the whole
 * line; every other row takes one span. Scrolling can be switched off.
 */
public class MIARecyclerViewLayoutManager extends GridLayoutManager {

    private JSONObject dataModel;
    private boolean canScroll = true;

    public MIARecyclerViewLayoutManager(Context context, JSONObject dataModel, int spanCount, int orientation, boolean reverseLayout) {
        super(context, Math.max(1, spanCount), orientation, reverseLayout);
        this.dataModel = dataModel;
        setSpanSizeLookup(new SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                JSONObject model = MIARecyclerViewLayoutManager.this.dataModel;
                JSONArray data = model != null ? model.optJSONArray("data") : null;
                return data != null && isFullSpan(data.optJSONObject(position)) ? getSpanCount() : 1;
            }
        });
    }

    /**
     * True for the header (uniqueid 456123) and footer (321654) rows and for rows marked "from"
     * header or footer (section headers).
     */
    static boolean isFullSpan(JSONObject item) {
        if (item == null) {
            return false;
        }
        String id = item.optString("uniqueid");
        String from = item.optString("from");
        return id.equals("456123") || id.equals("321654") || from.equalsIgnoreCase("header") || from.equalsIgnoreCase("footer");
    }

    public void setDataModel(JSONObject dataModel) {
        this.dataModel = dataModel;
    }

    public void setCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
    }

    @Override
    public boolean canScrollVertically() {
        return canScroll && super.canScrollVertically();
    }

    @Override
    public boolean canScrollHorizontally() {
        return canScroll && super.canScrollHorizontally();
    }
}
