package com.ralnevio.shopapp.view.ecommerce;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnevio.shopapp.base.WiseSiteApplication;
import com.ralnevio.shopapp.buy.AttrNode;
import com.ralnevio.shopapp.protocol.action.AddCartAction;
import com.ralnevio.shopapp.protocol.base.ProtocolManager;
import com.ralnevio.shopapp.protocol.base.SoapAction;
import com.ralnevio.shopapp.protocol.result.AddCartResult;
import com.ralnevio.shopapp.protocol.result.BussnissItem;
import com.ralnevio.shopapp.protocol.result.GoodsAttrResult;
import com.ralnevio.shopapp.protocol.result.LoginResult;
import com.ralnevio.shopapp.utils.DataCache;
import com.ralnevio.shopapp.utils.Util;
import com.chanceapp.guangjiewang.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Choose the attributes and the number of one goods item ("goods"), then, by "type", put it in the
 * cart ("cart") or go on to the delivery address to buy it now ("buy"). The attributes and the
 * shipping fee come from "ProductAttr" as a GoodsAttrResult, which the address screen reads back
 * through WiseSiteApplication.getGoodsAttrResult().
 */
public class ItemDetailActivity extends Activity {

	private BussnissItem goods;
	private String type;
	private GoodsAttrResult attrResult;
	private LinearLayout attrPanel;
	private EditText numberText;
	private ArrayList<Spinner> attrSpinners = new ArrayList<Spinner>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ec_item_detail);
		type = getIntent().getStringExtra("type");
		goods = (BussnissItem) getIntent().getSerializableExtra("goods");

		((TextView) findViewById(R.id.ec_title)).setText(R.string.item_detail_title);
		findViewById(R.id.ec_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) findViewById(R.id.item_title)).setText(goods.title);
		((TextView) findViewById(R.id.item_price)).setText(getPrice() + "元");
		attrPanel = (LinearLayout) findViewById(R.id.item_attrs);
		numberText = (EditText) findViewById(R.id.item_number);
		findViewById(R.id.item_minus).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (getNumber() > 1) {
					numberText.setText(String.valueOf(getNumber() - 1));
				}
			}
		});
		findViewById(R.id.item_plus).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				numberText.setText(String.valueOf(getNumber() + 1));
			}
		});

		Button ok = (Button) findViewById(R.id.item_ok);
		ok.setText("cart".equals(type) ? "加入购物车" : "立即购买");
		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (getNumber() < 1) {
					Util.toast(ItemDetailActivity.this, "请填写购买数量");
				} else if ("cart".equals(type)) {
					addCart();
				} else {
					buy();
				}
			}
		});

		loadAttrs();
	}

	private void loadAttrs() {
		SoapAction<GoodsAttrResult> action = new SoapAction<GoodsAttrResult>(SoapAction.ACTION_TYPE.ACTION_COMMON, "ProductAttr") {
			@Override
			protected GoodsAttrResult parseJson(String json) throws Exception {
				GoodsAttrResult result = new GoodsAttrResult();
				result.parseData(json);
				return result;
			}
		};
		action.addJsonParam("ProductID", goods.id);
		action.addJsonParam("CompanyID", goods.shopId);
		action.setActionListener(new SoapAction.ActionListener<GoodsAttrResult>() {

			@Override
			public void onSucceed(GoodsAttrResult result) {
				if (result.getFlag() == 1) {
					attrResult = result;
					bindAttrs();
				}
			}

			@Override
			public void onError(int resultCode) {
				Toast.makeText(ItemDetailActivity.this, R.string.connection_timeout, Toast.LENGTH_LONG).show();
			}
		});
		ProtocolManager.getProtocolManager().submitAction(action);
	}

	/** One spinner per attribute, offering the names of its values. */
	private void bindAttrs() {
		((TextView) findViewById(R.id.item_fee)).setText(Util.isEmpty(attrResult.getFee()) ? "0" : attrResult.getFee());
		for (AttrNode attr : attrResult.getAttrs()) {
			TextView label = new TextView(this);
			label.setText(attr.getName());
			attrPanel.addView(label);
			ArrayList<String> names = new ArrayList<String>();
			for (AttrNode value : attr.getSub()) {
				names.add(value.getName());
			}
			Spinner spinner = new Spinner(this);
			spinner.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, names));
			attrPanel.addView(spinner);
			attrSpinners.add(spinner);
		}
	}

	private int getNumber() {
		try {
			return Integer.valueOf(numberText.getText().toString().trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** The discount price when the item has one, else its price. */
	private String getPrice() {
		return Util.isEmpty(goods.discountPrice) ? goods.price : goods.discountPrice;
	}

	/** The chosen attributes, each as {name, sub:[{name}]} with only the chosen value. */
	private JSONArray getChosenAttrs() throws JSONException {
		JSONArray attrs = new JSONArray();
		for (int i = 0; i < attrSpinners.size(); i++) {
			AttrNode attr = attrResult.getAttrs().get(i);
			int pos = attrSpinners.get(i).getSelectedItemPosition();
			if (pos < 0) {
				continue;
			}
			JSONObject value = new JSONObject().put("name", attr.getSub().get(pos).getName());
			attrs.put(new JSONObject().put("name", attr.getName()).put("sub", new JSONArray().put(value)));
		}
		return attrs;
	}

	private void addCart() {
		LoginResult lr = (LoginResult) DataCache.getInstance().get("isLogined");
		if (lr == null || lr.id == 0) {
			startActivity(new Intent(this, LoginActivity.class));
			return;
		}
		AddCartAction action = new AddCartAction(SoapAction.ACTION_TYPE.ACTION_COMMON, "AddShopCar");
		try {
			action.addJsonParam("userid", lr.id);
			action.addJsonParam("goodsid", goods.id);
			action.addJsonParam("shopid", goods.shopId);
			action.addJsonParam("number", getNumber());
			action.addJsonParam("price", getPrice());
			action.addJsonParam("attrs", getChosenAttrs());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		action.setActionListener(new SoapAction.ActionListener<AddCartResult>() {

			@Override
			public void onSucceed(AddCartResult result) {
				if (result.isSuccess()) {
					Util.toast(ItemDetailActivity.this, R.string.add_cart_success);
					finish();
				} else {
					Util.toast(ItemDetailActivity.this, result.getMsg());
				}
			}

			@Override
			public void onError(int resultCode) {
				Toast.makeText(ItemDetailActivity.this, R.string.connection_timeout, Toast.LENGTH_LONG).show();
			}
		});
		ProtocolManager.getProtocolManager().submitAction(action);
	}

	/** Hands the goods, its JSON and the amount to the address screen, which goes on to payment. */
	private void buy() {
		GoodsAttrResult detail = attrResult;
		if (detail == null) {
			detail = new GoodsAttrResult();
			detail.setFee("0");
		}
		WiseSiteApplication.getContext().setGoodsAttrResult(detail);
		JSONArray goodsJson = new JSONArray();
		float amount = 0;
		try {
			amount = Float.valueOf(getPrice()) * getNumber();
			JSONObject one = new JSONObject();
			one.put("goodsid", goods.id);
			one.put("name", goods.title);
			one.put("price", getPrice());
			one.put("number", getNumber());
			if (goods.iconURL != null && goods.iconURL.length > 0) {
				one.put("pic", goods.iconURL[0]);
			}
			one.put("attrs", getChosenAttrs());
			goodsJson.put(one);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Intent intent = new Intent(this, ReceiveAddressActivity.class);
		intent.putExtra("type", "buy");
		intent.putExtra("goods", goods);
		intent.putExtra("goodsJson", goodsJson.toString());
		intent.putExtra("goodsAmount", String.valueOf(amount));
		startActivity(intent);
	}
}
