package com.talvenix.generaltracking;

/**
 * Singleton that MessagingService asks to stop its connections. No code here opens a socket,
 * so it holds none and stopping has nothing to close.
 */
public class ClientSocket {

	private static ClientSocket instance;

	public static synchronized ClientSocket GetInstance() {
		if (instance == null)
			instance = new ClientSocket();
		return instance;
	}

	public void stopAllFromMainActivity() {
	}
}
