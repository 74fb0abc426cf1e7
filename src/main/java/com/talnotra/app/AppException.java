/*
 * Checked exception that pairs a message with the underlying cause so both reach the caller.
 */
package com.talnotra.app;

/**
 * 网络请求失败时抛出的异常
 */
public class AppException extends Exception {

	public AppException(String message, Throwable cause) {
		super(message, cause);
	}
}
