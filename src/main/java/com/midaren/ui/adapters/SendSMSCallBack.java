/*
 * Callback for sending an SMS given a contact name and number.
 */
package com.midaren.ui.adapters;

public interface SendSMSCallBack {
	public void doSend(String name, String number);
}
