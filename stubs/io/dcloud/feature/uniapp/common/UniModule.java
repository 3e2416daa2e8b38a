// Stand-in for the uni-app runtime's UniModule (io.dcloud SDK, served by no registry): only the
// members the native modules use. The runtime (here: a test or the example) creates the module
// and attaches the page's instance before it calls a @UniJSMethod.
package io.dcloud.feature.uniapp.common;

import android.content.Context;

public class UniModule {
    public UniSDKInstance mUniSDKInstance;

    /** The page instance the runtime hands to a module: it carries the app context. */
    public static class UniSDKInstance {
        private final Context context;

        public UniSDKInstance(Context context) {
            this.context = context;
        }

        public Context getContext() {
            return context;
        }
    }
}
