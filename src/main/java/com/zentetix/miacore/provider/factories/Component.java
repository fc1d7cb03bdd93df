/*
 * Resolves the component name from a screen's JSON to a component class through a fixed table, and
 * can create a fresh instance of it. Lookups lower-case the name with Locale.ROOT, so every key in
 * the table must be lower case. getComponent goes through getComponentClass and builds a new
 * object with the class's no-arg constructor on each call, so no instance is shared between
 * screens. Adding a component means adding a lower-case key in the static block.
 */
package com.zentetix.miacore.provider.factories;

import com.zentetix.miacore.components.MIAContainerResumeComponent;
import com.zentetix.miacore.components.MIADataSenderTmpl1;
import com.zentetix.miacore.components.MIAFormComponent;
import com.zentetix.miacore.components.MIAIf;
import com.zentetix.miacore.components.MIAImageGallery;
import com.zentetix.miacore.components.MIANoDataViewComponent;
import com.zentetix.miacore.components.MIAPagerIndicatorComponent;
import com.zentetix.miacore.components.MIASeparatorView;
import com.zentetix.miacore.components.MIAToolbarComponent;
import com.zentetix.miacore.components.MIAUIControlComponent;
import com.zentetix.miacore.components.base.MIABaseComponent;
import com.zentetix.miacore.components.navbar.MIANavbarStyler;
import com.zentetix.miacore.components.recycler.MIALoadMoreComponent;
import com.zentetix.miacore.components.recycler.MIARecyclerViewComponent;
import com.zentetix.miacore.components.recycler.MIARecyclerViewHeaderComponent;
import com.zentetix.miacore.components.recycler.wrapped.MIAWrappedRecyclerViewComponent;
import com.zentetix.miacore.core.pulltorefresh.MIAPullToRefreshComponent;

import java.util.HashMap;
import java.util.Locale;

/**
 * Resolves component names (as configured in a screen's JSON) to component classes.
 */
public class Component {

    /**
     * Filled once when the class loads and only read afterwards.
     */
    private static final HashMap<String, Class<?>> components = new HashMap<>();

    static {
        components.put("container", MIAContainerResumeComponent.class);
        components.put("form_component", MIAFormComponent.class);
        components.put("std_navbar_styler", MIANavbarStyler.class);
        // These three names go with list views, mapping to classes of the recycler and
        // pull-to-refresh packages.
        components.put("list_header", MIARecyclerViewHeaderComponent.class);
        components.put("list_pull_refresh", MIAPullToRefreshComponent.class);
        components.put("list_continuous_load", MIALoadMoreComponent.class);
        components.put("if", MIAIf.class);
        components.put("list_view", MIARecyclerViewComponent.class);
        components.put("image_gallery", MIAImageGallery.class);
        components.put("ui_control", MIAUIControlComponent.class);
        components.put("separator", MIASeparatorView.class);
        components.put("toolbar", MIAToolbarComponent.class);
        components.put("no_data_view", MIANoDataViewComponent.class);
        components.put("pager_indicator", MIAPagerIndicatorComponent.class);
        components.put("wrapped_list_view", MIAWrappedRecyclerViewComponent.class);
        components.put("data_sender", MIADataSenderTmpl1.class);
    }

    /**
     * @return the class for the name (any case), or null when the name is unknown
     */
    public Class<?> getComponentClass(String name) {
        // Locale.ROOT keeps the lookup independent of the device language; e.g. under a Turkish
        // locale "LIST_VIEW" would otherwise lower-case to a dotless i and miss "list_view". A
        // null name throws NullPointerException.
        return components.get(name.toLowerCase(Locale.ROOT));
    }

    /**
     * @return a new component for the name, or null when the name is unknown
     */
    public MIABaseComponent getComponent(String name) {
        Class<?> cls = getComponentClass(name);
        if (cls == null) {
            return null;
        }
        try {
            // Every call returns a new instance, so state set on one component never reaches
            // another.
            return (MIABaseComponent) cls.newInstance();
        } catch (ReflectiveOperationException e) {
            // A class that cannot be built becomes an unchecked IllegalStateException naming the
            // component, whereas an unknown name only gives null.
            throw new IllegalStateException("Cannot create component " + name, e);
        }
    }
}
