/*
 * Collects a merchant's application to join (name, main business, region, street, contact person,
 * phone and message), checks it and sends it to the server as a "shoprequest" action. The submit
 * button runs RequestEntry. RequestEntry first asks isContaintNull for the first empty field, then
 * calls getProviceandCity to split the region text and store province and city ids in static
 * fields of Constants. Only when both checks pass does it show a progress dialog and start
 * RequestEntryAsyTask, which reads the form and those ids, builds the action and submits it
 * through ProtocolManager. The listener turns the server's numeric reply into a toast and leaves
 * the screen on code 500.
 */
package com.ralnevio.shopapp.view.ecommerce;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnevio.shopapp.protocol.action.ShoppingGunitAction;
import com.ralnevio.shopapp.protocol.base.ProtocolManager;
import com.ralnevio.shopapp.protocol.base.SoapAction;
import com.ralnevio.shopapp.utils.Constants;
import com.chanceapp.guangjiewang.R;

/**
 * 商家入驻申请
 */
public class ShoppinggunitActivity extends Activity implements View.OnClickListener {
	// 商家名称
	private EditText et_recruitmentName;
	// 主营业务
	private EditText et_recruitmentSport;
	// 所在地区
	private TextView et_recruitmentRegionText;
	// 详细信息
	private EditText et_recruitmentStreet;
	// 联系人姓名
	private EditText et_recruitmentPeople;
	// 联系电话
	private EditText et_recruitmentPhone;
	// 留言信息
	private EditText et_message;
	// 提交
	private ImageView recruitmentSubmintBtn;

	private TextView tv_title;

	/**
	 * Each RequestEntryAsyTask run creates this anew, so the field only ever holds the latest
	 * request.
	 */
	private ShoppingGunitAction shoppinggunitAction;

