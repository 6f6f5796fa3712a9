// Stand-in for the Umeng social SDK's QZoneShareContent (a share to QZone).
package com.umeng.socialize.media;

/** Share content for QZone. */
public class QZoneShareContent extends BaseShareContent {
}
