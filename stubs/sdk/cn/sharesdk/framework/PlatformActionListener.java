/*
 * Stand-in for ShareSDK (cn.sharesdk.framework.PlatformActionListener), which no registry
 * serves. Only the answer this stand-in gives: the user closed the share sheet.
 */
package cn.sharesdk.framework;

public interface PlatformActionListener {

    void onCancel(Platform platform, int action);
}
