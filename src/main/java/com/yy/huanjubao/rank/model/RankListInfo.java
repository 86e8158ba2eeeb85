/*
 * Only the nested RankItem type is declared; the outer class holds no data of its own.
 */
package com.yy.huanjubao.rank.model;

/**
 * One rank list (day, week or month). Rows are RankItem; a list with nothing to show is given
 * one placeholder made by RankItem.emptyItem.
 */
public class RankListInfo {

	public static class RankItem {
		/**
		 * Marks the placeholder row made by emptyItem; all other fields are left null or false.
		 */
		public boolean isEmptyItem;
		// 名次, 作为文字显示
		public String index;
		public String nikeName;
		public String headUrl;
		// 是否是当前登录用户
		public boolean myself;

		/**
		 * Compares text, so "01" or " 1" is not first place, and a null index makes all three
		 * checks false.
		 */
		public boolean isNo1() {
			return "1".equals(index);
		}

		public boolean isNo2() {
			return "2".equals(index);
		}

		public boolean isNo3() {
			return "3".equals(index);
		}

		public boolean isMyself() {
			return myself;
		}

		public static RankItem emptyItem() {
			RankItem ret = new RankItem();
			ret.isEmptyItem = true;
			return ret;
		}
	}
}
