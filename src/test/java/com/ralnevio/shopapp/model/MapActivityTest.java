/*
 * Starts MapActivity with intent extras and checks its title view. A shop launch shows the
 * "intent.addr" text. An "LBS" launch shows "正在定位..." until onLocationChanged receives a fix.
 * After that, the title shows the fix's address, and the city and latitude are stored in Constants
 * and the "lbs_data" preferences.
 */
package com.ralnevio.shopapp.model;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.amap.api.location.AMapLocation;
import com.ralnevio.shopapp.Screens;
import com.ralnevio.shopapp.utils.Constants;
import com.chanceapp.guangjiewang.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The map: a shop's place, or locating the user. */
@RunWith(RobolectricTestRunner.class)
public class MapActivityTest {

	@Test
	public void aShopIsShownAtItsAddress() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MapActivity.class).putExtra("intent.title", "老街小吃")
				.putExtra("info.lat", 30.25).putExtra("intent.lon", 120.16).putExtra("intent.addr", "杭州市上城区老街8号");
		MapActivity map = Robolectric.buildActivity(MapActivity.class, intent).setup().get();
		// The title shows the address extra, not the "intent.title" extra.
		assertEquals("杭州市上城区老街8号", Screens.text(map, R.id.activity_title));
	}

	@Test
	public void locateMeKeepsTheFix() {
		MapActivity map = Robolectric.buildActivity(MapActivity.class, new Intent().putExtra("LBS", true)).setup().get();
		assertEquals("正在定位...", Screens.text(map, R.id.activity_title));
		AMapLocation fix = new AMapLocation("lbs");
		fix.setLatitude(30.25);
		fix.setLongitude(120.16);
		ReflectionHelpers.setField(fix, "mProvince", "浙江省");
		ReflectionHelpers.setField(fix, "mCity", "杭州市");
		ReflectionHelpers.setField(fix, "mAddress", "杭州市上城区");
		map.onLocationChanged(fix);
		// The fix replaces the locating text with its address.
		assertEquals("杭州市上城区", Screens.text(map, R.id.activity_title));
		assertEquals("杭州市", Constants.LBS_CITY);
		// A delta of 0 demands the exact latitude that was passed in.
		assertEquals(30.25, Constants.LBS_LATITUDE, 0);
		assertEquals("杭州市", map.getSharedPreferences("lbs_data", 0).getString("city", null));
	}
}
