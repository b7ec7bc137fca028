/*
 * Callback that receives a ReadPacketException when reading packets fails.
 */
package com.yx.network.interfaces;

import com.yx.network.tcp.ReadPacketException;

public interface USDKOnReadPacketExcption {

	void onReadPacketException(ReadPacketException e);
}
