// Stand-in for ksoap2's SoapSerializationEnvelope: writes bodyOut as XML and reads the reply's result values.
package org.ksoap2.serialization;

import java.io.IOException;
import java.util.Vector;

import org.ksoap2.SoapEnvelope;

public class SoapSerializationEnvelope extends SoapEnvelope {

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	/** The single result value of the reply (a SoapPrimitive), or a Vector when it holds several. */
	public Object getResponse() throws IOException {
		// A fault is thrown here as a plain IOException, whereas ksoap2 throws a SoapFault.
		if (bodyIn instanceof IOException) {
			throw (IOException) bodyIn;
		}
		SoapObject reply = (SoapObject) bodyIn;
		if (reply == null || reply.getPropertyCount() == 0) {
			return null;
		}
		if (reply.getPropertyCount() == 1) {
			return reply.getProperty(0);
		}
		Vector<Object> all = new Vector<Object>();
		for (int i = 0; i < reply.getPropertyCount(); i++) {
			all.add(reply.getProperty(i));
		}
		return all;
	}

	/**
	 * Each property is written as bare escaped text, whereas ksoap2 by default also writes a type
	 * attribute on each property.
	 */
	public String writeXml() {
		SoapObject body = (SoapObject) bodyOut;
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		sb.append("<v:Envelope xmlns:v=\"").append(getEnvelopeNamespace()).append("\"><v:Header />");
		sb.append("<v:Body><n0:").append(body.getName()).append(" xmlns:n0=\"")
				.append(escape(body.getNamespace())).append("\">");
		for (int i = 0; i < body.getPropertyCount(); i++) {
			String name = body.getPropertyName(i);
			Object value = body.getProperty(i);
			sb.append('<').append(name).append('>');
			sb.append(escape(value == null ? "" : value.toString()));
			sb.append("</").append(name).append('>');
		}
		sb.append("</n0:").append(body.getName()).append("></v:Body></v:Envelope>");
		return sb.toString();
	}

	static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
