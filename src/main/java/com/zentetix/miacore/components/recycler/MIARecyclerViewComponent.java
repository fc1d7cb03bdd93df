/*
 * Shows the "data" rows of a JSON model as a scrollable grid or list inside a swipe-refresh
 * container, and keeps that model in step with messages from a data source and from its child
 * components. Each change to the model is queued as a DataOperation: onWork builds the new model,
 * normalizing ids through checkItemID and sectioning it through changeDataModel, and onComplete
 * installs it with notifyDataChanged, which hands it to the layout manager and adapter and
 * redraws. The children named list_header, list_pull_refresh and list_continuous_load are reached
 * by uid to add a header row, pull-to-refresh and a load-more footer. Taps, swipes and selections
 * come back through listeners and leave as signals and dispatched messages. onCreateView must run
 * before onFirstTimeVisible, which measures the grid, creates the selection state and queues the
 * first redraw.
 */
package com.zentetix.miacore.components.recycler;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.h6ah4i.android.widget.advrecyclerview.animator.SwipeDismissItemAnimator;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.RecyclerViewSwipeManager;
import com.h6ah4i.android.widget.advrecyclerview.touchguard.RecyclerViewTouchActionGuardManager;
import com.h6ah4i.android.widget.advrecyclerview.utils.WrapperAdapterUtils;
import com.zentetix.miacore.R;
import com.zentetix.miacore.components.MIADataProvider;
import com.zentetix.miacore.components.base.MIABaseComponent;
import com.zentetix.miacore.components.listeners.LoadMoreInsertedListener;
import com.zentetix.miacore.components.listeners.LoadMoreListener;
import com.zentetix.miacore.components.listeners.MIARecyclerEventListener;
import com.zentetix.miacore.components.listeners.RecyclerViewHeaderListener;
import com.zentetix.miacore.components.listeners.SelectionListener;
import com.zentetix.miacore.components.models.MessageModel;
import com.zentetix.miacore.components.recycler.decoration.GridLayoutMarginDecoration;
import com.zentetix.miacore.components.recycler.queue.DataOperation;
import com.zentetix.miacore.components.recycler.queue.Queue;
import com.zentetix.miacore.components.recycler.sections.MIAListDataExtractor;
import com.zentetix.miacore.components.recycler.sections.MIAListSectionWrapper;
import com.zentetix.miacore.core.FontManager;
import com.zentetix.miacore.core.JSONParser;
import com.zentetix.miacore.core.SettingsManager;
import com.zentetix.miacore.core.pulltorefresh.PullToRefreshListener;
import com.zentetix.miacore.junctions.Receptor;
import com.zentetix.miacore.junctions.Receptors;
import com.zentetix.miacore.junctions.Signal;
import com.zentetix.miacore.junctions.Signals;
import com.zentetix.miacore.logger.Channel;
import com.zentetix.miacore.logger.Logger;
import com.zentetix.miacore.objectstore.ObjectStore;
import com.zentetix.miacore.utils.ComponentUtils;
import com.zentetix.miacore.utils.JSONUtils;
import com.zentetix.miacore.utils.TaskBuilder;
import com.zentetix.miacore.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.collections4.Predicate;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The second name in each pair is a method of this class that takes one Object, so set_data
 * reaches setData, selected_items reaches setSelectedItems and refresh reaches the one-argument
 * onRefresh at the end of the class.
 */
@Receptors ({
        @Receptor({"set_data", "setData"}),
        @Receptor ({"select_item", "selectItem"}),
        @Receptor ({"selected_items", "setSelectedItems"}),
        @Receptor ({"remove_items", "removeItems"}),
        @Receptor ({"refresh", "onRefresh"})
})
@Signals ({
        // The second name in each pair is the one the code passes to fireSignal, so
        // fireSignal("onAskReload", null) goes out under list_view.ask_reload.
        @Signal ({"list_view.press_button_in_cell", "onPressButtonInCell"}),
        @Signal ({"list_view.select_cell_at_index", "onSelectCellAtIndex"}),
        @Signal ({"list_view.deselect_cell_at_index", "onDeselectCellAtIndex"}),
        @Signal ({"list_view.editing_at_index", "onEditCellAtIndex"}),
        @Signal ({"item_data", "onItemData"}),
        @Signal ({"edited_item_data", "onEditedItemData"}),
        @Signal ({"list_view.button_content", "onButtonContent"}),
        @Signal ({"list_view.ask_reload", "onAskReload"})
})
public class MIARecyclerViewComponent extends MIABaseComponent {

    // Root view that onCreateView returns. onComponentsReady hands it to the pull-to-refresh child
    // as extra info.
    private SwipeRefreshLayout recyclerContainer;
    private MIARecyclerView recyclerView;
    private MIARecyclerViewConfiguration configuration;
    // Current model, whose "data" array holds one JSONObject per adapter position.
    // notifyDataChanged replaces it, while finishRemoveItem and hideUselessLoadMore edit its array
    // in place. It is null until a model arrives.
    private JSONObject dataModel;
    private SwipeDismissItemAnimator itemAnimator;
    private RecyclerViewSwipeManager mRecyclerViewSwipeManager;
    private MIARecyclerViewLayoutManager miaRecyclerViewLayoutManager;
    private MIARecyclerViewAdapter miaRecyclerViewAdapter;
    private MIAListSectionWrapper miaListSectionWrapper;
    // Multi-selection state keyed by row index, with the row as value. It is created in
    // onFirstTimeVisible, so selectItem and setSelectedItems need that method to have run first.
    private HashMap<Integer, JSONObject> selectedItems;
    // Selection requests that arrived while there was no data array. notifyDataAfterSelection
    // replays them one at a time, last first.
    private ArrayList<JSONObject> itemsToSelect;
    // Encoded data array from the last dataChanged that had rows. While it is non-null,
    // navigateToDetail also stores the rows in the ObjectStore.
    private String dataSourceStringData;
    // Orders the model changes: setData, removeItems, dataChanged, errorCodeReceived and the first
    // redraw all go through it, so their models are installed in the order they were queued.
    private Queue queue;
    // Read once in onCreateView and written into every detail payload by navigateToDetail. Null
    // when they could not be read.
    private String controller_args, legacy_args;
    // Swipe-manager wrapper, set only when editing is enabled. When it is non-null,
    // notifyDataChanged redraws through it, and onDestroyView releases it.
    private RecyclerView.Adapter wrappedAdapter;
    private RecyclerViewTouchActionGuardManager mRecyclerViewTouchActionGuardManager;
    // Last swipe event recorded by the event listener. When animations finish, only a REMOVED
    // event leads to any action.
    private ItemAnimatorListenerEvent itemAnimatorListenerEvent;
    private RecyclerView.ItemAnimator.ItemAnimatorFinishedListener itemAnimatorFinishedListener;
    // Both listeners are fetched lazily from child replies during dataChanged and stay null while
    // no child answers, so the lookup is retried on the next change.
    private RecyclerViewHeaderListener recyclerViewHeaderListener;
    private LoadMoreInsertedListener loadMoreInsertedListener;

    // Counter for ids that checkItemID gives to rows without a comparison key, written as "0", "1"
    // and so on. It is reset on each onCreateView.
    private int integerUniqueId = 0;

