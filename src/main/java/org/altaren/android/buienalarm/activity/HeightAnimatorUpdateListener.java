/*
 * Applies each integer a ValueAnimator produces as the pixel height of the view in the view field,
 * which must be set before the animator starts.
 */
package org.altaren.android.buienalarm.activity;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

class HeightAnimatorUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    View view;

    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        int intValue = (Integer) valueAnimator.getAnimatedValue();
        ViewGroup.LayoutParams layoutParams = this.view.getLayoutParams();
        layoutParams.height = intValue;
        // Handing the params back requests a new layout.
        this.view.setLayoutParams(layoutParams);
    }

    HeightAnimatorUpdateListener() {
    }
}
