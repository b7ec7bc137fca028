/*
 * Wraps a read-failure code as a closed-connection event; CODE_CLOSED marks a close begun by
 * TcpConnection.close.
 */
package com.yx.network.tcp;

public class ConnectionClosedException extends ReadPacketException {

	public static final int CODE_CLOSED = 200;
	

	public ConnectionClosedException(int excode) {
		super(excode);
	}

	@Override
	public String toString() {
		return super.toString();
	}

}
