// Replacement shop server (stand-in for the app's remote shop service): answers doAct SOAP calls from its data file and state, takes picture uploads, serves pictures and plain pages.
package shopserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * The doAct body holds two elements: method (the server method name) and json (its params as one
 * JSON object); the reply's doActResult holds the JSON text the app parses. Any other POST is a
 * picture upload (multipart, field Filedata), any GET a picture or a plain page.
 */
public class ShopServer implements HttpHandler {
	public static final String DEFAULT_DATA = "stubs/shopserver/data.json";

	private final HttpServer server;
	private final ShopData shop;
	private final Map<String, byte[]> pictures = new ConcurrentHashMap<String, byte[]>();
	private int uploads;

	private ShopServer(int port, String dataFile) throws Exception {
		shop = new ShopData(new JSONObject(new String(Files.readAllBytes(new File(dataFile).toPath()),
				StandardCharsets.UTF_8)));
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
	}

	/** Starts a server on the loopback port (0: a free one) with the given data file. */
	public static ShopServer start(int port, String dataFile) throws Exception {
		return new ShopServer(port, dataFile);
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8088;
		ShopServer s = start(port, args.length > 1 ? args[1] : DEFAULT_DATA);
		System.out.println("shop server on http://127.0.0.1:" + s.getPort() + "/shop");
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		try {
			byte[] body = read(ex.getRequestBody());
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if ("POST".equals(ex.getRequestMethod())) {
				if (type != null && type.startsWith("multipart/form-data")) {
					upload(ex, type, body);
				} else {
					soap(ex, body);
				}
			} else {
				get(ex);
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private void soap(HttpExchange ex, byte[] body) throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
		Document doc = f.newDocumentBuilder().parse(new ByteArrayInputStream(body));
		String method = text(doc, "method");
		String json = text(doc, "json");
		String ns = doc.getElementsByTagNameNS("*", "doAct").item(0).getNamespaceURI();
		String env = doc.getDocumentElement().getNamespaceURI();
		String reply;
		int code = 200;
		String result = method == null ? null : shop.call(method, new JSONObject(json == null || json.isEmpty() ? "{}" : json));
		if (result != null) {
			reply = "<doActResponse xmlns=\"" + ns + "\"><doActResult>" + escape(result)
					+ "</doActResult></doActResponse>";
		} else {
			code = 500;
			reply = "<v:Fault><v:Reason><v:Text>unknown method " + escape(String.valueOf(method))
					+ "</v:Text></v:Reason></v:Fault>";
		}
		String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?><v:Envelope xmlns:v=\"" + env + "\"><v:Body>"
				+ reply + "</v:Body></v:Envelope>";
		send(ex, code, "application/soap+xml;charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
	}

	private static String text(Document doc, String name) {
		NodeList list = doc.getElementsByTagNameNS("*", name);
		return list.getLength() == 0 ? null : list.item(0).getTextContent();
	}

	/** A multipart picture upload: the file is kept and its URL is the reply ("url|thumb" for share_file). */
	private void upload(HttpExchange ex, String type, byte[] body) throws IOException {
		String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
		String all = new String(body, StandardCharsets.ISO_8859_1);
		String fr = "";
		String name = null;
		byte[] file = null;
		for (String part : all.split(java.util.regex.Pattern.quote(boundary))) {
			int headEnd = part.indexOf("\r\n\r\n");
			if (headEnd < 0) {
				continue;
			}
			String head = part.substring(0, headEnd);
			String value = part.substring(headEnd + 4);
			if (value.endsWith("\r\n")) {
				value = value.substring(0, value.length() - 2);
			}
			if (head.contains("filename=")) {
				String fn = head.substring(head.indexOf("filename=") + 9).split("[\"\r\n;]+")[1];
				name = fn.contains(".") ? fn.substring(fn.lastIndexOf('.')) : ".jpg";
				file = value.getBytes(StandardCharsets.ISO_8859_1);
			} else if (head.contains("name=\"fr\"")) {
				fr = value.trim();
			}
		}
		if (file == null || file.length == 0) {
			send(ex, 200, "text/plain", "no file".getBytes(StandardCharsets.UTF_8));
			return;
		}
		String path;
		synchronized (this) {
			path = "/pictures/up" + (++uploads) + name;
		}
		pictures.put(path, file);
		String url = "http://" + host(ex) + path;
		String reply = "share_file".equals(fr) ? url + "|" + url : url;
		send(ex, 200, "text/plain", reply.getBytes(StandardCharsets.UTF_8));
	}

	private void get(HttpExchange ex) throws Exception {
		URI uri = ex.getRequestURI();
		String path = uri.getPath();
		byte[] picture = pictures.get(path);
		if (picture != null) {
			send(ex, 200, "image/jpeg", picture);
		} else if (path.startsWith("/pictures/")) {
			send(ex, 200, "image/png", png(path.hashCode()));
		} else {
			String page = "<html><head><meta charset=\"utf-8\"><title>" + host(ex) + "</title></head><body><h1>"
					+ escape(host(ex)) + "</h1><p>" + escape(shop.page(path, uri.getQuery())) + "</p></body></html>";
			send(ex, 200, "text/html;charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
		}
	}

	private static String host(HttpExchange ex) {
		URI uri = ex.getRequestURI();
		if (uri.getHost() != null) {
			return uri.getHost();
		}
		String host = ex.getRequestHeaders().getFirst("Host");
		return host == null ? "127.0.0.1" : host;
	}

	/** A small solid-colour PNG for pictures the data file names. */
	static byte[] png(int colour) throws IOException {
		int size = 16;
		byte[] raw = new byte[size * (size * 3 + 1)];
		for (int y = 0; y < size; y++) {
			for (int x = 0; x < size; x++) {
				int i = y * (size * 3 + 1) + 1 + x * 3;
				raw[i] = (byte) (colour >> 16);
				raw[i + 1] = (byte) (colour >> 8);
				raw[i + 2] = (byte) colour;
			}
		}
		Deflater d = new Deflater();
		d.setInput(raw);
		d.finish();
		byte[] buf = new byte[raw.length + 64];
		byte[] idat = java.util.Arrays.copyOf(buf, d.deflate(buf));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		chunk(out, "IHDR", new byte[] { 0, 0, 0, (byte) size, 0, 0, 0, (byte) size, 8, 2, 0, 0, 0 });
		chunk(out, "IDAT", idat);
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		CRC32 crc = new CRC32();
		crc.update(type.getBytes(StandardCharsets.US_ASCII));
		crc.update(data);
		int n = data.length;
		out.write(new byte[] { (byte) (n >> 24), (byte) (n >> 16), (byte) (n >> 8), (byte) n });
		out.write(type.getBytes(StandardCharsets.US_ASCII));
		out.write(data);
		long c = crc.getValue();
		out.write(new byte[] { (byte) (c >> 24), (byte) (c >> 16), (byte) (c >> 8), (byte) c });
	}

	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[8192];
		int n;
		while ((n = in.read(b)) > 0) {
			buf.write(b, 0, n);
		}
		return buf.toByteArray();
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
