package com.ralnevio.shopapp.view.ecommerce;

import com.ralnevio.shopapp.adapter.InfoListAdatper;
import com.ralnevio.shopapp.base.WiseSiteApplication;

/**
 * 商城：左边是首页数据的商铺菜单，右边是所选菜单的商铺；"main_shop" 带来的 levels / detailId 选中菜单或打开那家商铺
 */
public class ShopActivity extends InfoActivity {

	@Override
	protected HomeItem getSection() {
		return WiseSiteApplication.getContext().getHomeResult().getShop();
	}

	@Override
	protected InfoListAdatper.ITEM_TYPE getItemType() {
		return InfoListAdatper.ITEM_TYPE.SHOP_TYPE;
	}

	@Override
	protected Class<?> getDetailClass() {
		return ECShopsDetailsActivity.class;
	}
}
