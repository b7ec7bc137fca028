/*
 * Reads length-prefixed packets from a socket on its own daemon thread and parses each non-empty
 * one through a fresh PacketProcessor. The constructor builds the thread, start() runs it, and
 * shutdown() sets the shared closed flag and closes the stream. Each packet is two 2-byte lengths
 * followed by the header and body bytes. A pair of zero lengths counts as the server's heartbeat
 * reply. When the loop ends, the socket is closed and the failure is mapped to a code and sent
 * once to the listener.
 */
package com.yx.network.tcp;

import android.content.Context;

import com.yx.network.interfaces.USDKOnReadPacketExcption;
import com.yx.ytx.call.client.USDKCallClient;
import com.yx.ytx.call.log.Logger;

import java.io.DataInputStream;
import java.io.EOFException;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;

/**
 * 
 * @ClassName: PacketReader
 * @Description:读线程
 */
public class PacketReader {
	protected static final String TAG = USDKCallClient.TAG_USDK;
	private DataInputStream inputStream;
	private Socket socket;
	/**
	 * The initializer is always replaced, because the only constructor assigns the caller's
	 * timeout. run() applies it to the socket, so a read that waits that long throws
	 * SocketTimeoutException, ends the loop and is reported as code 100.
	 */
	private int soTimeout = 5 * 60 * 1000;
	private Context context = null;
	/**
	 * Written by shutdown() on another thread and read by the loop at its top and after each body.
	 */
	protected boolean closed = false;

	/**
	 * Gets at most one report, because notifyException clears it after the callback returns
	 * normally.
	 */
	private USDKOnReadPacketExcption exceptionListener;

	public void setReadPacketExceptionListener(
			USDKOnReadPacketExcption exceptionListener) {
		this.exceptionListener = exceptionListener;
	}

	public void clearListener() {
		exceptionListener = null;
	}

	public PacketReader(DataInputStream inputStream, Context context,
			Socket socket, int soTimeout) {
		this.inputStream = inputStream;
		this.socket = socket;
		this.soTimeout = soTimeout;
		// Nothing is read until start() runs this thread. Daemon status keeps the thread from
		// holding the JVM open.
		this.readerThread = new Thread(readerTask);
		this.context = context;
		this.readerThread.setDaemon(true);
	}

	private Thread readerThread;

