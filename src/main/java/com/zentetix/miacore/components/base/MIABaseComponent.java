/*
 * An abstract Fragment base for components that are configured from a JSON description. The host
 * injects the context, component JSON, rules, dispatcher, container and root view through setters.
 * onViewCreated then installs a one-shot pre-draw listener that records the view's size, or
 * reports readiness at once when the root starts GONE. Styling applies the shared rules first and
 * then any rules listed for this component's uid under args.styles. Signals and receptors are read
 * from class annotations into runtime lists, and fireSignal calls each receptor linked to a
 * signal, which invokes a reflected method only while the container is enabled.
 */
package com.zentetix.miacore.components.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

import com.zentetix.miacore.components.MIADispatcher;
import com.zentetix.miacore.components.MIAStyler;
import com.zentetix.miacore.components.listeners.ComponentListener;
import com.zentetix.miacore.components.listeners.ComponentsVisibilityListener;
import com.zentetix.miacore.components.listeners.UIListener;
import com.zentetix.miacore.input.MIAInputManager;
import com.zentetix.miacore.junctions.Junctionable;
import com.zentetix.miacore.junctions.Receptor;
import com.zentetix.miacore.junctions.Receptors;
import com.zentetix.miacore.junctions.Signal;
import com.zentetix.miacore.junctions.Signals;
import com.zentetix.miacore.logger.Channel;
import com.zentetix.miacore.logger.Logger;
import com.zentetix.miauikit.MIAUIKitViewState;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class MIABaseComponent extends Fragment implements ComponentListener, UIListener, Junctionable {

    /**
     * These stay 0 until onFirstTimeVisible runs on the root view's first pre-draw.
     */
    protected int width, height;
    private View rootView;
    /**
     * Created lazily and then reused, so it always applies the most recent visibility passed to
     * changeVisibilityOfRoot.
     */
    private VisibilityRunnable visibilityRunnable;
    /**
     * The component's JSON description; uid, name, parent_uid, target_uid, args and child
     * components are all read from here.
     */
    private JSONObject component;
    private JSONObject rules;
    private Context context;
    private MIADispatcher dispatcher;
    /**
     * Both lists are null until makeJunctionable builds them; the lookups below return null in
     * that state.
     */
    protected ArrayList<Signal.Runtime> runtimeSignals;
    protected ArrayList<Receptor.Runtime> runtimeReceptors;
    private MIABaseContainer miaBaseContainer;

    public MIABaseComponent() {
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        addPreDrawListener();
    }

    @Override
    public void onFirstTimeVisible() {
        // Runs on the first pre-draw, after layout, so getWidth and getHeight hold measured values
        // here rather than 0.
        width = rootView.getWidth();
        height = rootView.getHeight();
    }

    @Override
    public void onFirstTimeGone() {
        // A GONE view is never drawn, so the pre-draw path never fires and readiness is reported
        // from here instead; the base onFirstTimeVisible does not report readiness itself.
        componentIsReady();

    }

    public void addPreDrawListener() {
        ViewTreeObserver.OnPreDrawListener listener = new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // The listener removes itself before doing its work, so the size is captured only
                // once.
                rootView.getViewTreeObserver().removeOnPreDrawListener(this);
                onFirstTimeVisible();
                // Returning true lets the pending frame draw.
                return true;
            }
        };
        rootView.getViewTreeObserver().addOnPreDrawListener(listener);

        // This check runs after registration, so a GONE root still keeps the listener in case it
        // later becomes visible.
        if (rootView.getVisibility() == View.GONE) {
            onFirstTimeGone();
        }
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setComponent(JSONObject component) {
        this.component = component;
    }

    public void setRules(JSONObject rules) {
        this.rules = rules;
    }

    public void setDispatcher(MIADispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    public void setMiaBaseContainer(MIABaseContainer miaBaseContainer) {
        this.miaBaseContainer = miaBaseContainer;
    }

    /**
     * Returns the injected context instead of the Fragment's own host context, and is null until
     * setContext is called.
     */
    @Override
    public Context getContext() {
        return context;
    }

    public JSONObject getComponent() {
        return component;
    }

    public JSONObject getRules() {
        return rules;
    }

    public MIADispatcher getDispatcher() {
        return dispatcher;
    }

    public MIABaseContainer getMiaBaseContainer() {
        return miaBaseContainer;
    }

    /**
     * Registers under uid, name and target uid; each is "" when absent. Nothing happens when no
     * dispatcher has been set.
     */
    protected void makeDispatchable () {
        if (this.dispatcher != null) {
            this.dispatcher.registerComponent(onUidRequested(), onNameRequested(), onTargetUidRequested(), this);
        }
    }

    public abstract boolean hasUI ();

    public void componentIsReady() {
        if (this.dispatcher != null) {
            // optString gives "" for a missing uid. The component JSON must already be set
            // whenever a dispatcher is present.
            this.dispatcher.onComponentReady(this.component.optString("uid"));
        }
    }

    /**
     * The shared rules are applied before the per-uid rules, so a per-uid rule wins when both set
     * the same property on the same view.
     */
    public void styleComponent(View container) {
        if (container != null) {
            styleComponentFromRules(container, rules);
            try {
                // If args is absent, this chained call throws, and the catch ends styling after
                // the shared rules have already been applied.
                JSONArray styles = component.optJSONObject("args").optJSONArray("styles");

                if (styles != null) {

                    for (int i = 0; i < styles.length(); i++) {

                        JSONArray items = styles.optJSONObject(i).optJSONArray("items");

                        for (int j = 0; j < items.length(); j++) {

                            // Matching ignores case, so uid "header1" picks up an item whose id is
                            // "HEADER1"; every matching item is applied in order.
                            if (items.optJSONObject(j).optString("id").equalsIgnoreCase(component.optString("uid"))) {

                                styleComponentFromRules(container, items.optJSONObject(j).optJSONObject("rules"));

                            }

                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Each key names a target: "#" means the root (a descendant tagged "rootView" if one exists,
     * otherwise the container), and any other key is a view tag.
     */
    private void styleComponentFromRules(View container, JSONObject rules) {
        try {
            Iterator<?> keys = rules.keys();

            while (keys.hasNext()) {
                String key = (String) keys.next();
                JSONObject value = rules.optJSONObject(key);

                if (key != null && key.compareToIgnoreCase("#") == 0) {
                    if (container.findViewWithTag("rootView") != null) {
                        MIAStyler.bindStyle(getActivity(), container.findViewWithTag("rootView"), value);
                    } else {
                        MIAStyler.bindStyle(getActivity(), container, value);
                    }
                } else {
                    // findViewWithTag compares tags with equals; the fallback below also lets the
                    // container match when its tag differs only in case, for example tag "Title"
                    // against key "title".
                    View view_child = container.findViewWithTag(key);
                    if (view_child == null) {
                        if (container.getTag() instanceof String) {
                            if (((String) container.getTag()).equalsIgnoreCase(key)) {
                                view_child = container;
                            }
                        }
                    }

                    // view_child can still be null here when no view matched, and it is passed on
                    // as is.
                    MIAStyler.bindStyle(getActivity(), view_child, value);
                }
            }
        } catch (Exception e) {
            // An exception on one key stops the loop, so the keys after it are not styled.
            e.printStackTrace();
        }
    }

    public void onComponentsReady() {

    }

    /**
     * Posted to the UI thread. It applies the stored visibility to the root and then notifies the
     * listener with this component.
     */
    private class VisibilityRunnable implements Runnable {

        int visibility;
        ComponentsVisibilityListener listener;

        VisibilityRunnable(ComponentsVisibilityListener listener) {
            this.listener = listener;
        }

        void setVisibility(int visibility) {
            this.visibility = visibility;
        }

        @Override
        public void run() {
            if (rootView != null) {
                rootView.setVisibility(visibility);
            }

            if (listener != null) {
                listener.onComponentVisibilityChanged(MIABaseComponent.this);
            }
        }
    }

    public void changeVisibilityOfRoot(int visibility) {

        if (visibilityRunnable == null) {
            // The container is captured when the runnable is first created; a later
            // setMiaBaseContainer does not change the listener it notifies.
            visibilityRunnable = new VisibilityRunnable(getMiaBaseContainer());
        }

        visibilityRunnable.setVisibility(visibility);

        // The new value is stored but not applied when there is no activity or it is finishing.
        if (getActivity() != null && !getActivity().isFinishing()) {
            getActivity().runOnUiThread(visibilityRunnable);
        }

    }

    public void registerMIAInputListenerForView (View view) {
        try {
            // optString returns "" for a missing key, so an empty mode registers no listener.
            final String soft_input_mode = getComponent().optJSONObject("args").optString("soft_input_mode");
            if (soft_input_mode != null && !soft_input_mode.equalsIgnoreCase("")) {
                getMiaBaseContainer().getMIAInputManager().addListener(view, new MIAInputManager.MIAInputListener() {
                    @Override
                    public void onKeyboardVisibilityChanged(boolean visible) {
                        // Only "adjustResize" switches to resize, and only when the keyboard
                        // shows. Any other non-empty mode does nothing on show, and every mode
                        // sets pan on hide.
                        if (visible && soft_input_mode.equalsIgnoreCase("adjustResize")) {
                            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                        } else if (!visible){
                            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
                        }
                    }
                });
            }
        } catch (Exception e) {
        }
    }

    public ArrayList<Receptor.Runtime> getRuntimeReceptors() {
        return runtimeReceptors;
    }

    public ArrayList<Signal.Runtime> getRuntimeSignals() {
        return runtimeSignals;
    }

    @Override
    public void makeJunctionable(final Object objectInstance) {
        // The lists are replaced on each call, so calling again does not duplicate entries.
        runtimeSignals = new ArrayList<>();
        runtimeReceptors = new ArrayList<>();

        // Components with a non-empty target_uid are left with empty signal and receptor lists.
        if (!this.shouldDisableJunctions()) {

            // Signals
            Signals signals = objectInstance.getClass().getAnnotation(Signals.class);
            if (signals != null) {
                for (int i = 0; i < signals.value().length; i++) {
                    final Signal signal = signals.value()[i];
                    // Each annotation's value array must hold at least two strings; the first two
                    // are passed to the runtime in order.
                    runtimeSignals.add(new Signal.Runtime(signal.value()[0], signal.value()[1]));
                }
            }

            // Receptors
            Receptors receptors = objectInstance.getClass().getAnnotation(Receptors.class);
            if (receptors != null) {
                for (int i = 0; i < receptors.value().length; i++) {
                    final Receptor receptor = receptors.value()[i];
                    try {
                        // Looks up a method named by the second annotation string that takes a
                        // single Object, declared on this class itself; inherited methods are not
                        // found. A failed lookup skips only that receptor.
                        final Method method = this.getClass().getDeclaredMethod(receptor.value()[1], Object.class);
                        method.setAccessible(true);
                        runtimeReceptors.add(
                            new Receptor.Runtime(receptor.value()[0], receptor.value()[1], this.onUidRequested(), new Receptor.Runtime.Impl() {
                                @Override
                                public void call(Object object) {
                                    // Enabled is checked at call time, so a receptor registered
                                    // earlier is silently ignored while the container is disabled.
                                    if (MIABaseComponent.this.getMiaBaseContainer().isEnabled()) {
                                        try {
                                            method.invoke(objectInstance, object);
                                        } catch (Throwable t) {
                                            t.printStackTrace();
                                        }
                                    }
                                }
                            })
                        );
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    public void makeJunctionableAtRuntime(Object objectInstance) {
        if (this.hasUI()) {
            new MIAUIComponent(this).addUIRuntimeReceptors();
        }
    }

    @Override
    public boolean shouldDisableJunctions() {
        // True whenever target_uid is non-empty, which makes makeJunctionable skip building
        // signals and receptors.
        return this.onTargetUidRequested().length() > 0;
    }

    @Override
    public void fireSignal(String name, Object object) {
        // The name lookup ignores case; an unknown name does nothing.
        Signal.Runtime signalRuntime = this.getSignalExplByName(name);
        if (signalRuntime != null) {
            try {
                for (Receptor.Runtime receptorRuntime : signalRuntime.getReceptorsRuntime()) {
                    if (receptorRuntime != null) {
                        try {
                            // Logging has its own catch, so a failure while building the message
                            // does not stop the receptor call.
                            Logger.onChannel(Channel.DEBUG, "JUNCTION: " + this.getMiaBaseContainer().getInstanceId() + ": " + this.onUidRequested() + "." + signalRuntime.getId() + " -> " + receptorRuntime.getUid() + "." + receptorRuntime.getId());
                        } catch (Throwable t) {
                            t.printStackTrace();
                        }
                        receptorRuntime.getImpl().call(object);
                    }
                }
            } catch (Throwable t) {
                // A throw that escapes a receptor ends the loop, and the remaining receptors for
                // this signal are not called.
                t.printStackTrace();
            }
        }
    }

    @Override
    public Signal.Runtime getSignalExplById(String id) {
        // The first entry whose id matches, ignoring case, is returned; null for a null id, no
        // match, or lists not yet built. The three lookups below work the same way on names or
        // receptors.
        Signal.Runtime runtime = null;
        if (id != null) {
            if (this.runtimeSignals != null) {
                for (Signal.Runtime runtimeSignal : this.runtimeSignals) {
                    if (runtimeSignal.getId() != null && runtimeSignal.getId().equalsIgnoreCase(id)) {
                        runtime = runtimeSignal;
                        break;
                    }
                }
            }
        }
        return runtime;
    }

    @Override
    public Signal.Runtime getSignalExplByName(String name) {
        Signal.Runtime runtime = null;
        if (name != null) {
            if (this.runtimeSignals != null) {
                for (Signal.Runtime runtimeSignal : this.runtimeSignals) {
                    if (runtimeSignal.getName() != null && runtimeSignal.getName().equalsIgnoreCase(name)) {
                        runtime = runtimeSignal;
                        break;
                    }
                }
            }
        }
        return runtime;
    }

    @Override
    public Receptor.Runtime getReceptorExplById(String id) {
        Receptor.Runtime runtime = null;
        if (id != null) {
            if (this.runtimeReceptors != null) {
                for (Receptor.Runtime runtimeReceptor : this.runtimeReceptors) {
                    if (runtimeReceptor.getId() != null && runtimeReceptor.getId().equalsIgnoreCase(id)) {
                        runtime = runtimeReceptor;
                        break;
                    }
                }
            }
        }
        return runtime;
    }

    @Override
    public Receptor.Runtime getReceptorExplByName(String name) {
        Receptor.Runtime runtime = null;
        if (name != null) {
            if (this.runtimeReceptors != null) {
                for (Receptor.Runtime runtimeReceptor : this.runtimeReceptors) {
                    if (runtimeReceptor.getName() != null && runtimeReceptor.getName().equalsIgnoreCase(name)) {
                        runtime = runtimeReceptor;
                        break;
                    }
                }
            }
        }
        return runtime;
    }

    /* Junction */

    @Override
    public String onNameRequested() {
        // Concatenating with "" turns any JSON value into text, so a numeric value 42 gives "42";
        // a missing key gives "". The next three methods read their fields the same way.
        return (this.component != null && this.component.has("name") && this.component.opt("name") != null) ? "" + this.component.opt("name") : "";
    }

    @Override
    public String onUidRequested() {
        return (this.component != null && this.component.has("uid") && this.component.opt("uid") != null) ? "" + this.component.opt("uid") : "";
    }

    @Override
    public String onParentUidRequested() {
        return (this.component != null && this.component.has("parent_uid") && this.component.opt("parent_uid") != null) ? "" + this.component.opt("parent_uid") : "";
    }

    @Override
    public String onTargetUidRequested() {
        return (this.component != null && this.component.has("target_uid") && this.component.opt("target_uid") != null) ? "" + this.component.opt("target_uid") : "";
    }

    @Override
    public void onFetchChildComponents() {
        // For each child entry with a uid, finds that component in the container and records this
        // component's uid as its parent_uid.
        if (this.component != null && this.component.optJSONArray("components") != null) {
            for (int i = 0; i < this.component.optJSONArray("components").length(); i++) {
                JSONObject childComponent = this.component.optJSONArray("components").optJSONObject(i);
                if (childComponent != null && childComponent.opt("uid") != null) {
                    MIABaseComponent miaBaseComponent = this.getMiaBaseContainer().getComponentById("" + childComponent.opt("uid"));
                    if (miaBaseComponent != null) {
                        miaBaseComponent.onSetParentComponentUID(this.onUidRequested());
                    }
                }
            }
        }
    }

    @Override
    public void onSetParentComponentUID(String parentComponentUID) {
        // A null uid is ignored; a component with no JSON gets a new object holding only
        // parent_uid.
        if (parentComponentUID != null) {
            if (this.component == null) {
                this.component = new JSONObject();
            }
            try {
                this.component.put("parent_uid", parentComponentUID);
            } catch (JSONException je) {
                je.printStackTrace();
            }
        }
    }

    @Override
    public String toString() {
        return "{" +
                    "name:" + this.onNameRequested() + ", " +
                    "uid:" + this.onUidRequested() + ", " +
                    "target_uid:" + this.onTargetUidRequested() +
                "}";
    }

    /**
     * Calls the onComponentsReady hook, which is empty unless a subclass overrides it.
     */
    public void onEnabledFromPagedNavigation () {
        this.onComponentsReady();
    }

    public void setRootView(View rootView) {
        this.rootView = rootView;
    }

    public View getRootView() {
        return this.rootView;
    }

    /**
     * Empty hooks that subclasses may override to react to view-state changes.
     */
    public void setMIAUIKitState(MIAUIKitViewState state, Object data) {
    }

    public void onMIAUIKitStateSet (MIAUIKitViewState state, Object data) {
    }

}
