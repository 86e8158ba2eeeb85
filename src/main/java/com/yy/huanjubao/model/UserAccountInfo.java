package com.yy.huanjubao.model;

/**
 * UserAccountInfo
 */
public class UserAccountInfo {

}
