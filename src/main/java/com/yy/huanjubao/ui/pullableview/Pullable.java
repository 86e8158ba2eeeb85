package com.yy.huanjubao.ui.pullableview;

/**
 * 这个接口的设计提供了一个可以被下拉刷新的接口</br>
 */
public interface Pullable {
    /**
     * 判断是否可以下拉，如果不需要下拉功能可以直接return false </br>
     * 
     * @return true如果可以下拉否则返回false
     */
    boolean canPullDown();

    /**
     * 判断是否可以上拉，如果不需要上拉功能可以直接return false </br>
     * 
     * @return true如果可以上拉否则返回false
     */
    boolean canPullUp();
}
