/*
 * Holds shared constants for talking to the payment backend: the base domain, relative API paths,
 * integer scene codes, catalog codes and a time limit. The domain ends with a slash and every path
 * starts without one, so plain concatenation forms a full request URL. Scene codes are independent
 * ints declared next to the endpoint they relate to, not bound to it by code. COUNT_DOWN_LIMIT
 * multiplies int literals to 86,400,000 ms, well within int range, before it is widened to long.
 */
package com.yy.huanjubao.constant;

public class InterFaceConstants {
	/**
	 * Base for every path below; it must keep its trailing slash because none of the paths has a
	 * leading one.
	 */
	public static final String HJB_DOMAIN_ADDRESS = "https://pay.example/";
	
	/**
	 * 24小时，单位毫秒
	 */
	public static final long COUNT_DOWN_LIMIT = 24 * 60 * 60 * 1000;

	/**
	 * Catalog identifiers are strings rather than ints, so they are compared with equals; the
	 * three values step by 100.
	 */
	public static final String CATALOG_OFFICAL = "100";
	public static final String CATALOG_DIGITAL = "200";
	public static final String CATALOG_GIRL = "300";
	// 查询欠费信息
	public static final String HJB_XWHF_OVERDUE = "hjb/api/phone/querycreditoverdue";

	/**
	 * 先花卡-激活临时额度
	 * */
	public static final String HJB_CREDIT_ACTIVE_CREDIT = "hjb/api/phone/activecredit";
	/**
	 * All scene codes in this class are distinct and below Scene_Max, which is 0xFFFF (65535).
	 * Codes 1 to 20, 30, 31, 33 and 60 are taken, leaving 21 to 29, 32 and 34 to 59 free for a new
	 * scene.
	 */
	public static final int Scene_ActivateSimple = 30; // 激活临时账号

	/**
	 * 添加账号信息
	 */
	public static final String HJB_ADDINFO = "hjb/api/phone/adduserinfo";
	/**
	 * Declared beside the adduserinfo path but only an int; pairing a path with a scene is left to
	 * the caller.
	 */
	public static final int Scene_AddInfo = 31; // 添加账号信息

	/**
	 * 先花卡-查询是否允许激活临时额度
	 * */
	public static final String HJB_CREDIT_QUERY_IS_ALLOW_AC = "hjb/api/phone/isallowactivecredit";
	/**
	 * 先花卡-额度查询接口
	 * */
	public static final String HJB_CREDIT_QUERY_USER_CREDIT_INFO = "hjb/api/phone/querycredit";

	/**
	 * 先花卡-额度查询接口
	 * */
	public static final String HJB_CREDIT_QUERY_USER_CREDIT_INFO_ABLE = "hjb/api/phone/querycreditAble";

	/**
	 * 先花卡-额度交易记录查询接口
	 * */
	public static final String HJB_CREDIT_QUERY_USER_CREDIT_HISTORY = "hjb/api/phone/querycredittrade";

	/**
	 * 欢聚宝-版本更新
	 * */
	public static final String HJB_CHECK_VERSION = "hjb/api/phone/checkversion";
	/**
	 * 欢聚宝-登陆
	 * */
	public static final String HJB_LOGIN_ADDRESS = "hjb/api/phone/login";

	/**
	 * 欢聚宝-激活会员
	 * */
	public static final String HJB_ACTIVE = "hjb/api/phone/active";
	/**
	 * Numbering does not follow declaration order (this is 2, Scene_GetUserInfo further down is
	 * 1), so look codes up by name, not by position.
	 */
	public static final int Scene_ActivateUserAccount = 2; // 激活用户账号

	/**
	 * 欢聚宝-检测支付限制接口
	 * */
	public static final String HJB_CHEKLIMIT = "hjb/api/phone/checklimit";
	public static final int Scene_Pay = 3; // 支付

