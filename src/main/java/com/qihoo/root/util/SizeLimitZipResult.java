/*
 * Outcome codes for a size-limited zip operation: success, too large, or not found.
 */
package com.qihoo.root.util;

public enum SizeLimitZipResult {
	SizeLimitZipResult_OK, SizeLimitZipResult_TooBig, SizeLimitZipResult_NotFound
}
