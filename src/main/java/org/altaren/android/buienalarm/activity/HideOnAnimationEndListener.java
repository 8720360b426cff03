/*
 * Sets the view field to GONE when an animation ends, so the view stops taking layout space; the
 * view must be set before the animation starts.
 */
package org.altaren.android.buienalarm.activity;

import android.animation.Animator;
import android.view.View;

class HideOnAnimationEndListener implements Animator.AnimatorListener {
    View view;

    public void onAnimationCancel(Animator animator) {
    }

    public void onAnimationEnd(Animator animator) {
        this.view.setVisibility(View.GONE);
    }

    public void onAnimationRepeat(Animator animator) {
    }

    public void onAnimationStart(Animator animator) {
    }

    HideOnAnimationEndListener() {
    }
}
