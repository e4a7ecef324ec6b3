package com.zendanor.client.android.bookstore.webservice.download;

import com.zendanor.client.android.bookstore.reader.activity.Utility;

/** The platform-version checks (hasKitkat, hasJellyBean) under the name the viewers import; they live in Utility. */
public class SDKBuildUtil extends Utility {
}
