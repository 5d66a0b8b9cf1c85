/*
 * Theme that only replaces the plain and grouped background colors.
 */
package net.alrofen.parkview;

import com.dorrevex.android.theme.Theme;

public class ParkviewStyle extends Theme {

    public ParkviewStyle() {
        backgroundColor = 0xffe6e6dd;
        groupedBackgroundColor = 0xffb9b9b9;
    }

}
