/*
 * An empty final class with only its implicit no-argument constructor.
 */
package com.dorrevex.android;

public final class EmptyHolder {
}
