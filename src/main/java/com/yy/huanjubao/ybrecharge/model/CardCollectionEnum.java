/*
 * Holds the card type enum, which maps server card names to the three prepaid card types.
 */
package com.yy.huanjubao.ybrecharge.model;

public class CardCollectionEnum {
	/**
	 * 充值卡种类. name is both the text shown for the card and the card_product_name that
	 * queryCardConfig gives for it.
	 */
	public enum CardCollectionTypeEnum {
		PHONE_YD("移动充值卡"),
		PHONE_LT("联通充值卡"),
		PHONE_DX("电信充值卡");

		private String name;

		CardCollectionTypeEnum(String name) {
			this.name = name;
		}

		/**
		 * Returns null for a name with no matching type.
		 */
		public static CardCollectionTypeEnum getByName(String name) {
			for (CardCollectionTypeEnum each : CardCollectionTypeEnum.values()) {
				// Requires an exact match, so extra spaces or a null name find no type and
				// getByName returns null.
				if (each.name.equals(name)) {
					return each;
				}
			}
			return null;
		}

		public String getName() {
			return name;
		}
	}
}
