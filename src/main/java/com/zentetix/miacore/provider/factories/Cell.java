package com.zentetix.miacore.provider.factories;

import com.zentetix.miacore.R;
import com.zentetix.miacore.provider.Provider;

import java.util.HashMap;

/**
 * Resolves cell names to layout ids: miacore's own cells plus those of the providers added by the
 * app.
 */
public class Cell {

    private final HashMap<String, Integer> layouts = new HashMap<>();

    public Cell() {
        layouts.put("mia_list_cell", R.layout.mia_list_cell);
    }

    public void addCustomProvider(Provider provider) {
        layouts.putAll(provider.getValues());
    }

    /**
     * @return the layout id of the cell, or 0 when the name is unknown
     */
    public int getLayoutId(String name) {
        Integer id = layouts.get(name);
        return id != null ? id : 0;
    }
}
