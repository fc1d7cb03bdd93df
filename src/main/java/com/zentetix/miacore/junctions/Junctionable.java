/*
 * Declares what a component offers so junctions can join it to others: firing a named signal,
 * finding its signal and receptor runtimes by id or name, and reporting its own, parent and target
 * uids.
 */
package com.zentetix.miacore.junctions;

/**
 * A component whose signals can be linked to other components' receptors.
 */
public interface Junctionable {

    void makeJunctionable(Object objectInstance);

    void makeJunctionableAtRuntime(Object objectInstance);

    boolean shouldDisableJunctions();

    void fireSignal(String name, Object object);

    Signal.Runtime getSignalExplById(String id);

    Signal.Runtime getSignalExplByName(String name);

    Receptor.Runtime getReceptorExplById(String id);

    Receptor.Runtime getReceptorExplByName(String name);

    String onNameRequested();

    String onUidRequested();

    String onParentUidRequested();

    String onTargetUidRequested();

    void onFetchChildComponents();

    void onSetParentComponentUID(String parentComponentUID);
}
