/*
 * Factory contract that builds a GroupedCellView for a context and has a matching release call.
 */
package com.dorrevex.android.app;

import android.content.Context;

import com.dorrevex.android.GroupedCellView;

public interface RootViewFactory {

    GroupedCellView createView(Context context);

    void release();

}
