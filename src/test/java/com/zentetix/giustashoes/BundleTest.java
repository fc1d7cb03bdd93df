package com.zentetix.giustashoes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zentetix.miacore.provider.Factory;
import com.zentetix.miacore.provider.factories.Cell;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BundleTest {

    @Test
    public void applicationRegistersTheAppCells() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof Bundle);
        assertEquals(R.layout.categorized_menu_layout, Factory.of(Cell.class).getLayoutId("categorized_menu_layout"));
        assertEquals(R.layout.zentetix_custom_view_layout, Factory.of(Cell.class).getLayoutId("zentetix_custom_view_layout"));
    }
}
