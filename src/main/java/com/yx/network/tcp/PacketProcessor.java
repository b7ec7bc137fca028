/*
 * Decodes one received TCP packet and hands it on: parseHeader turns the raw header into JSON
 * through UGoManager, onPacketReceived stores the payload and decodeBody unzips, decrypts and
 * converts it into bodyText, and dispatch then acts on the header's type and op. Because
 * decodeBody and dispatch both read fields from header, parseHeader must run before
 * onPacketReceived, and onPacketReceived before dispatch. Internal messages drive TcpManager and
 * UserSession (login reply, forced login, kick-off, server stop, heartbeat timeout). Internal and
 * call packets are then re-framed with their lengths and passed to UGoManager.
 */
package com.yx.network.tcp;

import android.content.Context;

import com.gl.softphone.UGoAPIParam;
import com.gl.softphone.UGoManager;
import com.yx.common.codec.CryptoUtils;
import com.yx.common.interfaces.USDKCallBack;
import com.yx.common.account.UserSession;
import com.yx.network.http.USDKCsAddressUtil;
import com.yx.pack.DataPack;
import com.yx.pack.PackHeader;
import com.yx.analytics.report.DialState;
import com.yx.analytics.report.LoginRequest;
import com.yx.ytx.call.client.USDKCallClient;
import com.yx.ytx.call.log.Logger;
import com.yx.ytx.call.utils.SystemUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.zip.GZIPInputStream;

import org.json.JSONObject;

public class PacketProcessor {
	private static int bufferSize = 25;
	private final static String TAG = USDKCallClient.TAG_USDK;
	/**
	 * Raw body bytes of the current packet; null means no body, which makes getPayloadLength 0 and
	 * dispatch forward the header alone.
	 */
	private byte[] payload = null;
	public PackHeader header = null;

	public USDKJsonBodyModel bodyModel = null;
	/**
	 * Decoded body text; reset to empty by each decodeBody call and left empty when there is no
	 * payload or unzipping fails.
	 */
	public String bodyText = "";

	public PacketProcessor() {
		header = new PackHeader();
		bodyModel = new USDKJsonBodyModel();
	}

