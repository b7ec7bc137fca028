/*
 * Sends outgoing messages on one daemon thread: enqueue adds a message to a shared queue and wakes
 * the thread, takeMessage blocks until a message arrives or shutdown is set, and writeLoop frames
 * each message and writes it to the socket's output stream. Type 1 messages go out as their packet
 * bytes, type 2 as a four-zero-byte heartbeat, and all others with a four-byte length prefix.
 * start must be called once after construction; shutdown sets the flag, wakes a waiting thread and
 * closes the output stream.
 */
package com.yx.network.tcp;

import android.content.Context;

import com.yx.ytx.call.client.USDKCallClient;
import com.yx.ytx.call.log.Logger;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.LinkedList;
import java.util.Queue;

public class PacketWriter {

	/**
	 * Socket输出流
	 */
	private OutputStream output;
	
	private Context context = null;

	private Thread writerThread;

	private Socket socket;

	/**
	 * 是否关闭线程
	 */
	protected boolean shutdown = false;

	/**
	 * 消息队列
	 */
	private Queue<USDKYxMessage> messageQueue = new LinkedList<USDKYxMessage>();
	
	public static int sequenceNumber = 0;

	public PacketWriter(OutputStream output, Context context, Socket socket) {
		this.context = context;
		this.shutdown = false;
		this.output = output;
		this.socket = socket;
		// The thread passes itself in so writeLoop keeps running only while it is still the
		// current writerThread.
		this.writerThread = new Thread() {
			public void run() {
				writeLoop(this);
			}
		};
		// Daemon, so a writer blocked on the queue never keeps the process alive.
		this.writerThread.setDaemon(true);
	}

	private void writeLoop(Thread thisThread) {
		while (!this.shutdown && thisThread == this.writerThread) {
			USDKYxMessage packet = takeMessage();
			Logger.info(USDKCallClient.TAG_USDKTCPMANAGER, "get writePacket packet=" + packet);

			// takeMessage returns null only once shutdown is set; this return leaves writeLoop
			// without running the queue and socket clean-up at its end.
			if (packet == null) {
				Logger.error(USDKCallClient.TAG_USDK, "packet is null");
				return;
			}

			try {
				byte[] pack = null;
				if (packet != null) {
					Logger.info(USDKCallClient.TAG_USDKTCPMANAGER, "writePacket packType=" + packet.packType);
					switch (packet.packType) {
					case 1: // version packet
						Logger.info(USDKCallClient.TAG_USDK, "version packet");
						pack = packet.getPacketByte();
						break;
					case 2: // ping packet
						Logger.info(USDKCallClient.TAG_USDK, "\u53d1\u9001\u5fc3\u8df3\u5305");
						// Records the send time and bumps TcpManager's no-heartbeat count.
						TcpManager.pingSentTime = System.currentTimeMillis();
						byte[] pingBy = new byte[4];
						pingBy[0] = 0;
						pingBy[1] = 0;
						pingBy[2] = 0;
						pingBy[3] = 0;
						pack = pingBy;
						TcpManager.getInstance().increaseNoHeartbeatCount();
						break;
					default:
						int headLength = packet.getHeadLength();
						int bodyLength = packet.getBodyLength();
						byte[] headByte = packet.getHeadbyte();
						byte[] bodyByte = packet.getBodybyte();

						// Header and body lengths each take two big-endian bytes; a 20-byte head
						// and 50-byte body make a 74-byte frame starting 0x00, 0x14, 0x00, 0x32.
						byte[] data = new byte[headLength + bodyLength + 4];
						byte[] headData = new byte[4];
						headData[0] = (byte) ((headLength >> 8) & 0xFF);
						headData[1] = (byte) (headLength & 0xFF);
						headData[2] = (byte) ((bodyLength >> 8) & 0xFF);
						headData[3] = (byte) (bodyLength & 0xFF);

						System.arraycopy(headData, 0, data, 0, headData.length);
						System.arraycopy(headByte, 0, data, 4, headLength);
						// With a null body only the prefix and head are copied, and the body slots
						// stay zero.
						if (bodyByte != null) {
							System.arraycopy(bodyByte, 0, data, headLength + 4, bodyLength);
						}
						pack = data;

						break;
					}

					this.output.write(pack);
					this.output.flush();

				}
			} catch (Exception e) {
				Logger.error(USDKCallClient.TAG_USDK, "\u5199\u7ebf\u7a0b\u51fa\u73b0\u5f02\u5e38Exception=" + e.getMessage());
				// Any write error ends the loop, and the code below closes the stream and socket.
				break;
			}

			if (!this.shutdown) {
				Logger.info(USDKCallClient.TAG_USDKTCPMANAGER, "\u5199\u7ebf\u7a0b\u7ee7\u7eed\u5faa\u73af");
			}
		} // end while

		Logger.error(USDKCallClient.TAG_USDKTCPMANAGER, "\u5199\u7ebf\u7a0b\u9000\u51fa\u5faa\u73af");
		try {
			Logger.info(USDKCallClient.TAG_USDKTCPMANAGER, "queue writer will close");
			// Messages still queued are discarded along with the stream and socket.
			messageQueue.clear();
			this.output.close();
			if (this.socket != null) {
				this.socket.close();
			}
		} catch (Exception e) {
			Logger.info(USDKCallClient.TAG_USDKTCPMANAGER, "queue writer will close  exception=" + e.getMessage());
		}
	}

	/**
	 * Messages offered after shutdown are logged and dropped.
	 */
	public void enqueue(USDKYxMessage packet) {
		if (!shutdown) {
			Logger.info(USDKCallClient.TAG_USDKTCPMANAGER, "add message to queue");
			synchronized (messageQueue) {
				messageQueue.add(packet);
				messageQueue.notifyAll();
			}
		} else {
			Logger.info(USDKCallClient.TAG_USDKTCPMANAGER, "do not add message to queue");
		}
	}

	public USDKYxMessage takeMessage() {
		USDKYxMessage packet = null;
		synchronized (messageQueue) {
			// Once shutdown is set the poll is skipped, so null comes back even if messages
			// remain; interrupts are logged and the wait resumes.
			while (!this.shutdown && (packet = messageQueue.poll()) == null) {
				try {
					Logger.info(USDKCallClient.TAG_USDKTCPMANAGER, "queue wait");
					messageQueue.wait();
				} catch (Exception e) {
					Logger.info(USDKCallClient.TAG_USDKTCPMANAGER, "queue had Interrupted");
				}
			}
		}
		Logger.info(USDKCallClient.TAG_USDKTCPMANAGER, "queue return packet");
		return packet;
	}

	public void start() {
		this.writerThread.start();
	}

	public void shutdown() {
		Logger.error(USDKCallClient.TAG_USDKTCPMANAGER, "\u5199\u7ebf\u7a0bshutdown");
		// The flag is set before notifyAll so a woken takeMessage sees it and returns null;
		// closing the stream makes a pending or next write fail.
		this.shutdown = true;
		synchronized (messageQueue) {
			messageQueue.notifyAll();
		}
		try {
			this.output.close();
		} catch (IOException e1) {
			e1.printStackTrace();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

}
