/*
 * Checked exception that wraps a cause; Codec.decode throws it for invalid Base64.
 */
package com.qihoo.root.util;

public class ConfigException extends Exception {
	public ConfigException(Throwable cause) {
		super(cause);
	}
}