	/**
	 * Must run after parseHeader and onPacketReceived. Packets of any type other than internal or
	 * call are logged and dropped by the early return; the rest are forwarded to UGoManager after
	 * any internal handling.
	 */
	public void dispatch(final Context context) {
		// Parses bodyText into bodyModel first so the forced-login case below can read its
		// randcode.
		bodyModel.ResponseBody(bodyText);
		int op = header.getInt("op");
		int type = header.getInt("type");
		int sn = header.getInt("sn");
		Logger.info(TAG, "\u6d88\u606f\u5934 head  op = " + op + " type = " + type + " sn = " + sn);
		Logger.info(TAG, "\u6d88\u606f\u4f53 body=" + bodyText);

		switch (type) {
		case USDKCallClient.SOCKET_INTERNAL_TYPE: // 系统消息
			switch (op) {
			case USDKCallClient.SOCKET_LOGIN_STATUS_OP: // Tcp 登录结果回应
				Logger.info(USDKCallClient.TAG_USDK, "Tcp \u767b\u5f55\u7ed3\u679c\u56de\u5e94");
				DialState.onLoginResult(context, this);
				break;
			case USDKCallClient.SOCKET_CONNET_OP: // 主动登录
				Logger.info(USDKCallClient.TAG_USDK, "\u4e3b\u52a8\u767b\u5f55");
				// Answers the server's connect request with a login-status packet carrying the
				// randcode from this body, queued for sending through TcpManager.
				LoginRequest pack = (LoginRequest) DataPack.create(context, USDKCallClient.SOCKET_INTERNAL_TYPE, USDKCallClient.SOCKET_LOGIN_STATUS_OP, "");
				pack.randcode = bodyModel.getRandcode();
				USDKYxMessage pkg = new USDKYxMessage(pack.getHeaderBytes(), pack.getEncryptedBody(), pack.getHeaderLength(),
						pack.getBodyLength());

				TcpManager.getInstance().sendPacket(pkg);
				break;
			case USDKCallClient.SOCKET_COMPULSORY_OP: // 被踢下线
				Logger.info(USDKCallClient.TAG_USDK, "\u88ab\u8e22\u4e0b\u7ebf");
				// Drops the connection before logging the session out.
				TcpManager.getInstance().resetConnection(context);
				UserSession.getInstance().logout(context);
				break;
			case USDKCallClient.SOCKET_SERVICE_STOP_OP: // 服务器停机消息
				Logger.info(USDKCallClient.TAG_USDK, "\u670d\u52a1\u5668\u505c\u673a\u6d88\u606f");
				TcpManager.getInstance().resetConnection(context);
				// After resetting, fetches a CS address and reconnects; both callbacks only log
				// the outcome.
				USDKCsAddressUtil.getCsAndConnectTcp(context, new USDKCallBack() {

					@Override
					public void onSuccess(Object o) {
						Logger.info(USDKCallClient.TAG_RESPONSEDATA, "getCsAndConnectTcp onSuccess");

					}

					@Override
					public void onFailed(Object o) {

						Logger.info(USDKCallClient.TAG_RESPONSEDATA, "getCsAndConnectTcp onFailed");

					}
				});
				break;
			case USDKCallClient.SOCKET_SERVICE_HEART_TIMEOUT: // 服务器超时提醒
				Logger.info(USDKCallClient.TAG_USDK, "\u670d\u52a1\u5668\u4e0b\u53d1\u5fc3\u8df3\u8d85\u65f6");
				// Replies to the server's timeout notice with an immediate heartbeat.
				TcpManager.getInstance().sendHeartbeat();
				break;
			default:
				Logger.error(USDKCallClient.TAG_USDK, "\u5ba2\u6237\u7aef\u4e0e\u670d\u52a1\u7aef\u5185\u90e8\u6d88\u606f\u7c7b\u578b \u53d1\u751f\u9519\u8bef \u672a\u77e5OP=" + op);
				break;
			}
			break;
		// Call packets need no local handling and go straight to the forwarding below.
		case USDKCallClient.SOCKET_CALL:
			break;
		default:
			Logger.error(TAG, "\u672a\u5904\u7406\u6d88\u606f\u7c7b\u578b type=" + type + " op = " + op);
			return;
		}

		// Tests op alone, so a call packet carrying the login-status op also updates UGo's system
		// state: 0 when SystemUtils.getCallState2 returns 0, otherwise 1.
		if (header.getInt("op") == USDKCallClient.SOCKET_LOGIN_STATUS_OP) {
			if (SystemUtils.getCallState2(context) == 0) {
				UGoManager.getInstance().pub_UGoUpdateSystemState(0);
			} else {
				UGoManager.getInstance().pub_UGoUpdateSystemState(1);
			}
		}

		// 2字节头长度 + 2字节体长度
		byte[] headLen = new byte[2];
		// Each length goes out as two big-endian bytes, so a 300-byte header becomes 0x01, 0x2C;
		// values above 65535 keep only their low 16 bits.
		headLen[0] = (byte) ((getHeaderLength() >> 8) & 0xff);
		headLen[1] = (byte) (getHeaderLength() & 0xff);

		byte[] payloadLen = new byte[2];
		payloadLen[0] = (byte) ((getPayloadLength() >> 8) & 0xff);
		payloadLen[1] = (byte) (getPayloadLength() & 0xff);

		// Frame layout is header length, body length, header, body; a 40-byte header and a
		// 100-byte body give 2 + 2 + 40 + 100 = 144 bytes.
		int len = headLen.length + payloadLen.length + getHeaderLength() + getPayloadLength();

		byte[] data = new byte[len];
		// 拷贝长度字段
		System.arraycopy(headLen, 0, data, 0, headLen.length);
		System.arraycopy(payloadLen, 0, data, headLen.length, payloadLen.length);
		// 拷贝消息头
		System.arraycopy(getHeaderBytes(), 0, data, (headLen.length + payloadLen.length), getHeaderLength());
		// With no payload the body length field is 0 and the frame ends after the header.
		if (getPayload() != null) {
			// 拷贝消息体
			System.arraycopy(getPayload(), 0, data, ((headLen.length + payloadLen.length) + getHeaderLength()),
					getPayloadLength());
		}

		UGoManager.getInstance().pub_UGoTcpRecvMsg(data.length, data);
	}