	/**
	 * Shown by RequestEntry just before the task starts and cancelled in onPostExecute, so it is
	 * set whenever onPostExecute runs.
	 */
	private ProgressDialog progressdialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ec_shoppinggunit);
		initView();
	}

	private void initView() {
		tv_title = (TextView) findViewById(R.id.ec_title);
		tv_title.setText("入驻申请");
		et_recruitmentName = (EditText) findViewById(R.id.recruitmentName);
		et_recruitmentSport = (EditText) findViewById(R.id.recruitmentSport);
		findViewById(R.id.ec_back).setOnClickListener(this);
		et_recruitmentRegionText = (TextView) findViewById(R.id.recruitmentRegionText);
		et_recruitmentStreet = (EditText) findViewById(R.id.recruitmentStreet);
		et_recruitmentPeople = (EditText) findViewById(R.id.recruitmentPeople);
		et_recruitmentPhone = (EditText) findViewById(R.id.recruitmentPhone);
		et_message = (EditText) findViewById(R.id.gunit_message);
		recruitmentSubmintBtn = (ImageView) findViewById(R.id.recruitmentSubmintBtn);
		recruitmentSubmintBtn.setOnClickListener(this);
	}

	/**
	 * Runs when the submit button is clicked. Each code from isContaintNull maps to a toast naming
	 * the empty field. Code 0 means every field has text, and only then is the region parsed and
	 * the request sent.
	 */
	private void RequestEntry() {
		// The flag is raised on every submit attempt, before validation, whether or not a request
		// is sent.
		Constants.IS_SHOPPINGUNIT = true;
		switch (isContaintNull()) {
		case 0:
			// A region such as "广东省-深圳市" passes. Text with no hyphen, such as "广东省", fails here
			// and nothing is sent.
			if (getProviceandCity(et_recruitmentRegionText.getText().toString())) {
				progressdialog = ProgressDialog.show(this, "请稍等...",
						"申请中...", true);
				new RequestEntryAsyTask().execute();
			} else {
				Toast.makeText(this, "地区格式填写错误(例广东省-深圳市)",
						Toast.LENGTH_SHORT).show();
			}
			break;

		case 1:
			Toast.makeText(this, "商家名称不能为空", Toast.LENGTH_SHORT).show();
			break;
		case 2:
			Toast.makeText(this, "主营业务不能为空", Toast.LENGTH_SHORT).show();
			break;
		case 3:
			Toast.makeText(this, "地区不能为空", Toast.LENGTH_SHORT).show();
			break;
		case 4:
			Toast.makeText(this, "街道不能为空", Toast.LENGTH_SHORT).show();
			break;
		case 5:
			Toast.makeText(this, "联系人不能为空", Toast.LENGTH_SHORT).show();
			break;
		case 6:
			Toast.makeText(this, "联系电话不能为空", Toast.LENGTH_SHORT).show();
			break;
		case 7:
			Toast.makeText(this, "入驻留言不能为空", Toast.LENGTH_SHORT).show();
			break;
		}
	}

	/**
	 * Returns the number of the first empty field in form order (1 name, 2 main business, 3
	 * region, 4 street, 5 contact, 6 phone, 7 message), or 0 if none is empty. Only an exact empty
	 * string counts, so a field holding only spaces passes.
	 */
	private int isContaintNull() {
		int isCheck = 0;
		if (et_recruitmentName.getText().toString().equals(""))
			isCheck = 1;
		else if (et_recruitmentSport.getText().toString().equals(""))
			isCheck = 2;
		else if (et_recruitmentRegionText.getText().toString().equals(""))
			isCheck = 3;
		else if (et_recruitmentStreet.getText().toString().equals(""))
			isCheck = 4;
		else if (et_recruitmentPeople.getText().toString().equals(""))
			isCheck = 5;
		else if (et_recruitmentPhone.getText().toString().equals(""))
			isCheck = 6;
		else if (et_message.getText().toString().equals(""))
			isCheck = 7;
		return isCheck;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ec_back:
			onBackPressed();
			break;
		case R.id.recruitmentSubmintBtn:
			RequestEntry();
			break;
		}
	}

	/**
	 * Splits the region text on "-" and needs at least two parts. Parts after the second are
	 * ignored, so "A-B-C" is accepted with province A and city B. The ids it stores in Constants
	 * are what RequestEntryAsyTask sends. A name with no match still returns true but leaves that
	 * id as an empty string.
	 */
	private boolean getProviceandCity(String proviceandcity) {
		boolean isTure = true;
		String[] provandcitys = proviceandcity.split("-");
		if (provandcitys.length >= 2) {
			Constants.SHOPPINGUNIT_PROVICEID=getProvinceId(provandcitys[0]);
			Constants.SHOPPINGUNIT_CITYID=getCityId(provandcitys[1]);
		} else
			isTure = false;
		return isTure;
	}

	/**
	 * Scans all of Constants.CITIES without stopping, so if several items share the trimmed name,
	 * the last one's id wins. No match, or any exception during the scan, yields an empty string.
	 */
	private String getCityId(String city) {
		String cityid = "";
		try {

			for (LbsAreaItem item : Constants.CITIES) {
				if (city.trim().equals(item.getName())) {
					cityid = item.getId();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cityid;
	}

	/**
	 * Same lookup over Constants.PROVINCES: an exact match on the trimmed name, the last match
	 * wins, and the result is an empty string when nothing matches or the scan throws.
	 */
	private String getProvinceId(String provice) {
		String provinceId = "";
		try {

			for (LbsAreaItem item : Constants.PROVINCES) {
				if (provice.trim().equals(item.getName())) {
					provinceId = item.getId();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return provinceId;
	}

	class RequestEntryAsyTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			// Form values are read when the task runs, not when they were validated, so the
			// request carries whatever the fields hold at this moment.
			shoppinggunitAction = new ShoppingGunitAction(
					SoapAction.ACTION_TYPE.ACTION_COMMON, "shoprequest");
			shoppinggunitAction.addJsonParam("shop_name",
					et_recruitmentName.getText().toString());
			shoppinggunitAction.addJsonParam("main_products",
					et_recruitmentSport.getText().toString());
			shoppinggunitAction.addJsonParam("contact",
					et_recruitmentPeople.getText().toString());
			shoppinggunitAction.addJsonParam("telephone",
					et_recruitmentPhone.getText().toString());
			shoppinggunitAction.addJsonParam("message",
					et_message.getText().toString());
			shoppinggunitAction.addJsonParam("address",
					et_recruitmentStreet.getText().toString());
			// These two ids come from the static fields that getProviceandCity set just before the
			// task was started.
			shoppinggunitAction.addJsonParam("province_id",
					Constants.SHOPPINGUNIT_PROVICEID);
			shoppinggunitAction.addJsonParam("city_id",
					Constants.SHOPPINGUNIT_CITYID);
			shoppinggunitAction
					.setActionListener(new SoapAction.ActionListener<String>() {

						@Override
						public void onSucceed(String result) {
							// The reply must be a decimal integer string. 500 shows success and
							// closes the screen through onBackPressed, 501 to 503 show their own
							// message, and any other code shows nothing.
							int resultCode = Integer.parseInt(result);
							switch (resultCode) {
							case 500:
								Toast.makeText(ShoppinggunitActivity.this,
										"申请成功", Toast.LENGTH_SHORT).show();
								onBackPressed();
								break;
							case 501:
								Toast.makeText(ShoppinggunitActivity.this,
										"申请失败", Toast.LENGTH_SHORT).show();
								break;
							case 502:
								Toast.makeText(ShoppinggunitActivity.this,
										"参数不正确", Toast.LENGTH_SHORT).show();
								break;
							case 503:
								Toast.makeText(ShoppinggunitActivity.this,
										"接口异常", Toast.LENGTH_SHORT).show();
								break;
							}
						}

						@Override
						public void onError(int errorMessageId) {
							Toast.makeText(ShoppinggunitActivity.this,
									"申请失败", Toast.LENGTH_SHORT).show();
						}
					});
			ProtocolManager.getProtocolManager()
					.submitAction(shoppinggunitAction);

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Runs after doInBackground returns, that is once submitAction has returned, and
			// dismisses the dialog that RequestEntry showed.
			progressdialog.cancel();
		}
	}
}
