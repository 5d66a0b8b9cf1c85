/*
 * Immutable menu item data: a label, a description, an icon resource id and an order value.
 */
package com.dorrevex.android.app;

public class MenuEntry {

    public final String label;
    public final String description;
    public final int iconRes;
    public final int order;

    public MenuEntry(String label, String description, int iconRes, int order) {
        this.label = label;
        this.description = description;
        this.iconRes = iconRes;
        this.order = order;
    }

}