	/**
	 * Stores the body and decodes it at once, so header must already hold this packet's fields.
	 */
	public void onPacketReceived(byte[] payload) {
		this.payload = payload;
		decodeBody();
	}

	/**
	 * On any failure the error is logged and header.json keeps its previous value, so later reads
	 * see the last good packet's header fields.
	 */
	public void parseHeader(byte[] head) {
		try {
			UGoAPIParam.ImPbPara impbPara = new UGoAPIParam.ImPbPara();
			impbPara.pb_buf = head;
			impbPara.pb_length = head.length;
			String headerJosn = UGoManager.getInstance().pub_UgoImHeaderDecode(impbPara);
			final JSONObject json = new JSONObject(headerJosn);
			this.header.json = json;
		} catch (Exception e) {
			Logger.error(TAG, "\u8bbe\u7f6eHead e=" + e.getLocalizedMessage());
		}
	}

	/**
	 * Re-encodes the header on every call; getHeaderLength does the same.
	 */
	public byte[] getHeaderBytes() {
		return this.header.toBytes();
	}

	public byte[] getPayload() {
		return this.payload;
	}

	public void decodeBody() {
		// Cleared first so a missing or undecodable body never leaves an earlier packet's text
		// behind.
		this.bodyText = "";
		if (this.payload == null) {
			return;
		}

		byte[] b = payload;
		// 解压
		if (header.getInt("cpstp") == 1) {
			b = gunzip(this.payload);
			if (b == null) {
				return;
			}
		}

		int op = header.getInt("op");
		int type = header.getInt("type");

		// Only internal login-status replies go through UGo's body decoder, after decrypting when
		// enc is 1; every other body becomes a String in the platform default charset.
		if (op == USDKCallClient.SOCKET_LOGIN_STATUS_OP && type == USDKCallClient.SOCKET_INTERNAL_TYPE) {
			// 解密
			if (header.getInt("enc") == 1) {
				b = CryptoUtils.decrypt(b);
			}

			UGoAPIParam.ImPbPara impbPara = new UGoAPIParam.ImPbPara();
			impbPara.pb_buf = b;
			impbPara.pb_length = b.length;
			String body = UGoManager.getInstance().pub_UgoImBodyDecode(impbPara, 3);

			this.bodyText = body;
		} else {

			if (header.getInt("enc") == 1) {
				this.bodyText = new String(CryptoUtils.decrypt(b));
			} else {
				this.bodyText = new String(b);
			}
		}
	}

	public String getBodyText() {
		if (this.bodyText == null)
			return "";

		return this.bodyText;
	}

	public int getHeaderLength() {
		return getHeaderBytes().length;
	}

	public int getPayloadLength() {
		if (payload == null) {
			return 0;
		} else {
			return payload.length;
		}
	}

	/**
	 * Inflates a gzip buffer in 1024-byte reads; returns null, with the stack trace printed, if
	 * the data is not valid gzip or reading fails.
	 */
	public byte[] gunzip(byte[] data) {
		byte[] b = null;
		try {
			ByteArrayInputStream bis = new ByteArrayInputStream(data);
			GZIPInputStream gzip = new GZIPInputStream(bis);
			byte[] buf = new byte[1024];
			int num = -1;
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			while ((num = gzip.read(buf, 0, buf.length)) != -1) {
				baos.write(buf, 0, num);
			}
			b = baos.toByteArray();
			baos.flush();
			baos.close();
			gzip.close();
			bis.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return b;
	}

}
