package com.midaren.ui.adapters;

/**
 * Callback that is handed a recipient and a message text to send.
 */
public interface SendSMSCallBack {
	public void doSend(String recipient, String message);
}
