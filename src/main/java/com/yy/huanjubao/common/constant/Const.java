package com.yy.huanjubao.common.constant;

import android.os.Environment;

/**
 * 常量
 */
public class Const {

    /** 新版本安装包的下载目录 */
    public static final String UPDATE_APK_INSTALL_PATH = Environment.getExternalStorageDirectory().getPath() + "/huanjubao/update";
}
