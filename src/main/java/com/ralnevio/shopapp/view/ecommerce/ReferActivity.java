/*
 * Shows one of four favourites lists for the logged-in user, chosen by the "intent.collector"
 * extra (0 news, 1 goods for sale, 2 buy requests, 3 shops), and lets the user open or delete an
 * entry. onCreate reads the login result from DataCache and sets up one adapter with the user id
 * and a numeric Type for the "showcollection" call. It then wires tap and long-press listeners on
 * the single list view. Deleting goes through the one shared mAction: the dialog callback adds
 * Type and SubjectId, submits it through ProtocolManager and, on success, reloads the same
 * adapter.
 */
package com.ralnevio.shopapp.view.ecommerce;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnevio.shopapp.adapter.ArrayListAdapter;
import com.ralnevio.shopapp.base.BaseActivity;
import com.ralnevio.shopapp.protocol.base.ProtocolManager;
import com.ralnevio.shopapp.protocol.base.SoapAction;
import com.ralnevio.shopapp.protocol.result.BussnissItem;
import com.ralnevio.shopapp.protocol.result.InfoItem;
import com.ralnevio.shopapp.protocol.result.LoginResult;
import com.ralnevio.shopapp.protocol.result.ShopItem;
import com.ralnevio.shopapp.utils.DataCache;
import com.chanceapp.guangjiewang.R;

/**
 * 
 * 我的收藏
 * 
 */
