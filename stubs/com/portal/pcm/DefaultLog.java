/*
 * Stand-in for the PCM Java API (stubs/): the log. Levels are 2 error, 4 warning, 8 debug; what
 * is at or below the system property pcm.log.level (default 2) is written to stderr.
 */
package com.portal.pcm;

public final class DefaultLog {

	private static final int LEVEL = Integer.getInteger("pcm.log.level", 2);

	private DefaultLog() {
	}

	public static boolean doLog(int level) {
		return level <= LEVEL;
	}

	public static void log(Object source, int level, String msg) {
		String name = source instanceof String ? (String) source : source.getClass().getSimpleName();
		System.err.println("[" + level + "] " + name + ": " + msg);
	}
}
