/*
 * Owns one TCP connection: connect opens the socket, wraps its streams and starts a PacketReader
 * and a PacketWriter thread, send queues messages on the writer, and close tears everything down.
 * Both a reader failure and close reach a single listener as a ConnectionClosedException, and
 * notifyException clears that listener after its first report, so it hears at most one event per
 * registration. A failed connect also runs close, so a registered listener is told CODE_CLOSED
 * even when no connection was made.
 */
package com.yx.network.tcp;

import android.content.Context;

import com.yx.network.interfaces.USDKOnReadPacketExcption;
import com.yx.network.interfaces.USDKOnTcpConnectionException;
import com.yx.ytx.call.client.USDKCallClient;
import com.yx.ytx.call.log.Logger;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.Socket;

public class TcpConnection {
	private final static String TAG = USDKCallClient.TAG_USDK;

	/**
	 * Socket输入流
	 */
	protected DataInputStream input;
	/**
	 * Socket输出流
	 */
	protected OutputStream output;
	
	protected PacketReader packetReader;
	
	protected PacketWriter packetWriter;
	
	private Socket socket;
	
	private USDKOnTcpConnectionException connectionListener;
	

	public void setConnectionListener(USDKOnTcpConnectionException connectionListener) {
        this.connectionListener = connectionListener;
    }

	public void clearConnectionListener() {
        this.connectionListener = null;
    }
	
	/**
	 * 接收tcp异常监听  -- 主要用于读线程出现异常的时候
	 */
	private USDKOnReadPacketExcption readExceptionListener = new USDKOnReadPacketExcption() {

		// Turns the reader's failure into a ConnectionClosedException with the same code.
		public void onReadPacketException(ReadPacketException excode) {
			notifyException(new ConnectionClosedException(excode.getCode()));
		}

	};
	
	/**
	 * 创建TCP长连接
	 */
	public boolean connect(Context context, String ip, int port, int readSocketTimeout) {
		try {
			Logger.info(TAG, "\u521b\u5efaSoket\u8fde\u63a5CS ip:" + ip + "  port:" + port+ "  readSocketTimeout:" + readSocketTimeout);
			// This constructor connects immediately and blocks until it succeeds or throws;
			// readSocketTimeout is passed to PacketReader, not applied to the socket here.
			socket = new Socket(ip, port);
			input = new DataInputStream(socket.getInputStream());
			output = socket.getOutputStream();
			packetWriter = new PacketWriter(output, context, socket);
			packetReader = new PacketReader(input, context, socket, readSocketTimeout);
			
			// Threads start only on a live socket; otherwise control falls through to close and
			// returns false.
			if (isConnectionAlive()) {
				// Disables Nagle's algorithm so small packets such as heartbeats go out without
				// delay.
				socket.setTcpNoDelay(true);
				startThreads();
				return true;
			}
			
		} catch (Exception e) {
			Logger.error(TAG, "create socket  Exception=" + e.getMessage());
			Logger.error(TAG, "create socket  Exception=" + e.toString());
		}
		
		// Reached after an exception or a dead socket; close also reports CODE_CLOSED to any
		// listener.
		Logger.error(TAG, "create socket to connect is failed ");
		close();
		return false;
	}
	
	
	/**
	 * 检查套接字是否连接或套接字是否处于打开状态连接
	 */
	public boolean isConnectionAlive() {
		// Returns false for a null socket, a closed or unconnected one, or if either direction is
		// shut down; any exception also counts as not alive.
		try {
			if (socket != null) {
				boolean isClosed = socket.isClosed();
				if (isClosed) {
					Logger.info(TAG, "\u5957\u63a5\u5b57\u8fde\u63a5\u72b6\u6001 \u662f\u5426\u5173\u95ed  isClosed=" + isClosed);
					return false;
				}
				
				boolean isConnected = socket.isConnected();
				if (!isConnected) {
					Logger.info(TAG, "\u5957\u63a5\u5b57\u8fde\u63a5\u72b6\u6001 \u662f\u5426\u8fde\u63a5 isConnected=" + isConnected);
					return false;
				}
				
				boolean isInputShutdown = socket.isInputShutdown();
				if (isInputShutdown) {
					Logger.info(TAG, "\u5957\u63a5\u5b57\u8fde\u63a5\u72b6\u6001 \u662f\u5426\u5173\u95ed\u8f93\u5165\u6d41  isInputShutdown=" + isInputShutdown);
					return false;
				}
				
				boolean isOutputShutdown = socket.isOutputShutdown();
				if (isOutputShutdown) {
					Logger.info(TAG, "\u5957\u63a5\u5b57\u8fde\u63a5\u72b6\u6001 \u662f\u5426\u5173\u95ed\u8f93\u51fa\u6d41 isOutputShutdown=" + isOutputShutdown);
					return false;
				}
				return true;
			} else {
				Logger.info(TAG, "\u5957\u63a5\u5b57\u8fde\u63a5\u72b6\u6001 \u662f\u5426\u5173\u95ed  socket=" + socket);
			}
		} catch (Exception e) {
			Logger.info(TAG, "\u5f02\u5e38 isConnection e = " + e.getLocalizedMessage());
		}
		
		return false;
	}
	
