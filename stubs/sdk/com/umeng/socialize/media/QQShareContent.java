// Stand-in for the Umeng social SDK's QQShareContent (a share to QQ).
package com.umeng.socialize.media;

/** Share content for QQ. */
public class QQShareContent extends BaseShareContent {
}
