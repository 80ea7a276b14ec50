/*
 * Declares one callback method that receives a Platform and that platform's ShareParams.
 */
package com.belrevik.oao8.onekeyshare;

import cn.sharesdk.framework.Platform;

public interface ShareContentCustomizeCallback {

	void onShare(Platform platform, Platform.ShareParams paramsToShare);
}