	/**
	 * 读数据线程
	 */
	private Runnable readerTask = new Runnable() {

		// The failure that ended the loop, handed to notifyException after the socket is closed.
		Exception lastException = null;

		public void run() {
			try {
				// These settings are applied inside the thread just before the first read. A
				// failure here is only printed, and reading goes on with the socket's previous
				// settings.
				socket.setKeepAlive(true);
				socket.setSoTimeout(soTimeout);

			} catch (SocketException e1) {
				e1.printStackTrace();
			}
			while (!closed) {
				try {
					byte[] temp = new byte[2];
					int length = inputStream.read(temp);
					// A length may arrive one byte at a time; the second byte is read on its own.
					if (length == 1) length = inputStream.read(temp, 1, 1) == 1 ? 2 : -1;
					Logger.info(TAG, "收到网络包 length=" + length);
					PacketProcessor processor = new PacketProcessor();
					// Two big-endian unsigned 16-bit lengths, header then body, as the writer sends
					// them. For example, bytes 0x01 0x02 give 258. If the stream ends at the first
					// read, the second read below finds the end too.
					int hL = ((temp[0] & 0xFF) << 8) | (temp[1] & 0xFF);
					temp = new byte[2];
					int bRead = inputStream.read(temp);
					if (bRead == 1) bRead = inputStream.read(temp, 1, 1) == 1 ? 2 : -1;
					if (bRead == -1) {
						Logger.info(TAG, "CS服务端关闭连接");
						lastException = new EOFException();
						break;
					}
					int bL = ((temp[0] & 0xFF) << 8) | (temp[1] & 0xFF);
					if (hL > 0) {
						byte[] head = new byte[hL];
						temp = new byte[1024];
						int allReadLength = 0;
						// Fills head in pieces of at most 1024 bytes and asks only for what
						// remains, so no body byte is consumed. For hL = 2500 with full reads, the
						// requests are 1024, 1024, then 452.
						while (allReadLength < hL) {
							int n = 0;
							if ((hL - allReadLength) > (temp.length)) {
								n = inputStream.read(temp);
							} else {
								n = inputStream.read(temp, 0,
										(hL - allReadLength));
							}
							if (n >= 0) {
								System.arraycopy(temp, 0, head, allReadLength,
										n);
								allReadLength += n;
							} else {
								// stream ended before the whole header arrived
								throw new EOFException();
							}
						}
						try {
							processor.parseHeader(head);
						} catch (Exception e) {
							Logger.error(TAG, "setHead e = "
									+ e.getLocalizedMessage());
							// The body is not read after a bad header. Dropping the bytes already
							// buffered, including any part of the body that has arrived, lets the
							// loop start over at a fresh pair of lengths.
							int size = inputStream.available();
							inputStream.skip(size);
							continue;
						}
					}
					if (bL > 0) {
						byte[] body = new byte[bL];

						int allReadLength = 0;
						temp = new byte[1024];
						while (allReadLength < bL) {
							int n = 0;
							if ((bL - allReadLength) > (temp.length)) {
								n = inputStream.read(temp);
							} else {
								n = inputStream.read(temp, 0,
										(bL - allReadLength));
							}
							if (n >= 0) {
								System.arraycopy(temp, 0, body, allReadLength,
										n);
								allReadLength += n;
							} else {
								// stream ended before the whole body arrived
								throw new EOFException();
							}
						}
						processor.onPacketReceived(body);
					}
					// Checked after the body is read, so a shutdown during the reads drops this
					// packet instead of dispatching it.
					if (closed) {
						Logger.info(USDKCallClient.TAG_USDK,
								"receive tcp Packet done=" + closed);
						break;
					} else if (hL == 0 && bL == 0) {
						Logger.info(TAG, "服务器响应心跳包");
						TcpManager.pongReceivedTime = System.currentTimeMillis();
						TcpManager.getInstance().resetNoHeartbeatCount();
					} else {
						processor.dispatch(context);
					}
				} catch (Exception e) {
					lastException = e;
					Logger.error(USDKCallClient.TAG_USDK,
							"TCP读线程出现异常Exception=" + lastException.getMessage());
					Logger.error(USDKCallClient.TAG_USDK,
							lastException.toString());
					break;
				}
				if (!closed) {
					Logger.info(USDKCallClient.TAG_USDK, "读线程继续循环");
				}
			}
			// The socket is closed here on every exit from the loop; shutdown() itself closes only
			// the stream.
			try {
				if (socket != null) {
					socket.close();
					socket = null;
				}
			} catch (Exception e2) {
				Logger.error(USDKCallClient.TAG_USDK,
						"读线程关闭套接字错误 e=" + e2.getMessage());
			}

			Logger.error(USDKCallClient.TAG_USDK, "读线程退出循环");
			// A clean server close is reported as an EOFException; only a close from this side
			// leaves lastException null, so the listener is not called.
			notifyException(lastException);
		}

	};

	/**
	 * Maps the failure by simple class name: SocketTimeoutException gives code 100 and anything
	 * else gives 199, so an EOFException from a server close gives 199. A null failure or a
	 * missing listener does nothing.
	 */
	public void notifyException(Exception lastException) {
		if (null == lastException || null == exceptionListener) {
			return;
		}
		try {
			String exceptionName = lastException.getClass().getSimpleName();
			Logger.info(TAG, "exceptionName = " + exceptionName);
			ReadPacketException we = null;
			if (SocketTimeoutException.class.getSimpleName().equals(
					exceptionName)) {
				Logger.info(TAG, "回调Socket读超时异常");
				we = new ReadPacketException(100);
			} else {
				Logger.info(TAG, "回调Socket断开异常");
				we = new ReadPacketException(199);
			}
			exceptionListener.onReadPacketException(we);
			this.clearListener();
		} catch (Exception e) {
			Logger.error(TAG,
					"回调Socket读超时异常 " + e.getLocalizedMessage());
		}
	}

	public void start() {
		if (readerThread != null) {
			readerThread.start();
		}
	}

	/**
	 * 停止读线程并关闭输入流
	 */
	public void shutdown() {
		// Does not wait for the thread to finish. Clearing readerThread makes any later start() do
		// nothing.
		Logger.error(USDKCallClient.TAG_USDKTCPMANAGER, "读线程shutdown");
		this.closed = true;
		try {
			if (readerThread != null) {
				Logger.info(USDKCallClient.TAG_USDKTCPMANAGER,
						"USDKPacketReader interrupt reader");
				try {
					readerThread.interrupt();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				readerThread = null;
			}
			if (inputStream != null) {
				Logger.info(USDKCallClient.TAG_USDKTCPMANAGER,
						"USDKPacketReader close reader");
				try {
					inputStream.close();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				inputStream = null;
			}
		} catch (Exception e) {
			Logger.info(USDKCallClient.TAG_USDKTCPMANAGER,
					"USDKPacketReader shutdown exception=" + e.getMessage());
		}
	}
}