	/**
	 * 欢聚宝-下发动态密码短信
	 * */
	public static final String HJB_SENDSMS = "hjb/api/phone/sendsms";
	/**
	 * Together with the password scenes 5 to 7 declared after the modify-password path, this forms
	 * one contiguous run from 4 to 7.
	 */
	public static final int Scene_GetbackPwdByMobileId = 4;

	/**
	 * 欢聚宝-获取pwdprestr
	 * */
	public static final String HJB_GETPWDPRESTR = "hjb/api/phone/getpwdvfy";

	/**
	 * 欢聚宝-修改密码
	 * */
	public static final String HJB_CHANGEPWD = "hjb/api/phone/modifypwd";
	public static final int Scene_GetbackPwdByMobileMail = 5;
	public static final int Scene_GetbackPwdByQa = 6;
	public static final int Scene_ModifyPwd = 7;

	/**
	 * 欢聚宝-绑定/更换手机
	 * */
	public static final String HJB_CHANGEPHONE = "hjb/api/phone/modifyphone";
	/**
	 * Binding and changing a mobile take 8 to 11, with separate codes for the SMS steps on the old
	 * number and on the new number.
	 */
	public static final int Scene_BindMobile = 8;
	public static final int Scene_ChangeMobile = 9;
	public static final int Scene_ChangeMobile_EnterOldMobileSmsCode = 10;

	public static final int Scene_ChangeMobile_EnterNewMobileSmsCode = 11;
	public static final int Scene_BindMail = 12;
	public static final int Scene_ChangeMail = 13;
	public static final int Scene_ChangeQa = 14;
	public static final int Scene_LockUser = 15;
	public static final int Scene_Recharge_Pay = 16;
	public static final int Scene_Set_Qa = 17;
	/**
	 * 60 sits far above the 1 to 33 range the other scenes use; it is grouped with the mobile
	 * scenes by meaning, not by number.
	 */
	public static final int Scene_ChangeMobileNew = 60;// 直接更换绑定手机

	/**
	 * Withdraw, refund and repay continue the sequence at 18 to 20 after Scene_Set_Qa's 17.
	 */
	public static final int Scene_Withdraw = 18;
	public static final int Scene_refund = 19;
	public static final int Scene_Repay = 20;
	/**
	 * 欢聚宝-查询绑定手机
	 * */
	public static final String HJB_QUERYBINDMOBILE = "hjb/api/phone/querybindmobile";

	/**
	 * 欢聚宝-查询用户信息
	 * */
	public static final String HJB_QUERYUSER = "hjb/api/phone/queryuser";

	/**
	 * 查询用户uid接口
	 * */
	public static final String HJB_QUERYYYUID = "hjb/api/phone/queryuid";
	public static final String HJB_PING = "hjb/api/phone/ping";
	/**
	 * The smallest scene code; nothing in this class uses 0.
	 */
	public static final int Scene_GetUserInfo = 1;

	/**
	 * 欢聚宝-账户支付
	 * */
	public static final String HJB_PAYACCOUNT = "hjb/api/phone/payaccount";
	/**
	 * 33 skips 32, which stays unused.
	 */
	public static final int Scene_PrePlay_Pay = 33;// 预下单

	/**
	 * 查询广告位
	 * */
	public static final String HJB_QUERYAD = "hjb/api/phone/queryad";

	/**
	 * 欢聚宝-查询折扣
	 * */
	public static final String HJB_QUERYDISCOUNT = "hjb/api/phone/querydiscount";

	/**
	 * The yb paths add one more segment under hjb/api/phone, so they still join to the domain the
	 * same way as the rest.
	 */
	public static final String HJB_YBPAY_LOCK_QUERY = "hjb/api/phone/yb/getuserps";// 查询用户锁密状态

	public static final String HJB_YBPAY_LOCK_UPDATE = "hjb/api/phone/yb/resetuserps";// 设置/重置用户锁密

	/**
	 * 查询是否已设置密码
	 */
	public static final String HJB_HASPWD = "hjb/api/phone/haspwd";

