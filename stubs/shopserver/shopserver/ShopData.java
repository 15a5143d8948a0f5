// Replacement shop server's data and rules: the data file's users, shops, goods, orders... and what each doAct method answers and changes.
package shopserver;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ShopData {
	static final int PAGE_SIZE = 10;
	static final int SIGN_CREDITS = 5;
	static final int SHARE_CREDITS = 2;
	static final int PUBLISH_CREDITS = 1;
	static final int INTRODUCER_CREDITS = 10;

	private final JSONObject d;
	private final KeyPair payKeys;

	ShopData(JSONObject data) throws Exception {
		d = data;
		KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
		gen.initialize(1024);
		payKeys = gen.generateKeyPair();
	}

	/** The reply of one doAct method, or null for a method the server does not know. */
	synchronized String call(String method, JSONObject p) throws Exception {
		switch (method) {
		case "gettype": return gettype();
		case "getbanner": return ok(d.getJSONObject("banners"));
		case "checkversion": return checkversion(p);
		case "register": return register(p);
		case "chklogin": return chklogin(p);
		case "sign": return sign(p);
		case "share": return share(p);
		case "getjifen": return getjifen(p);
		case "jifenpay": return jifenpay(p);
		case "changepassword": return changepassword(p);
		case "shoprequest": return shoprequest(p);
		case "AddShopCar": return addShopCar(p);
		case "ShopCarList": return shopCarList(p);
		case "DelShopCar": return delShopCar(p);
		case "ShopCarOrder": return shopCarOrder(p);
		case "AddOrder": return addOrder(p);
		case "GetPayAccount": return getPayAccount(p);
		case "Upgradeorders": return upgradeOrders(p);
		case "OrderLists": return orderLists(p);
		case "DelOrder": return delOrder(p);
		case "PcdLink": return pcdLink(p);
		case "prodlist": return prodlist(p);
		case "gqlist": return gqlist(p);
		case "searchs": return searchs(p);
		case "showcollection": return showcollection(p);
		case "addcollection": return addcollection(p);
		case "delcollection": return delcollection(p);
		case "shopinfo": return shopinfo(p);
		case "getShopDetail": return getShopDetail();
		case "getmessinfo": return getmessinfo(p);
		case "getcomments": return getcomments(p);
		case "addcomment": return addcomment(p);
		case "ProductAttr": return productAttr(p);
		case "GetSpecialTopic": return getSpecialTopic(p);
		case "getImageItems": return ok(new JSONArray());
		case "msg_getmsg": return ok(d.getJSONArray("messages"));
		case "msg_clickurl": return msgClick(p);
		default: return null;
		}
	}

	// ---- home, banners, version, topics

	private String gettype() throws JSONException {
		JSONObject sections = new JSONObject(d.getJSONObject("sections").toString());
		JSONArray infos = new JSONArray();
		JSONArray topics = d.getJSONArray("topics");
		for (int i = 0; i < topics.length(); i++) {
			JSONObject t = new JSONObject(topics.getJSONObject(i).toString());
			t.remove("items");
			infos.put(t);
		}
		sections.getJSONObject("topic").put("infos", infos);
		sections.put("aboutus", d.getJSONObject("about"));
		return ok(sections);
	}

	private String checkversion(JSONObject p) throws JSONException {
		JSONObject v = d.getJSONObject("version");
		if (compareVersions(p.optString("version"), v.getString("version")) < 0) {
			return new JSONObject().put("info", 500).put("msg", v).toString();
		}
		return new JSONObject().put("info", 501).put("msg", "已是最新版本").toString();
	}

	private static int compareVersions(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int m = i < x.length ? num(x[i]) : 0, n = i < y.length ? num(y[i]) : 0;
			if (m != n) {
				return m < n ? -1 : 1;
			}
		}
		return 0;
	}

	private String getSpecialTopic(JSONObject p) throws JSONException {
		JSONObject t = find(d.getJSONArray("topics"), "id", intParam(p, "id", 0));
		return t == null ? fail("没有该专题") : ok(t.getJSONArray("items"));
	}

	// ---- users, credits

	private String register(JSONObject p) throws Exception {
		String name = p.optString("username").trim();
		String pass = p.optString("password");
		if (name.isEmpty() || pass.isEmpty()) {
			return new JSONObject().put("flag", 0).put("info", "501").put("msg", "用户名和密码不能为空").toString();
		}
		if (find(d.getJSONArray("users"), "username", name) != null) {
			return new JSONObject().put("flag", 0).put("info", "502").put("msg", "用户名已存在").toString();
		}
		JSONObject introducer = find(d.getJSONArray("users"), "username", p.optString("introducer").trim());
		if (introducer != null) {
			introducer.put("jifen", introducer.getInt("jifen") + INTRODUCER_CREDITS);
		}
		JSONObject u = new JSONObject().put("id", nextId(d.getJSONArray("users"), "id")).put("username", name)
				.put("password", md5(pass)).put("nickname", name).put("levelName", "普通会员")
				.put("portraitImageUrl", "").put("jifen", 0).put("usedjifen", 0).put("uuid", p.optString("uuid"));
		d.getJSONArray("users").put(u);
		return new JSONObject().put("flag", 1).put("info", "500").put("msg", userJson(u)).toString();
	}

	/** The typed password and its MD5 (what auto-login keeps) both match the stored MD5. */
	private String chklogin(JSONObject p) throws Exception {
		JSONObject u = find(d.getJSONArray("users"), "username", p.optString("username").trim());
		if (u == null) {
			return new JSONObject().put("flag", 0).put("info", "502").put("msg", "用户不存在").toString();
		}
		if (!passwordMatches(u, p.optString("password"))) {
			return new JSONObject().put("flag", 0).put("info", "501").put("msg", "密码错误").toString();
		}
		return new JSONObject().put("flag", 1).put("info", "500").put("msg", userJson(u)).toString();
	}

	private static boolean passwordMatches(JSONObject u, String sent) throws Exception {
		String stored = u.getString("password");
		return stored.equalsIgnoreCase(sent) || stored.equalsIgnoreCase(md5(sent));
	}

	private static JSONObject userJson(JSONObject u) throws JSONException {
		return new JSONObject().put("id", u.getInt("id")).put("userName", u.getString("username"))
				.put("nickname", u.getString("nickname")).put("levelName", u.getString("levelName"))
				.put("portraitImageUrl", u.getString("portraitImageUrl"));
	}

	private JSONObject user(JSONObject p, String key) throws JSONException {
		return find(d.getJSONArray("users"), "id", intParam(p, key, -1));
	}

	private String sign(JSONObject p) throws JSONException {
		JSONObject u = user(p, "userid");
		if (u == null) {
			return fail("请先登录");
		}
		String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
		if (today.equals(u.optString("signed"))) {
			return fail("今天已经签到过了");
		}
		u.put("signed", today);
		u.put("jifen", u.getInt("jifen") + SIGN_CREDITS);
		return new JSONObject().put("flag", 1).put("msg", "签到成功").put("addjifen", "" + SIGN_CREDITS).toString();
	}

	private String share(JSONObject p) throws JSONException {
		JSONObject u = user(p, "userid");
		if (u == null) {
			return fail("请先登录");
		}
		int add = "0".equals(p.optString("type")) ? PUBLISH_CREDITS : SHARE_CREDITS;
		u.put("jifen", u.getInt("jifen") + add);
		return new JSONObject().put("flag", 1).put("msg", "分享成功").put("addjifen", "" + add).toString();
	}

	private String getjifen(JSONObject p) throws JSONException {
		JSONObject u = user(p, "userid");
		if (u == null) {
			return fail("没有该会员");
		}
		return ok(new JSONObject().put("jifen", "" + u.getInt("jifen")).put("usedjifen", "" + u.getInt("usedjifen")));
	}

	private String jifenpay(JSONObject p) throws JSONException {
		JSONObject u = user(p, "userid");
		JSONObject o = find(d.getJSONArray("orders"), "orderid", intParam(p, "orderid", -1));
		if (u == null || o == null || o.getInt("userid") != u.getInt("id")) {
			return fail("没有该订单");
		}
		if (!"1".equals(o.getString("orderstatus"))) {
			return fail("订单已支付");
		}
		int cost = o.getInt("jfcount");
		if (!"1".equals(o.getString("buy_type")) || cost <= 0) {
			return fail("该订单不能用积分支付");
		}
		if (u.getInt("jifen") < cost) {
			return fail("积分不足");
		}
		u.put("jifen", u.getInt("jifen") - cost);
		u.put("usedjifen", u.getInt("usedjifen") + cost);
		o.put("orderstatus", "3");
		return new JSONObject().put("flag", 1).put("msg", "支付成功").toString();
	}

	/** Codes: 500 changed, 501 failed, 502 no member, 504 wrong old password, 506 same password. */
	private String changepassword(JSONObject p) throws Exception {
		JSONObject u = user(p, "userid");
		String oldPass = p.optString("old_pass"), newPass = p.optString("new_pass");
		String info;
		if (u == null) {
			info = "502";
		} else if (!passwordMatches(u, oldPass)) {
			info = "504";
		} else if (newPass.isEmpty()) {
			info = "501";
		} else if (oldPass.equals(newPass)) {
			info = "506";
		} else {
			u.put("password", md5(newPass));
			info = "500";
		}
		return new JSONObject().put("flag", "500".equals(info) ? 1 : 0).put("info", info).toString();
	}

	/** Codes: 500 stored, 502 a required field is empty. */
	private String shoprequest(JSONObject p) throws JSONException {
		for (String key : new String[] { "shop_name", "contact", "telephone" }) {
			if (p.optString(key).trim().isEmpty()) {
				return new JSONObject().put("flag", 0).put("info", "502").toString();
			}
		}
		if (!d.has("applications")) {
			d.put("applications", new JSONArray());
		}
		d.getJSONArray("applications").put(new JSONObject(p.toString()).put("time", now()));
		return new JSONObject().put("flag", 1).put("info", "500").toString();
	}

	// ---- cart and orders

	private String addShopCar(JSONObject p) throws JSONException {
		JSONObject g = find(d.getJSONArray("goods"), "id", intParam(p, "goodsid", -1));
		int number = intParam(p, "number", 1);
		if (user(p, "userid") == null || g == null || number <= 0) {
			return fail("加入购物车失败");
		}
		int onhand = num(g.optString("onhand", "-1"));
		if (onhand >= 0 && number > onhand) {
			return fail("库存不足");
		}
		JSONArray attrs = p.optJSONArray("attrs");
		d.getJSONArray("cart").put(new JSONObject().put("id", nextId(d.getJSONArray("cart"), "id"))
				.put("userid", intParam(p, "userid", 0)).put("goodsid", g.getInt("id")).put("number", number)
				.put("attrs", attrs == null ? new JSONArray() : attrs));
		return new JSONObject().put("flag", 1).put("msg", "已加入购物车").toString();
	}

	private String shopCarList(JSONObject p) throws JSONException {
		int userId = intParam(p, "userid", -1);
		JSONArray rows = new JSONArray();
		double total = 0;
		JSONArray cart = d.getJSONArray("cart");
		for (int i = 0; i < cart.length(); i++) {
			JSONObject c = cart.getJSONObject(i);
			if (c.getInt("userid") != userId) {
				continue;
			}
			JSONObject g = find(d.getJSONArray("goods"), "id", c.getInt("goodsid"));
			String price = price(g);
			total += Double.parseDouble(price) * c.getInt("number");
			rows.put(new JSONObject().put("id", c.getInt("id")).put("goods_name", g.getString("title"))
					.put("goods_price", price).put("goods_number", "" + c.getInt("number"))
					.put("company_name", g.optString("company")).put("picture_url", firstImage(g)));
		}
		return ok(new JSONArray().put(rows).put(money(total)));
	}

	private String delShopCar(JSONObject p) throws JSONException {
		int removed = removeAll(d.getJSONArray("cart"), "id", ids(p, "shopcarid"));
		return removed == 0 ? fail("没有要删除的商品") : new JSONObject().put("flag", 1).put("msg", "删除成功").toString();
	}

	/** The chosen cart rows become one order awaiting delivery and leave the cart. */
	private String shopCarOrder(JSONObject p) throws JSONException {
		int userId = intParam(p, "userid", -1);
		List<Integer> ids = ids(p, "carid");
		JSONArray goods = new JSONArray();
		JSONArray cart = d.getJSONArray("cart");
		int shopId = 0;
		for (int i = 0; i < cart.length(); i++) {
			JSONObject c = cart.getJSONObject(i);
			if (c.getInt("userid") == userId && ids.contains(c.getInt("id"))) {
				goods.put(new JSONObject().put("goodsid", c.getInt("goodsid")).put("number", c.getInt("number"))
						.put("attrs", c.optJSONArray("attrs")));
				shopId = find(d.getJSONArray("goods"), "id", c.getInt("goodsid")).getInt("shopid");
			}
		}
		if (goods.length() == 0) {
			return fail("购物车为空");
		}
		removeAll(cart, "id", ids);
		JSONObject o = newOrder(userId, shopId, "3", "0", goods, p);
		return new JSONObject().put("flag", 1).put("msg", "下单成功").put("orderid", o.getInt("orderid")).toString();
	}

	/** order: [PayOrder]; orderstatus 0 (credits) and 1 (alipay) wait for payment, 3 is cash on delivery. */
	private String addOrder(JSONObject p) throws JSONException {
		JSONArray arr = p.optJSONArray("order");
		if (arr == null || arr.length() == 0) {
			return fail("订单为空");
		}
		JSONObject po = arr.getJSONObject(0);
		JSONArray goods = po.optJSONArray("goods");
		if (goods == null && !po.optString("goods").isEmpty()) {
			goods = new JSONArray(po.getString("goods"));
		}
		if (user(po, "userid") == null) {
			return fail("请先登录");
		}
		if (goods == null || goods.length() == 0) {
			return fail("订单没有商品");
		}
		int status = intParam(po, "orderstatus", 3);
		for (int i = 0; i < goods.length(); i++) {
			JSONObject g = find(d.getJSONArray("goods"), "id", goodsId(goods.getJSONObject(i)));
			if (g == null) {
				return fail("没有该商品");
			}
			if (status == 0 && g.getInt("jfbuy_type") != 1) {
				return fail("该商品不支持积分购买");
			}
		}
		JSONObject o = newOrder(intParam(po, "userid", 0), intParam(po, "shopid", 0), status == 3 ? "3" : "1",
				status == 0 ? "1" : "0", goods, po);
		return ok(new JSONObject().put("orderno", o.getString("orderno")).put("orderid", o.getInt("orderid")));
	}

	private JSONObject newOrder(int userId, int shopId, String status, String buyType, JSONArray goods, JSONObject p)
			throws JSONException {
		int jf = 0;
		for (int i = 0; i < goods.length(); i++) {
			JSONObject item = goods.getJSONObject(i);
			item.put("goodsid", goodsId(item));
			JSONObject g = find(d.getJSONArray("goods"), "id", item.getInt("goodsid"));
			jf += g.getInt("jfcount") * item.optInt("number", 1);
		}
		int id = nextId(d.getJSONArray("orders"), "orderid");
		JSONObject o = new JSONObject().put("orderid", id)
				.put("orderno", new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date()) + String.format("%05d", id))
				.put("userid", userId).put("shopid", shopId).put("orderstatus", status).put("buy_type", buyType)
				.put("jfcount", "1".equals(buyType) ? jf : 0).put("addtime", now())
				.put("shippingfee", p.optString("shippingfee", "0")).put("express_type", "").put("express_no", "")
				.put("express_company", "").put("goods", goods)
				.put("receiver", p.optString("consignee", p.optString("receiver"))).put("address", p.optString("address"));
		d.getJSONArray("orders").put(o);
		return o;
	}

	private String getPayAccount(JSONObject p) throws JSONException {
		JSONObject s = find(d.getJSONArray("shops"), "shopid", intParam(p, "companyid", -1));
		JSONObject msg = new JSONObject().put("partner", "").put("account", "").put("public_key", "").put("private_key", "");
		if (s != null && !s.optString("partner").isEmpty() && "alipay".equals(p.optString("type"))) {
			Base64.Encoder b = Base64.getEncoder();
			msg.put("partner", s.getString("partner")).put("account", s.getString("account"))
					.put("public_key", b.encodeToString(payKeys.getPublic().getEncoded()))
					.put("private_key", b.encodeToString(payKeys.getPrivate().getEncoded()));
		}
		return ok(msg);
	}

	/** orderstatus: 3 cash on delivery, 6 receipt confirmed; without it the order was paid (3). */
	private String upgradeOrders(JSONObject p) throws JSONException {
		JSONObject o = find(d.getJSONArray("orders"), "orderid", intParam(p, "orderid", -1));
		if (o == null) {
			return fail("没有该订单");
		}
		o.put("orderstatus", "" + intParam(p, "orderstatus", 3));
		return new JSONObject().put("flag", 1).put("msg", "订单已更新").toString();
	}

	/** type 1: unfinished (1 to pay, 3 to ship, 5 shipped); type 2: finished (2, 6); newest first. */
	private String orderLists(JSONObject p) throws JSONException {
		int userId = intParam(p, "userid", -1);
		boolean done = intParam(p, "type", 1) == 2;
		JSONArray list = new JSONArray();
		JSONArray orders = d.getJSONArray("orders");
		for (int i = orders.length() - 1; i >= 0; i--) {
			JSONObject o = orders.getJSONObject(i);
			String s = o.getString("orderstatus");
			if (o.getInt("userid") == userId && done == (s.equals("2") || s.equals("6"))) {
				list.put(orderJson(o));
			}
		}
		return ok(page(list, intParam(p, "page", 1), 1));
	}

	private JSONObject orderJson(JSONObject o) throws JSONException {
		JSONArray goods = new JSONArray();
		JSONArray items = o.getJSONArray("goods");
		double total = 0;
		int count = 0;
		JSONObject first = null;
		for (int i = 0; i < items.length(); i++) {
			JSONObject item = items.getJSONObject(i);
			JSONObject g = find(d.getJSONArray("goods"), "id", item.getInt("goodsid"));
			int n = item.optInt("number", 1);
			double sub = Double.parseDouble(price(g)) * n;
			total += sub;
			count += n;
			first = first == null ? g : first;
			goods.put(new JSONObject().put("name", g.getString("title")).put("price", price(g)).put("number", "" + n)
					.put("subtotal", money(sub)).put("pic", firstImage(g))
					.put("attrs", item.optJSONArray("attrs") == null ? new JSONArray() : item.getJSONArray("attrs")));
		}
		total += Double.parseDouble(o.optString("shippingfee", "0").isEmpty() ? "0" : o.getString("shippingfee"));
		return new JSONObject().put("orderid", "" + o.getInt("orderid")).put("orderno", o.getString("orderno"))
				.put("title", first.getString("title") + (items.length() > 1 ? " 等" : ""))
				.put("addtime", o.getString("addtime")).put("goodscount", "" + count).put("pictureurl", firstImage(first))
				.put("buy_type", o.getString("buy_type")).put("jfcount", "" + o.getInt("jfcount"))
				.put("ordertotal", money(total)).put("orderstatus", o.getString("orderstatus"))
				.put("express_type", o.getString("express_type")).put("express_no", o.getString("express_no"))
				.put("express_company", o.getString("express_company")).put("shopid", "" + o.getInt("shopid"))
				.put("goods", goods);
	}

	private String delOrder(JSONObject p) throws JSONException {
		int removed = removeAll(d.getJSONArray("orders"), "orderid", ids(p, "orderid"));
		return removed == 0 ? fail("没有要删除的订单") : new JSONObject().put("flag", 1).put("msg", "删除成功").toString();
	}

	private String pcdLink(JSONObject p) throws JSONException {
		int parent = intParam(p, "parentid", 0), type = intParam(p, "type", 0);
		// The prompt's node, with no id, comes first; province ids start at 2, one more than their place
		// in the list, as ReceiveAddressActivity restores a saved province.
		JSONArray list = new JSONArray().put(new JSONObject());
		JSONArray regions = d.getJSONArray("regions");
		for (int i = 0; i < regions.length(); i++) {
			JSONObject r = regions.getJSONObject(i);
			if (r.getInt("region_type") == type && (type == 0 || r.getInt("parent_id") == parent)) {
				list.put(r);
			}
		}
		return ok(list);
	}

	// ---- goods, buy requests, shops, news, comments, favourites

	/** type 0: goods, 1: buy requests; ShopId/memberid/catalog/keyword narrow the list; newest first. */
	private String prodlist(JSONObject p) throws JSONException {
		boolean buy = intParam(p, "type", 0) == 1;
		return ok(page(items(buy ? d.getJSONArray("gq") : d.getJSONArray("goods"), p, buy ? 1 : -1),
				intParam(p, "page", 1), 1));
	}

	/** type 0: goods, 1: supply and demand posts by stype (-1: all); id narrows to one item. */
	private String gqlist(JSONObject p) throws JSONException {
		JSONArray all = intParam(p, "type", 0) == 1 ? d.getJSONArray("gq") : d.getJSONArray("goods");
		return ok(page(items(all, p, intParam(p, "stype", -1)), intParam(p, "page", 1), 1));
	}

	/** type 1: goods, 2: buy requests, 3: shops, by keyword. */
	private String searchs(JSONObject p) throws JSONException {
		int type = intParam(p, "type", 1);
		if (type == 3) {
			return shopinfo(p);
		}
		return ok(page(items(type == 2 ? d.getJSONArray("gq") : d.getJSONArray("goods"), p, -1),
				intParam(p, "page", 1), 1));
	}

	private JSONArray items(JSONArray all, JSONObject p, int stype) throws JSONException {
		int shopId = intParam(p, "ShopId", 0), member = intParam(p, "memberid", 0);
		List<Integer> only = ids(p, "id");
		String keyword = p.optString("keyword").trim();
		List<Integer> catalogs = new ArrayList<Integer>();
		if (p.has("catalog")) {
			catalogs.add(intParam(p, "catalog", -1));
			menuIds(d.getJSONObject("sections").getJSONObject("supply_demand").optJSONArray("menus"),
					intParam(p, "catalog", -1), false, catalogs);
		}
		JSONArray list = new JSONArray();
		for (int i = all.length() - 1; i >= 0; i--) {
			JSONObject g = all.getJSONObject(i);
			if ((!catalogs.isEmpty() && !catalogs.contains(g.optInt("catalog"))) || (shopId > 0 && g.optInt("shopid") != shopId) || (member > 0 && g.optInt("userId") != member)
					|| (stype >= 0 && g.has("stype") && g.getInt("stype") != stype)
					|| (!only.isEmpty() && !only.contains(g.getInt("id")))
					|| (!keyword.isEmpty() && !g.getString("title").contains(keyword))) {
				continue;
			}
			list.put(itemJson(g, g.has("stype") ? 2 : 1));
		}
		return list;
	}

	/** The ids of the menus at or below the given id. */
	private static void menuIds(JSONArray menus, int id, boolean under, List<Integer> out) throws JSONException {
		for (int i = 0; menus != null && i < menus.length(); i++) {
			JSONObject m = menus.getJSONObject(i);
			boolean in = under || m.getInt("id") == id;
			if (in) {
				out.add(m.getInt("id"));
			}
			menuIds(m.optJSONArray("sub"), id, in, out);
		}
	}

	private JSONObject itemJson(JSONObject g, int favType) throws JSONException {
		JSONObject item = new JSONObject(g.toString());
		item.remove("attrs");
		item.put("countOfFavorater", favourites(favType, g.getInt("id")));
		if (!item.has("onhand")) {
			item.put("onhand", "-1");
		}
		return item;
	}

	private int favourites(int type, int subjectId) throws JSONException {
		int n = 0;
		JSONArray favs = d.getJSONArray("favourites");
		for (int i = 0; i < favs.length(); i++) {
			JSONObject f = favs.getJSONObject(i);
			n += f.getInt("type") == type && f.getInt("subjectId") == subjectId ? 1 : 0;
		}
		return n;
	}

	/** Type 1 goods, 2 buy requests, 3 news, 4 shops that the user (CuserId) keeps. */
	private String showcollection(JSONObject p) throws JSONException {
		int userId = intParam(p, "CuserId", -1), type = intParam(p, "Type", 1);
		JSONArray list = new JSONArray();
		JSONArray favs = d.getJSONArray("favourites");
		for (int i = favs.length() - 1; i >= 0; i--) {
			JSONObject f = favs.getJSONObject(i);
			if (f.getInt("userId") != userId || f.getInt("type") != type) {
				continue;
			}
			int id = f.getInt("subjectId");
			JSONObject o = type == 1 ? find(d.getJSONArray("goods"), "id", id)
					: type == 2 ? find(d.getJSONArray("gq"), "id", id)
					: type == 3 ? find(d.getJSONArray("news"), "id", id) : find(d.getJSONArray("shops"), "shopid", id);
			if (o != null) {
				list.put(type <= 2 ? itemJson(o, type) : o);
			}
		}
		return ok(page(list, intParam(p, "page", 1), 1));
	}

	private String addcollection(JSONObject p) throws JSONException {
		int userId = intParam(p, "userId", -1), type = intParam(p, "type", 1), subject = intParam(p, "subjectId", -1);
		if (find(d.getJSONArray("users"), "id", userId) == null) {
			return fail("请先登录");
		}
		JSONArray favs = d.getJSONArray("favourites");
		for (int i = 0; i < favs.length(); i++) {
			JSONObject f = favs.getJSONObject(i);
			if (f.getInt("userId") == userId && f.getInt("type") == type && f.getInt("subjectId") == subject) {
				return fail("已经收藏过了");
			}
		}
		favs.put(new JSONObject().put("userId", userId).put("type", type).put("subjectId", subject)
				.put("ownerId", intParam(p, "ownerId", 0)));
		return new JSONObject().put("flag", 1).put("msg", "收藏成功").toString();
	}

	private String delcollection(JSONObject p) throws JSONException {
		int userId = intParam(p, "UserId", -1), type = intParam(p, "Type", 1), subject = intParam(p, "SubjectId", -1);
		JSONArray favs = d.getJSONArray("favourites");
		for (int i = favs.length() - 1; i >= 0; i--) {
			JSONObject f = favs.getJSONObject(i);
			if (f.getInt("userId") == userId && f.getInt("type") == type && f.getInt("subjectId") == subject) {
				favs.remove(i);
			}
		}
		return new JSONObject().put("flag", 1).put("msg", "已取消收藏").toString();
	}

	/** shopid (one or several), typeid, top 1, keyword; paged. */
	private String shopinfo(JSONObject p) throws JSONException {
		List<Integer> only = ids(p, "shopid");
		int typeId = intParam(p, "typeid", 0);
		boolean top = intParam(p, "top", 0) == 1;
		String keyword = p.optString("keyword").trim();
		JSONArray list = new JSONArray();
		JSONArray shops = d.getJSONArray("shops");
		for (int i = 0; i < shops.length(); i++) {
			JSONObject s = shops.getJSONObject(i);
			if ((!only.isEmpty() && !only.contains(s.getInt("shopid"))) || (top && s.getInt("top") != 1)
					|| (typeId > 0 && typeId != 40 && s.getInt("typeid") != typeId)
					|| (!keyword.isEmpty() && !s.getString("name").contains(keyword))) {
				continue;
			}
			list.put(s);
		}
		return ok(page(list, intParam(p, "page", 1), 1));
	}

	private String getShopDetail() throws JSONException {
		JSONObject about = d.getJSONObject("about");
		return ok(new JSONObject().put("title", about.getString("name")).put("phone", about.getString("phone")));
	}

	/** subjectid (ids), mtype (a news menu), type 1 headlines only; paged, newest first. */
	private String getmessinfo(JSONObject p) throws JSONException {
		List<Integer> only = ids(p, "subjectid");
		int mtype = intParam(p, "mtype", 0);
		boolean headlines = intParam(p, "type", 0) == 1;
		JSONArray list = new JSONArray();
		JSONArray news = d.getJSONArray("news");
		for (int i = news.length() - 1; i >= 0; i--) {
			JSONObject n = news.getJSONObject(i);
			if ((!only.isEmpty() && !only.contains(n.getInt("id"))) || (mtype > 0 && n.getInt("mtype") != mtype)
					|| (headlines && n.getInt("headed") != 1)) {
				continue;
			}
			list.put(n);
		}
		return ok(page(list, intParam(p, "page", 1), 1));
	}

	/** Comments of one subject of a type, newest first; page counts from 0. */
	private String getcomments(JSONObject p) throws JSONException {
		int type = intParam(p, "type", 1), subject = intParam(p, "SubjectId", -1);
		JSONArray list = new JSONArray();
		JSONArray comments = d.getJSONArray("comments");
		for (int i = comments.length() - 1; i >= 0; i--) {
			JSONObject c = comments.getJSONObject(i);
			if (c.getInt("type") == type && c.getInt("subjectId") == subject) {
				list.put(c);
			}
		}
		return ok(page(list, intParam(p, "page", 0), 0));
	}

	/** A comment (type 1 goods, 3 news, 4 feedback with subject 0...) from a member. */
	private String addcomment(JSONObject p) throws JSONException {
		String content = p.optString("content").trim();
		JSONObject u = user(p, "userId");
		if (u == null) {
			return new JSONObject().put("flag", 0).put("msg", "请先登录").put("info", "502").toString();
		}
		if (content.isEmpty()) {
			return new JSONObject().put("flag", 0).put("msg", "内容不能为空").put("info", "501").toString();
		}
		d.getJSONArray("comments").put(new JSONObject().put("id", nextId(d.getJSONArray("comments"), "id"))
				.put("type", intParam(p, "type", 1)).put("subjectId", intParam(p, "subjectId", 0))
				.put("userId", u.getInt("id")).put("userName", p.optString("userName", u.getString("username")))
				.put("content", content).put("date", now()));
		return new JSONObject().put("flag", 1).put("msg", "提交成功").put("info", "500").toString();
	}

	private String productAttr(JSONObject p) throws JSONException {
		JSONObject g = find(d.getJSONArray("goods"), "id", intParam(p, "ProductID", -1));
		if (g == null) {
			return fail("没有该商品");
		}
		JSONObject s = find(d.getJSONArray("shops"), "shopid", g.getInt("shopid"));
		return ok(new JSONObject().put("attrs", g.getJSONArray("attrs")).put("fee", s == null ? "0" : s.getString("fee")));
	}

	private String msgClick(JSONObject p) throws JSONException {
		JSONObject m = find(d.getJSONArray("messages"), "id", intParam(p, "msgid", -1));
		if (m == null) {
			return fail("没有该消息");
		}
		m.put("clicks", m.optInt("clicks") + 1);
		return new JSONObject().put("flag", 1).toString();
	}

	/** The text of a plain web page; the credits page shows the member's credits. */
	synchronized String page(String path, String query) throws JSONException {
		if (path.endsWith("score.php") && query != null) {
			for (String kv : query.split("&")) {
				if (kv.startsWith("userid=")) {
					JSONObject u = find(d.getJSONArray("users"), "id", num(kv.substring(7)));
					return u == null ? "没有该会员" : u.getString("nickname") + " 积分 " + u.getInt("jifen");
				}
			}
		}
		return path + (query == null ? "" : "?" + query);
	}

	// ---- helpers

	private static String ok(Object msg) throws JSONException {
		return new JSONObject().put("flag", 1).put("msg", msg).toString();
	}

	private static String fail(String msg) throws JSONException {
		return new JSONObject().put("flag", 0).put("msg", msg).toString();
	}

	/** One page of a list; pages count from first. */
	private static JSONArray page(JSONArray all, int page, int first) throws JSONException {
		JSONArray out = new JSONArray();
		int from = Math.max(0, (page - first) * PAGE_SIZE);
		for (int i = from; i < Math.min(all.length(), from + PAGE_SIZE); i++) {
			out.put(all.get(i));
		}
		return out;
	}

	/** An int param that the app may send as a number or a string. */
	static int intParam(JSONObject p, String key, int def) {
		Object v = p.opt(key);
		if (v instanceof Number) {
			return ((Number) v).intValue();
		}
		if (v instanceof String && !((String) v).trim().isEmpty()) {
			return num(((String) v).trim());
		}
		return def;
	}

	/** Ids sent as a JSON array, or as one value. */
	private static List<Integer> ids(JSONObject p, String key) {
		List<Integer> ids = new ArrayList<Integer>();
		JSONArray arr = p.optJSONArray(key);
		if (arr != null) {
			for (int i = 0; i < arr.length(); i++) {
				ids.add(num(arr.optString(i)));
			}
		} else if (p.has(key)) {
			ids.add(intParam(p, key, -1));
		}
		return ids;
	}

	private static int num(String s) {
		try {
			return (int) Double.parseDouble(s.trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	private static int goodsId(JSONObject item) {
		return item.has("goodsid") ? intParam(item, "goodsid", -1) : intParam(item, "id", -1);
	}

	private static JSONObject find(JSONArray all, String key, Object value) throws JSONException {
		for (int i = 0; i < all.length(); i++) {
			JSONObject o = all.getJSONObject(i);
			if (String.valueOf(value).equals(o.optString(key))) {
				return o;
			}
		}
		return null;
	}

	private static int removeAll(JSONArray all, String key, List<Integer> ids) throws JSONException {
		int n = 0;
		for (int i = all.length() - 1; i >= 0; i--) {
			if (ids.contains(all.getJSONObject(i).getInt(key))) {
				all.remove(i);
				n++;
			}
		}
		return n;
	}

	private static int nextId(JSONArray all, String key) throws JSONException {
		int max = 0;
		for (int i = 0; i < all.length(); i++) {
			max = Math.max(max, all.getJSONObject(i).getInt(key));
		}
		return max + 1;
	}

	private static String price(JSONObject g) {
		String p = g.optString("discount_price");
		return p.isEmpty() ? g.optString("price", "0") : p;
	}

	private static String firstImage(JSONObject g) {
		return g.optString("imageUrls").split(",")[0];
	}

	private static String money(double v) {
		return String.format(Locale.US, "%.2f", v);
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date());
	}

	static String md5(String s) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) {
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
