/*
 * Test plumbing around one BackendServer per JVM. start() launches the server and points the JVM's
 * TLS trust store and the app's API host property at it. loginAs stores a session in the app the
 * way a login does. waitFor and until poll a condition while draining the main looper, and call
 * turns a callback-style API request into a parsed JSON answer.
 */
package com.fendador;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fendador.api.AsyncHttpHelper;
import com.fendador.app.AppContext;
import com.fendador.been.UserEntity;
import com.fendador.server.BackendServer;
import com.fendador.utils.CyptoUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.IOException;
import java.util.function.BooleanSupplier;

/** Test helper (not a test): the replacement backend shared by all tests, calls to it, and waiting for async answers. */
public final class TestBackend {
	/**
	 * The shared server, null until start() first runs.
	 */
	private static BackendServer server;

	/**
	 * Starts the one shared server (once per JVM), trusts its key and sets "baochun.api.host" to it. Call it before any app class
	 * that touches BaoChunApi loads (a static initializer or @BeforeClass).
	 */
	public static synchronized BackendServer start() {
		// Synchronized and null-checked so every test class shares one server; later calls just
		// return it.
		if (server == null) {
			server = new BackendServer();
			try {
				server.start();
			} catch (IOException e) {
				// Wrapping the checked exception lets start() be called from a static initializer.
				throw new IllegalStateException(e);
			}
			// These JVM-wide settings make HTTPS clients that use the default SSL context accept
			// the server's certificate; they must be set before that context is first created.
			System.setProperty("javax.net.ssl.trustStore", server.getKeyStore().getPath());
			System.setProperty("javax.net.ssl.trustStorePassword", BackendServer.KEY_PASSWORD);
			System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
			System.setProperty("baochun.api.host", "127.0.0.1:" + server.getPort());
		}
		return server;
	}

	/** Puts a user logged in on the server in place, as LoginActivity leaves it. */
	public static void loginAs(String username, String password) {
		JSONObject o = start().login(username, password);
		AppContext app = AppContext.getInstance();
		// The token is stored encoded under PRIVATE_TOKEN, with BC_PRIVATE_TOKEN as the key, as
		// the app stores it.
		app.setProperty(AsyncHttpHelper.PRIVATE_TOKEN, CyptoUtils.encode(AsyncHttpHelper.BC_PRIVATE_TOKEN, o.getString("tk")));
		app.saveLoginInfo(o.getObject("member", UserEntity.class));
	}

	/** Runs the main looper until done holds, for up to about 10 s. */
	public static void waitFor(BooleanSupplier done) {
		// 500 rounds of a 20 ms sleep plus one looper idle give the limit of about 10 s. The loop
		// returns early once done holds and returns silently on timeout.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
			// Callbacks posted to the main looper run only when it is idled, so each round drains
			// them.
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Waits for the app's async work (see waitFor) until done holds, and fails if it never does. */
	public static void until(BooleanSupplier done) {
		waitFor(done);
		// Checks once more after waiting, so a timeout fails the test instead of passing silently.
		assertTrue(done.getAsBoolean());
	}

	public interface Call {
		void run(AsyncHttpResponseHandler h) throws Exception;
	}

	/** Makes one BaoChunApi call and returns the parsed answer. */
	public static JSONObject call(Call c) throws Exception {
		// A one-slot array because the anonymous handler can only write through an effectively
		// final local.
		String[] body = new String[1];
		c.run(new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int s, Header[] h, byte[] b) {
				body[0] = new String(b);
			}

			@Override
			public void onFailure(int s, Header[] h, byte[] b, Throwable t) {
				// Any failure becomes code -1, so callers read failures from the code field, as
				// they read server answers.
				body[0] = "{\"code\":-1}";
			}
		});
		// If neither callback comes within the time waitFor allows, body[0] is still null when it
		// is parsed.
		waitFor(() -> body[0] != null);
		return JSON.parseObject(body[0]);
	}
}
