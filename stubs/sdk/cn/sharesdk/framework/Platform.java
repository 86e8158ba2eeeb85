/*
 * Stand-in for ShareSDK (cn.sharesdk.framework.Platform), which no registry serves: one share
 * target (a social network), known by its name.
 */
package cn.sharesdk.framework;

public abstract class Platform {

    public abstract String getName();
}
