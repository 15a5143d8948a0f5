/*
 * Exercises the two picture uploaders against the test servers, which setUp starts before each
 * test. Each test writes a 20000-byte file into the app cache dir and hands UploadPicUtil or
 * UploadPicUtilShare its path, a form field name, an upload URL and params. A Listener records the
 * callbacks. The avatar test downloads the answered URL and compares the bytes. The share test
 * posts twice without waiting in between, and the failure test points at a closed port and expects
 * code -1.
 */
package com.ralnevio.shopapp.chatsystem.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.ralnevio.shopapp.TestServers;

/** Picture uploads as PersonInfoActivity (chat_icon) and UploadPicService (share_file) post them. */
@RunWith(RobolectricTestRunner.class)
public class UploadPicUtilTest {

	/**
	 * Rewritten by setUp before every test, so each upload reads the same 20000 bytes.
	 */
	private File picture;
	/**
	 * setUp fills this with (byte) i, so the values repeat every 256 bytes and wrap to negative:
	 * index 200 holds -56, and index 256 holds 0 again.
	 */
	private final byte[] bytes = new byte[20000];

	/**
	 * Collects the upload callbacks. The list of replies is only touched under the object's lock,
	 * and the scalar fields are volatile, so values written on the upload thread are seen by the
	 * test thread.
	 */
	private static class Listener implements UploadPicUtil.OnUploadProcessListener {
		final List<String> done = new ArrayList<String>();
		/**
		 * Starts at -1, so the size check fails if initUpload is never called.
		 */
		volatile int fileSize = -1;
		volatile int uploaded;
		volatile int code;

		public synchronized void onUploadDone(int responseCode, String message) {
			code = responseCode;
			done.add(message);
		}

		public void onUploadProcess(int uploadSize) {
			uploaded = uploadSize;
		}

		public void initUpload(int fileSize) {
			this.fileSize = fileSize;
		}

		/**
		 * Polls every 20 ms for up to 500 rounds, about 10 s. It then asserts the exact count, so
		 * an extra onUploadDone call also fails the test.
		 */
		void await(int count) throws InterruptedException {
			for (int i = 0; i < 500 && size() < count; i++) {
				Thread.sleep(20);
			}
			assertEquals(count, size());
		}

		synchronized int size() {
			return done.size();
		}
	}

	@Before
	public void setUp() throws Exception {
		TestServers.start();
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) i;
		}
		picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pic.png");
		FileOutputStream out = new FileOutputStream(picture);
		out.write(bytes);
		out.close();
	}

	/**
	 * The same three params go to both uploaders; only fr differs, "chat_icon" for the avatar and
	 * "share_file" for the share upload.
	 */
	private static Map<String, String> params(String fr) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("account_id", "1");
		params.put("fr", fr);
		params.put("check", "nocheck");
		return params;
	}

	@Test
	public void avatarUploadAnswersThePictureUrl() throws Exception {
		Listener listener = new Listener();
		UploadPicUtil util = UploadPicUtil.getInstance();
		util.setOnUploadProcessListener(listener);
		util.uploadFile(picture.getPath(), "Filedata", "http://www.uploads.example/uploadify.php", params("chat_icon"));
		listener.await(1);
		assertEquals(200, listener.code);
		// Both the announced size and the last progress value must equal the whole file, 20000.
		assertEquals(bytes.length, listener.fileSize);
		assertEquals(bytes.length, listener.uploaded);
		String url = listener.done.get(0);
		assertTrue(url, url.startsWith("http://"));
		// Reads the answered URL back in 4096-byte chunks until read returns -1, then compares
		// every byte with what was written.
		InputStream in = new URL(url).openStream();
		ByteArrayOutputStream got = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) != -1) {
			got.write(buf, 0, n);
		}
		in.close();
		assertArrayEquals(bytes, got.toByteArray());
	}

	@Test
	public void twoShareUploadsAtOnceBothAnswerFullAndThumbUrls() throws Exception {
		Listener listener = new Listener();
		UploadPicUtilShare util = UploadPicUtilShare.getInstance();
		util.setOnUploadProcessListener(listener);
		// The second call is made at once, so both uploads are in flight together and report to
		// the one listener.
		util.uploadFile(picture.getPath(), "Filedata", "http://www.upload-host.example/uploadify.php", params("share_file"));
		util.uploadFile(picture.getPath(), "Filedata", "http://www.upload-host.example/uploadify.php", params("share_file"));
		listener.await(2);
		for (String reply : listener.done) {
			// Each reply must be two http URLs joined by a literal pipe; \S+ means neither URL may
			// contain whitespace.
			assertTrue(reply, reply.matches("http://\\S+\\|http://\\S+"));
		}
		// The two concurrent uploads must not be answered with the same pair of URLs.
		assertFalse(listener.done.get(0).equals(listener.done.get(1)));
	}

	@Test
	public void failedUploadAnswersNoUrl() throws Exception {
		Listener listener = new Listener();
		UploadPicUtil util = UploadPicUtil.getInstance();
		util.setOnUploadProcessListener(listener);
		// a loopback address is not proxied, and nothing listens on port 1
		util.uploadFile(picture.getPath(), "Filedata", "http://127.0.0.1:1/uploadify.php", params("chat_icon"));
		listener.await(1);
		// A connection failure is reported through onUploadDone with code -1 rather than an HTTP
		// status.
		assertEquals(-1, listener.code);
		assertFalse(listener.done.get(0).contains("http://"));
	}
}
