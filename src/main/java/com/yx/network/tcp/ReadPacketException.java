/*
 * Holds an integer read-failure code; MIN_CODE and MAX_CODE name a 100–199 range that the
 * constructor does not check.
 */
package com.yx.network.tcp;

public class ReadPacketException {

	/**
	 * 最小异常码
	 */
	public static final int MIN_CODE = 100;

	/**
	 * 最大异常码
	 */
	public static final int MAX_CODE = 199;

	/**
	 * 异常码
	 */
	public int code;

	public ReadPacketException(int excode) {
		this.code = excode;
	}

	public int getCode() {
		return code;
	}

	@Override
	public String toString() {
		return "USDKReadPacketException [code=" + code + "]";
	}

}
