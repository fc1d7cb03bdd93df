/*
 * Registers a custom cell provider with the cell factory when the bundle is created, after the
 * base bundle's own creation logic has run.
 */
package com.zentetix.giustashoes;

import com.zentetix.giustashoes.providers.CustomCellProvider;
import com.zentetix.miacore.MIABundle;
import com.zentetix.miacore.provider.Factory;
import com.zentetix.miacore.provider.factories.Cell;

/**
 * Application Bundle
 */

public class Bundle extends MIABundle {

    @Override
    public void onCreate() {
        // The base setup runs first so the custom provider is added to an already-initialised
        // factory.
        super.onCreate();

        // Convert MIA Cells into Android Resources
        Factory.of(Cell.class).addCustomProvider(new CustomCellProvider());
    }
}
