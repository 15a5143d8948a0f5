/*
 * Searches goods, shops or buy requests by keyword and offers past keywords as suggestions.
 * searchType (0 goods, 1 shops, 2 buy requests) starts from the "intent.search.type" extra, is
 * shown on multButton and can be changed through a single-choice dialog. Typing shows matching
 * saved keywords from SearKeyDB in a second list. Tapping a suggestion or pressing search calls
 * loadData, which saves the keyword, clears all three adapters and loads only the adapter for the
 * current type. Each adapter reports its result count through a SizeCallback that shows or hides
 * search_text.
 */
package com.ralnevio.shopapp.view.ecommerce;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnevio.shopapp.adapter.KeywordAdapter;
import com.ralnevio.shopapp.database.SearKeyDB;
import com.ralnevio.shopapp.detail.BuyDetailsActivity;
import com.ralnevio.shopapp.protocol.base.SoapItem;
import com.ralnevio.shopapp.utils.Log;
import com.chanceapp.guangjiewang.R;

public class SearchActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private ListView mListView;
	private EditText mKeyword;
	private ECBusinessAdapter mProductAdatper;
	private ECInfoListAdatper mShopAdatper;
	private ECBusinessAdapter mBuyAdatper;
	private Button multButton;
	private int searchType;
	private AlertDialog.Builder builder;
	private ListView mKeyListView;
	private KeywordAdapter mKeywordAdapter;
	/**
	 * Set when a suggestion fills the keyword box, so the text change caused by that setText does
	 * not reopen the suggestion list; afterTextChanged clears it again.
	 */
	private boolean isKeywordClicked = false;
	/**
	 * which is the chosen position. It indexes search_type_array for the button label and becomes
	 * searchType, so the array order must match the 0/1/2 cases in loadData and onItemClick.
	 */
	private DialogInterface.OnClickListener onSelector = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			multButton.setText(getResources().getStringArray(R.array.search_type_array)[which]);
			searchType = which;
			dialog.dismiss();
		}
	};

	/**
	 * Adapters call backSize with their item count: 0 shows search_text, any positive count hides
	 * it, and a negative count changes nothing.
	 */
	public abstract class SizeCallback {
		public abstract void backSize(int size);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ec_search_activity);
		// Defaults to 0 (goods); the value indexes search_type_array directly, so it must stay
		// within the array's length.
		searchType = getIntent().getIntExtra("intent.search.type", 0);
		((TextView) findViewById(R.id.ec_title)).setText(R.string.search_title);
		multButton = (Button) findViewById(R.id.mult_button);
		multButton.setText(getResources().getStringArray(R.array.search_type_array)[searchType]);
		multButton.setOnClickListener(this);
		findViewById(R.id.search_button).setOnClickListener(this);
		findViewById(R.id.ec_back).setOnClickListener(this);

		mKeyword = (EditText) findViewById(R.id.keyword);
		mKeyword.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Clearing the box only resets the flag and leaves whichever list is currently
				// showing.
				if (s == null || s.length() == 0) {
					isKeywordClicked = false;
					return;
				}
				if (!isKeywordClicked) {
					isKeywordClicked = false;
					// Swaps to the suggestion list only if it is not already visible, then refills
					// it with saved keywords matching the typed text.
					if (mKeyListView.getVisibility() != View.VISIBLE) {
						mListView.setVisibility(View.GONE);
						mKeyListView.setVisibility(View.VISIBLE);
					}
					mKeywordAdapter.setList(SearKeyDB.getLikeKey(s.toString()));
				} else
					isKeywordClicked = false;
			}
		});
		SizeCallback sc = new SizeCallback() {
			@Override
			public void backSize(int size) {
				if (size == 0) {
					findViewById(R.id.search_text).setVisibility(View.VISIBLE);
				} else if (size > 0) {
					findViewById(R.id.search_text).setVisibility(View.GONE);
				}
			}
		};
		mListView = (ListView) findViewById(R.id.list);
		mKeyListView = (ListView) findViewById(R.id.keys_list);
		mShopAdatper = new ECInfoListAdatper(ECInfoListAdatper.ITEM_TYPE.SHOP_TYPE, this, "searchs");
		mShopAdatper.setmSizeCallback(sc);
		mProductAdatper = new ECBusinessAdapter(ECBusinessAdapter.BUSINESS_TYPE.SALE_TYPE, this, "searchs");
		mProductAdatper.setmSizeCallback(sc);
		mBuyAdatper = new ECBusinessAdapter(ECBusinessAdapter.BUSINESS_TYPE.BUY_TYPE, this, "searchs");
		mBuyAdatper.setmSizeCallback(sc);
		// The goods adapter is attached first so the result list has an adapter before any search;
		// loadData later attaches the one for the chosen type.
		mProductAdatper.setListView(mListView);
		mKeywordAdapter = new KeywordAdapter(this);
		mKeywordAdapter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The delete icon carries its keyword as a String tag; after the keyword is
				// removed, the suggestions are refreshed for the current text.
				if (v.getId() == R.id.tab_del) {
					if (v.getTag() instanceof String) {
						SearKeyDB.removeKey((String) v.getTag());
						mKeywordAdapter.setList(SearKeyDB.getLikeKey(mKeyword.getText().toString()));
					}
				} else {
					// Set before setText so afterTextChanged skips the suggestion refresh; the
					// search then runs at once.
					isKeywordClicked = true;
					String text = ((TextView) v.findViewById(R.id.tab_tx)).getText().toString();
					mKeyword.setText(text);
					loadData();
				}
			}
		});
		mKeyListView.setAdapter(mKeywordAdapter);
		mListView.setOnItemClickListener(this);
		initDialog();
	}

	private void initDialog() {
		builder = new AlertDialog.Builder(this);
		// The initially checked row is searchType; onClick sets the items again before each show.
		builder.setSingleChoiceItems(R.array.search_type_array, searchType, onSelector);
	}

	private void loadData() {
		// Results replace suggestions whenever a search runs, even when the keyword turns out to
		// be empty.
		if (mListView.getVisibility() != View.VISIBLE) {
			mKeyListView.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
		}
		Editable keyword = mKeyword.getText();
		if (keyword != null && keyword.length() > 0) {
			// All three adapters are emptied so that results from another type do not linger.
			mProductAdatper.removeAll();
			mShopAdatper.removeAll();
			mBuyAdatper.removeAll();
			// Saved before loading so the keyword appears in later suggestions.
			SearKeyDB.saveKey(keyword.toString());
			if (searchType == 0) {
				// 产品
				mProductAdatper.setListView(mListView);
				mProductAdatper.moveToFristPage();
				mProductAdatper.setKeyword(keyword.toString());
				// Goods use setSearchType(1) and buy requests setSearchType(2), while shops
				// instead use setType(3) and the no-argument loadData.
				mProductAdatper.setSearchType(1);
				mProductAdatper.loadData(false);
			} else if (searchType == 1) {
				// 店铺
				mShopAdatper.setListView(mListView);
				mShopAdatper.moveToFristPage();
				mShopAdatper.setKeyword(keyword.toString());
				Log.i("info", "toStrign" + keyword.toString());
				mShopAdatper.setType(3);
				mShopAdatper.loadData();
			} else if (searchType == 2) {
				// 求购
				mBuyAdatper.setListView(mListView);
				mBuyAdatper.moveToFristPage();
				mBuyAdatper.setKeyword(keyword.toString());
				mBuyAdatper.setSearchType(2);
				mBuyAdatper.loadData(false);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Hides the soft keyboard for the focused view before closing.
		case R.id.ec_back:
			((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
					getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			finish();
			break;
		case R.id.search_button:
			loadData();
			((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
					getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			break;
		case R.id.mult_button:
			// Rebuilds the choices from ec_search_type_array, with the current type checked, each
			// time the dialog opens.
			builder.setSingleChoiceItems(R.array.ec_search_type_array, searchType, onSelector);
			builder.show();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent();
		// Each type maps to its own detail screen; a type outside 0..2 leaves the intent with no
		// target class.
		switch (searchType) {
		case 0:
			intent.setClass(SearchActivity.this, ECSupplyDetailsActivity.class);
			break;
		case 1:
			intent.setClass(SearchActivity.this, ECShopsDetailsActivity.class);
			break;
		case 2:
			intent.setClass(SearchActivity.this, BuyDetailsActivity.class);
			break;
		default:
			break;
		}
		// The row's item is passed under "info.entry", the key the detail screens read. Goods and
		// shop rows keep it under tag_item, buy-request rows as the plain tag.
		intent.putExtra("info.entry", (SoapItem) (searchType == 2 ? view.getTag() : view.getTag(R.id.tag_item)));
		startActivity(intent);
	}

}
