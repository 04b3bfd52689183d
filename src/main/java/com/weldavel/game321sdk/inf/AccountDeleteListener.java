package com.weldavel.game321sdk.inf;

/**
 * Told when an account is deleted from a stored-account list.
 */
public interface AccountDeleteListener {

	/** The last stored account was deleted. */
	void onNull();

	/** An account was deleted and others remain. */
	void onChange();
}
