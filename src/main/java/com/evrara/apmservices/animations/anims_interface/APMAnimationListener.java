/*
 * Single callback for code that must run after an animation finishes.
 */
package com.evrara.apmservices.animations.anims_interface;

/**
 * Called when an animation of APMAnimationsUtils or AnimationCompat ends.
 */
public interface APMAnimationListener {
    void onAnimationEnd();
}
