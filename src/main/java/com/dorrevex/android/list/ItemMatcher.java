/*
 * Decides whether an item matches a text constraint string.
 */
package com.dorrevex.android.list;

public interface ItemMatcher {

  boolean matches(Object item, String constraint);
}