    // Cached child uids. Null means not yet found, so the getters try the lookup again.
    private String pullToRefreshUid = null;
    private String headerUid = null;
    private String loadMoreUid = null;

    @Override
    public boolean hasUI() { return true; }

    // Builds the container and RecyclerView and wires the adapter, the layout manager and, when
    // editing is on, the swipe managers. Sizes stay provisional until onFirstTimeVisible.
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup vcontainer, Bundle savedInstanceState) {
        super.onCreateView(inflater, vcontainer, savedInstanceState);

        // The counter restarts with each new view, so generated ids count from "0" again.
        integerUniqueId = 0;

        // A fresh queue per view. Operations queued on an earlier view's queue do not carry over.
        queue = new Queue();
        configuration = new MIARecyclerViewConfiguration(getContext(), getComponent());

        try {
            // The controller settings for this container's instance come first. Any exception
            // leaves the field as it was and moves on to the intent fallback.
            controller_args = (String) SettingsManager.getInstance().getControllerByInstance(getMiaBaseContainer().getInstanceId()).get("controller_args");
        } catch (Exception e) {
            e.printStackTrace();
        }

        try{
            // Falls back to the intent bundle only when the settings gave nothing. If the bundle
            // has no value, toString throws and the field ends up null.
            if (controller_args == null || controller_args.length() == 0) {
                controller_args = Utils.getBundleValue(getActivity().getIntent(), "controller_args").toString();
            }
        } catch (Exception e) {
            controller_args = null;
        }

        try{
            // legacy_args comes only from the intent and is null when absent.
            legacy_args = Utils.getBundleValue(getActivity().getIntent(), "legacy_args").toString();
        } catch (Exception e) {
            legacy_args = null;
        }

        recyclerContainer = new SwipeRefreshLayout(getContext());
        recyclerContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        recyclerContainer.setClipToPadding(false);
        // Starts disabled, and nothing in this class enables it. The container is handed to the
        // pull-to-refresh child in onComponentsReady.
        recyclerContainer.setEnabled(false);
        recyclerContainer.setTag("rootView");

        recyclerView = new MIARecyclerView(getActivity());
        recyclerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // setPadding takes left, top, right, bottom, so the insets array is read as top [0], left
        // [1], bottom [2], right [3]. For example, insets {5, 10, 15, 20} give left 10, top 5,
        // right 20 and bottom 15.
        recyclerView.setPadding((int) configuration.getEdgeInsets()[1], (int) configuration.getEdgeInsets()[0], (int) configuration.getEdgeInsets()[3], (int) configuration.getEdgeInsets()[2]);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLongClickable(false);
        recyclerView.setClipToPadding(false);
        recyclerView.setDirection(configuration.getDirection());
        recyclerView.setTag("listView");
        // Scrolling is allowed only along the configured direction, and only when the
        // configuration enables scrolling, so a vertical list never scrolls sideways.
        recyclerView.setVerticalScrollingEnabled(configuration.getDirection() == MIARecyclerViewConfiguration.Direction.VERTICAL && configuration.isScrollingEnabled());
        recyclerView.setHorizontalScrollingEnabled(configuration.getDirection() == MIARecyclerViewConfiguration.Direction.HORIZONTAL && configuration.isScrollingEnabled());

        miaListSectionWrapper = new MIAListSectionWrapper(configuration);
        // The span count is the row count for horizontal lists and the column count for vertical
        // ones. dataModel is whatever the field holds at this point, which is null before any data
        // has arrived.
        miaRecyclerViewLayoutManager = new MIARecyclerViewLayoutManager(getContext(), dataModel, configuration.getDirection() == MIARecyclerViewConfiguration.Direction.HORIZONTAL ? (int) configuration.getRows() : (int) configuration.getColumns(), (configuration.getDirection() == MIARecyclerViewConfiguration.Direction.HORIZONTAL) ? LinearLayoutManager.HORIZONTAL : LinearLayoutManager.VERTICAL, false);
        // width and height are inherited fields that onFirstTimeVisible sets from the measured
        // view, so these initial cell sizes use any earlier value. For example, with width 900 and
        // 3 columns the width argument is 1 + 300 = 301.
        miaRecyclerViewAdapter = new MIARecyclerViewAdapter(getActivity(), recyclerView, dataModel, getComponent(), new MIAListDataExtractor(getComponent()), miaRecyclerEventListener, getDispatcher(), selectionListener, 1 + width / configuration.getColumns(), 1 + height / configuration.getRows(), configuration);

        recyclerView.setLayoutManager(miaRecyclerViewLayoutManager);

        // Without editing, the plain adapter is attached. With editing, the swipe manager wraps
        // it, and the touch guard stops vertical scrolling while a swipe animation runs.
        if (!configuration.isEditingEnabled()) {
            recyclerView.setAdapter(miaRecyclerViewAdapter);
        } else {

            mRecyclerViewTouchActionGuardManager = new RecyclerViewTouchActionGuardManager();
            mRecyclerViewTouchActionGuardManager.setInterceptVerticalScrollingWhileAnimationRunning(true);
            mRecyclerViewTouchActionGuardManager.setEnabled(true);
            mRecyclerViewSwipeManager = new RecyclerViewSwipeManager();

            wrappedAdapter = mRecyclerViewSwipeManager.createWrappedAdapter(miaRecyclerViewAdapter);

            itemAnimator = new SwipeDismissItemAnimator();
            itemAnimatorListenerEvent = new ItemAnimatorListenerEvent(ItemAnimatorListenerEvent.Type.NONE, -1, false);
            // Called by the animator once its animations end. Only a recorded REMOVED event takes
            // the row out of the model, so the data changes after the swipe-out animation has
            // played. Pin and unpin events are only recorded.
            itemAnimatorFinishedListener = new RecyclerView.ItemAnimator.ItemAnimatorFinishedListener() {
                @Override
                public void onAnimationsFinished() {
                    if (itemAnimatorListenerEvent.getType() == ItemAnimatorListenerEvent.Type.REMOVED) {
                        finishRemoveItem(itemAnimatorListenerEvent.getPosition());
                    }
                }
            };
            recyclerView.setItemAnimator(itemAnimator);
            recyclerView.setAdapter(wrappedAdapter);

            mRecyclerViewTouchActionGuardManager.attachRecyclerView(recyclerView);
            mRecyclerViewSwipeManager.attachRecyclerView(recyclerView);

        }

        // The layout manager gets the same scroll switch as the view, so programmatic and touch
        // scrolling agree.
        miaRecyclerViewLayoutManager.setCanScroll(configuration.isScrollingEnabled());

        styleComponent(recyclerView);
        recyclerContainer.addView(recyclerView);

        // Cleared so that the next dataChanged asks the list_header child for its listener again.
        recyclerViewHeaderListener = null;

        // In vertical lists, columns are separated by the inter-item spacing and rows by the
        // inter-line spacing. Horizontal lists swap the two, matching the cell size sums in
        // onFirstTimeVisible. The column count is passed whatever the direction.
        recyclerView.addItemDecoration(
                new GridLayoutMarginDecoration((int) configuration.getColumns(),
                        (int) (configuration.getDirection() == MIARecyclerViewConfiguration.Direction.HORIZONTAL ? configuration.getInterLineSpacing() : configuration.getInterItemSpacing()),
                        (int) (configuration.getDirection() == MIARecyclerViewConfiguration.Direction.HORIZONTAL ? configuration.getInterItemSpacing() : configuration.getInterLineSpacing())));

        // recyclerContainer was just constructed and is never null here, so this always returns
        // the container.
        return recyclerContainer != null ? recyclerContainer : (recyclerView != null ? recyclerView : (new View(getContext())));
    }

    // Runs once the view has been laid out, so the measured width and height are real. It finishes
    // setting up the grid and marks the component ready.
    @Override
    public void onFirstTimeVisible() {
        super.onFirstTimeVisible();

        width = recyclerView.getWidth();
        height = recyclerView.getHeight();

        // Paging slows flings to a third and steps by the size divided by the count plus one. For
        // example, width 1000 with 3 columns in a horizontal list gives a step of 1000 / 4 = 250.
        if (configuration.isPagingEnabled()) {
            recyclerView.setFlingSpeed(0.333f);
            recyclerView.addOnScrollListener(configuration.getDirection() == MIARecyclerViewConfiguration.Direction.HORIZONTAL ? new MIARecyclerViewPagedScrollListener(width / ((int) configuration.getColumns() + 1)) : new MIARecyclerViewPagedScrollListener(height / ((int) configuration.getRows() + 1)));
        }

        // Width minus the left and right insets and the columns - 1 gaps between columns, divided
        // by columns; the height likewise with rows. As the decoration lays them, vertical lists
        // part columns by the inter-item spacing and rows by the inter-line spacing, horizontal
        // lists the other way round. For example, (1000 - 10 - 10 - (3 - 1) * 8) / 3 ≈ 321.3,
        // with 3 columns and an 8 item gap in the vertical direction.
        float grid_item_width = (width - configuration.getEdgeInsets()[1] - configuration.getEdgeInsets()[3] - (configuration.getDirection() == MIARecyclerViewConfiguration.Direction.HORIZONTAL ? (configuration.getColumns() - 1) * configuration.getInterLineSpacing() : (configuration.getColumns() - 1) * configuration.getInterItemSpacing())) / configuration.getColumns();
        // The row height uses the top and bottom insets and rows - 1 gaps, with the spacing chosen
        // by direction as in the width sum.
        float grid_item_height = (height - configuration.getEdgeInsets()[0] - configuration.getEdgeInsets()[2] - (configuration.getDirection() == MIARecyclerViewConfiguration.Direction.HORIZONTAL ? (configuration.getRows() - 1) * configuration.getInterItemSpacing() : (configuration.getRows() - 1) * configuration.getInterLineSpacing())) / configuration.getRows();

        miaRecyclerViewAdapter.setGrid_item_width(grid_item_width);
        miaRecyclerViewAdapter.setGrid_item_height(grid_item_height);

        // The selection collections are created here, not in onCreateView.
        itemsToSelect = new ArrayList<>();
        selectedItems = new HashMap<>();

        // Runs after any operation queued earlier, such as a setData. It does no work and then
        // redraws whatever model the field holds by then.
        queue.enqueue(new DataOperation() {
            @Override
            public JSONObject onWork() {
                return null;
            }

            @Override
            public void onComplete(JSONObject dataModel) {
                notifyDataChanged(MIARecyclerViewComponent.this.dataModel);
            }
        });

        componentIsReady();

    }

    // Hands the container to the list_pull_refresh child with FORCE_ARRIVAL, then starts a refresh
    // at once, so the first data request goes out when all components are ready.
    @Override
    public void onComponentsReady() {
        MessageModel buildPullToRefresh = new MessageModel();
        buildPullToRefresh.setTrigger_event("buildPullToRefresh");
        buildPullToRefresh.setExtra_info(recyclerContainer);
        buildPullToRefresh.setSender_component_id(getComponent().optString("uid"));
        buildPullToRefresh.setSender_component_name(getComponent().optString("name"));
        getDispatcher().dispatchMessage(getChildPullToRefreshUID(), buildPullToRefresh, "FORCE_ARRIVAL");

        pullToRefreshListener.onRefresh();
    }

    // Releases the swipe managers, detaches the animator and adapter, and then releases the
    // wrapper chain. Once recyclerView is null, every branch of notifyDataChanged skips the
    // redraw.
    @Override
    public void onDestroyView() {

        if (mRecyclerViewSwipeManager != null) {
            mRecyclerViewSwipeManager.release();
            mRecyclerViewSwipeManager = null;
        }

        if (mRecyclerViewTouchActionGuardManager != null) {
            mRecyclerViewTouchActionGuardManager.release();
            mRecyclerViewTouchActionGuardManager = null;
        }

        if (recyclerView != null) {
            recyclerView.setItemAnimator(null);
            recyclerView.setAdapter(null);
            recyclerView = null;
        }

        if (wrappedAdapter != null) {
            WrapperAdapterUtils.releaseAll(wrappedAdapter);
            wrappedAdapter = null;
        }

        super.onDestroyView();

    }

    // Handles messages from children and the data source by their trigger event, compared without
    // regard to case. Only dataSourceDataRequested returns a value. Every other branch returns
    // null.
    @Override
    public Object onMessageReceived(String componentId, String componentName, Object message) {

        MessageModel messageModel = new MessageModel();
        // Anything that is not a MessageModel is replaced by an empty model, so the branches below
        // can read its fields.
        if (message instanceof MessageModel) {
            messageModel = (MessageModel) message;
        }

        String trigger_event = messageModel.getTrigger_event();

        // Redraws the current model without changing it.
        if (trigger_event.equalsIgnoreCase("reloadList")) {
            if (miaRecyclerViewAdapter != null) {
                miaRecyclerViewAdapter.notifyDataSetChanged();
            }
        } else if (trigger_event.equalsIgnoreCase("loadMoreCallbackRequest")) {
            MessageModel response = new MessageModel();
            response.setTrigger_event("loadMoreCallbackResponse");
            response.setExtra_info(loadMoreListener);
            getDispatcher().dispatchMessage(getChildLoadMoreUID(), response);
        } else if (trigger_event.equalsIgnoreCase("errorCodeReceived")) {
            queue.enqueue(new DataOperation() {
                @Override
                public JSONObject onWork() {
                    return changeDataModel(new JSONObject());
                }

                @Override
                public void onComplete(JSONObject dataModel) {
                    notifyDataChanged(dataModel);
                }
            });
        } else if (trigger_event.equalsIgnoreCase("listHeaderDataProvider")) {
            if (miaRecyclerViewAdapter == null) return null;

            Object extraInfo = messageModel.getExtra_info();
            if (extraInfo instanceof MIADataProvider) {
                MIADataProvider dataProvider = (MIADataProvider) extraInfo;
                miaRecyclerViewAdapter.getDataProvider().setListHeaderDataProvider(dataProvider);
            }
        } else if (trigger_event.equalsIgnoreCase("loadMoreDataProvider")) {
            if (miaRecyclerViewAdapter == null) return null;

            Object extraInfo = messageModel.getExtra_info();
            if (extraInfo instanceof MIADataProvider) {
                MIADataProvider dataProvider = (MIADataProvider) extraInfo;
                miaRecyclerViewAdapter.getDataProvider().setLoadMoreDataProvider(dataProvider);
            }
        } else if (trigger_event.equalsIgnoreCase("dataSourceDataRequested")) {
            // Returns {"ds_data": rows} from the current model.
            return getDataSourceData();
        } else if (trigger_event.equalsIgnoreCase("dataChanged")) {
            // The message is the new model. extra_info "true" (any case) marks it as a next page;
            // null or any other text means a full reload.
            Logger.onChannel(Channel.DEBUG, "#REC : dataChanged : " + messageModel.getMessage());
            JSONObject data = (JSONObject) messageModel.getMessage();
            boolean next = messageModel.getExtra_info() == null ? false : Boolean.valueOf(messageModel.getExtra_info().toString()).booleanValue();

            queue.enqueue(new DataOperation() {
                @Override
                public JSONObject onWork() {

                    JSONObject dataModel = new JSONObject();

                    try {

                        // With no rows and no next page, a non-empty object is kept as it is, for
                        // example {"next":"EOF"}, and anything else becomes {}. Otherwise the
                        // incoming object replaces the placeholder {"data":[]} only when it has a
                        // "data" array, so a next page with null data installs {"data":[]}.
                        if ((data == null || data.optJSONArray("data") == null || data.optJSONArray("data").length() == 0) && !next) {
                            if (data != null && data.length() > 0) {
                                dataModel = data;
                            } else {
                                dataModel = new JSONObject();
                            }
                        } else {
                            if (dataModel.optJSONArray("data") == null) {
                                try {
                                    dataModel.put("data", new JSONArray());
                                } catch (JSONException e) {
                                    dataModel = null;
                                }
                            }

                            if (data != null && data.optJSONArray("data") != null) {
                                dataModel = data;
                            }

                            // Fixes or drops rows by their comparison key before the header and
                            // footer rows are added below. Its return value is not used.
                            checkItemID.evaluate(dataModel);
                            if (dataModel != null) {
                                // flag_next marks an appended page, so finalizeNotify keeps the
                                // current adapter. A full reload removes the flag.
                                if (next) {
                                    try {
                                        dataModel.put("flag_next", "concat_data");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    try {
                                        dataModel.remove("flag_next");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }

                        if (dataModel != null && dataModel.optJSONArray("data") != null && dataModel.optJSONArray("data").length() > 0) {
                            int i = 0;

                            // Scans from the end and removes only the last row whose uniqueid is
                            // 321654. The check before the footer is appended below looks for the
                            // same id.
                            for (i = dataModel.optJSONArray("data").length() - 1; i >= 0; i--) {
                                if (dataModel.optJSONArray("data").optJSONObject(i) != null) {
                                    if (dataModel.optJSONArray("data").optJSONObject(i).optString("uniqueid") != null) {
                                        if (dataModel.optJSONArray("data").optJSONObject(i).optString("uniqueid").equalsIgnoreCase("321654")) {
                                            try {
                                                dataModel.put("data", JSONUtils.removeFromJSONArray(dataModel.optJSONArray("data"), i));
                                                break;
                                            } catch (JSONException je) {
                                                je.printStackTrace();
                                            }
                                        }
                                    }
                                }
                            }

                            // Asks the list_header child for its header component through
                            // buildRecyclerViewHeader and keeps that component's listener. While
                            // no child replies, the field stays null and the request is repeated
                            // on the next change.
                            if (recyclerViewHeaderListener == null) {

                                MessageModel buildRecyclerViewHeader = new MessageModel();
                                buildRecyclerViewHeader.setTrigger_event("buildRecyclerViewHeader");

                                Object object = getDispatcher().dispatchMessage(getChildHeaderUID(), buildRecyclerViewHeader);
                                if (object != null && object instanceof MessageModel) {
                                    Object inner = ((MessageModel) object).getExtra_info();
                                    if (inner != null && inner instanceof MIARecyclerViewHeaderComponent) {
                                        recyclerViewHeaderListener = ((MIARecyclerViewHeaderComponent) inner).getRecyclerViewHeaderListener();
                                    }
                                }
                            }

                            // Same lookup for the list_continuous_load child, through
                            // buildLoadMoreItem.
                            if (loadMoreInsertedListener == null) {
                                MessageModel buildLoadMoreItem = new MessageModel();
                                buildLoadMoreItem.setTrigger_event("buildLoadMoreItem");

                                Object object = getDispatcher().dispatchMessage(getChildLoadMoreUID(), buildLoadMoreItem);
                                if (object != null && object instanceof MessageModel) {
                                    Object inner = ((MessageModel) object).getExtra_info();
                                    if (inner != null && inner instanceof MIALoadMoreComponent) {
                                        loadMoreInsertedListener = ((MIALoadMoreComponent) inner).getLoadMoreInsertedListener();
                                    }
                                }
                            }

                            // Puts headerObj at index 0 unless a row with uniqueid 456123 already
                            // exists. This happens only when there are rows.
                            if (recyclerViewHeaderListener != null) {
                                JSONObject headerObj = recyclerViewHeaderListener.onRecyclerViewHeaderTargetRequested();

                                boolean found = false;

                                JSONArray data = dataModel.optJSONArray("data");

                                if (data != null && data.length() > 0) {
                                    for (i = 0; i < data.length(); i++) {
                                        JSONObject itemAtIndex = data.optJSONObject(i);
                                        if (itemAtIndex != null) {
                                            if (itemAtIndex.optString("uniqueid") != null) {
                                                if (itemAtIndex.optString("uniqueid").equalsIgnoreCase("456123")) {
                                                    found = true;
                                                    break;
                                                }
                                            }
                                        }
                                    }

                                    if (!found) {
                                        dataModel.put("data", JSONUtils.insertIntoJSONArrayAt(0, dataModel.optJSONArray("data"), headerObj));
                                    }
                                }
                            }

                            // The footer is added only when needsLoadMore sees a usable "next" in
                            // this model. Because the last 321654 row was removed above, found is
                            // true only when there was more than one.
                            if (loadMoreInsertedListener != null && loadMoreListener.needsLoadMore(dataModel)) {

                                JSONObject footerObj = loadMoreInsertedListener.notifyBottomViewInserted();

                                boolean found = false;

                                JSONArray data = dataModel.optJSONArray("data");

                                if (data != null && data.length() > 0) {
                                    for (i = 0; i < data.length(); i++) {
                                        JSONObject itemAtIndex = data.optJSONObject(i);
                                        if (itemAtIndex != null) {
                                            if (itemAtIndex.optString("uniqueid") != null) {
                                                if (itemAtIndex.optString("uniqueid").equalsIgnoreCase("321654")) {
                                                    found = true;
                                                    break;
                                                }
                                            }
                                        }
                                    }

                                    if (!found) {
                                        // put appends in place to the array held by dataModel, so
                                        // no second put is needed.
                                        dataModel.optJSONArray("data").put(footerObj);
                                    }
                                }
                            }

                            // Any exception above jumps to the catch, and the model reaches
                            // changeDataModel in whatever state it had got to.
                            dataSourceStringData = JSONParser.getInstance().encode(dataModel.optJSONArray("data"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    return changeDataModel(dataModel);
                }

                @Override
                public void onComplete(JSONObject dataModel) {
                    notifyDataChanged(dataModel);
                }
            });

        } else if (trigger_event.equalsIgnoreCase("startRefreshing")) {
            // Starts the same refresh as a pull gesture.
            pullToRefreshListener.onRefresh();
        } else if (trigger_event.equalsIgnoreCase("hideUselessLoadMore")) {

            // Removes the last row with uniqueid 321654 from the current model in place and
            // animates its removal. For example, rows [a, b, 321654] give position 2 and
            // notifyItemRemoved(2).
            if (dataModel.optJSONArray("data") == null || dataModel.optJSONArray("data").length() <= 0)
                return null;

            int position = -1;
            for (int i = dataModel.optJSONArray("data").length() - 1; i >= 0; i--) {
                if (dataModel.optJSONArray("data").optJSONObject(i).optString("uniqueid").equalsIgnoreCase("321654")) {
                    position = i;
                    try {
                        dataModel.put("data", JSONUtils.removeFromJSONArray(dataModel.optJSONArray("data"), i));
                        break;
                    } catch (JSONException je) {
                        je.printStackTrace();
                    }
                }
            }

            final int toRemove = position;
            if (position != -1) {
                // The work step installs the trimmed model on the layout manager and adapter, and
                // the post step then animates the removal at the saved position.
                new TaskBuilder().addWorkOperation(new TaskBuilder.WorkOperation() {
                    @Override
                    public void doWork() {
                        miaRecyclerViewLayoutManager.setDataModel(dataModel);
                        miaRecyclerViewAdapter.setDataModel(dataModel);
                    }
                }).addPostOperation(new TaskBuilder.PostOperation() {
                    @Override
                    public void doWork() {
                        miaRecyclerViewAdapter.notifyItemRemoved(toRemove);
                    }
                }).build().run();
            }
        } else if (trigger_event.equalsIgnoreCase("pullToRefreshStopRefresh")) {
            try {
                MessageModel pullToRefreshStopRefresh = new MessageModel();
                pullToRefreshStopRefresh.setTrigger_event("pullToRefreshStopRefresh");
                // Passes the stop request on to every child of this component.
                getDispatcher().dispatchMessageToAllChilds(getComponent(), pullToRefreshStopRefresh);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    // Each refresh clears multi-selection, because the saved positions would point into old data.
    // It unlocks load-more, asks the target for a first page with extra_info "false", and fires
    // onAskReload.
    private PullToRefreshListener pullToRefreshListener = new PullToRefreshListener() {
        @Override
        public void onRefresh() {
            if (configuration.isMultiSelectionEnabled())
                selectedItems = new HashMap<>();


            MessageModel unlockLoadMore = new MessageModel();
            unlockLoadMore.setTrigger_event("unlockLoadMore");
            getDispatcher().dispatchMessage(getChildLoadMoreUID(), unlockLoadMore);


            MessageModel dataRequested = new MessageModel();
            dataRequested.setTrigger_event("dataRequested");
            // "false" tells the data source that this is not a next-page request.
            dataRequested.setExtra_info(Boolean.toString(false));
            // send through own dispatcher
            try {
                getDispatcher().dispatchMessage(onTargetUidRequested(), dataRequested);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // send through the parent container's dispatcher
            try {
                // The same request also goes through the parent container's dispatcher. A failure
                // on one path is only printed, so the other path still runs.
                getMiaBaseContainer().getParent().getDispatcher().dispatchMessage(onTargetUidRequested(), dataRequested);
            } catch (Exception e) {
                e.printStackTrace();
            }
            fireSignal("onAskReload", null);
        }
    };

    // Links the load-more child to this list: it supplies the view to watch, requests the next
    // page, and says whether the bottom is reached and whether more pages exist.
    private LoadMoreListener loadMoreListener = new LoadMoreListener() {
        @Override
        public View onLoadMoreTargetRequested() {
            return recyclerView;
        }

        // Locks the child so it cannot ask again until a refresh unlocks it. It sends the model's
        // "next" cursor as the message, with extra_info saying whether more pages exist.
        @Override
        public void onLoadMore() {
            MessageModel lockLoadMore = new MessageModel();
            lockLoadMore.setTrigger_event("lockLoadMore");
            getDispatcher().dispatchMessage(getChildLoadMoreUID(), lockLoadMore);

            MessageModel dataRequested = new MessageModel();
            dataRequested.setTrigger_event("dataRequested");
            dataRequested.setExtra_info(Boolean.toString(needsLoadMore(dataModel)));

            if (dataModel != null) {
                dataRequested.setMessage(dataModel.optString("next"));
            }
            // send through own dispatcher
            try {
                getDispatcher().dispatchMessage(onTargetUidRequested(), dataRequested);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // send through the parent container's dispatcher
            try {
                getMiaBaseContainer().getParent().getDispatcher().dispatchMessage(onTargetUidRequested(), dataRequested);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Removing "next" makes needsLoadMore false until a new model brings a cursor, so the
            // same page is not requested twice.
            if (dataModel != null)
                dataModel.remove("next");
        }

        // True only when the last row is visible and that row has uniqueid 321654. For example,
        // with 20 rows the last visible position must be 19 and row 19 must be that row.
        @Override
        public boolean hasReachedBottom() {
            return miaRecyclerViewLayoutManager != null &&
                    dataModel != null &&
                    dataModel.optJSONArray("data") != null &&
                    dataModel.optJSONArray("data").length() > 0 &&
                    miaRecyclerViewLayoutManager.findLastVisibleItemPosition() == dataModel.optJSONArray("data").length() - 1 &&
                    dataModel.optJSONArray("data").optJSONObject(dataModel.optJSONArray("data").length() - 1).optString("uniqueid").equalsIgnoreCase("321654");
        }

        // With null, the current model is checked. optString gives "" for a missing key, so the
        // result depends on the recycler existing, on there being child views or rows, and on
        // "next" being neither empty nor EOF in any case. For example, "page2" gives true and
        // "eof" gives false. Any exception gives false.
        @Override
        public boolean needsLoadMore(JSONObject dataModel) {
            if (dataModel == null) dataModel = MIARecyclerViewComponent.this.dataModel;

            try {
                boolean recyclerViewIsNotNull = recyclerView != null;
                boolean thereAreItems = recyclerView != null && (recyclerView.getChildCount() > 0 || dataModel.optJSONArray("data").length() > 0);
                boolean nextIsNotNull = dataModel.optString("next") != null;
                boolean nextIsNotEmpty = !dataModel.optString("next").equalsIgnoreCase("");
                boolean nextIsNotEOF = !dataModel.optString("next").equalsIgnoreCase("EOF");

                return recyclerViewIsNotNull && thereAreItems && nextIsNotNull && nextIsNotEmpty && nextIsNotEOF;
            } catch (Exception e) {
                return false;
            }
        }
    };

    // True only when flag_next is "concat_data" in any case, as set for appended pages in
    // dataChanged.
    private boolean hasNexted(JSONObject dataModel) {
        boolean nexted = false;
        if (dataModel != null) {
            try {
                nexted = dataModel.has("flag_next") && dataModel.optString("flag_next").equalsIgnoreCase("concat_data");
            } catch (Exception e) {
            }
        }
        return nexted;
    }

    // Called from onWork in every model-changing path. It tells all children to stop refreshing,
    // then passes the model through the section wrapper. If the wrapper throws, the model is
    // returned unchanged.
    private JSONObject changeDataModel(JSONObject dataModel) {
        try {
            MessageModel pullToRefreshStopRefresh = new MessageModel();
            pullToRefreshStopRefresh.setTrigger_event("pullToRefreshStopRefresh");
            getDispatcher().dispatchMessageToAllChilds(getComponent(), pullToRefreshStopRefresh);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            dataModel = miaListSectionWrapper.getAdaptedData(dataModel);
        } catch (Exception e) {

        }

        return dataModel;
    }

    // Installs a model on the field, the layout manager and the adapter, then redraws through the
    // wrapped adapter when editing is on, or else through the plain one.
    private void notifyDataChanged(JSONObject dataModel) {
        // The first visible position is read before the model changes, and finalizeNotify scrolls
        // back to it, so a reload keeps the top row in place (nothing visible, -1, scrolls nowhere).
        int index = miaRecyclerViewLayoutManager.findFirstVisibleItemPosition();
        this.dataModel = dataModel;
        if (miaRecyclerViewLayoutManager != null) {
            miaRecyclerViewLayoutManager.setDataModel(dataModel);
        }
        if (miaRecyclerViewAdapter != null) {
            miaRecyclerViewAdapter.setDataModel(dataModel);
        }

        if (recyclerView != null && wrappedAdapter != null) {
            finalizeNotify(wrappedAdapter, hasNexted(dataModel), index);
        } else if (recyclerView != null && miaRecyclerViewAdapter != null) {
            finalizeNotify(miaRecyclerViewAdapter, hasNexted(dataModel), index);
        } else if (recyclerView != null && recyclerView.getAdapter() != null) {
            finalizeNotify(recyclerView.getAdapter(), hasNexted(dataModel), index);
        }

    }

    // A full reload sets the adapter on the view again, which rebinds every view. An appended page
    // skips this so the loaded rows stay. Pending selections are replayed before scrolling back to
    // the saved top position.
    private void finalizeNotify(RecyclerView.Adapter adapter, boolean nexted, int index) {
        if (!nexted) {
            recyclerView.setAdapter(adapter);
        }

        adapter.notifyDataSetChanged();
        notifyDataAfterSelection();

        miaRecyclerViewLayoutManager.scrollToPosition(index);
    }

    private MIARecyclerEventListener miaRecyclerEventListener = new MIARecyclerEventListener() {
        @Override
        public void onItemViewClicked(View v) {
            // Ignores clicks on the header and footer rows, matched both by id and by a "from"
            // value. Other rows fire a select or deselect signal under multi-selection, then open
            // the detail.
            if (recyclerView == null || v == null) {
                return;
            }

            int position = recyclerView.getChildAdapterPosition(v);
            if (position != RecyclerView.NO_POSITION) {
                long id = miaRecyclerViewAdapter.getDataProvider().getItemId(position);

                long header = miaRecyclerViewAdapter.getDataProvider().transformStringId("456123");
                long footer = miaRecyclerViewAdapter.getDataProvider().transformStringId("321654");

                if (id != header && id != footer) {
                    JSONObject item = miaRecyclerViewAdapter.getDataProvider().getDataByPosition(position);
                    if (item.optString("from", null) != null && (item.optString("from").equalsIgnoreCase("header") || item.optString("from").equalsIgnoreCase("footer"))) {

                    } else {
                        if (configuration.isMultiSelectionEnabled()) {
                            // The signal depends on selectedItems at this position, and the map
                            // itself is not changed here.
                            if (hasViewSelection(position)) {
                                fireSignal("onDeselectCellAtIndex", position);
                            } else {
                                fireSignal("onSelectCellAtIndex", position);
                            }
                        }
                        // The row is read from dataModel by adapter position, so the adapter's
                        // positions must match indexes in the model's data array.
                        navigateToDetail(position, dataModel.optJSONArray("data").optJSONObject(position));
                    }
                }
            }
        }

        // Records the removal, then asks the animator to call the finish listener. RecyclerView
        // calls it right away when no animation is running, and otherwise when animations end.
        @Override
        public void onItemRemoved(int position) {
            if (recyclerView == null || position == RecyclerView.NO_POSITION) {
                return;
            }

            itemAnimatorListenerEvent.setType(ItemAnimatorListenerEvent.Type.REMOVED);
            itemAnimatorListenerEvent.setPosition(position);
            itemAnimatorListenerEvent.setLeft(false);

            itemAnimator.isRunning(itemAnimatorFinishedListener);
        }

        // Records a pin and its side. The finish listener does nothing for PINNED, so no data
        // changes.
        @Override
        public void onItemPinned(int position, boolean toLeft) {
            if (recyclerView == null || position == RecyclerView.NO_POSITION) {
                return;
            }

            itemAnimatorListenerEvent.setType(ItemAnimatorListenerEvent.Type.PINNED);
            itemAnimatorListenerEvent.setPosition(position);
            itemAnimatorListenerEvent.setLeft(toLeft);

            itemAnimator.isRunning(itemAnimatorFinishedListener);
        }

        @Override
        public void onItemUnpinned(int position) {
            if (recyclerView == null || position == RecyclerView.NO_POSITION) {
                return;
            }

            itemAnimatorListenerEvent.setType(ItemAnimatorListenerEvent.Type.UNPINNED);
            itemAnimatorListenerEvent.setPosition(position);
            itemAnimatorListenerEvent.setLeft(false);

            itemAnimator.isRunning(itemAnimatorFinishedListener);
        }

        // Fires both button signals with the row and tells every component that targets this uid
        // about the press.
        @Override
        public void onActionItem(View v, int position) {
            if (recyclerView == null || position == RecyclerView.NO_POSITION) {
                return;
            }

            JSONObject item = dataModel.optJSONArray("data").optJSONObject(position);

            fireSignal("onPressButtonInCell", item);
            fireSignal("onButtonContent", item);

            MessageModel onPressButtonInCell = new MessageModel(item, null, "onPressButtonInCell");
            getDispatcher().dispatchMessageToAllTargeting(onUidRequested(), onPressButtonInCell);
        }
    };

    // Builds the detail payload from a row and sends dispatch_segue and dispatch_category to the
    // target through this dispatcher and, when it exists, the parent's. The row's keys are copied
    // one level deep, so nested values are shared with the row.
    private void navigateToDetail(int position, JSONObject data) {
        fireSignal("onSelectCellAtIndex", position);
        fireSignal("onItemData", data);

        JSONObject detailData = new JSONObject();

        if (data != null && data.length() > 0) {
            Iterator<String> keys = data.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Object val = data.opt(key);
                try {
                    detailData.put(key, val);
                } catch (JSONException je) {
                    je.printStackTrace();
                }
            }
        }

        // Values of these keys that came from the row are removed first, so they do not survive
        // when this component's own value is null.
        detailData.remove("controller_args");
        detailData.remove("legacy_args");
        detailData.remove("context_args");

        if (controller_args != null)
            try {
                detailData.put("controller_args", controller_args);
            } catch (JSONException je) {
                je.printStackTrace();
            }

        if (legacy_args != null)
            try {
                detailData.put("legacy_args", legacy_args);
            } catch (JSONException je) {
                je.printStackTrace();
            }

        // Stores the full row list as an ArrayList under ds_data for the detail screen. This
        // happens only after some dataChanged has set the encoded data.
        if (dataSourceStringData != null) {
            ObjectStore objectStore = new ObjectStore(getContext());
            objectStore.store("ds_data", JSONUtils.JSONArrayToArrayList(dataModel.optJSONArray("data")));
        }

        try {
            // context_args holds the row as received. For example, row {"title":"A"} with
            // controller_args "c" yields
            // {"title":"A","controller_args":"c","context_args":{"title":"A"},"segue_route":"#"}.
            detailData.put("context_args", data);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // A non-empty segue_route from the row is kept. A missing or empty one becomes "#".
            if (detailData.has("segue_route") && detailData.opt("segue_route") != null && detailData.optString("segue_route").length() != 0) {

            } else {
                detailData.put("segue_route", "#");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        MessageModel dispatchSegue = new MessageModel(detailData, position, "dispatch_segue");
        MessageModel dispatchCategory = new MessageModel(detailData, position, "dispatch_category");
        getDispatcher().dispatchMessage(onTargetUidRequested(), dispatchSegue);
        getDispatcher().dispatchMessage(onTargetUidRequested(), dispatchCategory);
        if (getMiaBaseContainer().getParent() != null && getMiaBaseContainer().getParent().getDispatcher() != null) {
            getMiaBaseContainer().getParent().getDispatcher().dispatchMessage(onTargetUidRequested(), dispatchSegue);
            getMiaBaseContainer().getParent().getDispatcher().dispatchMessage(onTargetUidRequested(), dispatchCategory);
        }
    }

    private SelectionListener selectionListener = new SelectionListener() {
        @Override
        public void setItemChecked(View view, JSONObject item) {
            // Does nothing when multi-selection is off, when the item or view is missing, or when
            // the layout has no check view.
            if (!configuration.isMultiSelectionEnabled() || item == null || item.optString(configuration.getComparisonKey()) == null || view == null) {
                return;
            }

            TextView checkView = (TextView) view.findViewById(R.id.check);

            if (checkView == null) {
                return;
            }

            boolean found = false;

            for (Map.Entry<Integer, JSONObject> entry : selectedItems.entrySet()) {
                if (entry != null && entry.getKey() != null && entry.getValue() != null && entry.getValue().optString(configuration.getComparisonKey()) != null) {
                    if (entry.getValue().optString(configuration.getComparisonKey()).equalsIgnoreCase(item.optString(configuration.getComparisonKey()))) {
                        found = true;
                        break;
                    }
                }
            }

            checkView.setVisibility(found ? View.VISIBLE : View.GONE);
            // The icon text and font are set on every bind, so a recycled view always shows the
            // same glyph.
            checkView.setText(getResources().getString(R.string.icon_check));
            checkView.setTypeface(FontManager.getInstance(getContext()).getFont("fontawesome"));
        }
    };

    // Checks by position only, unlike setItemChecked, which matches by key.
    private boolean hasViewSelection(int position) {
        return selectedItems != null && selectedItems.size() != 0 && selectedItems.containsKey(position);
    }

    // Handles the last pending request. When data exists, selectItem calls back into this method,
    // so the list drains one request at a time and the full redraw runs once at the end. Without
    // data, the request goes back into the list and no redraw happens.
    private void notifyDataAfterSelection() {
        if (itemsToSelect.size() > 0) {
            selectItem(itemsToSelect.remove(itemsToSelect.size() - 1));
        } else {
            if (miaRecyclerViewAdapter != null) {
                miaRecyclerViewAdapter.notifyDataSetChanged();
            }
            if (wrappedAdapter != null) {
                wrappedAdapter.notifyDataSetChanged();
            }
        }
    }

    // Returns {"ds_data": rows}. JSONObject.put with a null value leaves the key out, so the
    // result is {} when there is no data array, and also when the model is null and the exception
    // is caught.
    private JSONObject getDataSourceData() {
        JSONObject dataSourceData = new JSONObject();
        try {
            dataSourceData.put("ds_data", dataModel.optJSONArray("data"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dataSourceData;
    }

    // Cached after the first lookup. A child without a uid caches "" through optString. A failed
    // lookup leaves null, so the next call tries again.
    private String getChildHeaderUID() {
        if (headerUid == null) {
            try {
                headerUid = ComponentUtils.getChildComponentByName(getComponent(), "list_header").optString("uid");
            } catch (Exception e) {
                headerUid = null;
            }
        }
        return headerUid;
    }

    private String getChildPullToRefreshUID() {
        if (pullToRefreshUid == null) {
            try {
                pullToRefreshUid = ComponentUtils.getChildComponentByName(getComponent(), "list_pull_refresh").optString("uid");
            } catch (Exception e) {
                pullToRefreshUid = null;
            }
        }
        return pullToRefreshUid;
    }

    private String getChildLoadMoreUID() {
        if (loadMoreUid == null) {
            try {
                loadMoreUid = ComponentUtils.getChildComponentByName(getComponent(), "list_continuous_load").optString("uid");
            } catch (Exception e) {
                loadMoreUid = null;
            }
        }
        return loadMoreUid;
    }

    // Reads the row before removing it so the edit signals can carry it. It then removes the row
    // from the model, installs the trimmed model and animates the removal. For example, removing
    // position 3 of 10 leaves 9 rows and fires onEditCellAtIndex with 3.
    private void finishRemoveItem(final int position) {
        final JSONObject item = dataModel.optJSONArray("data") == null ? null : dataModel.optJSONArray("data").optJSONObject(position);

        new TaskBuilder().addWorkOperation(new TaskBuilder.WorkOperation() {
            @Override
            public void doWork() {
                try {
                    dataModel.put("data", JSONUtils.removeFromJSONArray(dataModel.optJSONArray("data"), position));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                miaRecyclerViewLayoutManager.setDataModel(dataModel);
                miaRecyclerViewAdapter.setDataModel(dataModel);
            }
        }).addPostOperation(new TaskBuilder.PostOperation() {
            @Override
            public void doWork() {
                miaRecyclerViewAdapter.notifyItemRemoved(position);
                fireSignal("onEditCellAtIndex", position);
                fireSignal("onEditedItemData", item);
            }
        }).build().run();
    }

    // Normalizes row ids in place. A row without the comparison key takes "uniqid" when present,
    // or a counter id only when force-view-all is on. A row whose key value is 456123 or 321654 is
    // removed. With force-view-all off, a row with an empty key value is removed. It returns false
    // only when there is no data array.
    private final Predicate<JSONObject> checkItemID = new Predicate<JSONObject>() {
        @Override
        public boolean evaluate(JSONObject datamodel) {
            boolean emptyIDsAllowed = false;

            try {
                // Asks the target whether force-view-all is on. A missing or null reply fails the
                // cast or unboxing, and the setting stays false.
                emptyIDsAllowed = (Boolean) getDispatcher().dispatchMessage(onTargetUidRequested(), new MessageModel(null, null, "isForceViewAllEnabled"));
            } catch (Exception e) {

            }

            if (datamodel == null || datamodel.optJSONArray("data") == null)
                return false;

            for (int i = 0; i < datamodel.optJSONArray("data").length(); i++) {
                JSONObject item = datamodel.optJSONArray("data").optJSONObject(i);

                if (item == null) {
                    continue;
                }

                if (!item.has(configuration.getComparisonKey())) {
                    if (item.has("uniqid")) {
                        try {
                            item.put(configuration.getComparisonKey(), item.optString("uniqid"));
                        } catch (JSONException e) {
                            try {
                                // If copying uniqid fails, a counter id is used instead.
                                item.put(configuration.getComparisonKey(), integerUniqueId + "");
                                integerUniqueId++;
                            } catch (JSONException je2) {
                                je2.printStackTrace();
                            }
                        }
                    } else {
                        // For example, with comparison key "id" and force-view-all off,
                        // [{"id":""},{"uniqid":"7"},{"name":"x"}] becomes
                        // [{"id":"7","uniqid":"7"},{"name":"x"}]: the first row is removed and the
                        // last keeps no id.
                        if (emptyIDsAllowed) {
                            try {
                                item.put(configuration.getComparisonKey(), integerUniqueId + "");
                                integerUniqueId++;
                            } catch (JSONException je2) {
                                je2.printStackTrace();
                            }
                        }
                        continue;
                    }
                } else {
                    if (!"456123".equalsIgnoreCase(item.optString(configuration.getComparisonKey())) && !"321654".equalsIgnoreCase(item.optString(configuration.getComparisonKey()))) {
                        if (emptyIDsAllowed) {
                            continue;
                        } else {
                            if (item.optString(configuration.getComparisonKey()) == null || item.optString(configuration.getComparisonKey()).equalsIgnoreCase("")) {
                                try {
                                    datamodel.put("data", JSONUtils.removeFromJSONArray(datamodel.optJSONArray("data"), i));
                                    // The next row has moved up to i, so look at i again.
                                    i--;
                                } catch (JSONException je) {
                                    je.printStackTrace();
                                }
                            }
                        }
                    } else {
                        try {
                            datamodel.put("data", JSONUtils.removeFromJSONArray(datamodel.optJSONArray("data"), i));
                            i--;
                        } catch (JSONException je) {
                            je.printStackTrace();
                        }
                        continue;
                    }
                }
            }

            return true;
        }
    };

    @Override
    public boolean shouldDisableJunctions() {
        return false;
    }

    // SPECIFIC FUNCTIONS API
    // ------------------------
    public void setDataExternally(Object data) {
        setData(data);
    }

    // A JSONObject goes straight to sectioning, without checkItemID. A JSONArray is wrapped as
    // {"data": array} and normalized first. Null or any other type gives a null model.
    private void setData(final Object object) {

        queue.enqueue(new DataOperation() {

            @Override
            public JSONObject onWork() {
                JSONObject adaptedModel = null;
                if (object != null) {
                    if (object instanceof JSONObject) {
                        adaptedModel = changeDataModel((JSONObject) object);
                    } else if (object instanceof JSONArray) {
                        JSONObject dataModel = new JSONObject();
                        try {
                            dataModel.put("data", object);
                        } catch (JSONException je) {
                            je.printStackTrace();
                        }

                        checkItemID.evaluate(dataModel);
                        adaptedModel = changeDataModel(dataModel);
                    }
                }

                return adaptedModel;
            }

            @Override
            public void onComplete(JSONObject dataModel) {
                notifyDataChanged(dataModel);
            }
        });
    }

    // Toggles every row whose comparison key value equals the request's, ignoring case. Each row
    // is keyed by its index in selectedItems. A redraw follows. Selecting {"id":"5"} twice selects
    // and then deselects the rows with id 5. With no data array, the request waits in
    // itemsToSelect.
    private void selectItem(Object object) {
        if (object != null && object instanceof JSONObject) {
            JSONObject jsonObject = (JSONObject) object;

            if (jsonObject.has(configuration.getComparisonKey()) && jsonObject.optString(configuration.getComparisonKey()) != null) {

                if (dataModel != null && dataModel.optJSONArray("data") != null) {

                    for (int i = 0; i < dataModel.optJSONArray("data").length(); i++) {
                        JSONObject item = dataModel.optJSONArray("data").optJSONObject(i);

                        if (item != null && item.has(configuration.getComparisonKey()) && item.optString(configuration.getComparisonKey()) != null) {

                            if (!jsonObject.optString(configuration.getComparisonKey()).equalsIgnoreCase(item.optString(configuration.getComparisonKey()))) {
                                continue;
                            }
                            if (selectedItems.containsKey(i)) {
                                selectedItems.remove(i);
                            } else {
                                selectedItems.put(i, item);
                            }
                        }
                    }
                    notifyDataAfterSelection();
                } else {
                    itemsToSelect.add(jsonObject);
                }
            }
        }
    }

    // Replaces the whole selection. Both collections are cleared first, so an empty array or a
    // non-array only clears them, with no redraw.
    private void setSelectedItems(Object object) {
        itemsToSelect.clear();
        selectedItems.clear();

        if (object != null && object instanceof JSONArray) {
            JSONArray jsonArray = (JSONArray) object;

            if (jsonArray.length() == 0) {
                return;
            }

            for (int i = 0; i < jsonArray.length(); i++) {
                if (jsonArray.opt(i) != null && jsonArray.optJSONObject(i).optString(configuration.getComparisonKey()) != null) {
                    selectItem(jsonArray.opt(i));
                }
            }
        }
    }

    // Accepts {"data":[...]} or a bare array. Any other non-null object becomes an empty array,
    // which removes nothing but still rebuilds the model. Null input, or no current data array,
    // returns null.
    private void removeItems(final Object object) {
        queue.enqueue(new DataOperation() {

            @Override
            public JSONObject onWork() {
                JSONArray jsonArray = null;

                if (object != null) {
                    if (object instanceof JSONObject && ((JSONObject) object).has("data") && ((JSONObject) object).optJSONArray("data") != null) {
                        jsonArray = ((JSONObject) object).optJSONArray("data");
                    } else if (object instanceof JSONArray) {
                        jsonArray = (JSONArray) object;
                    } else {
                        jsonArray = new JSONArray();
                    }
                }

                if (jsonArray == null) {
                    return null;
                } else {
                    JSONArray data = dataModel != null ? dataModel.optJSONArray("data") : null;

                    if (data == null) {
                        return null;
                    } else {
                        JSONArray newData = new JSONArray();

                        for (int i = 0; i < data.length(); i++) {
                            JSONObject item = data.optJSONObject(i);

                            boolean found = false;
                            for (int j = 0; j < jsonArray.length(); j++) {
                                JSONObject jsonObject = jsonArray.optJSONObject(j);

                                // Rows match by identity, not by content, so only objects that are
                                // the very instances held in the current model are removed.
                                if (item == jsonObject) {
                                    found = true;
                                }
                            }
                            if (!found) {
                                newData.put(item);
                            }
                        }

                        // The rebuilt model carries only "data", so top-level keys such as "next"
                        // are not kept.
                        JSONObject model = new JSONObject();
                        try {
                            model.put("data", newData);
                        } catch (JSONException je) {
                            je.printStackTrace();
                        }
                        return changeDataModel(model);
                    }

                }
            }

            @Override
            public void onComplete(JSONObject dataModel) {
                notifyDataChanged(dataModel);
            }
        });
    }

    // The refresh receptor only redraws the current model. Unlike pullToRefreshListener.onRefresh,
    // it does not request data.
    private void onRefresh(Object object) {
        notifyDataChanged(dataModel);
    }

}
