// Stand-in for ksoap2's HttpTransportSE: posts a SOAP envelope over HttpURLConnection and parses the reply body.
package org.ksoap2.transport;

import android.util.Xml;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class HttpTransportSE {
	private final String url;
	private final int timeout;

	public HttpTransportSE(String url, int timeout) {
		this.url = url;
		this.timeout = timeout;
	}

	/** SOAP 1.2 sends no SOAPAction header, so soapAction only travels for older versions. */
	public void call(String soapAction, SoapEnvelope envelope) throws IOException, XmlPullParserException {
		byte[] request = ((SoapSerializationEnvelope) envelope).writeXml().getBytes("UTF-8");
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(timeout);
			conn.setReadTimeout(timeout);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			if (envelope.version == SoapEnvelope.VER12) {
				conn.setRequestProperty("Content-Type", "application/soap+xml;charset=utf-8");
			} else {
				conn.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
				conn.setRequestProperty("SOAPAction", soapAction);
			}
			conn.setFixedLengthStreamingMode(request.length);
			OutputStream out = conn.getOutputStream();
			out.write(request);
			out.close();
			int code = conn.getResponseCode();
			InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
			if (in == null) {
				throw new IOException("HTTP " + code);
			}
			String reply = read(in);
			parse(reply, envelope);
			if (code >= 400 && !(envelope.bodyIn instanceof IOException)) {
				throw new IOException("HTTP " + code);
			}
		} finally {
			conn.disconnect();
		}
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[8192];
		int n;
		while ((n = in.read(b)) > 0) {
			buf.write(b, 0, n);
		}
		in.close();
		return buf.toString("UTF-8");
	}

	/** bodyIn becomes the Body's first element with its text children, or an IOException for a Fault. */
	private static void parse(String xml, SoapEnvelope envelope) throws IOException, XmlPullParserException {
		XmlPullParser p = Xml.newPullParser();
		p.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
		p.setInput(new StringReader(xml));
		while (!(p.getEventType() == XmlPullParser.START_TAG && "Body".equals(p.getName()))) {
			if (p.next() == XmlPullParser.END_DOCUMENT) {
				throw new XmlPullParserException("no SOAP Body");
			}
		}
		p.nextTag();
		// A fault becomes an IOException that holds the fault's text, whereas ksoap2 parses it
		// into a SoapFault with separate code and string.
		if ("Fault".equals(p.getName())) {
			StringBuilder text = new StringBuilder();
			int depth = p.getDepth();
			while (!(p.next() == XmlPullParser.END_TAG && p.getDepth() == depth)) {
				if (p.getEventType() == XmlPullParser.TEXT) {
					text.append(p.getText().trim()).append(' ');
				}
			}
			envelope.bodyIn = new IOException("SOAP Fault: " + text.toString().trim());
			return;
		}
		SoapObject result = new SoapObject(p.getNamespace(), p.getName());
		// Only flat text children are read, because nextText throws on a nested element, whereas
		// ksoap2 builds nested SoapObjects.
		while (p.nextTag() == XmlPullParser.START_TAG) {
			String ns = p.getNamespace();
			String name = p.getName();
			result.addProperty(name, new SoapPrimitive(ns, name, p.nextText()));
		}
		envelope.bodyIn = result;
	}
}
