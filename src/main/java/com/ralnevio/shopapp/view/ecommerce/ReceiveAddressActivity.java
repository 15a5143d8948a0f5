/*
 * Collects a delivery address for an order, restores and saves it through the "receiveInfo" shared
 * preferences, and sends the order onward according to the "type" intent extra ("buy", "cart" or
 * "detail"). onCreate runs init, setData, setSpinnerEvent and setSubmit in that order. init reads
 * the extras and views, setData fills the form and one-entry spinners from saved values,
 * setSpinnerEvent loads provinces from the server and chains city and district lookups through
 * nested listeners, and setSubmit validates the form and builds the order. The chosen region ids
 * and names are fields shared by the spinner listeners and the submit handler, and showProgress
 * supplies one reused loading dialog for every network call.
 */
package com.ralnevio.shopapp.view.ecommerce;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnevio.shopapp.base.WiseSiteApplication;
import com.ralnevio.shopapp.buy.OrderDetail;
import com.ralnevio.shopapp.buy.PayOrder;
import com.ralnevio.shopapp.protocol.action.RegionAction;
import com.ralnevio.shopapp.protocol.action.ShopCart2OrderAction;
import com.ralnevio.shopapp.protocol.base.ProtocolManager;
import com.ralnevio.shopapp.protocol.base.SoapAction.ACTION_TYPE;
import com.ralnevio.shopapp.protocol.base.SoapAction.ActionListener;
import com.ralnevio.shopapp.protocol.result.BussnissItem;
import com.ralnevio.shopapp.protocol.result.GoodsAttrResult;
import com.ralnevio.shopapp.protocol.result.LoginResult;
import com.ralnevio.shopapp.protocol.result.RegionResult;
import com.ralnevio.shopapp.protocol.result.RegionResult.RegionNode;
import com.ralnevio.shopapp.protocol.result.ShopCart2OrderResult;
import com.ralnevio.shopapp.utils.Constants;
import com.ralnevio.shopapp.utils.DataCache;
import com.ralnevio.shopapp.utils.Log;
import com.ralnevio.shopapp.utils.Util;
import com.chanceapp.guangjiewang.R;

import java.util.ArrayList;
import java.util.HashSet;

import org.json.JSONArray;

public class ReceiveAddressActivity extends Activity {

