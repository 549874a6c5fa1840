/*
 * Public SDK interface; its one method reports that a push was opened, identified by send id.
 */
package com.brareno.ui;

public interface PP {
	void sendPushOpenCount(String sendId);
}
