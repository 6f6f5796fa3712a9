// Stand-in for the Umeng social SDK's CircleShareContent (a share to WeChat Moments).
package com.umeng.socialize.weixin.media;

import com.umeng.socialize.media.BaseShareContent;

/** Share content for WeChat Moments. */
public class CircleShareContent extends BaseShareContent {
}