	private EditText receiver;
	private EditText phone;
	private EditText address;
	private EditText zipCode;
	private Handler handler;
	private Spinner province;
	private Spinner city;
	private Spinner district;
	/**
	 * Region ids restored from preferences or picked in the spinners; when nothing is saved the
	 * province starts as "0" and city and district as empty strings.
	 */
	private String selectedProvinceId;
	private String selectedCityId;
	private String selectedDistrictId;
	/**
	 * Each flag lets the first selection callback of its spinner pass without acting, so the
	 * automatic selection that follows setting an adapter does not overwrite the restored ids;
	 * each flag is set once and never reset, so only the very first callback of each spinner is
	 * skipped.
	 */
	private boolean isFirstProvinceSelected = false;
	private boolean isFirstCitySelected = false;
	private ProgressDialog mProgressDialog;
	private SharedPreferences sp;
	/**
	 * Read from the intent only for the "buy" type, while payIds is read only for "cart"; the
	 * branches in setSubmit rely on this pairing.
	 */
	private BussnissItem goods;
	/**
	 * Taken from the application object and used for the shipping fee of "buy" and "cart" orders.
	 */
	private GoodsAttrResult detail;
	private String type;
	private String goodsJson;
	private String provinceName;
	private String cityName;
	private String districtName;
	/**
	 * Copied unchanged from the intent into a "buy" order.
	 */
	private String goodsAmount;
	private HashSet<Integer> payIds;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ec_receive_address);
		try{
			// The activity is added to the application's activity list here and removed again in
			// onDestroy.
			WiseSiteApplication.getContext().activitys.add(ReceiveAddressActivity.this);
			// The order matters: init must fetch the views before setData fills them, and setData
			// must restore selectedProvinceId before setSpinnerEvent uses it to preselect a
			// province.
			init();
			setData();
			setSpinnerEvent();
			setSubmit();
			
			TextView title = (TextView) findViewById(R.id.ec_title);
			title.setText(R.string.receive_title);
			ImageButton back = (ImageButton) findViewById(R.id.ec_back);
			back.setOnClickListener(new Button.OnClickListener() {
				@Override
				public void onClick(View v) {
					onBackPressed();
				}
			});
		}catch(Exception e){
			// Any failure during setup is only printed, and the activity stays open with whatever
			// was set up before the failure.
			e.printStackTrace();
		}

	}

	private void init() {
		// The type decides which extras are read below and which branch the submit button later
		// takes.
		type = getIntent().getStringExtra("type");
		detail = WiseSiteApplication.getContext().getGoodsAttrResult();// 从系统接口中获取商品的额外信息（运费等信息）
		goodsAmount = getIntent().getStringExtra("goodsAmount");
		if (type.equalsIgnoreCase("buy")) {
			goods = (BussnissItem) getIntent().getSerializableExtra("goods");
			goodsJson = getIntent().getStringExtra("goodsJson");
		} else if (type.equalsIgnoreCase("cart")) {
			// Cart entry ids that are later sent as the "carid" array of the ShopCarOrder request.
			payIds = (HashSet<Integer>) getIntent().getSerializableExtra("orders");
		}
		receiver = (EditText) findViewById(R.id.receiver);
		phone = (EditText) findViewById(R.id.phone);
		address = (EditText) findViewById(R.id.address);
		zipCode = (EditText) findViewById(R.id.zipCode);
		province = (Spinner) findViewById(R.id.province);
		city = (Spinner) findViewById(R.id.city);
		district = (Spinner) findViewById(R.id.district);
	}

	private void setData() {
		sp = getSharedPreferences("receiveInfo", Context.MODE_PRIVATE);
		receiver.setText(sp.getString("receiver", ""));
		phone.setText(sp.getString("phone", ""));
		address.setText(sp.getString("address", ""));
		zipCode.setText(sp.getString("zipCode", ""));
		// Empty strings fill in for unsaved fields, so on a first visit the city and district ids
		// stay empty until the user picks them.
		selectedProvinceId = sp.getString("provinceId", "0");
		selectedCityId = sp.getString("cityId", "");
		selectedDistrictId = sp.getString("districtId", "");
		provinceName = sp.getString("province", "");
		cityName = sp.getString("city", "");
		districtName = sp.getString("district", "");

		ArrayList<String> provinceNames = new ArrayList<String>();
		ArrayAdapter<String> provinceAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, provinceNames);
		// Each spinner starts with a single entry holding the saved name, so the last address
		// shows before the region list arrives from the server.
		provinceNames.add(provinceName);
		province.setAdapter(provinceAdapter);

		ArrayList<String> cityNames = new ArrayList<String>();
		ArrayAdapter<String> cityAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, cityNames);
		cityNames.add(0, cityName);
		city.setAdapter(cityAdapter);

		ArrayList<String> districtNames = new ArrayList<String>();
		ArrayAdapter<String> districtAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, districtNames);
		districtNames.add(0, districtName);
		district.setAdapter(districtAdapter);
	}

	private void setSpinnerEvent() {
		// A parentid of 0 with type 0 requests the top level (provinces); the nested requests
		// below pass the chosen parent id with types 1 and 2 for cities and districts.
		RegionAction regionAction = new RegionAction(
				ACTION_TYPE.ACTION_COMMON, "PcdLink");
		regionAction.addJsonParam("parentid", 0);
		regionAction.addJsonParam("type", 0);
		showProgress();
		ProtocolManager.getProtocolManager().submitAction(regionAction);
		// The listener is attached after submitAction, and each success handler replaces the
		// spinner's adapter and selection listener with ones built from the new result.
		regionAction.setActionListener(new ActionListener<RegionResult>() {

			@Override
			public void onSucceed(RegionResult result) {
				final ArrayList<RegionNode> provinces = result.getRegions();
				ArrayList<String> regionNames = result.getRegionNames();
				if (regionNames != null && !regionNames.isEmpty()) {
					// Only the display name at index 0 is replaced by a prompt; the node list
					// keeps its entry 0, so a spinner position indexes both lists alike, which
					// assumes the server returns them with equal length and order.
					regionNames.set(0, "请选择省份");
				}
				if (mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				province.setSelected(false);
				
				ArrayAdapter<String> provinceAdapter = new ArrayAdapter<String>(
						ReceiveAddressActivity.this,
						android.R.layout.simple_spinner_item, regionNames);
				province.setOnItemSelectedListener(new OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> av, View v,
							int pos, long id) {
						// The first callback comes from the preselection below; skipping it keeps
						// the restored city and district ids.
						if (!isFirstProvinceSelected) {
							isFirstProvinceSelected = true;
						} else {
							// The position selects the node from the province list captured when
							// that list was loaded.
							selectedProvinceId = provinces.get(pos).getId();
							provinceName = provinces.get(pos).getName();
							// The city and district saved before belong to the last province.
							selectedCityId = "";
							selectedDistrictId = "";
							System.out.println("selectedProvinceId: "
									+ selectedProvinceId+","+provinceName);
							
							// The city list is fetched with the new province id as parent, and its
							// handler rebuilds the city spinner.
							RegionAction regionAction = new RegionAction(
									ACTION_TYPE.ACTION_COMMON, "PcdLink");
							regionAction.addJsonParam("parentid",
									selectedProvinceId);
							regionAction.addJsonParam("type", 1);
							showProgress();
							ProtocolManager.getProtocolManager().submitAction(
									regionAction);
							regionAction
									.setActionListener(new ActionListener<RegionResult>() {

										@Override
										public void onSucceed(
												RegionResult result) {
											if (mProgressDialog.isShowing()) {
												mProgressDialog.dismiss();
											}
											// Captured as final so the city listener below reads
											// the list that matches this adapter.
											final ArrayList<RegionNode> cities = result
													.getRegions();
											ArrayList<String> regionNames = result
													.getRegionNames();
											if (regionNames != null
													&& !regionNames.isEmpty()) {
												regionNames.set(0, "请选择城市");
											}
											ArrayAdapter<String> cityAdapter = new ArrayAdapter<String>(
													ReceiveAddressActivity.this,
													android.R.layout.simple_spinner_item,
													regionNames);
											city.setOnItemSelectedListener(new OnItemSelectedListener() {

														@Override
														public void onItemSelected(
																AdapterView<?> av,
																View v,
																int pos,
																long id) {
															// Skipping the first callback keeps a restored city
															// id on the first load; after that, every city
															// selection, including the automatic one from a new
															// adapter, stores the city and fetches its
															// districts.
															if (!isFirstCitySelected) {
																isFirstCitySelected = true;
															} else {
																selectedCityId = cities
																		.get(pos)
																		.getId();
																cityName = cities
																		.get(pos)
																		.getName();
																System.out.println("selectedCityId: "
																				+ selectedCityId+","+cityName);
																// Same request pattern one level down: the city id
																// becomes the parent and type 2 asks for districts.
																RegionAction regionAction = new RegionAction(
																		ACTION_TYPE.ACTION_COMMON,
																		"PcdLink");
																regionAction.addJsonParam(
																		"parentid",
																		selectedCityId);
																regionAction.addJsonParam(
																		"type",
																		2);
																showProgress();
																ProtocolManager.getProtocolManager().submitAction(
																		regionAction);
																regionAction.setActionListener(new ActionListener<RegionResult>() {

																			@Override
																			public void onSucceed(
																					RegionResult result) {
																				if (mProgressDialog.isShowing()) {
																					mProgressDialog.dismiss();
																				}
																				// Final capture so the district listener indexes the
																				// list shown in this adapter.
																				final ArrayList<RegionNode> districts = result
																						.getRegions();
																				ArrayList<String> regionNames = result
																						.getRegionNames();
																				if (regionNames != null
																						&& !regionNames
																								.isEmpty()) {
																					regionNames
																							.set(0,
																									"请选择区/县");
																				}
																				ArrayAdapter<String> districtAdapter = new ArrayAdapter<String>(
																						ReceiveAddressActivity.this,
																						android.R.layout.simple_spinner_item,
																						regionNames);
																				district.setOnItemSelectedListener(new OnItemSelectedListener() {

																					@Override
																					public void onItemSelected(
																							AdapterView<?> av,
																							View v,
																							int pos,
																							long id) {
																						// This listener has no first-call guard, so whatever
																						// position the spinner reports, including the
																						// automatic one after the adapter is set, is stored
																						// as the district.
																						selectedDistrictId = districts
																								.get(pos)
																								.getId();
																						districtName = districts
																								.get(pos)
																								.getName();
																						System.out.println("selectedDistrictId: "
																								+ selectedDistrictId+","+districtName);
																					}

																					@Override
																					public void onNothingSelected(
																							AdapterView<?> av) {
																					}
																				});
																				// The adapter is set after the listener so the
																				// selection made on setting it reaches the new
																				// listener.
																				district.setAdapter(districtAdapter);
																			}

																			@Override
																			public void onError(
																					int resultCode) {
																				if (mProgressDialog.isShowing()) {
																					mProgressDialog.dismiss();
																				}
																				// A failed district lookup leaves the previous
																				// district id and name in place.
																				Toast.makeText(ReceiveAddressActivity.this, "连接超时",
																						Toast.LENGTH_LONG).show();
																			}
																		});
															}
														}

														@Override
														public void onNothingSelected(
																AdapterView<?> av) {
														}

													});
											city.setAdapter(cityAdapter);
										}

										@Override
										public void onError(int resultCode) {
											if (mProgressDialog.isShowing()) {
												mProgressDialog.dismiss();
											}
											Toast.makeText(ReceiveAddressActivity.this, "连接超时",
													Toast.LENGTH_LONG).show();
										}

									});

						}

					}

					@Override
					public void onNothingSelected(AdapterView<?> av) {
						// This is reached when the spinner reports no selection, for example when
						// its list becomes empty.
						Util.toast(ReceiveAddressActivity.this, "请选择您所在的省份");
					}

				});
				// As with the city and district spinners, the listener is in place before the
				// adapter is set.
				province.setAdapter(provinceAdapter);
				// Treats the saved id as a 1-based position in the returned list: a saved id of
				// "5" selects position 4, which assumes provinces come back ordered by id with no
				// gaps.
				province.setSelection(Integer.valueOf(selectedProvinceId) - 1);
			}

			@Override
			public void onError(int resultCode) {
				if (mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				Toast.makeText(ReceiveAddressActivity.this, "连接超时",
						Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * Wires the confirm button: the handler saves the form, checks the fields in order, and then
	 * builds or submits the order by type.
	 */
	private void setSubmit() {
		Button ok = (Button) findViewById(R.id.address_ok);
		ok.setOnClickListener(new OnClickListener() {

			// Reassigned on every click that passes validation and shared with the branch code
			// below.
			private PayOrder order;

			public void onClick(View v) {
				final String recevierInfo = receiver.getText().toString()
						.trim();
				final String phoneInfo = phone.getText().toString().trim();
				final String addressInfo = address.getText().toString().trim();
				String zipCodeInfo = zipCode.getText().toString().trim();

				// Everything is written to preferences before validation, so even an incomplete
				// form is restored on the next visit.
				SharedPreferences.Editor edit = sp.edit();
				edit.putString("provinceId", selectedProvinceId);
				edit.putString("cityId", selectedCityId);
				edit.putString("districtId", selectedDistrictId);
				edit.putString("province", provinceName);
				edit.putString("city", cityName);
				edit.putString("district", districtName);
				edit.putString("receiver", recevierInfo);
				edit.putString("phone", phoneInfo);
				edit.putString("address", addressInfo);
				edit.putString("zipCode", zipCodeInfo);
				edit.commit();

				// The checks run in form order and stop at the first empty field with a toast; for
				// example, an empty phone reports the phone and never reaches the region checks.
				if (Util.isEmpty(recevierInfo)) {
					Util.toast(getApplicationContext(), "请填写收货人");
				} else if (Util.isEmpty(phoneInfo)) {
					Util.toast(getApplicationContext(), "请填写联系人手机");
				} else if (Util.isEmpty(selectedProvinceId)) {
					Util.toast(getApplicationContext(), "请选择要发往的省份");
				} else if (Util.isEmpty(selectedCityId)) {
					Util.toast(getApplicationContext(), "请选择要发往的城市");
				} else if (Util.isEmpty(selectedDistrictId)) {
					Util.toast(getApplicationContext(), "请选择要发往的区/县");
				} else if (Util.isEmpty(addressInfo)) {
					Util.toast(getApplicationContext(), "请填写详细地址");
				} else if (Util.isEmpty(zipCodeInfo)) {
					Util.toast(getApplicationContext(), "请填写邮政编码");
				} else {
					order = new PayOrder();
					// A cached login result with a non-zero id gives the user id; otherwise the
					// order goes out with user id "0".
					LoginResult loginResult = (LoginResult) DataCache.getInstance().get(
							"isLogined");
					if (loginResult != null && loginResult.id != 0) {
						order.setUserId(String.valueOf(loginResult.id));
					} else {
						order.setUserId("0");
					}
					Log.i("info", "type:" + type);
					// A direct purchase packs the goods, address and shipping fee into a PayOrder
					// and hands it to PayWayActivity without calling the server here.
					if (type.equalsIgnoreCase("buy")) {
						order.setAccountID(String.valueOf(Constants.INDUSTRY_ID));
						order.setShopId(String.valueOf(goods.shopId));
						order.setShopPhone(goods.phone);
						order.setTitle(goods.title);
						order.setReceiver(recevierInfo);
						order.setPhone(phoneInfo);
						order.setCountry("0");
						order.setProvince(selectedProvinceId);
						order.setCity(selectedCityId);
						order.setDistrict(selectedDistrictId);
						order.setAddress(addressInfo);
						order.setZipCode(zipCodeInfo);
						order.setPayWay("1");
						// The fee comes from the attribute result loaded in init.
						order.setShippingFee(detail.getFee());// 获得运费
						order.setGoodsAmount(goodsAmount);

						order.setGoodsJson(goodsJson);

						JSONArray arr = new JSONArray();
						arr.put(order.toJson());

						// The order travels as a Serializable extra, together with type "buy" so
						// PayWayActivity knows its source.
						Intent intent = new Intent(ReceiveAddressActivity.this,
								PayWayActivity.class);
						intent.putExtra("type", "buy");
						Bundle bundle = new Bundle();
						bundle.putSerializable("order", order);
						intent.putExtras(bundle);
						startActivity(intent);
					} else if (type.equalsIgnoreCase("cart")) {

						// A cart checkout turns the chosen cart entries into an order on the
						// server in one ShopCarOrder request.
						ShopCart2OrderAction addOrderAction = new ShopCart2OrderAction(
								ACTION_TYPE.ACTION_COMMON, "ShopCarOrder");
						JSONArray ids = new JSONArray();
						// A HashSet has no defined order, so the ids may be sent in any order.
						for (Integer id : payIds) {
							ids.put(id);
						}
						addOrderAction.addJsonParam("carid", ids);
						// The user id comes from the PayOrder filled in just above, so it holds
						// "0" for a visitor.
						addOrderAction.addJsonParam("userid", order.getUserId());
						addOrderAction.addJsonParam("consignee", receiver
								.getText().toString());
						addOrderAction.addJsonParam("mobile", phone.getText()
								.toString());
						addOrderAction.addJsonParam("country", "0");
						addOrderAction
								.addJsonParam("province", selectedProvinceId);
						addOrderAction.addJsonParam("city", selectedCityId);
						addOrderAction.addJsonParam("district",
								selectedDistrictId);
						addOrderAction
								.addJsonParam("address", address.getText()
										.toString());
						addOrderAction.addJsonParam("zipcode", zipCode
								.getText().toString());
						addOrderAction.addJsonParam("pay_way", "1");
						addOrderAction.addJsonParam("orderstatus", "3");
						// With no attribute result the shipping fee falls back to "0".
						if (detail != null) {
							addOrderAction.addJsonParam("shippingfee",
									detail.getFee());// 获得运费
						} else {
							addOrderAction.addJsonParam("shippingfee", "0");
						}

						addOrderAction.addJsonParam("goodsamount", "0");

						showProgress();
						ProtocolManager.getProtocolManager().submitAction(
								addOrderAction);
						addOrderAction
								.setActionListener(new ActionListener<ShopCart2OrderResult>() {
									@Override
									public void onSucceed(ShopCart2OrderResult result) {
										if (mProgressDialog.isShowing()) {
											mProgressDialog.dismiss();
										}
										// On success the dialog's confirm button opens the order
										// list and closes this screen.
										new AlertDialog.Builder(
												ReceiveAddressActivity.this).
												setTitle(R.string.to_order_center).
												setMessage(R.string.convert_order).
												setPositiveButton(R.string.Ensure,
														new DialogInterface.OnClickListener() {
															@Override
															public void onClick(
																	DialogInterface dialog,
																	int which) {
																Intent intent=new Intent(ReceiveAddressActivity.this,MyOrdersActivity.class);
																startActivity(intent);
																// Finishing keeps this form from staying in the back
																// stack after the order is created.
																finish();
															}
														}).
												create().show();
									}

									@Override
									public void onError(int resultCode) {
										if (mProgressDialog.isShowing()) {
											mProgressDialog.dismiss();
										}
										Toast.makeText(ReceiveAddressActivity.this,
												R.string.connection_timeout,
												Toast.LENGTH_LONG).show();
									}
								});
					} else if (type.equalsIgnoreCase("detail")) {
						// The "detail" type pays for an order that already exists, so the amount,
						// shop, title and ids come from the OrderDetail extra, and only the
						// address is taken from the form.
						OrderDetail orderDetail = (OrderDetail) getIntent()
								.getSerializableExtra("orderDetail");

						order.setGoodsAmount(orderDetail.getOrderTotal());
						order.setShopId(orderDetail.getShopId());
						order.setTitle(orderDetail.getTitle());
						order.setReceiver(recevierInfo);
						order.setPhone(phoneInfo);
						order.setCountry("0");
						order.setProvince(selectedProvinceId);
						order.setCity(selectedCityId);
						order.setDistrict(selectedDistrictId);
						order.setAddress(addressInfo);
						order.setZipCode(zipCodeInfo);

						Intent intent = new Intent(ReceiveAddressActivity.this,
								PayWayActivity.class);
						// Type "order" plus the order id and number tell PayWayActivity to pay the
						// existing order.
						intent.putExtra("type", "order");
						intent.putExtra("orderId", orderDetail.getOrderId());
						intent.putExtra("orderNo", orderDetail.getOrderNo());
						Bundle bundle = new Bundle();
						bundle.putSerializable("order", order);
						intent.putExtras(bundle);
						startActivity(intent);
					}
				}
			}
		});
	}

	protected void showProgress() {
		// One dialog is created on first use and reused after that; calling again while it shows
		// just schedules another dismissal.
		if (mProgressDialog == null) {
			mProgressDialog = ProgressDialog.show(this, null,
					getString(R.string.loading));
		} else if (!mProgressDialog.isShowing()) {
			mProgressDialog.show();
		}
		// close the dialog after 6 seconds in any case
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// The dismissal after 6000 ms runs even if the request is still pending, and any
				// exception from dismissing, such as a dialog whose window is gone, is ignored.
				try {
					mProgressDialog.dismiss();
				} catch (Exception e) {
				}
			}
		}, 6000);
	}

	@Override
	protected void onDestroy() {
		// Balances the registration in onCreate so the application's list does not keep a
		// destroyed activity.
		WiseSiteApplication.getContext().activitys.remove(this);
		super.onDestroy();
	}
}
