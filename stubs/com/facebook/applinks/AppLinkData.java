// Stand-in for the Facebook SDK's deferred app links, which are not rebuilt here: the lookup
// answers at once that no deferred link exists.
package com.facebook.applinks;

import android.content.Context;
import android.net.Uri;

public class AppLinkData {
	public interface CompletionHandler {
		void onDeferredAppLinkDataFetched(AppLinkData appLinkData);
	}

	public static void fetchDeferredAppLinkData(Context context, CompletionHandler handler) {
		handler.onDeferredAppLinkDataFetched(null);
	}

	public Uri getTargetUri() {
		return null;
	}
}
