package com.zentetix.miacore.components.recycler;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.h6ah4i.android.widget.advrecyclerview.swipeable.SwipeableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.SwipeableItemConstants;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultAction;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultActionDefault;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultActionRemoveItem;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractSwipeableItemViewHolder;
import com.zentetix.miacore.R;
import com.zentetix.miacore.components.MIADataProvider;
import com.zentetix.miacore.components.MIADispatcher;
import com.zentetix.miacore.components.listeners.MIARecyclerEventListener;
import com.zentetix.miacore.components.listeners.SelectionListener;
import com.zentetix.miacore.components.recycler.sections.MIAListDataExtractor;
import com.zentetix.miacore.provider.Factory;
import com.zentetix.miacore.provider.factories.Cell;

import org.json.JSONObject;

/**
 * Rows of a list component. Each row is a frame holding a cell inflated by name: the row's own
 * "cell" if it has one (a header or footer row brings its component's args), else the list's
 * "args.cell" (default "mia_list_cell"). A footer row without a cell shows a spinner. Values are
 * bound through the data provider; a row tap, a tap on a cell view tagged "action" and a left
 * swipe (when editing) are reported to the list.
 */
public class MIARecyclerViewAdapter extends RecyclerView.Adapter<MIARecyclerViewAdapter.ViewHolder>
        implements SwipeableItemAdapter<MIARecyclerViewAdapter.ViewHolder> {

    private final Activity activity;
    private final JSONObject args;
    private final MIARecyclerEventListener events;
    private final SelectionListener selection;
    private final MIARecyclerViewConfiguration configuration;
    private final MIADataProvider dataProvider;
    private float grid_item_width;
    private float grid_item_height;

    public MIARecyclerViewAdapter(Activity activity, MIARecyclerView recyclerView, JSONObject dataModel, JSONObject component, MIAListDataExtractor extractor, MIARecyclerEventListener events, MIADispatcher dispatcher, SelectionListener selection, float itemWidth, float itemHeight, MIARecyclerViewConfiguration configuration) {
        this.activity = activity;
        this.args = component != null && component.optJSONObject("args") != null ? component.optJSONObject("args") : new JSONObject();
        this.events = events;
        this.selection = selection;
        this.configuration = configuration;
        this.grid_item_width = itemWidth;
        this.grid_item_height = itemHeight;
        this.dataProvider = new MIADataProvider(activity, dataModel, extractor.getBindings(), component, null, true);
        // The swipe manager only wraps adapters with stable ids.
        setHasStableIds(configuration.isEditingEnabled());
    }

    public void setGrid_item_width(float grid_item_width) {
        this.grid_item_width = grid_item_width;
    }

    public void setGrid_item_height(float grid_item_height) {
        this.grid_item_height = grid_item_height;
    }

    /**
     * RecyclerView must not meet a new row count before the change is announced, so the rows
     * change on the main thread: a model given on a worker (the list drops rows there, then
     * announces the removal on the main thread) is taken there, ahead of the announcement.
     */
    public void setDataModel(final JSONObject dataModel) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            dataProvider.setModel(dataModel);
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    dataProvider.setModel(dataModel);
                }
            });
        }
    }

    public MIADataProvider getDataProvider() {
        return dataProvider;
    }

    @Override
    public int getItemCount() {
        return dataProvider.getCount();
    }

    @Override
    public long getItemId(int position) {
        return dataProvider.getItemId(position);
    }

    /**
     * The view type is the cell's layout id; 0 is the built-in footer spinner.
     */
    @Override
    public int getItemViewType(int position) {
        JSONObject item = dataProvider.getDataByPosition(position);
        boolean footer = item != null && item.optString("uniqueid").equals("321654");
        String cell = item != null && item.has("cell") ? item.optString("cell") : (footer ? "" : args.optString("cell", "mia_list_cell"));
        int layoutId = cell.length() > 0 ? Factory.of(Cell.class).getLayoutId(cell) : 0;
        return layoutId != 0 || footer ? layoutId : R.layout.mia_list_cell;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        FrameLayout row = new FrameLayout(activity);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        View cell;
        if (viewType == 0) {
            cell = new ProgressBar(activity);
            cell.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        } else {
            cell = LayoutInflater.from(activity).inflate(viewType, row, false);
        }
        row.addView(cell);

        final ViewHolder holder = new ViewHolder(row, cell);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                events.onItemViewClicked(v);
            }
        });
        View action = cell.findViewWithTag("action");
        if (action != null) {
            action.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    events.onActionItem(v, holder.getAdapterPosition());
                }
            });
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        JSONObject item = dataProvider.getDataByPosition(position);

        // Along the scroll axis a cell takes its grid size when the list gives its visible rows
        // (vertical) or columns (horizontal) and has been measured; otherwise it wraps its
        // content, as full-span rows always do. Across the axis the grid span sizes it.
        boolean horizontal = configuration.getDirection() == MIARecyclerViewConfiguration.Direction.HORIZONTAL;
        int gridSize = (int) (horizontal ? grid_item_width : grid_item_height);
        boolean gridSized = !MIARecyclerViewLayoutManager.isFullSpan(item) && args.has(horizontal ? "columns" : "rows") && gridSize > 1;
        int size = gridSized ? gridSize : ViewGroup.LayoutParams.WRAP_CONTENT;
        ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
        params.width = horizontal ? size : ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = horizontal ? ViewGroup.LayoutParams.MATCH_PARENT : size;
        holder.itemView.setLayoutParams(params);

        dataProvider.bindViewHolder(holder.cell, position);
        selection.setItemChecked(holder.cell, item);
    }

    @Override
    public int onGetSwipeReactionType(ViewHolder holder, int position, int x, int y) {
        return configuration.isEditingEnabled() && !MIARecyclerViewLayoutManager.isFullSpan(dataProvider.getDataByPosition(position))
                ? SwipeableItemConstants.REACTION_CAN_SWIPE_LEFT : SwipeableItemConstants.REACTION_CAN_NOT_SWIPE_ANY;
    }

    @Override
    public void onSwipeItemStarted(ViewHolder holder, int position) {
    }

    @Override
    public void onSetSwipeBackground(ViewHolder holder, int position, int type) {
    }

    /**
     * A left swipe removes the row: the list drops it from its model once the swipe has played.
     */
    @Override
    public SwipeResultAction onSwipeItem(ViewHolder holder, final int position, int result) {
        if (result != SwipeableItemConstants.RESULT_SWIPED_LEFT) {
            return new SwipeResultActionDefault();
        }
        return new SwipeResultActionRemoveItem() {
            @Override
            protected void onPerformAction() {
                events.onItemRemoved(position);
            }
        };
    }

    public static class ViewHolder extends AbstractSwipeableItemViewHolder {

        final View cell;

        ViewHolder(View row, View cell) {
            super(row);
            this.cell = cell;
        }

        @Override
        public View getSwipeableContainerView() {
            return cell;
        }
    }
}
