/*
 * Turns the configured target server into an API host and posts a push-open count to it. Each call
 * starts its own thread, and the caller gets no result back. Host and port are read when the
 * request is sent, so a change to them applies to the next request.
 */
package com.brareno.core.internal.request;

import com.brareno.core.PPConfig;
import com.brareno.core.internal.util.PPLog;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class RequestProcessor {

	/** PPConfig.ApiServer 와 같은 이름의 API 서버. 게임은 시작 전에 DEV 의 host(scheme 포함)와 port 를 바꿔 다른 서버를 가리킬 수 있다 */
	public enum ApiHost {
		DEV("dev.legacy-portal.example", 80),
		QA("qa.legacy-portal.example", 80),
		TQ("tq.legacy-portal.example", 80),
		NEON_QA("https://qa-api.cs-api.example", 443),
		NEON_RDY("https://rdy-api.cs-api.example", 443),
		NEON_REAL("https://api.cs-api.example", 443);

		public String host;
		public int port;

		ApiHost(String host, int port) {
			this.host = host;
			this.port = port;
		}

		/**
		 * Looks the host up by constant name, so every ApiServer needs an ApiHost of the same
		 * name, or valueOf throws IllegalArgumentException.
		 */
		public static ApiHost getHostByApiServer(PPConfig.ApiServer server) {
			return valueOf(server.name());
		}
	}

	/** 푸시 열람 수를 메인 스레드 밖에서 API 서버로 보낸다 */
	public static void sendPushOpenCount(final PPConfig config, final String sendId) {
		// The server is chosen on the caller's thread; host, port and appId are read later, on the
		// worker thread.
		final ApiHost apiHost = ApiHost.getHostByApiServer(config.targetServer);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String base = apiHost.host.contains("://") ? apiHost.host : "http://" + apiHost.host;
					HttpURLConnection conn = (HttpURLConnection) new URL(base + ":" + apiHost.port + "/push/open").openConnection();
					conn.setDoOutput(true);
					conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
					OutputStream out = conn.getOutputStream();
					out.write(("app_id=" + config.appId + "&send_id=" + URLEncoder.encode(sendId, "UTF-8")).getBytes("UTF-8"));
					out.close();
					// Reading the response code sends the request and waits for the server's
					// answer.
					PPLog.d("pplus", "push open count: " + conn.getResponseCode());
					conn.disconnect();
				} catch (IOException e) {
					// A failure is only logged, and the count is not sent again.
					PPLog.e("pplus", "push open count failed", e);
				}
			}
		}).start();
	}
}
