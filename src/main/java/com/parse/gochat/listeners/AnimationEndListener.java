/*
 * One no-argument callback, animationEnded, that implementers receive when an animation ends.
 */
package com.parse.gochat.listeners;

public interface AnimationEndListener {
    void animationEnded();
}
