/*
 * Stand-in for the RootTools library's Shell (the library is not served): a root shell is
 * an "su" process found by RootTools' search; without su, root is denied.
 */
package com.stericson.RootTools.execution;

import com.stericson.RootTools.RootTools;
import com.stericson.RootTools.exceptions.RootDeniedException;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeoutException;

public class Shell {

	private final Process process;

	private Shell(Process process) {
		this.process = process;
	}

	public static Shell startRootShell() throws IOException, TimeoutException, RootDeniedException {
		if (!RootTools.isAccessGiven()) {
			throw new RootDeniedException("Root access denied");
		}
		File su = RootTools.findSu();
		return new Shell(new ProcessBuilder(su.getPath()).redirectErrorStream(true).start());
	}
}
