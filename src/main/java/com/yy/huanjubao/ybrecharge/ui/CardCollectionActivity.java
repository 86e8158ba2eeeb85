/*
 * Runs a card recharge flow. On init it loads the available card categories from the server into
 * cardCollectionData, keyed by card type, and shows the main fragment in the a_card_collection
 * container. The fragments write the chosen type, the denomination and the entered card details
 * into the public fields CardSelected, cardDenSelected and cardInfo, and the confirm fragment then
 * starts CommitCard. CommitCard submits matching cards and hands the response to QueryCard, which
 * waits three seconds and checks the outcome once. mProgressDialog is shared by the tasks:
 * QueryCard updates and dismisses the dialog that CommitCard showed.
 */
package com.yy.huanjubao.ybrecharge.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.yy.huanjubao.app.R;
import com.yy.huanjubao.common.BaseTradeActivity;
import com.yy.huanjubao.common.ResponseResult;
import com.yy.huanjubao.pay.api.TradeApi;
import com.yy.huanjubao.util.InterfaceUtils;
import com.yy.huanjubao.ybrecharge.model.Card;
import com.yy.huanjubao.ybrecharge.model.CardCollectionEnum.CardCollectionTypeEnum;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CardCollectionActivity extends BaseTradeActivity {
	public final static String TAG_MAIN = "main";
	public final static String TAG_DEN_CHOOSE = "denChoose";
	public final static String TAG_CONFIRM = "confirm";
	public final static String TAG_MULTI_CARD = "multiCard";
	private static final String LOG_TAG = "CardCollectionActivity";
	private CardCollectionMainFragment cardCollectionMainFragment = new CardCollectionMainFragment();
	private CardCollectionChooseDenFragment cardCollectionChooseDenFragment  = new CardCollectionChooseDenFragment();
	private CardCollectionMultiCardsFragment  cardCollectionMultiCardsFragment = new CardCollectionMultiCardsFragment();
	private CardCollectionConfirmFragment  cardCollectionConfirmFragment = new CardCollectionConfirmFragment();
	/**
	 * For each card type, holds a list of denomination entries; each entry is a map with keys
	 * "den", "price", "cardId", "cardValue" and "cardRate", filled by putDataIntoCardColletction.
	 */
	public Map<CardCollectionTypeEnum, List<Map<String, String>>> cardCollectionData = new EnumMap<CardCollectionTypeEnum, List<Map<String, String>>>(CardCollectionTypeEnum.class);
	/**
	 * Holds the entered cards; only the first entry is read, with the number at index 0 and the
	 * password at index 1.
	 */
	public List<List<String>> cardInfo = new ArrayList<List<String>>();
	private ProgressDialog mProgressDialog;
	private CardCollectionActivity mActivity;
	
	/**点卡面额*/
	public String cardDenSelected;
	/**充值卡类型*/
	public CardCollectionTypeEnum CardSelected = CardCollectionTypeEnum.PHONE_YD;
	/**
	 * Sum of the "price" values of the submitted cards, written by CommitCard and passed to the
	 * result screen on success.
	 */
	private double totalPric;
	
	/**
	 * loadDataTime rises on every response; the first four responses can be processed or retried,
	 * and the fifth shows the failure dialog instead.
	 */
	private static final int MAX_TIME = 4;
	private int loadDataTime;
	private int showTimes;
	
	
	@Override
	protected void init() {
		mActivity = this;
		loadDataTime = 0;
		// Loading starts before the main fragment is shown, and the fragment transaction does not
		// wait for it.
		new LoadCardData().execute();
		this.getSupportFragmentManager().beginTransaction().replace(R.id.a_card_collection, cardCollectionMainFragment, TAG_MAIN).commit();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.a_card_collection;
	}
	
	/**
	 * Scans the selected type's entries for the first one whose "den" equals cardDenSelected and
	 * returns its "price", or the fallback string when nothing matches.
	 */
	public String getCurrentRealPric() {
		String s = "未知";
		List<Map<String, String>> cardDens = cardCollectionData.get(CardSelected);
		for (Map<String, String> map : cardDens) {
			String den = map.get("den");
			if (den.equals(cardDenSelected)) {
				s = map.get("price");
				break;
			}
		}
		return s;
	}

	public CardCollectionMultiCardsFragment getCardCollectionMultiCardsFragment() {
		return cardCollectionMultiCardsFragment;
	}

	public void setCardCollectionMultiCardsFragment(
			CardCollectionMultiCardsFragment cardCollectionMultiCardsFragment) {
		this.cardCollectionMultiCardsFragment = cardCollectionMultiCardsFragment;
	}
	
	/**
	 * Logs the string in 4000-character pieces, recursing on the rest; for example, a
	 * 9000-character string is logged as 4000, 4000 and 1000 characters.
	 */
	public static void longInfo(String str) {
        if(str.length() > 4000) {
            Log.i(LOG_TAG, str.substring(0, 4000));
            longInfo(str.substring(4000));
        } else
            Log.i(LOG_TAG, str);
	}
	
	/**
	 * Adds one denomination entry under the type that CardCollectionTypeEnum.getByName resolves
	 * from carType; unknown names are logged and dropped. The list is created on first use and
	 * stored back, so entries build up per type in the order the server sends them.
	 */
	private void putDataIntoCardColletction(String carType, String cardId, String rate , String value) {
		Log.i(LOG_TAG, "card name:" + carType + " cardId: " + cardId + " rate: " + rate + " cardValue: " + value);
		CardCollectionTypeEnum cardEnum = CardCollectionTypeEnum.getByName(carType);
		if (cardEnum != null) {
			List<Map<String, String>> list = cardCollectionData.get(cardEnum) ;
			if (list == null) list = new ArrayList<Map<String, String>>();
			Map<String, String> map = new HashMap<String, String>();
			map.put("den", value);
			// Price is rate times face value, rounded up to two decimals: rate "0.955" and value
			// "50" give 47.75, while "0.9551" gives 47.755, which rounds up to 47.76. A
			// non-numeric rate or value throws, and the caller's catch stops at that element.
			map.put("price", BigDecimal.valueOf(Double.parseDouble(rate)).multiply(BigDecimal.valueOf(Double.parseDouble(value))).setScale(2, RoundingMode.CEILING).toPlainString());
			map.put("cardId", cardId);
			map.put("cardValue", value);
			map.put("cardRate", rate);
			list.add(map);
			cardCollectionData.put(cardEnum, list);
		} else {
			Log.i(LOG_TAG, "invalid card name:" + carType);
		}
	}
	
	/**
	 * Fetches the "DHK" card categories off the UI thread, then on the UI thread either retries or
	 * fills cardCollectionData.
	 */
	public class LoadCardData extends AsyncTask<Void, Void, ResponseResult> {

		@Override
		protected void onPreExecute() {
			mProgressDialog = new ProgressDialog(mActivity);
			mProgressDialog.setMessage("加载中...");
			// Cancelable, so the user can dismiss the dialog while the request carries on.
			mProgressDialog.setCancelable(true);
			mProgressDialog.show();
		}

		@Override
		protected ResponseResult doInBackground(Void... params) {
			ResponseResult res = TradeApi.queryCardCategory(tradeActivity, "DHK");
			return res;
		}

		@Override
		protected void onPostExecute(ResponseResult res) {
			longInfo("res:" + res);
			mProgressDialog.dismiss();
			loadDataTime++;
			if (loadDataTime > MAX_TIME) {
				new AlertDialog.Builder(mActivity).setTitle("提示")
				.setMessage("数据加载失败")
				.setNegativeButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						mActivity.finish();
					}
				}).show();
			} else if (res.getResultCode() != 0) {
				// A non-zero result code starts a new task at once, with no delay; each run counts
				// toward MAX_TIME.
				new LoadCardData().execute();
			} else {
				try {
					// The payload is a JSON array of card objects; a parse error or a missing key
					// is logged and ends the loop at that element, keeping the entries already
					// added.
					JSONArray jarray = new JSONArray(res.getJsonData());
					for(int i = 0 ; i < jarray.length() ; i ++) {
						JSONObject json = jarray.getJSONObject(i);
						putDataIntoCardColletction(json.getString("card_product_name"), 
								json.getString("card_id"), 
								json.getString("card_rate"), 
								json.getString("card_value"));
					}
				} catch (Exception ex) {
					Log.i(LOG_TAG, "json error:" + ex.getLocalizedMessage());
				}
			}
		}
	}
	
	public CardCollectionConfirmFragment getCardCollectionConfirmFragment() {
		return cardCollectionConfirmFragment;
	}


	public CardCollectionMainFragment getCardCollectionMainFragment() {
		return cardCollectionMainFragment;
	}
	
	public CardCollectionChooseDenFragment getCardCollectionChooseDenFragment() {
		return cardCollectionChooseDenFragment;
	}
	
	
	/**
	 * Builds a Card for every entry of the selected type whose denomination matches, submits them
	 * through TradeApi.recharge with type "CARD", and on success passes the response payload to
	 * QueryCard.
	 */
	public class CommitCard extends AsyncTask<Void, Void, ResponseResult> {

		@Override
		protected void onPreExecute() {
			mProgressDialog = new ProgressDialog(mActivity);
			mProgressDialog.setMessage("正在提交...");
			// Not cancelable, because the dialog stays up through QueryCard, which dismisses it.
			mProgressDialog.setCancelable(false);
			mProgressDialog.show();
		}

		@Override
		protected ResponseResult doInBackground(Void... params) {
			ResponseResult res = null;
			// Reset on each run because the loop below adds into this shared field.
			totalPric = 0;
			List<Map<String, String>> cardDens = mActivity.cardCollectionData.get(mActivity.CardSelected);
			List<Card> lc = new ArrayList<Card>();
			Card c;
			for (Map<String, String> map : cardDens) {
				String den = map.get("den");
				if (den.equals(mActivity.cardDenSelected)) {
					String price = map.get("price");
					String cardId = map.get("cardId");
					String cardRate = map.get("cardRate");
					String cardValue = map.get("cardValue");
					c = new Card();
					c.setCardId(cardId);
					// Every matching card gets the number and password of the first cardInfo
					// entry; if that entry has fewer than two items, they stay unset.
					List<String > ls = mActivity.cardInfo.get(0);
					if (ls.size() >= 2) {
						c.setNumber(ls.get(0));
						c.setPassword(ls.get(1));
					}
					c.setRate(Double.parseDouble(cardRate));
					c.setTotalValue(Double.parseDouble(cardValue));
					lc.add(c);
					// For example, two matching entries priced "47.75" give a totalPric of 95.5.
					totalPric += Double.parseDouble(price);
				}
			}
			res = TradeApi.recharge(mActivity, "CARD", String.valueOf(totalPric), "android充值卡支付", lc, null, null);
			return res;
		}

		@Override
		protected void onPostExecute(ResponseResult res) {
			Log.i(LOG_TAG, "CommitCard res:" + res);
			// On failure the dialog is dismissed here; on success it is left open for QueryCard.
			if (res.getResultCode() != 0) {
				mProgressDialog.dismiss();
				new AlertDialog.Builder(mActivity).setTitle("提示")
				.setMessage("提交失败，错误码" + res.getResultCode() + ",错误信息：" + res.getMsg())
				.setNegativeButton("确定", null).show();
			} else {
				showTimes = 0;
				// The recharge response payload becomes QueryCard's only parameter.
				new QueryCard().execute(res.getJsonData());
			}
		}
	}
	
	/**
	 * Waits three seconds, then queries the recharge outcome once, using the payload passed in by
	 * CommitCard.
	 */
	public class QueryCard extends AsyncTask<String, Void, ResponseResult> {
		private String param;
		@Override
		protected void onPreExecute() {
			// Relies on CommitCard having created and shown mProgressDialog first.
			mProgressDialog.setMessage("正在确认结果...");
		}

		@Override
		protected ResponseResult doInBackground(String... params) {
			ResponseResult res = null;
			try {
				Thread.sleep(3 * 1000);
			} catch (InterruptedException e) {
				// An interrupted sleep is only logged, and the query goes ahead early.
				Log.i(LOG_TAG, "QueryCard sleep error:" + e.getLocalizedMessage());
			}
			param = params[0];
			res = TradeApi.rechargeCardQuery(mActivity, params[0]);
			return res;
		}

		@Override
		protected void onPostExecute(ResponseResult res) {
			Log.i(LOG_TAG, "QueryCard res:" + res);
			mProgressDialog.dismiss();
			// When mIsRunning is false, the result is dropped after the dialog is dismissed.
			if (mIsRunning) {
				Map<String, String> result = InterfaceUtils.getResponseResult(res.getJsonData());
				// State 3 opens the result activity with success and the amount, and state 4 opens
				// it with failure. Any other state, a non-zero code or a missing state shows a
				// notice and finishes this activity. A non-numeric state throws
				// NumberFormatException.
				if (res.getResultCode() == 0 && result != null && result.get("state") != null) {
					Integer state = Integer.parseInt(result.get("state"));
					if (state == 3) {
						Bundle b = new Bundle();
						b.putBoolean("success", true);
						b.putString("msg", result.get("msg"));
						b.putString("totalPric", String.valueOf(totalPric));
						b.putString("cardDenSelected", cardDenSelected);
						b.putString("count", "1");
						nextActivity(CardCollectionResultActivity.class, b);
					} else if (state == 4) {
						Bundle b = new Bundle();
						b.putBoolean("success", false);
						b.putString("msg", result.get("msg"));
						nextActivity(CardCollectionResultActivity.class, b);
					} else {
						new AlertDialog.Builder(mActivity).setTitle("提示")
						.setMessage("已提交，请留意通知栏通知的结果")
						.setNegativeButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								mActivity.finish();
							}
						}).show();
					}
				} else {
					new AlertDialog.Builder(mActivity).setTitle("提示")
					.setMessage("已提交，请留意通知栏通知的结果")
					.setNegativeButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							mActivity.finish();
						}
					}).show();
				}
			}
		}
	}
	
}
