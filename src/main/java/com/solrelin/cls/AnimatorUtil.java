/*
 * Builds a one-second keyframed animation of scale and rotation on a view, starts it, and returns
 * the running animator so the caller can cancel it or listen to it.
 */
package com.solrelin.cls;

import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.View;

/**
 * Attention animations.
 */
public class AnimatorUtil {

	/** The "tada" wobble: shrink, then grow while rocking, then settle. */
	public static ObjectAnimator tada(View view) {
		// Both scales use the same keyframes, so the view keeps its proportions: 0.9 at a tenth of
		// the run, 1.1 from 30% to 90%, and 1 again at the end.
		PropertyValuesHolder sx = PropertyValuesHolder.ofKeyframe(View.SCALE_X, Keyframe.ofFloat(0f, 1f), Keyframe.ofFloat(.1f, .9f),
				Keyframe.ofFloat(.3f, 1.1f), Keyframe.ofFloat(.9f, 1.1f), Keyframe.ofFloat(1f, 1f));
		PropertyValuesHolder sy = PropertyValuesHolder.ofKeyframe(View.SCALE_Y, Keyframe.ofFloat(0f, 1f), Keyframe.ofFloat(.1f, .9f),
				Keyframe.ofFloat(.3f, 1.1f), Keyframe.ofFloat(.9f, 1.1f), Keyframe.ofFloat(1f, 1f));
		// Rotation swings between -3 and 3 degrees at every fifth of the run from 10% to 90%, then
		// ends at 0.
		PropertyValuesHolder rot = PropertyValuesHolder.ofKeyframe(View.ROTATION, Keyframe.ofFloat(0f, 0f), Keyframe.ofFloat(.1f, -3f),
				Keyframe.ofFloat(.3f, 3f), Keyframe.ofFloat(.5f, -3f), Keyframe.ofFloat(.7f, 3f), Keyframe.ofFloat(.9f, -3f), Keyframe.ofFloat(1f, 0f));
		ObjectAnimator a = ObjectAnimator.ofPropertyValuesHolder(view, sx, sy, rot).setDuration(1000);
		a.start();
		return a;
	}
}