	/**
	 * 欢聚宝-扫码信息QRcode
	 * */
	public static final String HJB_QRCODEINFO = "hjb/api/phone/getqrcodeinfo";
	public static final String HJB_YB_YJ = "hjb/api/phone/yb/getaccountbalance";// 查询账户余额

	// 充值
	public static final String HJB_RECHARGE = "hjb/api/phone/recharge";

	// 夺宝-查询活动
	public static final String HJB_DUOBAO_QUERYACTIVITY = "hjb/api/phone/duobao/queryactivity";

	// 夺宝-查询规则
	public static final String HJB_DUOBAO_QUERY_YYJB_RULE = "hjb/api/phone/duobao/queryrule";

	// 夺宝-查询活动详情
	public static final String HJB_DUOBAO_QUERYACTIVITYDETAIL = "hjb/api/phone/duobao/queryactivitydetail";

	// 夺宝-查询简要中奖列表
	public static final String HJB_DUOBAO_QUERYMINILUCKYLIST = "hjb/api/phone/duobao/queryminiluckylist";

	// 夺宝-查询中奖列表
	public static final String HJB_DUOBAO_QUERYLUCKYLIST = "hjb/api/phone/duobao/queryluckylist";

	// 夺宝-查询活动订单
	public static final String HJB_DUOBAO_ACTIVITY_ORDER = "hjb/api/phone/duobao/queryactivityorder";

	// 夺宝-查询地址
	public static final String HJB_DUOBAO_QUERYADDRESS = "hjb/api/phone/duobao/queryaddress";

	// 夺宝-添加地址
	public static final String HJB_DUOBAO_ADDADDRESS = "hjb/api/phone/duobao/addaddress";

	// 夺宝-删除地址
	public static final String HJB_DUOBAO_DELADDRESS = "hjb/api/phone/duobao/deladdress";
	// 夺宝-编辑地址
	public static final String HJB_DUOBAO_EDITADDRESS = "hjb/api/phone/duobao/editaddress";
	// 夺宝-绑定地址
	public static final String HJB_DUOBAO_BINDADDRESS = "hjb/api/phone/duobao/binddeliever";

	// 夺宝-更新发货状态
	public static final String HJB_DUOBAO_UPDATE_DELIVER = "hjb/api/phone/duobao/updatedeliverstatus";

	// 夺宝-查询/修改订单手机号
	public static final String HJB_DUOBAO_QUERY_NUM = "hjb/api/phone/duobao/queryordermobile";
	/**
	 * Shares the query/modify comment above: the previous path reads the order's mobile number and
	 * this one edits it.
	 */
	public static final String HJB_DUOBAO_EDIT_NUM = "hjb/api/phone/duobao/editordermobile";

	
	// 夺宝-查询已参与活动列表
	public static final String HJB_DUOBAO_QUERY_YYJB_JOINED_ACTIVITY = "hjb/api/phone/duobao/queryjoinedactivity";

	// 夺宝-查询订单列表
	public static final String HJB_DUOBAO_QUERY_YYJB_ORDERS = "hjb/api/phone/duobao/queryorder";

	// 查询目录
	public static final String HJB_DUOBAO_QUERY_YYJB_CATALOG = "hjb/api/phone/duobao/querycatalog";
	/**
	 * These last six paths carry no comments; each is a single segment under hjb/api/phone like
	 * the others.
	 */
	public static final String HJB_QUERYFUNC = "hjb/api/phone/queryfunc";
	public static final String HJB_QUERYICON = "hjb/api/phone/queryicon";
	public static final String HJB_QUERYBALANCE = "hjb/api/phone/querybalance";
	public static final String HJB_QUERYRECHARGE = "hjb/api/phone/queryrecharge";
	public static final String HJB_QUERYTRADE = "hjb/api/phone/querytrade";
	public static final String HJB_PAYRECHARGE = "hjb/api/phone/payrecharge";

	/**
	 * 场景最大值
	 */
	public static final int Scene_Max = 0xFFFF;

}
