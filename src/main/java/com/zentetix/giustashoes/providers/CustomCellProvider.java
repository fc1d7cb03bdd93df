/*
 * Maps the names used by cells in the configuration to this app's layout resource ids and hands
 * that table to the base provider.
 */
package com.zentetix.giustashoes.providers;

import com.zentetix.giustashoes.R;
import com.zentetix.miacore.provider.Provider;

import java.util.HashMap;

public class CustomCellProvider extends Provider {
    /**
     * Shared by every instance and filled once when the class loads; a cell name with no entry
     * here gets no layout from this provider.
     */
    private static HashMap<String, Integer> values = new HashMap<String, Integer>() {{
        put("categorized_menu_layout", R.layout.categorized_menu_layout);
        put("zentetix_custom_view_layout", R.layout.zentetix_custom_view_layout);
    }};

    public CustomCellProvider() {
        super(values);
    }
}
