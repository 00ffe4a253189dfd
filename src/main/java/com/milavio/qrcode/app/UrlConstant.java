/*
 * Server base URL and the add-barcode action address built from it.
 */
package com.milavio.qrcode.app;

public interface UrlConstant {
	
	public static final String SERVER_URL		= "http://qrcode-server.example/client/";
	
	public static final String ADD_BARCODE		= SERVER_URL + "iqcode_addBarcode.action";
	
}
