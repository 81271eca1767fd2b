/*
 * A holder that cannot be instantiated, for the listener told when a dynamic modifier's option
 * list has no picked item left.
 */
package com.obtevia.xilnex.fnbgo.view;

/**
 * The list of a dynamic modifier's options, where modifier items are picked.
 */
public final class ModifierSelector {

    private ModifierSelector() {
    }

    /** Told when the last picked modifier item is taken off. */
    public interface ModifierSelectionListener {
        void onSelectionCleared();
    }
}
