package com.milavio.qrcode.bean;

import java.io.Serializable;

/**
 * <p>广告配置Bean
 */
public class adConfig implements Serializable {


	/**
	 * Serialisable bean holding an ad image address and its link target.
	 */
	private static final long serialVersionUID = 1038767021L;

	private String imageUrl;
	
	private String linkUrl;

}
