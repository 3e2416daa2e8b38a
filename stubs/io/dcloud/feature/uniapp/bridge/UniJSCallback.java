// Stand-in for the uni-app SDK's UniJSCallback: the runtime passes one to a module method and
// hands what invoke receives back to the page's JS.
package io.dcloud.feature.uniapp.bridge;

public interface UniJSCallback {
    void invoke(Object data);
}
