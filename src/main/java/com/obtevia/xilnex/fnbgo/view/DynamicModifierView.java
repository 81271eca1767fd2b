/*
 * A holder that cannot be instantiated, for the listener a screen implements to learn which
 * modifier group of a product was tapped.
 */
package com.obtevia.xilnex.fnbgo.view;

import shared.platform.pos.ordering.data.entity.ModifierGroup;

/**
 * The list of a product's dynamic modifiers.
 */
public final class DynamicModifierView {

    private DynamicModifierView() {
    }

    /** A tap on one of the dynamic modifiers. */
    public interface DynamicModifierListener {
        void onModifierSelected(ModifierGroup modifierGroup);
    }
}
