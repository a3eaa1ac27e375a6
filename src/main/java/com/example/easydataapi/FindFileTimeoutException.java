/*
 * Checked exception with no message or state, so only its type carries meaning.
 */
package com.example.easydataapi;

public class FindFileTimeoutException extends Exception {
	private static final long serialVersionUID = 1L;
}
