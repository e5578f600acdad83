// Stand-in for the uni-app runtime (a host program no registry serves): the JS callback of a module
// call. invoke answers once; invokeAndKeepAlive leaves the callback open for a later answer.
package io.dcloud.feature.uniapp.bridge;

public interface UniJSCallback {
    void invoke(Object data);

    void invokeAndKeepAlive(Object data);
}
