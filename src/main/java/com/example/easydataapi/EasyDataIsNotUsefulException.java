/*
 * Checked exception with no message or state, so callers tell it apart by type alone.
 */
package com.example.easydataapi;

public class EasyDataIsNotUsefulException extends Exception {
	private static final long serialVersionUID = 1L;
}
