package com.zentetix.miacore.components.base;

import android.view.View;

import com.zentetix.miacore.junctions.Receptor;

/**
 * Receptors every component with a UI gets at runtime:
 * <ul>
 * <li>"ui.show" (name "show") makes the component's root VISIBLE,</li>
 * <li>"ui.hide" (name "hide") makes it GONE.</li>
 * </ul>
 * Both go through changeVisibilityOfRoot, so the container recomputes the weight shares.
 */
public class MIAUIComponent {

    private final MIABaseComponent component;

    public MIAUIComponent(MIABaseComponent component) {
        this.component = component;
    }

    public void addUIRuntimeReceptors() {
        if (component.getRuntimeReceptors() == null) return;
        component.getRuntimeReceptors().add(visibilityReceptor("ui.show", "show", View.VISIBLE));
        component.getRuntimeReceptors().add(visibilityReceptor("ui.hide", "hide", View.GONE));
    }

    private Receptor.Runtime visibilityReceptor(String id, String name, final int visibility) {
        return new Receptor.Runtime(id, name, component.onUidRequested(), new Receptor.Runtime.Impl() {
            @Override
            public void call(Object object) {
                component.changeVisibilityOfRoot(visibility);
            }
        });
    }
}
