/*
 * Lets a view factory tell ItemAdapter which row positions are enabled.
 */
package com.dorrevex.android.list;

public interface ItemEnabledChecker {

    boolean isItemEnabled(int position);
}