	/**
	 * 获取本地端口
	 */
	public int getLocalPort() {
		try {
			// Returns -1 whenever the connection is not alive.
			if (isConnectionAlive()) {
				return socket.getLocalPort();
			} else {
				return -1;
			}
		} catch (Exception e) {
			Logger.error(TAG, "getLocalPort E=" + e.getMessage());
		}
		
		return -1;
	}
	
	public void send(USDKYxMessage packet) {
		// Before connect or after close there is no writer, and the message is dropped without
		// notice.
		if (packetWriter != null) {
			Logger.info(USDKCallClient.TAG_USDKTCPMANAGER, "send pack");
			packetWriter.enqueue(packet);
		}
	}
	
	
	/**
	 * 启动线程
	 */
	private void startThreads() {
		if (packetReader != null) {
			// The listener is attached before start so failures from the reader's very first read
			// are reported.
			packetReader.setReadPacketExceptionListener(readExceptionListener);
			packetReader.start();
		}
		if (packetWriter != null) {
			packetWriter.start();
		}
	}

	/**
	 * 关闭连接
	 */
	public void close() {
		Logger.info(USDKCallClient.TAG_USDK, "\u5f00\u59cb\u5173\u95edTCP");
		if (packetReader != null) {
			try {
				Logger.info(USDKCallClient.TAG_USDK, "packetReader.shutdown()");
				// The reader's listener is cleared first so errors raised while the reader shuts
				// down no longer reach readExceptionListener; close reports once itself below.
				packetReader.clearListener();
				packetReader.shutdown();
			} catch (Exception e) {
				Logger.info(USDKCallClient.TAG_USDK, "packetReader.shutdown() \u5f02\u5e38e=" + e.getMessage());
			}
			packetReader = null;
		}
		if (packetWriter != null) {
			try {
				Logger.info(USDKCallClient.TAG_USDK, "packetWriter.shutdown()");
				packetWriter.shutdown();
			} catch (Exception e) {
				Logger.info(USDKCallClient.TAG_USDK, "packetWriter.shutdown() \u5f02\u5e38e=" + e.getMessage());
			}
			packetWriter = null;
		}
		// Each field is nulled after closing so a second close call skips it.
		if (input != null) {
			try {
				Logger.info(USDKCallClient.TAG_USDK, "reader.close()");
				input.close();
			} catch (Exception e) {
				Logger.info(USDKCallClient.TAG_USDK, "reader.close() \u5f02\u5e38e=" + e.getMessage());
			}
			input = null;
		}
		if (output != null) {
			try {
				Logger.info(USDKCallClient.TAG_USDK, "writer.close()");
				output.close();
			} catch (Exception e) {
				Logger.info(USDKCallClient.TAG_USDK, "writer.close() \u5f02\u5e38e=" + e.getMessage());
			}
			output = null;
		}

		if (socket != null) {
			try {
				Logger.info(USDKCallClient.TAG_USDK, "socket.close()");
				socket.close();
			} catch (Exception e) {
				Logger.info(USDKCallClient.TAG_USDK, "socket.close() \u5f02\u5e38e=" + e.getMessage());
			}
			socket = null;
		}

		//对外发起异常
		notifyException(new ConnectionClosedException(ConnectionClosedException.CODE_CLOSED));
	
	}
	
	private void notifyException(final ConnectionClosedException excode) {
        // The listener is cleared after one call, even if it throws, so later failures go
        // unreported until a new listener is set.
        if (connectionListener != null && excode != null) {
            try {
            	connectionListener.onTcpConnectionException(excode);
            } catch (Exception e) {
                Logger.info(USDKCallClient.TAG_USDK, "notifyOnTcpConnectionException \u5f02\u5e38e=" + e.getMessage());
            }
            clearConnectionListener();
        }
    }

	/**
	 * Null after close.
	 */
	public Socket getSocket() {
		return socket;
	}
}
