package com.brareno.ui.internal;

/** SDK 화면의 일을 JSON 메시지로 게임에 알린다 */
public class JSONManager {

	/** 게임이 SDK 시작 때 넘기는 콜백 */
	public interface Listener {
		void onMessage(String json);
	}

	private static Listener sListener;

	public static void setListener(Listener listener) {
		sListener = listener;
	}

	public static void invokeOnViewClose(int viewType) {
		if (sListener != null) {
			sListener.onMessage("{\"method\":\"onViewClose\",\"viewType\":" + viewType + "}");
		}
	}
}
