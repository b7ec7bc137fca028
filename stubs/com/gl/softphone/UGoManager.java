/*
 * Stand-in for the native VoIP engine's facade (com.gl.softphone.UGoManager). The real engine is a
 * native library that can't be had. This one carries no audio: it keeps the configuration and the
 * state of one call, and reports the events a real engine reports, computed from the dial parameters
 * and from the signalling frames it is handed, on one engine thread, never inside the caller's call.
 * Its IM header/body codec is UTF-8 JSON passed through as it is.
 */
package com.gl.softphone;

import android.content.Context;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class UGoManager {

	public interface IUGoCallbacks {
		void eventCallback(int event, int reason, String msg, String param);

		void sendCallback(byte[] data, int length);

		void traceCallback(String traceId, String traceInfo, int traceLevel);
	}

	/** Milliseconds from the dial to connecting, ringing and answered. */
	static final long CONNECTING_MS = 500, RINGING_MS = 1500, ANSWER_MS = 5000;
	static final int STATE_OFFLINE = 0, STATE_IDLE = 1, STATE_CALLING = 2, STATE_TALKING = 3;

	private static final UGoManager INSTANCE = new UGoManager();

	private final ScheduledExecutorService engine = Executors.newSingleThreadScheduledExecutor(r -> {
		Thread t = new Thread(r, "ugo-engine");
		t.setDaemon(true);
		return t;
	});
	private volatile IUGoCallbacks callbacks;
	private final UGoAPIParam.UGoConfig config = new UGoAPIParam.UGoConfig();
	private int state = STATE_OFFLINE;
	private Call call;
	private Call lastCall;

	/** The call the engine holds: its id, the peer, its mode and the events still to come. */
	private static class Call {
		final String id, phone;
		final int mode;
		final boolean incoming;
		final JSONObject ext = new JSONObject();
		final List<ScheduledFuture<?>> pending = new ArrayList<>();
		boolean answered;

		Call(String id, String phone, int mode, boolean incoming) {
			this.id = id;
			this.phone = phone;
			this.mode = mode;
			this.incoming = incoming;
		}
	}

	public static UGoManager getInstance() {
		return INSTANCE;
	}

	public static void loadLib() {
	}

	public void setCallback(IUGoCallbacks cb) {
		callbacks = cb;
	}

	public int pub_UGoInit(Context ctx, int ver) {
		return 0;
	}

	public String pub_UGoGetVersion() {
		return "standin-1.0";
	}

	public int pub_UGoSetLogFile(UGoAPIParam.LogTracePara p, int r) {
		return 0;
	}

	public synchronized int pub_UGoSetConfig(int type, Object cfg, int r) {
		if (type == 0 && cfg instanceof UGoAPIParam.UGoConfig) {
			UGoAPIParam.UGoConfig c = (UGoAPIParam.UGoConfig) cfg;
			config.brand = c.brand;
			config.phone = c.phone;
			config.uid = c.uid;
		}
		return 0;
	}

	public int pub_UGoGetConfig(int type, Object cfg, int r) {
		return 0;
	}

	public int pub_UGoGetSpeechNetworkLevel() {
		return 0;
	}

	public synchronized int pub_UGoTcpUpdateState(int s) {
		if (s == 0) {
			state = STATE_OFFLINE;
		} else if (state == STATE_OFFLINE) {
			state = STATE_IDLE;
		}
		return 0;
	}

	public synchronized int pub_UGoGetState() {
		return state;
	}

	public synchronized int pub_UGoDial(UGoAPIParam.CallDialPara p, int r) {
		String phone = p.phone == null ? "" : p.phone;
		Call c = new Call("call-" + System.nanoTime(), phone, p.mode, false);
		try {
			c.ext.put("callid", c.id).put("phone", phone).put("mode", p.mode).put("record", p.ucalltype >= 10);
		} catch (Exception ignored) {
		}
		lastCall = c;
		if (phone.isEmpty()) {
			post(0, 8, "", c.ext.toString(), 0);
			return 0;
		}
		if (phone.equals(config.phone)) {
			post(0, 13, "", c.ext.toString(), 0);
			return 0;
		}
		dropCall();
		call = c;
		state = STATE_CALLING;
		String ext = c.ext.toString();
		c.pending.add(post(0, 97, "", ext, CONNECTING_MS));
		c.pending.add(post(0, 98, "", ext, RINGING_MS));
		c.pending.add(engine.schedule(() -> {
			synchronized (this) {
				if (call != c) {
					return;
				}
				c.answered = true;
				state = STATE_TALKING;
			}
			fire(0, 0, ext, ext);
		}, ANSWER_MS, TimeUnit.MILLISECONDS));
		int limit;
		try {
			limit = Integer.parseInt(p.biz);
		} catch (Exception e) {
			limit = 32767;
		}
		c.pending.add(engine.schedule(() -> end(c, 10502), ANSWER_MS + limit * 1000L, TimeUnit.MILLISECONDS));
		return 0;
	}

	public synchronized int pub_UGoAnswer() {
		if (call == null || !call.incoming || call.answered) {
			return -1;
		}
		call.answered = true;
		state = STATE_TALKING;
		post(2, 0, "", call.ext.toString(), 0);
		return 0;
	}

	public int pub_UGoHangup(int reason) {
		Call c;
		synchronized (this) {
			c = call;
		}
		return c == null ? -1 : end(c, reason);
	}

	/** Ends the call if it is still the held one, and reports the reason as event 3. */
	private int end(Call c, int reason) {
		synchronized (this) {
			if (call != c) {
				return -1;
			}
			dropCall();
			post(3, reason, "", c.ext.toString(), 0);
		}
		return 0;
	}

	private void dropCall() {
		if (call != null) {
			for (ScheduledFuture<?> f : call.pending) {
				f.cancel(false);
			}
			call = null;
		}
		state = state == STATE_OFFLINE ? STATE_OFFLINE : STATE_IDLE;
	}

	public int pub_UGoSetMicMute(boolean on) {
		return 0;
	}

	public int setUGoSetSpeakerHandfree(boolean on) {
		return 0;
	}

	public int pub_UGoHDVoiceSDPMode(int netType) {
		return 0;
	}

	public synchronized int pub_UGoSendDTMF(char c) {
		return call != null && call.answered && "0123456789*#".indexOf(c) >= 0 ? 0 : -1;
	}

	public int pub_UGoPlayFile(UGoAPIParam.MediaFilePlayPara p) {
		return p == null || p.audioData == null || p.data_size <= 0 ? -1 : 0;
	}

	public int pub_UGoStopFile() {
		return 0;
	}

	/** Fills the call report from the last call the engine held; the measured parts stay empty. */
	public synchronized int pub_UGoGetEmodelValue(UGoAPIParam.EmodelValue out) {
		if (out == null || lastCall == null) {
			return -1;
		}
		out.call_report = new UGoAPIParam.CallReport();
		out.call_report.role = lastCall.incoming ? 1 : 0;
		out.call_report.cmode = lastCall.mode;
		out.call_report.cu_result = lastCall.id;
		return 0;
	}

	public int pub_UGoDetectNatType(int netType) {
		return 0;
	}

	public int pub_UGoUpdateSystemState(int s) {
		return 0;
	}

	/**
	 * A signalling frame from the server: [u16 hLen][u16 bLen][header][body]. A call frame (type 10)
	 * for a new call id rings as an incoming call; one for the held call ends it from the far side.
	 */
	public int pub_UGoTcpRecvMsg(int len, byte[] frame) {
		try {
			int hLen = ((frame[0] & 0xff) << 8) | (frame[1] & 0xff);
			int bLen = ((frame[2] & 0xff) << 8) | (frame[3] & 0xff);
			JSONObject head = new JSONObject(new String(frame, 4, hLen, StandardCharsets.UTF_8));
			if (head.optInt("type", -1) != 10 || bLen == 0) {
				return 0;
			}
			JSONObject body = new JSONObject(new String(frame, 4 + hLen, bLen, StandardCharsets.UTF_8));
			String id = body.optString("callid");
			synchronized (this) {
				if (call != null && call.id.equals(id)) {
					end(call, 31);
					return 0;
				}
				if (call != null) {
					return -1;
				}
				Call c = new Call(id, body.optString("fphone"), 0, true);
				c.ext.put("callid", id).put("fuid", body.optString("fuid")).put("fphone", c.phone);
				call = c;
				lastCall = c;
				state = STATE_CALLING;
				post(1, 0, "", c.ext.toString(), 0);
			}
			return 0;
		} catch (Exception e) {
			return -1;
		}
	}

	public int pub_UgoImHeaderEncode(String json, UGoAPIParam.ImPbPara out) {
		return encode(json, out);
	}

	public String pub_UgoImHeaderDecode(UGoAPIParam.ImPbPara in) {
		return decode(in);
	}

	public int pub_UgoImBodyEncode(String json, int kind, UGoAPIParam.ImPbPara out) {
		return encode(json, out);
	}

	public String pub_UgoImBodyDecode(UGoAPIParam.ImPbPara in, int kind) {
		return decode(in);
	}

	private static int encode(String json, UGoAPIParam.ImPbPara out) {
		out.pb_buf = (json == null ? "" : json).getBytes(StandardCharsets.UTF_8);
		out.pb_length = out.pb_buf.length;
		return 0;
	}

	private static String decode(UGoAPIParam.ImPbPara in) {
		if (in == null || in.pb_buf == null || in.pb_buf.length == 0) {
			return "{}";
		}
		int n = in.pb_length > 0 ? Math.min(in.pb_length, in.pb_buf.length) : in.pb_buf.length;
		return new String(in.pb_buf, 0, n, StandardCharsets.UTF_8);
	}

	private ScheduledFuture<?> post(int event, int reason, String msg, String param, long delayMs) {
		return engine.schedule(() -> fire(event, reason, msg, param), delayMs, TimeUnit.MILLISECONDS);
	}

	private void fire(int event, int reason, String msg, String param) {
		IUGoCallbacks cb = callbacks;
		if (cb == null) {
			return;
		}
		try {
			cb.eventCallback(event, reason, msg, param);
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}
}
