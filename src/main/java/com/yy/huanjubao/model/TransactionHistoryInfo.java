/*
 * History response with a code, message and item list; each item turns its numeric status and
 * seconds timestamp into display text.
 */
package com.yy.huanjubao.model;

import com.yy.huanjubao.util.TimeUtil;

import java.util.ArrayList;
import java.util.Date;

/**
 * TransactionHistoryInfo
 * 历史明细数据结构
 */
public class TransactionHistoryInfo {

    public int code;

    public String msg;

    public ArrayList<TransactionHistoryItem> list = new ArrayList<TransactionHistoryItem>();


    public static class TransactionHistoryItem {

        public String productName;

        public String realpayRee;

        public long completeTime;

        public int tradeStatus;


        public String getStatus() {

            // Only 2 counts as success; 1, the default 0 and any other value all show as failure.
            if (tradeStatus == 2) {
                return "交易成功";
            }

            return "交易失败";

        }

        public String getFormatedCompleteTime() {

            // completeTime is in seconds, so it is scaled to milliseconds for Date, e.g. 1 becomes
            // 1000.
            Date date = new Date(completeTime * 1000);
            String formatedDate = TimeUtil.format(date, "yyyy-MM-dd HH:mm:ss");
            return formatedDate;

        }
    }
}
