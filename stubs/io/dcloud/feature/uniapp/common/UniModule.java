// Stand-in for the uni-app runtime (a host program no registry serves): the base of a native module.
// The host sets mWXSDKInstance to the page it runs in and calls onActivityDestroy when its Activity
// is destroyed.
package io.dcloud.feature.uniapp.common;

public abstract class UniModule {
    public UniSDKInstance mWXSDKInstance;

    public void onActivityDestroy() {
    }
}
