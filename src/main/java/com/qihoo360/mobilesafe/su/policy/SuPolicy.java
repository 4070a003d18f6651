package com.qihoo360.mobilesafe.su.policy;

/**
 * The su rule that applies to a caller: its allow type (-1000 when no rule applies) and the
 * decoded text to show with it.
 */
public class SuPolicy {
	public int allow;
	public String remindText;
}
