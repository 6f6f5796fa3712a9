package com.solrelin.qingke.host;

import android.widget.TabHost;
import org.robolectric.annotation.Implements;
/** Replaces Robolectric's fake ShadowTabSpec so the real TabSpec builds indicators and content strategies. */
@Implements(TabHost.TabSpec.class)
public class RealTabSpec {
}
