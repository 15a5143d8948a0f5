/*
 * Tests HomeAction's gettype call, the one that loads the home data with every section of the app.
 * The first test sends the call through Calls.call to the test servers and reads the page, menus,
 * shortcuts, shop, user, more, nearby, topic and about parts from the parsed HomeResult. The
 * second test points Constants.SHOP_URL at a local port nothing listens on and expects onError
 * with code 1.
 */
package com.ralnevio.shopapp.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ralnevio.shopapp.TestServers;
import com.ralnevio.shopapp.protocol.action.HomeAction;
import com.ralnevio.shopapp.protocol.base.SoapAction;
import com.ralnevio.shopapp.protocol.result.HomeResult;
import com.ralnevio.shopapp.utils.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The splash's first call: gettype through HomeAction and ProtocolManager. */
@RunWith(RobolectricTestRunner.class)
public class HomeActionTest {

	@Before
	public void setUp() {
		TestServers.start();
	}

	@Test
	public void gettypeReachesTheListenerWithEverySection() {
		HomeResult home = Calls.call(new HomeAction(SoapAction.ACTION_TYPE.ACTION_COMMON, "gettype"));
		assertEquals(1, home.getFlag());
		assertEquals("首页", home.getPage().getTitle());
		assertEquals(2, home.getSupplyDemand().getId());
		assertEquals(11, home.getSupplyDemand().getMenus().get(0).getSub().get(0).getId());
		// Only a lower bound is checked, so the test still passes if more shortcuts are added.
		assertTrue(home.getNews().getShortcuts().size() >= 4);
		assertEquals("supply_demand", home.getNews().getShortcuts().get(0).getMapping().getType());
		assertEquals("商家", home.getShop().getTitle());
		assertEquals("我的", home.getUser().getTitle());
		assertEquals("更多", home.getMore().getTitle());
		assertEquals("附近", home.getLbs().getTitle());
		assertEquals("春季上新", home.getTopic().getInfos().get(0).getTheme_name());
		assertEquals("0571-88000000", home.getAbout().getPhone());
	}

	@Test
	public void unreachableServerGoesToOnError() throws Exception {
		// Binding port 0 takes a free local port; closing it right away leaves a port that refuses
		// connections.
		java.net.ServerSocket s = new java.net.ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress());
		int port = s.getLocalPort();
		s.close();
		// Constants.SHOP_URL is a static field, so the dead address also holds for every action
		// created after this line.
		Constants.SHOP_URL = "http://127.0.0.1:" + port + "/shop";
		try {
			assertEquals(1, Calls.error(new HomeAction(SoapAction.ACTION_TYPE.ACTION_COMMON, "gettype")));
		} finally {
			// In finally, so the test servers are started again even when the assertion fails.
			TestServers.start();
		}
	}
}
