package com.zentetix.miacore.components;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zentetix.miacore.components.recycler.sections.MIAListDataExtractor;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * Puts the values of a model's items into views by bindings: [{"data": item key, "view": view tag}].
 * A TextView gets the value as text; an ImageView loads it as an image URL (the first entry of a
 * list). The items are the model's "data" array, or the model itself when it has none.
 *
 * A list's provider also gives item ids from the comparison key ("args.comparison_key", default
 * "uniqueid") and hands its header and footer rows to the providers set for them, if any.
 */
public class MIADataProvider {

    private final Activity activity;
    private JSONObject model;
    // The model's "data" array as it was when the model was given: the list puts a new array into
    // the same model on a worker, which must not change the rows until the model is given again.
    private JSONArray items;
    private final JSONArray bindings;
    private final JSONObject rules;
    private final boolean recycled;
    private final String comparisonKey;
    private MIADataProvider listHeaderDataProvider;
    private MIADataProvider loadMoreDataProvider;

    /**
     * @param recycled true when the views are reused for other items (list cells): a value the
     *                 item lacks then clears its view. Otherwise such views keep what they show.
     * @param rules    style rules by view tag ("#" for the bound view itself), applied after binding
     */
    public MIADataProvider(Activity activity, JSONObject model, JSONArray bindings, JSONObject component, JSONObject rules, boolean recycled) {
        this.activity = activity;
        setModel(model);
        this.bindings = bindings;
        this.rules = rules;
        this.recycled = recycled;
        JSONObject args = component != null ? component.optJSONObject("args") : null;
        this.comparisonKey = args != null ? args.optString("comparison_key", "uniqueid") : "uniqueid";
    }

    public void setModel(JSONObject model) {
        this.model = model;
        this.items = model != null ? model.optJSONArray("data") : null;
    }

    public int getCount() {
        return items != null ? items.length() : 0;
    }

    public JSONObject getDataByPosition(int position) {
        return items != null ? items.optJSONObject(position) : model;
    }

    /**
     * The id of the item's comparison key value; header and footer rows without that key use
     * their "uniqueid".
     */
    public long getItemId(int position) {
        JSONObject item = getDataByPosition(position);
        return item == null ? RecyclerView.NO_ID : transformStringId(item.optString(comparisonKey, item.optString("uniqueid")));
    }

    /**
     * A numeric id is its number; any other text its hash code; empty text has no id.
     */
    public long transformStringId(String id) {
        if (id == null || id.length() == 0) {
            return RecyclerView.NO_ID;
        }
        try {
            return Long.parseLong(id);
        } catch (NumberFormatException e) {
            return id.hashCode();
        }
    }

    public void setListHeaderDataProvider(MIADataProvider listHeaderDataProvider) {
        this.listHeaderDataProvider = listHeaderDataProvider;
    }

    public void setLoadMoreDataProvider(MIADataProvider loadMoreDataProvider) {
        this.loadMoreDataProvider = loadMoreDataProvider;
    }

    public void bindViewHolder(View view, int position) {
        JSONObject item = getDataByPosition(position);
        if (view == null || item == null) {
            return;
        }

        String id = item.optString("uniqueid");
        MIADataProvider delegate = id.equals("456123") ? listHeaderDataProvider : (id.equals("321654") ? loadMoreDataProvider : null);
        if (delegate != null) {
            delegate.bindViewHolder(view, 0);
            return;
        }

        // A row may bring its own bindings (a header row carries its component's args).
        JSONArray rowBindings = item.optJSONArray("bindings") != null ? item.optJSONArray("bindings") : bindings;
        for (int i = 0; rowBindings != null && i < rowBindings.length(); i++) {
            JSONObject binding = rowBindings.optJSONObject(i);
            View target = binding != null ? view.findViewWithTag(binding.optString("view")) : null;
            if (target == null) {
                continue;
            }
            Object value = MIAListDataExtractor.getValue(item, binding.optString("data"));
            if (value instanceof JSONArray) {
                value = ((JSONArray) value).opt(0);
            }
            if (value == null && !recycled) {
                continue;
            }

            if (target instanceof ImageView) {
                if (value == null) {
                    ((ImageView) target).setImageDrawable(null);
                } else {
                    Glide.with(target.getContext()).load(value.toString()).into((ImageView) target);
                }
            } else if (target instanceof TextView) {
                ((TextView) target).setText(value == null ? "" : value.toString());
            }
        }

        if (rules != null) {
            Iterator<String> keys = rules.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                View target = key.equals("#") ? view : view.findViewWithTag(key);
                if (target != null) {
                    MIAStyler.bindStyle(activity, target, rules.optJSONObject(key));
                }
            }
        }
    }
}
