/*
 * Builds one screen as a Fragment from a JSON configuration that must be set before the view is
 * created. onCreateView asks ComponentMapper for component descriptors, keeps those the Component
 * factory can build, and creates the view tree: a RelativeLayout with sticky top and bottom bars
 * around a fixed or scrolling wrapper that holds a vertical LinearLayout. On the first pre-draw it
 * measures that LinearLayout, works out pixels per weight unit, builds every component into one
 * child-fragment transaction and links junctions. Later visibility changes resize components from
 * the same measurements. Containers nest through parent and childs, and state changes bubble up to
 * the root.
 */
package com.zentetix.miacore.components.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.zentetix.miacore.R;
import com.zentetix.miacore.ads.InterstitialManager;
import com.zentetix.miacore.components.ComponentMapper;
import com.zentetix.miacore.components.MIAContainerEvents;
import com.zentetix.miacore.components.MIAContainerResumeComponent;
import com.zentetix.miacore.components.MIADispatcher;
import com.zentetix.miacore.components.MIANoDataViewComponent;
import com.zentetix.miacore.components.MIAPagerIndicatorComponent;
import com.zentetix.miacore.components.MIASeparatorView;
import com.zentetix.miacore.components.MIAStyler;
import com.zentetix.miacore.components.MIAToolbarComponent;
import com.zentetix.miacore.components.MIAUIControlComponent;
import com.zentetix.miacore.components.context.ContextManager;
import com.zentetix.miacore.components.listeners.ComponentsVisibilityListener;
import com.zentetix.miacore.components.listeners.ControllerListener;
import com.zentetix.miacore.components.navbar.MIANavbarStyler;
import com.zentetix.miacore.components.recycler.wrapped.MIAWrappedRecyclerViewComponent;
import com.zentetix.miacore.core.ComponentContainer;
import com.zentetix.miacore.core.NavigationHelper;
import com.zentetix.miacore.input.MIAInputManager;
import com.zentetix.miacore.junctions.MIAJunctionProcessor;
import com.zentetix.miacore.logger.Channel;
import com.zentetix.miacore.logger.Logger;
import com.zentetix.miacore.provider.Factory;
import com.zentetix.miacore.provider.factories.Component;
import com.zentetix.miacore.utils.ActivityUtils;
import com.zentetix.miacore.utils.ComponentUtils;
import com.zentetix.miacore.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MIABaseContainer extends Fragment implements ControllerListener, ComponentsVisibilityListener {

    /**
     * Null for a root container. When set, isChildController returns true, and ready and
     * state-change notifications are forwarded to this parent.
     */
    private MIABaseContainer parent;
    private MIAContainerEvents parentContainerEvents;
    private MIAContainerResumeComponent containerResume;
    private FragmentActivity fragmentActivity;
    /**
     * Nested containers keyed by instance id. newInstance starts it as an empty HashMap, and
     * addChild writes into it.
     */
    private Map<String, MIABaseContainer> childs;
    private MIADispatcher dispatcher;
    private JSONObject configuration;
    private MIAJunctionProcessor junctionProcessor;
    private JSONArray junctions;
    /**
     * Rebuilt empty on every onCreateView and filled by fetchComponent in the order of found. A
     * component whose construction throws is left out, so it can be shorter than found.
     */
    private ArrayList<MIABaseComponent> components;
    /**
     * Descriptors collected during mapping in callback order, plus a synthetic "container"
     * descriptor when none was reported.
     */
    private ArrayList<ComponentSingleton> found;
    /**
     * Set from inside the mapper callback, which is why it is a field rather than a local.
     */
    boolean containerResumeComponentFound;
    /**
     * View hierarchy: window (RelativeLayout) holds the top bar, the bottom bar and either
     * wrapperContainer or scrollingContainer wrapping it. wrapperContainer holds linearContainer
     * plus any overlay components.
     */
    private RelativeLayout wrapperContainer;
    private LinearLayout linearContainer;
    private LinearLayout stickedBottomContainer;
    private LinearLayout stickedTopContainer;
    private ScrollView scrollingContainer;
    /**
     * Snapshot of linearContainer's size taken at the first pre-draw. It is not re-measured when
     * visibility changes later.
     */
    private float width;
    private float weight;
    /**
     * Pixels given to one unit of component weight: (measured height − summed vertical margins) /
     * total visible weight, or 0 when no visible component has weight.
     */
    private float weightDelta;
    private float height;
    private ContextManager contextManager;
    private MIAInputManager miaInputManager;
    /**
     * Defaults to true. onComponentsReady re-applies it so the state-change chain runs once
     * components exist.
     */
    private boolean enabled = true;
    /**
     * False until onComponentsReady runs. onResume skips the activity UI refresh, interstitial pop
     * and resume bookkeeping while it is false.
     */
    private boolean loaded = false;
    /**
     * Used as the key in a parent's childs map, in log lines, and in ActivityUtils resume/pause
     * bookkeeping.
     */
    private String instanceId = "";


    public void setParentContainerEvents(MIAContainerEvents parentContainerEvents) {
        this.parentContainerEvents = parentContainerEvents;
    }

    public MIAContainerEvents getParentContainerEvents() {
        return parentContainerEvents;
    }

    public void setContainerResume(MIAContainerResumeComponent containerResume) {
        this.containerResume = containerResume;
    }

    public MIAContainerResumeComponent getContainerResume() {
        return containerResume;
    }

    /**
     * Stores the flag, then walks up to the root container so it can refresh its navbar buttons.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        onChildStateChanged();
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Creates a root container with an empty child map and a dispatcher that receives this
     * fragment for both of its constructor arguments. No context manager is set, so onCreateView
     * will call ContextManager.load for it.
     */
    public static MIABaseContainer newInstance() {
        Bundle args = new Bundle();
        MIABaseContainer fragment = new MIABaseContainer();
        fragment.setParent(null);
        fragment.setChilds(new HashMap<String, MIABaseContainer>());
        fragment.setArguments(args);
        fragment.setDispatcher(new MIADispatcher(fragment, fragment));
        fragment.setJunctionProcessor(new MIAJunctionProcessor());
        return fragment;
    }

    public ContextManager getContextManager() {
        return contextManager;
    }

    public void setContextManager(ContextManager contextManager) {
        this.contextManager = contextManager;
    }

    /**
     * Reads the configuration, collects buildable component descriptors and returns the empty view
     * skeleton. The components themselves are only built later, in the pre-draw listener from
     * onViewCreated, once linearContainer has a real size.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Reset because the view can be recreated. onResume must not refresh the activity until
        // the new components report ready.
        loaded = false;

        // Starts a fresh list so components from a previous view are not linked or notified again.
        // The configuration is dereferenced here, before the null check further down.
        components = new ArrayList<>();
        junctions = configuration.optJSONArray("junctions");

        miaInputManager = new MIAInputManager(getActivity());

        // Without a supplied context manager, ContextManager.load is handed this container. With
        // one, every entry from the activity's intent is merged into it.
        if (contextManager == null) {
            ContextManager.load(this);
        } else {
            ContextManager toMerge = ContextManager.getFromIntent(getActivity().getIntent());
            contextManager.addAll(toMerge.get());
        }

        // Only kept when the activity implements ComponentContainer. Otherwise it stays unset, so
        // every later instanceof check skips the activity callbacks.
        if (getActivity() instanceof ComponentContainer)
            fragmentActivity = getActivity();

        found = new ArrayList<>();
        containerResumeComponentFound = false;

        // The mapper reports each component in the configuration with its depth and uid. Names
        // with no class in the Component factory throw inside the try, are printed and are dropped
        // from found.
        ComponentMapper.getInstance().mapComponentWrapper(configuration, new ComponentMapper.MapperCallbacks() {
            @Override
            public void onComponentFound(JSONObject component, int depth, String uid) {
                try {
                    if (Factory.of(Component.class).getComponentClass(component.optString("name")) == null)
                        throw new Exception();
                    found.add(new ComponentSingleton(component, depth, uid));

                    // A configured component named "container" (any case) stands in for the
                    // default resume component, so the synthetic one is not added.
                    if ("container".equalsIgnoreCase(component.optString("name")))
                        containerResumeComponentFound = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Every container ends up with a "container" descriptor to build. When the configuration
        // has none, a default with name and uid "container" is appended last. callOnReceiveData
        // looks it up by that name.
        if (!containerResumeComponentFound)
            found.add(getContainerResumeDefaultComponent());

        // Starts with LinearLayout params because getParamsForThisFragment casts the view's params
        // to LinearLayout.LayoutParams.
        RelativeLayout window = new RelativeLayout(getContext());
        window.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        // With no configuration only the bare window is returned, with no sticky bars or
        // linearContainer.
        if (configuration == null) {
            window.setLayoutParams(getParamsForThisFragment(window));
        } else {

            /*** bottom container ***/
            stickedBottomContainer = new LinearLayout(getContext());
            // Added first and given a resource id so that the scrolling or fixed wrapper can be
            // placed ABOVE it with RelativeLayout rules.
            stickedBottomContainer.setTag("stickedBottomContainer");
            stickedBottomContainer.setId(R.id.sticked_bottom_container);
            stickedBottomContainer.setClipChildren(false);
            stickedBottomContainer.setClipToPadding(false);
            RelativeLayout.LayoutParams stickedBottomContainerParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            stickedBottomContainerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
            stickedBottomContainer.setLayoutParams(stickedBottomContainerParams);
            stickedBottomContainer.setOrientation(LinearLayout.VERTICAL);
            window.addView(stickedBottomContainer);

            /*** top container ***/
            stickedTopContainer = new LinearLayout(getContext());
            // Same setup as the bottom bar but aligned to the parent top. Its id anchors the
            // wrapper's BELOW rule.
            stickedTopContainer.setTag("stickedTopContainer");
            stickedTopContainer.setId(R.id.sticked_top_container);
            stickedTopContainer.setClipChildren(false);
            stickedTopContainer.setClipToPadding(false);
            RelativeLayout.LayoutParams stickedTopContainerParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            stickedTopContainerParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 1);
            stickedTopContainer.setLayoutParams(stickedTopContainerParams);
            stickedTopContainer.setOrientation(LinearLayout.VERTICAL);
            window.addView(stickedTopContainer);

            // layout_params.fixed_content is parsed as a float and compared with 1. For example
            // "1" or "1.0" gives a fixed, non-scrolling wrapper, while a missing value defaults to
            // "0" and gives a ScrollView.
            if (configuration != null && configuration.optJSONObject("layout_params") != null && Float.parseFloat(configuration.optJSONObject("layout_params").optString("fixed_content", "0")) == 1f) {

                /*** wrapper container ***/
                wrapperContainer = new RelativeLayout(getContext());
                // Fills the space between the two sticky bars directly, so content taller than
                // that space is not scrollable.
                wrapperContainer.setTag("wrapperContainer");
                RelativeLayout.LayoutParams wrapperParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                wrapperParams.addRule(RelativeLayout.BELOW, R.id.sticked_top_container);
                wrapperParams.addRule(RelativeLayout.ABOVE, R.id.sticked_bottom_container);
                wrapperContainer.setLayoutParams(wrapperParams);
                window.addView(wrapperContainer);

            } else {

                /*** scrollingContainer container ***/
                scrollingContainer = new ScrollView(getContext());
                scrollingContainer.setTag("scrollingContainer");
                // Height 0 together with the BELOW and ABOVE rules lets RelativeLayout stretch the
                // ScrollView to exactly the gap between the sticky bars.
                RelativeLayout.LayoutParams scrollingParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
                scrollingParams.addRule(RelativeLayout.BELOW, R.id.sticked_top_container);
                scrollingParams.addRule(RelativeLayout.ABOVE, R.id.sticked_bottom_container);
                scrollingContainer.setLayoutParams(scrollingParams);
                scrollingContainer.setFillViewport(true); // fill linear layouts
                window.addView(scrollingContainer);

                /*** wrapper container ***/
                wrapperContainer = new RelativeLayout(getContext());
                wrapperContainer.setTag("wrapperContainer");
                // FrameLayout params because the parent is a ScrollView. onComponentsReady casts
                // to this type, but only in this scrolling branch.
                FrameLayout.LayoutParams wrapperParams = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                wrapperContainer.setLayoutParams(wrapperParams);
                scrollingContainer.addView(wrapperContainer);

            }

            /*** vertical container ***/
            linearContainer = new LinearLayout(getContext());
            // Hosts all non-sticky, non-overlay components in vertical order. Its measured height
            // is the base for weighted sizing.
            linearContainer.setTag("linearContainer");
            linearContainer.setLayoutParams(new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            linearContainer.setOrientation(LinearLayout.VERTICAL);
            wrapperContainer.addView(linearContainer);

            // Only style items whose id is "container" (any case) are applied here, using their
            // "#" rules on wrapperContainer. Component-specific rules are matched later in
            // fetchComponent.
            if (configuration.optJSONArray("styles") != null) {
                JSONArray styles = configuration.optJSONArray("styles");
                for (int i = 0; i < styles.length(); i++) {
                    JSONObject style = styles.optJSONObject(i);
                    if (style != null) {
                        JSONArray items = style.optJSONArray("items");
                        if (items != null) {
                            for (int j = 0; j < items.length(); j++) {
                                JSONObject item = items.optJSONObject(j);
                                if (item != null) {
                                    String id = item.optString("id");
                                    JSONObject rules = item.optJSONObject("rules");
                                    if (id != null && rules != null ) {
                                        if (id.equalsIgnoreCase("container"))
                                            MIAStyler.bindStyle(getContext(), wrapperContainer, rules.optJSONObject("#"));
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // Applies the configured margins and any match_parent width/height to the window's
            // LinearLayout params.
            window.setLayoutParams(getParamsForThisFragment(window));

            /* if this is not a child controller, remove the mia_pager_tabs layout, which is contained by paged_layout */
            if (!isChildController()) {
                LinearLayout paged_layout = (LinearLayout) getActivity().findViewById(R.id.paged_layout);
                if (paged_layout != null) {
                    View mia_pager_component_tabs = paged_layout.findViewById(R.id.mia_pager_component_tabs);
                    paged_layout.removeView(mia_pager_component_tabs);
                }
            }
        }

        return window;
    }

    /**
     * Building is deferred to the first pre-draw of linearContainer, because weighted heights need
     * its measured height, which is 0 before layout.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ViewTreeObserver.OnPreDrawListener preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {

                // Removed first so the build runs only once per view. Returning true at the end
                // lets this frame draw.
                linearContainer.getViewTreeObserver().removeOnPreDrawListener(this);

                width = linearContainer.getWidth();
                height = linearContainer.getHeight();
                weight = 0f;
                float margins = 0f;

                // Margins are summed for every descriptor, but weight only for visible ones. For
                // example, with height 1000, two visible components each with 10 top and 10 bottom
                // margin, and weights 1 and 3: margins = 40, weight = 4, so weightDelta = (1000 −
                // 40) / 4 = 240.
                for (ComponentSingleton component : found) {
                    if (component != null) {
                        margins += ComponentUtils.getMarginTop(getContext(), component.getComponent());
                        margins += ComponentUtils.getMarginBottom(getContext(), component.getComponent());
                        weight += (ComponentUtils.getVisibility(component.getComponent()) == View.VISIBLE) ? ComponentUtils.getWeight(component.getComponent()) : 0;
                    }
                }

                // Guards the division. With no visible weight, every weighted size computes to 0.
                if (weight <= 0)
                    weightDelta = 0;
                else
                    weightDelta = (height - margins) / weight;

                // The navbar styler is added as a child fragment, tagged by its class's simple
                // name, in the same transaction as the components. It is not placed in the
                // components list.
                MIANavbarStyler navbar = new MIANavbarStyler();
                navbar.setContext(getContext());
                navbar.setMiaBaseContainer(MIABaseContainer.this);
                FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                transaction.add(navbar, MIANavbarStyler.class.getSimpleName());

                // fetchComponent creates each component, places its host view and adds it to this
                // single transaction. The list order therefore decides the vertical order inside
                // each bar and in linearContainer.
                for (ComponentSingleton componentFound : found)
                    fetchComponent(transaction, componentFound);

                // commit throws IllegalStateException once state has been saved, so it falls back
                // to commitAllowingStateLoss. If both fail, both traces are printed and the
                // components are not attached.
                try {
                    transaction.commit();
                } catch (Throwable t) {
                    try {
                        transaction.commitAllowingStateLoss();
                    } catch (Throwable tt) {
                        t.printStackTrace();
                        tt.printStackTrace();
                    }
                }

                // Runs after the commit has been scheduled and once the components list is
                // complete, because junction linking looks components up in that list.
                for (MIABaseComponent component : components) component.onFetchChildComponents();
                junctionProcessor.linkJunctions(junctions, components);

                return true;
            }
        };

        linearContainer.getViewTreeObserver().addOnPreDrawListener(preDrawListener);
    }

    /**
     * The input manager is started on every resume and stopped in onPause. The other steps wait
     * for loaded, so a resume that comes before the components are ready does not refresh the
     * activity.
     */
    @Override
    public void onResume() {
        super.onResume();
        Logger.onChannel(Channel.DEBUG, "# container-on-resume : " + instanceId);
        miaInputManager.start();
        if(loaded) {
            if (fragmentActivity instanceof ComponentContainer) {
                ((ComponentContainer) fragmentActivity).updateUI();
            }
            InterstitialManager.getInstance().pop();
            ActivityUtils.setLastCCResumed(instanceId);
        }
    }

    /**
     * Always stops input and records this id as the last paused container, whether or not
     * components have loaded.
     */
    @Override
    public void onPause() {
        super.onPause();
        Logger.onChannel(Channel.DEBUG, "# container-on-paused : " + instanceId);
        miaInputManager.stop();
        ActivityUtils.setLastCCPaused(instanceId);
    }

    /**
     * Refreshes the activity UI whenever the fragment is shown or hidden. Unlike onResume, it does
     * not wait for loaded.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (fragmentActivity instanceof ComponentContainer)
            ((ComponentContainer) fragmentActivity).updateUI();
    }

    /**
     * notifies all components that they are ready, informs the parent container
     * if this is a child controller and marks this container as loaded.
     */
    @Override
    public void onComponentsReady() {
        // Each component is told first, then the parent is notified, and only after that is the
        // container marked loaded.
        for (MIABaseComponent component : components)
            component.onComponentsReady();

        if (isChildController())
            parent.onChildComponentsReady(this);

        loaded = true;

        if (scrollingContainer != null) {
            scrollingContainer.scrollTo(0, 0);
            // proveriti da li ima djece, ukoliko ih nema,
            // onda se namjesti contentLayoutParams height = MATCH_PARENT
            int childCount = wrapperContainer.getChildCount();
            // A count of 1 means the wrapper holds only linearContainer, with no overlay views.
            // Its height is then set back to MATCH_PARENT.
            if (childCount <= 1) {
                FrameLayout.LayoutParams wrapperParams = (FrameLayout.LayoutParams) wrapperContainer.getLayoutParams();
                wrapperParams.height = FrameLayout.LayoutParams.MATCH_PARENT;
                wrapperContainer.setLayoutParams(wrapperParams);
            }
        }

        // Calling setEnabled again re-runs onChildStateChanged now that the components list is
        // filled, so the root can find its navbar styler by name.
        if (enabled) setEnabled(true);
    }

    /**
     * @param miaBaseContainer the instance of child container
     */
    @Override
    public void onChildComponentsReady(MIABaseContainer miaBaseContainer) {
        // Only logs here. It is the hook a parent container receives from each child in
        // onComponentsReady.
        Logger.onChannel(Channel.DEBUG, "# components of child controller " + miaBaseContainer.getInstanceId() + " are all ready.");
    }

    /**
     * True whenever a parent has been set.
     */
    @Override
    public boolean isChildController() {
        return parent != null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every component gets the result first, in list order, and then the Fragment superclass
        // handles it.
        for (MIABaseComponent component : components)
            component.onActivityResult(requestCode, resultCode, data);

        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * method triggered whenever some component in this container
     * is turned visible or invisible.
     *
     * The weights and margins of all visible components are summed up
     * to recalculate the height per weight unit, and then each visible
     * component's layout is resized.
     *
     * @param component which turned visible or invisible
     *
     */
    @Override
    public void onComponentVisibilityChanged(MIABaseComponent component) {

        // Unlike the first pre-draw pass, margins are only counted here for components that have
        // UI and are currently visible. height is still the size measured at the first pre-draw.
        weight = 0f;
        float margins = 0f;

        for (MIABaseComponent c : components) {
            if (c != null) {
                if (c.getRootView() != null) {
                    if (c.hasUI() && c.getRootView().getVisibility() == View.VISIBLE) {
                        margins += ComponentUtils.getMarginTop(getContext(), c.getComponent());
                        margins += ComponentUtils.getMarginBottom(getContext(), c.getComponent());
                        weight += (c.getRootView().getVisibility() == View.VISIBLE) ? ComponentUtils.getWeight(c.getComponent()) : 0;
                    }
                }
            }
        }

        if (weight <= 0)
            weightDelta = 0;
        else
            weightDelta = (height - margins) / weight;

        // Only the component that changed, and only if it is now visible with UI, gets a new
        // pre-draw listener.
        if (component != null)
            if (component.getRootView() != null)
                if (component.hasUI() && component.getRootView().getVisibility() == View.VISIBLE)
                    component.addPreDrawListener();

        for (MIABaseComponent c : components) {

            if (c != null)
                if (c.getRootView() != null)
                    if (c.hasUI() && c.getRootView().getVisibility() == View.VISIBLE) {

                        // These locals shadow the width, height and weight fields. They hold one
                        // component's configured values.
                        float width = ComponentUtils.getWidth(getContext(), c.getComponent());
                        float height = ComponentUtils.getHeight(getContext(), c.getComponent());
                        float weight = ComponentUtils.getWeight(c.getComponent());


                        ViewGroup.LayoutParams params = c.getRootView().getLayoutParams();
                        params.width = (int) width;
                        // Weighted components get weightDelta × weight, and others get their
                        // configured height. For example, weightDelta 240 and weight 0.5 give 120
                        // px. Components that are now hidden keep their old params.
                        params.height = (weight > 0) ? (int) (weightDelta * weight) : (int) height;
                        c.getRootView().setLayoutParams(params);
                    }
        }
    }


    /**
     * Builds one component from its descriptor, finds its style rules, places a host view
     * according to placement rules and adds it to the given transaction. On any failure the trace
     * is printed and the component is skipped.
     */
    private void fetchComponent(FragmentTransaction transaction, ComponentSingleton componentSingleton) {
        JSONObject rules = null;
        try {
            // A missing styles array throws on purpose, and the catch below makes rules an empty
            // object. If styles exist but no item matches, rules stays null.
            JSONArray styles = configuration.optJSONArray("styles");
            if (styles == null) throw new Exception();
            for (int i = 0; i < styles.length(); i++) {
                JSONArray items = styles.optJSONObject(i).optJSONArray("items");
                if (items == null) continue;
                for (int j = 0; j < items.length(); j++) {
                    String confId = items.optJSONObject(j).optString("id");
                    String compId = componentSingleton.getUid();
                    if (confId == null || compId == null) continue;
                    // An item matches when its id equals the uid or ends with "." plus the uid.
                    // For example, uid "list" matches "list" and "main.list" but not "mylist".
                    // break only leaves the inner loop, so a match in a later style group
                    // overwrites an earlier one.
                    if (confId.equalsIgnoreCase(compId) || confId.endsWith("." + compId)) {
                        rules = items.optJSONObject(j).optJSONObject("rules");
                        break;
                    }
                }
            }
        } catch (Exception e) {
            // Also reached if a style entry or item is not an object. That resets rules to empty
            // even if an earlier match was found.
            rules = new JSONObject();
        }

        try {
            // Writes the uid into the descriptor JSON that is handed to the component, so the
            // component can read it back.
            componentSingleton.getComponent().put("uid", componentSingleton.getUid());
        } catch (JSONException e) {
            e.printStackTrace();
        }


        try {
            // if it's a form, enable screen resize on keyboard enter.
            if (componentSingleton.getComponent().optString("name").equalsIgnoreCase("form_component") &&
                    getActivity() instanceof ComponentContainer)
                ((ComponentContainer) getActivity()).setResizeableOnKeyboardEnter(true);

            // Context, descriptor, rules, dispatcher and container are all set before the make*
            // calls and onUidRequested, in this order.
            MIABaseComponent baseComponent = Factory.of(Component.class).getComponent(componentSingleton.getComponent().optString("name"));
            baseComponent.setContext(getContext());
            baseComponent.setComponent(componentSingleton.getComponent());
            baseComponent.setRules(rules);
            baseComponent.setDispatcher(dispatcher);
            baseComponent.setMiaBaseContainer(this);
            /* make component dispatchable */
            baseComponent.makeDispatchable();

            /* make component junction-able. */
            baseComponent.makeJunctionable(baseComponent);
            baseComponent.makeJunctionableAtRuntime(baseComponent);

            // The uid returned by the component is used as its fragment tag and as the source of
            // its host view id.
            String uid = baseComponent.onUidRequested();


            // UI components get a LinearLayout host view and go through replace. Components
            // without UI are added as headless fragments.
            if (baseComponent.hasUI()) {

                float width = ComponentUtils.getWidth(getContext(), componentSingleton.getComponent());
                float height = ComponentUtils.getHeight(getContext(), componentSingleton.getComponent());
                float weight = ComponentUtils.getWeight(componentSingleton.getComponent());
                float left = ComponentUtils.getMarginLeft(getContext(), componentSingleton.getComponent());
                float top = ComponentUtils.getMarginTop(getContext(), componentSingleton.getComponent());
                float right = ComponentUtils.getMarginRight(getContext(), componentSingleton.getComponent());
                float bottom = ComponentUtils.getMarginBottom(getContext(), componentSingleton.getComponent());

                int visibility = ComponentUtils.getVisibility(componentSingleton.getComponent());
                int gravity = ComponentUtils.getAlign(componentSingleton.getComponent());
                int viewId = getUidIntegerForm(uid);
                String placement = ComponentUtils.getPlacement(componentSingleton.getComponent());

                // Recycler components always wrap their content, and their weight is ignored.
                if (baseComponent instanceof MIAWrappedRecyclerViewComponent) {
                    weight = 0f;
                    height = LinearLayout.LayoutParams.WRAP_CONTENT;
                }

                // Each UI component is hosted in its own LinearLayout, whose id is the target for
                // transaction.replace below.
                LinearLayout layoutContainer = new LinearLayout(getContext());
                baseComponent.setRootView(layoutContainer);
                baseComponent.getRootView().setVisibility(visibility);
                layoutContainer.setId(viewId);
                // Visible weighted components get weightDelta × weight, visible unweighted ones
                // get their configured height, and hidden ones get 0.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) width, ((weight > 0) && visibility == View.VISIBLE) ? (int) (weightDelta * weight) : ((visibility == View.VISIBLE) ? (int) height : 0));
                params.leftMargin = (int) left;
                params.topMargin = (int) top;
                params.rightMargin = (int) right;
                params.bottomMargin = (int) bottom;
                params.gravity = gravity;
                // A separator whose height resolved to MATCH_PARENT or WRAP_CONTENT (both
                // negative) is set to one density-independent pixel instead, converted through the
                // screen density.
                if (baseComponent instanceof MIASeparatorView && params.height < 0) {
                    params.height = (int) getResources().getDisplayMetrics().density;
                    params.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
                }
                if (baseComponent instanceof MIAUIControlComponent) {
                    params.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
                    layoutContainer.setGravity(params.gravity);
                }

                layoutContainer.setLayoutParams(params);
                // Placement precedence: args.banner_sticks top or bottom, then placement
                // sticky_top or sticky_bottom, then the pager indicator in the activity's
                // paged_layout, then the two search view identifiers in the top bar, then no-data
                // and toolbar overlays, otherwise linearContainer.
                if (componentSingleton.getComponent().has("args") && componentSingleton.getComponent().optJSONObject("args").has("banner_sticks")
                        && componentSingleton.getComponent().optJSONObject("args").optString("banner_sticks").equalsIgnoreCase("top")) {
                    stickedTopContainer.addView(layoutContainer);
                } else if (componentSingleton.getComponent().has("args") && componentSingleton.getComponent().optJSONObject("args").has("banner_sticks")
                        && componentSingleton.getComponent().optJSONObject("args").optString("banner_sticks").equalsIgnoreCase("bottom")) {
                    stickedBottomContainer.addView(layoutContainer);
                } else if (placement.equalsIgnoreCase("sticky_top")) {
                    stickedTopContainer.addView(layoutContainer);
                } else if (placement.equalsIgnoreCase("sticky_bottom")) {
                    stickedBottomContainer.addView(layoutContainer);
                } else if (baseComponent instanceof MIAPagerIndicatorComponent) {
                    // The pager indicator always spans the full width and wraps its content,
                    // ignoring the configured size and margins.
                    layoutContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    LinearLayout pagedLayout = (LinearLayout) getActivity().findViewById(R.id.paged_layout);
                    pagedLayout.addView(layoutContainer);
                } else if (baseComponent instanceof MIAUIControlComponent) {
                    // search_view
                    if (baseComponent.getComponent().optJSONObject("args").optString("ui_view_identifier").equalsIgnoreCase("mia.ui.search_view")) {
                        stickedTopContainer.addView(layoutContainer);
                        // search_view tmpl 1
                    } else if (baseComponent.getComponent().optJSONObject("args").optString("ui_view_identifier").equalsIgnoreCase("mia.ui.search_view_tmpl1")) {
                        stickedTopContainer.addView(layoutContainer);
                    } else {
                        linearContainer.addView(layoutContainer);
                    }

                } else if (baseComponent instanceof MIANoDataViewComponent || baseComponent instanceof MIAToolbarComponent) {
                    // RelativeLayout params are used because these views sit directly in the
                    // RelativeLayout wrapper and overlay linearContainer. The toolbar is pinned to
                    // the wrapper's bottom.
                    RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    if (baseComponent instanceof MIAToolbarComponent) {
                        relativeParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    }
                    layoutContainer.setLayoutParams(relativeParams);
                    wrapperContainer.addView(layoutContainer);
                } else{
                    linearContainer.addView(layoutContainer);
                }
                // Adds the component into its host view, tagged with its uid, so it can later be
                // found through the child fragment manager.
                transaction.replace(layoutContainer.getId(), baseComponent, uid);

            } else {
                // for non ui components, look for any fragment that was fetched with the same tag as uid
                MIABaseComponent baseComponentFragment = (MIABaseComponent) getChildFragmentManager().findFragmentByTag(uid);
                // if it exists, remove it
                if (baseComponentFragment != null)
                    transaction.remove(baseComponentFragment);
                // then add the new one
                transaction.add(baseComponent, uid);
            }

            // Only reached when nothing above threw, so the list holds just the components that
            // were created and placed.
            components.add(baseComponent);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public JSONObject getConfiguration() {
        return configuration;
    }

    public JSONArray getJunctions() {
        return junctions;
    }

    public void setConfiguration(JSONObject configuration) {
        this.configuration = configuration;
    }

    public String getInstanceId() {
        return instanceId;
    }

    public void setInstanceId(String instanceId) {
        this.instanceId = instanceId;
    }

    public MIADispatcher getDispatcher() {
        return dispatcher;
    }

    public void setDispatcher(MIADispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    public void setJunctionProcessor(MIAJunctionProcessor junctionProcessor) {
        this.junctionProcessor = junctionProcessor;
    }

    public MIAJunctionProcessor getJunctionProcessor() {
        return junctionProcessor;
    }

    public ArrayList<MIABaseComponent> getComponents() {
        return components;
    }

    public void setParent(MIABaseContainer parentBaseComponentContainer) {
        parent = parentBaseComponentContainer;
    }

    public MIABaseContainer getParent() {
        return parent;
    }

    public void setChilds(Map<String, MIABaseContainer> childs) {
        this.childs = childs;
    }

    /**
     * A null child or null id is ignored. A child with an id that is already present replaces the
     * earlier entry.
     */
    public void addChild(MIABaseContainer child) {
        if (child == null || child.getInstanceId() == null) return;
        childs.put(child.getInstanceId(), child);
    }

    /**
     * Searches direct children first, comparing ids without case. Only then does it recurse
     * depth-first into each child's subtree. Returns null for a null id or when no child map was
     * set.
     */
    public MIABaseContainer findChildByInstanceId(String instanceId) {
        if (instanceId == null) return null;
        if (childs == null) return null;
        for (Map.Entry<String, MIABaseContainer> entry : childs.entrySet())
            if (entry != null)
                if (entry.getKey() != null)
                    if (entry.getKey().equalsIgnoreCase(instanceId))
                        return entry.getValue();

        // The recursion runs only after every direct child has been checked, so a direct child
        // wins over a deeper container with the same id.
        for (Map.Entry<String, MIABaseContainer> entry : childs.entrySet())
            if (entry != null)
                if (entry.getKey() != null) {
                    MIABaseContainer subChild = entry.getValue().findChildByInstanceId(instanceId);
                    if (subChild != null)
                        return subChild;
                }


        return null;
    }

    /**
     * Turns a uid into a view id by removing every dot. For example, "1.2.3" becomes "123", which
     * gives 1230. Ids that are not numeric go through Utils.getCharsSum.
     */
    private int getUidIntegerForm(String uidStringForm) {
        StringBuilder buffer = new StringBuilder(uidStringForm);
        for (int c = buffer.length() - 1; c >= 0; c--)
            if (buffer.charAt(c) == '.')
                buffer.deleteCharAt(c);

        String uid = buffer.toString();
        // A numeric string too large for an int makes parseInt throw. That case falls through to
        // the default of 10.
        if (StringUtils.isNumeric(uid)) {
            try {
                return Integer.parseInt(uid) * 10;
            } catch (NumberFormatException nfe) {
                nfe.printStackTrace();
            }
        } else {
            return Utils.getCharsSum(uid);
        }

        /* default value */
        return 10;
    }

    /**
     * Changes and returns the view's existing LinearLayout params in place. Margins are taken as
     * plain ints from layout_params.
     */
    private LinearLayout.LayoutParams getParamsForThisFragment(View view) {


        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();

        if (configuration != null) {
            if (configuration.has("layout_params")) {
                if (configuration.optJSONObject("layout_params").has("margin_left"))
                    params.leftMargin = configuration.optJSONObject("layout_params").optInt("margin_left");
                if (configuration.optJSONObject("layout_params").has("margin_top"))
                    params.topMargin = configuration.optJSONObject("layout_params").optInt("margin_top");
                if (configuration.optJSONObject("layout_params").has("margin_right"))
                    params.rightMargin = configuration.optJSONObject("layout_params").optInt("margin_right");
                if (configuration.optJSONObject("layout_params").has("margin_bottom"))
                    params.bottomMargin = configuration.optJSONObject("layout_params").optInt("margin_bottom");

                // width and height only change when the value is "match_parent" (any case). Any
                // other value leaves the current params untouched.
                if (configuration.optJSONObject("layout_params").has("width"))
                    if (configuration.optJSONObject("layout_params").optString("width").equalsIgnoreCase("match_parent"))
                        params.width = LinearLayout.LayoutParams.MATCH_PARENT;

                if (configuration.optJSONObject("layout_params").has("height"))
                    if (configuration.optJSONObject("layout_params").optString("height").equalsIgnoreCase("match_parent"))
                        params.height = LinearLayout.LayoutParams.MATCH_PARENT;
            }
        }

        return params;
    }

    /**
     * Hands the left navigation action for the current activity to the activity. It does nothing
     * if the activity is not a ComponentContainer.
     */
    public void onLeftClick() {
        if (fragmentActivity instanceof ComponentContainer)
            ((ComponentContainer) fragmentActivity).onLeftButtonClickListener(NavigationHelper.getLeftAction(getActivity()));
    }

    /**
     * Linear search comparing ids without case. The first match wins. Returns null for a null or
     * empty id, or before onCreateView has created the list. T is an unchecked cast, so a wrong
     * type fails at the caller.
     */
    @SuppressWarnings("unchecked")
    public <T extends MIABaseComponent> T getComponentById(String id) {
        if (id == null || id.length() == 0)
            return null;

        if (components == null)
            return null;

        for (MIABaseComponent component : components)
            if (component.onUidRequested().equalsIgnoreCase(id))
                return (T) component;

        return null;
    }

    /**
     * Same search as getComponentById, but it compares the names reported by onNameRequested.
     */
    @SuppressWarnings("unchecked")
    public <T extends MIABaseComponent> T getComponentByName(String name) {
        if (name == null || name.length() == 0)
            return null;

        if (components == null)
            return null;

        for (MIABaseComponent component : components)
            if (component.onNameRequested().equalsIgnoreCase(name))
                return (T) component;

        return null;
    }

    /**
     * Each container forwards the change to its parent until the root is reached. The root then
     * refreshes the right navbar buttons if it finds a component named "std_navbar_styler".
     */
    public void onChildStateChanged() {
        if (instanceId != null) {
            if (parent != null) {
                parent.onChildStateChanged();
            } else {
                MIANavbarStyler miaNavbarStyler = getComponentByName("std_navbar_styler");
                if (miaNavbarStyler != null)
                    miaNavbarStyler.updateRightButtons();
            }
        }
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    /**
     * Pairs a descriptor JSON with the depth and uid that the mapper reported for it. The
     * descriptor object is shared, so fetchComponent's uid write is visible through it.
     */
    class ComponentSingleton {

        private JSONObject component;
        private int depth;
        private String uid;

        ComponentSingleton(JSONObject component, int depth, String uid) {
            this.component = component;
            this.depth = depth;
            this.uid = uid;
        }

        public JSONObject getComponent() {
            return component;
        }

        private int getDepth() {
            return depth;
        }

        public String getUid() {
            return uid;
        }

        /**
         * Debug text. It shows target_uid when present, otherwise android_target_uid.
         */
        @Override
        public String toString() {
            return "Name:    " + getComponent().optString("name") +
                    "    Depth:" + getDepth() +
                    "    uId:" + getUid() +
                    "    targetUid:" + ((getComponent().has("target_uid")) ? getComponent().optString("target_uid") : getComponent().optString("android_target_uid"));
        }
    }

    /**
     * Builds the default resume descriptor at depth 0, with name and uid both "container". It is
     * appended last to found.
     */
    private ComponentSingleton getContainerResumeDefaultComponent() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("name", "container");
            jsonObject.put("uid", "container");
        } catch(JSONException je) {
            je.printStackTrace();
        }

        return new ComponentSingleton(jsonObject, 0, jsonObject.optString("uid"));
    }


    /**
     * Forwards data to the component named "container". If no such component was built, the data
     * is dropped without notice.
     */
    public void callOnReceiveData(Object o) {
        MIAContainerResumeComponent miaContainerResumeComponent = getComponentByName("container");
        if(miaContainerResumeComponent != null)
            miaContainerResumeComponent.callOnReceiveData(o);
    }

    public MIAInputManager getMIAInputManager() {
        return miaInputManager;
    }
}
