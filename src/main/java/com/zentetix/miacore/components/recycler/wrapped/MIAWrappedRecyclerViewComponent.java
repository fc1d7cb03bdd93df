package com.zentetix.miacore.components.recycler.wrapped;

import com.zentetix.miacore.components.recycler.MIARecyclerViewComponent;

/**
 * A list ("wrapped_list_view") as tall as its rows: the container gives it a wrap_content height
 * and ignores its weight, so it scrolls with the screen rather than on its own.
 */
public class MIAWrappedRecyclerViewComponent extends MIARecyclerViewComponent {

    public MIAWrappedRecyclerViewComponent() {
    }
}
