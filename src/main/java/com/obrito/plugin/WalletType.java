/*
 * Names two wallet types: GOOGLE_PAY and SAMSUNG_PAY.
 */
package com.obrito.plugin;

public enum WalletType {

	GOOGLE_PAY,
	SAMSUNG_PAY

}
