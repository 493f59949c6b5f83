/*
 * Mutable single-object holder whose getView casts the stored object, unchecked, to a View that
 * also implements KeyboardImpl, so a wrong type fails only where the result is used.
 */
package com.privolor.keyboard.inputmethod.keyboard;

import android.view.View;

public class ViewReference {

	private Object target;
	
	public ViewReference() {
		this(null);		
	}
	
	public ViewReference(Object ref) {
		target = ref;
	}
	
	@SuppressWarnings("unchecked")
	public <R extends View & KeyboardImpl> R getView() {
		return (R)target;
	}
	
	public boolean hasView() {
		return target != null;
	}

	public void setView(Object object) {
		target = object;
	}
	
}
