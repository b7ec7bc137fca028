/*
 * Callback that receives a ConnectionClosedException for TCP connection failures.
 */
package com.yx.network.interfaces;

import com.yx.network.tcp.ConnectionClosedException;

public interface USDKOnTcpConnectionException {

	void onTcpConnectionException(ConnectionClosedException e);
}
