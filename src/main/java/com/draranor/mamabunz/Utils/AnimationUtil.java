package com.draranor.mamabunz.Utils;

import android.animation.ObjectAnimator;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Slides a list row into place: from below when scrolling down, from above when scrolling up.
 */
public class AnimationUtil {

    public static void animateY(RecyclerView.ViewHolder holder, boolean goesDown) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(holder.itemView, "translationY", goesDown ? 200 : -200, 0);
        animator.setDuration(500);
        animator.start();
    }
}
