/*
 * Callbacks for the big badge's opening, opened, closing and closed stages.
 */
package com.evrara.apm.sdk;

public interface APMOnBadgeBigListener {

	void onBadgeBigOpening();
	
	void onBadgeBigOpened();
	
	void onBadgeBigClosing();
	
	void onBadgeBigClosed();
}
