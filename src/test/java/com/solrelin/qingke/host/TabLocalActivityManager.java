/*
 * Runs LocalActivityManager's job inside Robolectric by keeping each tab's child activity as an
 * ActivityController, keyed by tab id in insertion order. On the first visit to an id,
 * startActivity builds the child from the intent and drives it through create, start, postCreate
 * and resume. On a later switch it pauses the child in front and resumes the target. currentId
 * records which child is in front. The dispatch methods forward the host's lifecycle: resume and
 * pause reach only the current child, while stop and destroy reach every child, and destroy also
 * empties the map and clears currentId.
 */
package com.solrelin.qingke.host;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

/** Runs a TabActivity's tab content activities through Robolectric's ActivityController (the real one needs ActivityThread.startActivityNow). */
@Implements(LocalActivityManager.class)
public class TabLocalActivityManager {
	/**
	 * The manager this shadow backs; its mParent field is read by reflection so each new child
	 * gets the hosting activity as its parent.
	 */
	@RealObject LocalActivityManager real;
	private final Map<String, ActivityController<? extends Activity>> children = new LinkedHashMap<>();
	/**
	 * Tab id of the child in front, or null before the first startActivity and after
	 * dispatchDestroy; the lookups through it expect its entry to be in children.
	 */
	private String currentId;

	@SuppressWarnings("unchecked")
	@Implementation
	protected Window startActivity(String id, Intent intent) {
		ActivityController<? extends Activity> c = children.get(id);
		// The child in front is paused before the target is built or resumed, so switching from
		// tab A to tab B pauses A, then starts or resumes B.
		if (currentId != null && !currentId.equals(id)) {
			children.get(currentId).pause();
		}
		if (c == null) {
			try {
				// The child's class comes from the intent's explicit component, so the intent must
				// name one.
				Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
				c = Robolectric.buildActivity(cls, intent);
			} catch (ClassNotFoundException e) {
				throw new RuntimeException(e);
			}
			// getParent() reads the parent from the shadow, not from the field
			org.robolectric.Shadows.shadowOf(c.get()).setParent((Activity) ReflectionHelpers.getField(real, "mParent"));
			children.put(id, c);
			// A new child runs its whole start-up in this one call; when the current tab is
			// selected again, neither branch runs and only its window is returned.
			c.create().start().postCreate(null).resume();
		} else if (!id.equals(currentId)) {
			// A known child that is not in front is resumed, not rebuilt, so its state lasts
			// across tab switches.
			c.resume();
		}
		currentId = id;
		return c.get().getWindow();
	}

	@Implementation protected Activity getCurrentActivity() { return currentId == null ? null : children.get(currentId).get(); }
	@Implementation protected String getCurrentId() { return currentId; }
	@Implementation protected Activity getActivity(String id) { return children.containsKey(id) ? children.get(id).get() : null; }
	@Implementation protected void dispatchCreate(Bundle state) { }
	@Implementation protected Bundle saveInstanceState() { return null; }
	@Implementation protected void dispatchResume() { if (currentId != null) children.get(currentId).resume(); }
	@Implementation protected void dispatchPause(boolean finishing) { if (currentId != null) children.get(currentId).pause(); }
	@Implementation protected void dispatchStop() { for (ActivityController<? extends Activity> c : children.values()) c.stop(); }
	@Implementation protected HashMap<String, Object> dispatchRetainNonConfigurationInstance() { return null; }
	@Implementation protected void removeAllActivities() { dispatchDestroy(true); }
	/**
	 * Every child is destroyed in insertion order and then dropped, so a later startActivity for
	 * the same id builds a fresh controller.
	 */
	@Implementation protected void dispatchDestroy(boolean finishing) {
		for (ActivityController<? extends Activity> c : children.values()) c.destroy();
		children.clear();
		currentId = null;
	}
}
