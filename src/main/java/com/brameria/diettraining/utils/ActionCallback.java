/*
 * Single-method callback; callers invoke onComplete when an action finishes.
 */
package com.brameria.diettraining.utils;

public interface ActionCallback {

    public abstract void onComplete();
}
