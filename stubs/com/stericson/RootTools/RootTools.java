/*
 * Stand-in for the RootTools library (com.stericson.RootTools), which no reachable registry serves.
 * It does the work for real on the machine it runs on: it looks for an executable "su" in the
 * search directories and asks it for the user id. On a machine without su it reports no root.
 */
package com.stericson.RootTools;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RootTools {

	/**
	 * Directories searched for su: where an Android device keeps it (the host's own PATH is not
	 * the device's, so a desktop /usr/bin/su does not count).
	 */
	public static List<String> searchPaths = new ArrayList<String>(Arrays.asList("/sbin", "/su/bin",
			"/system/bin", "/system/xbin", "/system/sd/xbin", "/system/bin/failsafe", "/data/local/xbin",
			"/data/local/bin", "/data/local"));

	/** The su binary found in the search directories, or null. */
	public static File findSu() {
		for (String dir : searchPaths) {
			File su = new File(dir, "su");
			if (su.isFile() && su.canExecute()) {
				return su;
			}
		}
		return null;
	}

	public static boolean isRootAvailable() {
		return findSu() != null;
	}

	/** True when su runs "id" as user 0. */
	public static boolean isAccessGiven() {
		File su = findSu();
		if (su == null) {
			return false;
		}
		try {
			return run(su, "id").contains("uid=0");
		} catch (IOException e) {
			return false;
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return false;
		}
	}

	/** Kills every process whose command line starts with processName, through su. */
	public static boolean killProcess(String processName) {
		File su = findSu();
		if (su == null || processName == null) {
			return false;
		}
		StringBuilder pids = new StringBuilder();
		File[] procs = new File("/proc").listFiles();
		for (int i = 0; procs != null && i < procs.length; i++) {
			if (!procs[i].getName().matches("\\d+")) {
				continue;
			}
			try {
				String cmd = new String(Files.readAllBytes(new File(procs[i], "cmdline").toPath()), StandardCharsets.UTF_8);
				int end = cmd.indexOf('\0');
				if ((end < 0 ? cmd : cmd.substring(0, end)).equals(processName)) {
					pids.append(' ').append(procs[i].getName());
				}
			} catch (IOException e) {
				// the process ended meanwhile
			}
		}
		if (pids.length() == 0) {
			return false;
		}
		try {
			run(su, "kill -9" + pids);
			return true;
		} catch (IOException e) {
			return false;
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return false;
		}
	}

	static String run(File su, String command) throws IOException, InterruptedException {
		Process p = new ProcessBuilder(su.getPath(), "-c", command).redirectErrorStream(true).start();
		StringBuilder out = new StringBuilder();
		BufferedReader reader = new BufferedReader(new InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8));
		for (String line; (line = reader.readLine()) != null;) {
			out.append(line).append('\n');
		}
		p.waitFor();
		return out.toString();
	}
}
