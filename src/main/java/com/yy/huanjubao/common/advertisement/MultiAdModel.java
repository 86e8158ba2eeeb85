/*
 * Holds a list of ads in a package-private field with no accessors.
 */
package com.yy.huanjubao.common.advertisement;

import java.util.List;

public class MultiAdModel  {
    List<AdModel> adModels;
}