public class  ReferActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Values of the "intent.collector" extra. They pick the list, not the server Type: INFO_TYPE 0
	 * is sent as Type 3, SALE_TYPE 1 as 1, BUY_TYPE 2 as 2 and SHOP_TYPE 3 as 4.
	 */
	public static final int INFO_TYPE=0;
	public static final int SALE_TYPE=1;
	public static final int BUY_TYPE=2;
	public static final int SHOP_TYPE=3;
	/**
	 * One delete request is shared by all four lists. UserId is added once in onCreate, and each
	 * confirmed delete adds Type and SubjectId before submitting. parseJson ignores the reply and
	 * returns 1, so any response that reaches parsing leads to onSucceed.
	 */
	private SoapAction<Integer> mAction = new SoapAction<Integer>(SoapAction.ACTION_TYPE.ACTION_COMMON,
			"delcollection") {
		@Override
		protected Integer parseJson(String json) throws Exception {

			return 1;
		}
	};
	private ImageButton back;
	private TextView backtitle;
	/**
	 * Holds whichever adapter the switch built, keeping the chosen list's adapter referenced by
	 * the activity.
	 */
	private ArrayListAdapter referinformation;
	private ListView mListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ec_refer_member);
		backtitle = (TextView) findViewById(R.id.ec_title);
		back = (ImageButton) findViewById(R.id.ec_back);
		back.setOnClickListener(this);
		// Read before the type check; lr.id feeds both the list query (CuserId) and the delete
		// request (UserId).
		LoginResult lr = (LoginResult) DataCache.getInstance().get("isLogined");
		// -1 is the default when the extra is absent, and in that case the screen closes without
		// building a list.
		int type=getIntent().getIntExtra("intent.collector", -1);
		if(type==-1){
			finish();
		}
		else{
			mListView=(ListView)findViewById(R.id.listview);
			// Long presses open the delete dialog, so the list must accept them.
			mListView.setLongClickable(true);
			// Added once, before any switch branch, so every delete submitted from any list
			// carries the user id.
			mAction.addJsonParam("UserId", lr.id);
			switch (type) {
			case INFO_TYPE:
				backtitle.setText(R.string.member_refer);
				// The adapter loads from "showcollection"; CuserId and Type narrow it to this
				// user's news favourites.
				final ECInfoListAdatper infoAdapter = new ECInfoListAdatper(ECInfoListAdatper.ITEM_TYPE.INFO_TYPE, ReferActivity.this, "showcollection");
				infoAdapter.setListView(mListView);
				infoAdapter.addJsonParam("CuserId", lr.id);
				// Type 3 is the server's code for news favourites and is the same value sent when
				// deleting one.
				infoAdapter.addJsonParam("Type", 3);
				mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View v, int position,
							long id) {
						// The entry comes from the row view's tag_item tag, and rows without one
						// are ignored.
						InfoItem item=(InfoItem) v.getTag(R.id.tag_item);
						if(item!=null){
							Intent intent=new Intent(getApplicationContext(), ECInfoDetailsActivity.class);
							intent.putExtra("info.entry", item);
							startActivity(intent);
						}
					}
				});
				mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> parent, View v, int position,
							long id) {
						final InfoItem item=(InfoItem) v.getTag(R.id.tag_item);
						// Only the sure button runs the delete; cancel closes the dialog and
						// nothing else happens.
						ReferActivity.this.showDialog("删除收藏", "是否删除资讯收藏",R.string.cancel,R.string.sure,new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								mAction.addJsonParam("Type", 3);
								mAction.addJsonParam("SubjectId", item.id);
								mAction.setActionListener(new SoapAction.ActionListener<Integer>() {
									@Override
									public void onSucceed(Integer result) {
										// Reloading after the delete removes the entry from the
										// list; onError leaves the list as it was.
										infoAdapter.loadData(false);
									}
									@Override
									public void onError(int resultCode) {
									}
								});
								ProtocolManager.getProtocolManager().submitAction(mAction);
							}
						});
						// The long press is consumed, so releasing it does not also open the item.
						return true;
					}

				});
				// First load of the news list, run after both listeners are attached.
				infoAdapter.loadData(false);
				referinformation=infoAdapter;
				break;
			case  SALE_TYPE:
				backtitle.setText(R.string.member_produce);
				final ECBusinessAdapter saleAdapter=new ECBusinessAdapter(ECBusinessAdapter.BUSINESS_TYPE.FAVORITE_TYPE, ReferActivity.this, "showcollection");
				saleAdapter.setListView(mListView);
				saleAdapter.addJsonParam("CuserId", lr.id);
				// Type 1 selects goods-for-sale favourites; moveToFristPage resets paging before
				// the first loadData.
				saleAdapter.addJsonParam("Type", 1);
				saleAdapter.moveToFristPage();
				mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View v, int position,
							long id) {
						BussnissItem item=(BussnissItem) v.getTag(R.id.tag_item);
						if(item!=null){
							Intent intent=new Intent(getApplicationContext(), ECSupplyDetailsActivity.class);
							intent.putExtra("info.entry", item);
							startActivity(intent);
						}
					}
				});
				mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> parent, View v, int position,
							long id) {
						final BussnissItem item=(BussnissItem) v.getTag(R.id.tag_item);
						showDialog("删除收藏", "是否删除产品收藏",R.string.cancel,R.string.sure,new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								mAction.addJsonParam("Type", 1);
								mAction.addJsonParam("SubjectId", item.id);
								mAction.setActionListener(new SoapAction.ActionListener<Integer>() {
									@Override
									public void onSucceed(Integer result) {
										saleAdapter.loadData(false);
									}
									@Override
									public void onError(int resultCode) {
									}
								});
								ProtocolManager.getProtocolManager().submitAction(mAction);
							}
						});
						return true;
					}
				});
				
				saleAdapter.loadData(false);
				referinformation=saleAdapter;
				break;
			case BUY_TYPE:
				backtitle.setText(R.string.member_buy);
				final ECBusinessAdapter buyAdapter=new ECBusinessAdapter(ECBusinessAdapter.BUSINESS_TYPE.BUY_TYPE, ReferActivity.this, "showcollection");
				buyAdapter.setListView(mListView);
				buyAdapter.addJsonParam("CuserId", lr.id);
				// Type 2 selects buy-request favourites, matching the Type sent on delete.
				buyAdapter.addJsonParam("Type", 2);
				buyAdapter.moveToFristPage();
				mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View v, int position,
							long id) {
						BussnissItem item=(BussnissItem) v.getTag(R.id.tag_item);

					}
				});
				mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> parent, View v, int position,
							long id) {
						// Buy-request rows are read from the plain view tag, as SearchActivity
						// also does for this adapter type.
						final BussnissItem item=(BussnissItem) v.getTag();
						showDialog("删除收藏", "是否删除求购收藏",R.string.cancel,R.string.sure,new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								mAction.addJsonParam("SubjectId", item.id);
								mAction.addJsonParam("Type", 2);
								mAction.setActionListener(new SoapAction.ActionListener<Integer>() {
									@Override
									public void onSucceed(Integer result) {
										buyAdapter.loadData(false);
									}
									@Override
									public void onError(int resultCode) {
									}
								});
								ProtocolManager.getProtocolManager().submitAction(mAction);
							}
						});

						return true;
					}
				});
				
				buyAdapter.loadData(false);
				referinformation=buyAdapter;
				break;
			case SHOP_TYPE:
				backtitle.setText(R.string.member_shop);
				final ECInfoListAdatper shopAdapter = new ECInfoListAdatper(ECInfoListAdatper.ITEM_TYPE.SHOP_TYPE, ReferActivity.this, "showcollection");
				shopAdapter.setListView(mListView);
				shopAdapter.addJsonParam("CuserId", lr.id);
				// Type 4 selects shop favourites.
				shopAdapter.addJsonParam("Type", 4);
				shopAdapter.moveToFristPage();
				mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View v, int position,
							long id) {
						ShopItem item=(ShopItem) v.getTag(R.id.tag_item);
						if(item!=null){
							Intent intent=new Intent(ReferActivity.this.getApplicationContext(), ECShopsDetailsActivity.class);
							intent.putExtra("info.entry", item);
							startActivity(intent);
						}
					}
				});
				mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> parent, View v, int position,
							long id) {
						final ShopItem item=(ShopItem) v.getTag(R.id.tag_item);
						showDialog("删除收藏", "是否删除店铺收藏",R.string.cancel,R.string.sure,new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Shops are identified by shopId rather than id, sent together
								// with Type 4.
								mAction.addJsonParam("SubjectId", item.shopId);
								mAction.addJsonParam("Type", 4);
								mAction.setActionListener(new SoapAction.ActionListener<Integer>() {
									@Override
									public void onSucceed(Integer result) {
										shopAdapter.loadData(false);
									}
									@Override
									public void onError(int resultCode) {
									}
								});
								ProtocolManager.getProtocolManager().submitAction(mAction);
							}
						});

						return true;
					}

				});
				shopAdapter.loadData(false);
				referinformation=shopAdapter;
				break;

			// Any other extra value leaves the title unchanged and attaches no adapter, so the
			// list stays empty.
			default:
				break;
			}
		}
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ec_back:
			// Broadcasts "sw.login" to any registered receivers, then closes this screen.
			sendBroadcast(new Intent("sw.login"));
			finish();
			break;

		default:
			break;
		}
	}

}
