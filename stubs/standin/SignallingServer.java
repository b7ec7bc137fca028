/*
 * Stand-in for the SDK's call-signalling (CS) server, which can't be had. A small working
 * replacement on 127.0.0.1 speaking the SDK's framing: [u16 hLen][u16 bLen][header][body], with
 * header and body as UTF-8 JSON (the engine stand-in's codec, no cipher), the login frame behind a
 * 4-byte 0x25 prefix, and the 4-byte zero ping echoed at once. A login is checked against the tokens
 * the backend stand-in issued. The pushes below (ops 5-8 and type-10 call frames) are public for the
 * example, a test or a run to call.
 */
package standin;

import org.json.JSONObject;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SignallingServer {

	/** One client link, and who signed in on it. */
	class Session {
		final Socket socket;
		final OutputStream out;
		String phone, randcode;
		volatile int pings;
		int sn;

		Session(Socket socket) throws IOException {
			this.socket = socket;
			this.out = socket.getOutputStream();
		}

		synchronized void send(int type, int op, JSONObject body) throws Exception {
			byte[] head = new JSONObject().put("sn", sn++).put("type", type).put("op", op).put("enc", 0).put("cpstp", 0)
					.toString().getBytes(StandardCharsets.UTF_8);
			byte[] data = body.toString().getBytes(StandardCharsets.UTF_8);
			byte[] frame = new byte[4 + head.length + data.length];
			frame[0] = (byte) (head.length >> 8);
			frame[1] = (byte) head.length;
			frame[2] = (byte) (data.length >> 8);
			frame[3] = (byte) data.length;
			System.arraycopy(head, 0, frame, 4, head.length);
			System.arraycopy(data, 0, frame, 4 + head.length, data.length);
			out.write(frame);
			out.flush();
		}

		synchronized void pong() throws IOException {
			out.write(new byte[4]);
			out.flush();
		}
	}

	private final BackendServer backend;
	private final ServerSocket server;
	private final SecureRandom random = new SecureRandom();
	private final Map<String, Session> signedIn = new ConcurrentHashMap<>();
	private final Map<String, Integer> logins = new ConcurrentHashMap<>();
	private final Map<String, String> answered = new ConcurrentHashMap<>();

	public SignallingServer(BackendServer backend) throws IOException {
		this.backend = backend;
		server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
		Thread accept = new Thread(this::acceptLoop, "signalling-standin");
		accept.setDaemon(true);
		accept.start();
		backend.setSignallingAddress(address());
	}

	public String address() {
		return "127.0.0.1:" + server.getLocalPort();
	}

	public void stop() throws IOException {
		server.close();
		for (Session s : signedIn.values()) {
			s.socket.close();
		}
	}

	public boolean isSignedIn(String phone) {
		return signedIn.containsKey(phone);
	}

	/** Successful sign-ins of the user, over all its links. */
	public int logins(String phone) {
		return logins.getOrDefault(phone, 0);
	}

	/** Pings received from the user's link since it signed in. */
	public int pings(String phone) {
		Session s = signedIn.get(phone);
		return s == null ? 0 : s.pings;
	}

	/** Op 5: asks the user to sign in again, answering with the randcode sent here (returned). */
	public String requestLogin(String phone) throws Exception {
		Session s = session(phone);
		s.randcode = String.valueOf(100000 + random.nextInt(900000));
		s.send(0, 5, new JSONObject().put("randcode", s.randcode));
		return s.randcode;
	}

	/** The randcode the user's last sign-in answered, or null. */
	public String answeredRandcode(String phone) {
		return answered.get(phone);
	}

	/** Op 6: the user is signed in elsewhere and is put off this link. */
	public void kick(String phone) throws Exception {
		session(phone).send(0, 6, new JSONObject());
	}

	/** Op 7: this server is stopping; the link is closed after the notice. */
	public void announceStop(String phone) throws Exception {
		Session s = session(phone);
		s.send(0, 7, new JSONObject());
		signedIn.remove(phone);
		s.socket.close();
	}

	/** Op 8: the server missed the user's heartbeat. */
	public void requestHeartbeat(String phone) throws Exception {
		session(phone).send(0, 8, new JSONObject());
	}

	/** A type-10 call frame from (fromUid, fromPhone) to the signed-in user; returns the call id. */
	public String pushCall(String phone, String fromUid, String fromPhone) throws Exception {
		String callId = "cs-" + System.nanoTime();
		pushCall(phone, callId, fromUid, fromPhone);
		return callId;
	}

	/** A further frame for an existing call: the far side ends it. */
	public void pushCall(String phone, String callId, String fromUid, String fromPhone) throws Exception {
		session(phone).send(10, 1, new JSONObject().put("callid", callId).put("fuid", fromUid).put("fphone", fromPhone));
	}

	private Session session(String phone) {
		Session s = signedIn.get(phone);
		if (s == null) {
			throw new IllegalStateException("not signed in: " + phone);
		}
		return s;
	}

	private void acceptLoop() {
		while (!server.isClosed()) {
			try {
				Socket socket = server.accept();
				Thread t = new Thread(() -> serve(socket), "signalling-standin-link");
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				return;
			}
		}
	}

	private void serve(Socket socket) {
		Session session = null;
		try {
			session = new Session(socket);
			DataInputStream in = new DataInputStream(socket.getInputStream());
			while (true) {
				int hLen = in.readUnsignedShort();
				int bLen = in.readUnsignedShort();
				if (hLen == 0 && bLen == 0) {
					session.pings++;
					session.pong();
					continue;
				}
				if (hLen == 0 && bLen == 0x25) {
					// the login prefix: a frame follows
					hLen = in.readUnsignedShort();
					bLen = in.readUnsignedShort();
				}
				byte[] head = new byte[hLen];
				byte[] body = new byte[bLen];
				in.readFully(head);
				in.readFully(body);
				JSONObject header = new JSONObject(new String(head, StandardCharsets.UTF_8));
				if (header.optInt("type") == 0 && header.optInt("op") == 1) {
					login(session, new JSONObject(bLen == 0 ? "{}" : new String(body, StandardCharsets.UTF_8)));
				}
			}
		} catch (Exception e) {
			// the link closed
		} finally {
			if (session != null && session.phone != null) {
				signedIn.remove(session.phone, session);
			}
			try {
				socket.close();
			} catch (IOException ignored) {
			}
		}
	}

	private void login(Session session, JSONObject body) throws Exception {
		String token = body.optString("ac");
		int result;
		String msg;
		if (!backend.isValidToken(token)) {
			result = 11;
			msg = "ac expired or unknown";
		} else if (session.randcode != null && !session.randcode.equals(body.optString("randcode"))) {
			result = 13;
			msg = "randcode mismatch";
		} else {
			result = 0;
			msg = "ok";
			if (session.randcode != null) {
				answered.put(backend.accountByToken(token).phone, session.randcode);
			}
			session.randcode = null;
			session.phone = backend.accountByToken(token).phone;
			session.pings = 0;
			logins.merge(session.phone, 1, Integer::sum);
			Session old = signedIn.put(session.phone, session);
			if (old != null && old != session) {
				old.socket.close();
			}
		}
		session.send(0, 1, new JSONObject().put("result", result).put("msg", msg));
	}
}
