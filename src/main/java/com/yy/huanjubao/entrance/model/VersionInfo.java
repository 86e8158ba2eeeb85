/*
 * Read-only holder for one version history entry; the fields have no setters or initializers, so
 * each getter returns null when the parsed data lacked that field.
 */
package com.yy.huanjubao.entrance.model;

import java.util.List;

/**
 * @className VersionInfo
 * @function 一个历史版本(getVersionHistory 的一项): 版本号, 发布时间, 新功能列表
 */
public class VersionInfo {
    private String version;
    private String releaseTime;
    // 本版本的功能说明, 第一条显示在列表里
    private List<String> funtionList;

    public String getVersion() {
        return version;
    }

    public String getReleaseTime() {
        return releaseTime;
    }

    public List<String> getFuntionList() {
        return funtionList;
    }
}
