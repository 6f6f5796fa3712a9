package com.solrelin.qingke.host;

import android.app.TabActivity;
import org.robolectric.annotation.Implements;
/** Replaces Robolectric's ShadowTabActivity so the real getTabHost() finds the layout's TabHost. */
@Implements(TabActivity.class)
public class RealTabActivity extends org.robolectric.shadows.ShadowActivity {
}
