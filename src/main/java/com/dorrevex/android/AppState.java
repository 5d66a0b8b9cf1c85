/*
 * Serializable holder whose only instance field is never serialized.
 */
package com.dorrevex.android;

import java.io.Serializable;

@SuppressWarnings("serial")
public class AppState implements Serializable {

	/**
	 * Transient, so a deserialized instance reads false until set again.
	 */
	public transient boolean active;
	
	
	
	static final long serialVersionUID = 0; 
}
