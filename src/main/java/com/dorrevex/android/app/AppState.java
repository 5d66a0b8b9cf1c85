/*
 * Serializable application state. Java serialization never writes the transient needsSave flag.
 */
package com.dorrevex.android.app;

import java.io.Serializable;

public class AppState implements Serializable {

    static final long serialVersionUID = 0L;

    public transient boolean needsSave;

}
