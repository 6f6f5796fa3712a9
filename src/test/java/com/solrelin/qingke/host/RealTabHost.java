package com.solrelin.qingke.host;

import android.widget.TabHost;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;
/** Replaces Robolectric's fake ShadowTabHost so the real TabHost runs (tab content activities start). */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {
}
