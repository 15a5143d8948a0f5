package com.ralnevio.shopapp.protocol.base;

import java.io.Serializable;

public abstract class SoapResult implements Serializable {

	/**
	 * Receives the raw reply text and leaves any exception to the caller.
	 */
	public abstract void parseData(String json) throws Exception;

}
