/*
 * Loads two animation resources on demand. Each call returns a new Animation from AnimationUtils,
 * which the caller then starts on a view.
 */
package com.o2o.hkday.helper;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.o2o.hkday.R;

public class AnimationHelper {
    public static Animation hideToTop(Context mContext){
        return AnimationUtils.loadAnimation(mContext,R.anim.slidetotop);
    }
    public static Animation showFromTop(Context mContext){
        return AnimationUtils.loadAnimation(mContext,R.anim.slide_in_from_top);
    }
}
