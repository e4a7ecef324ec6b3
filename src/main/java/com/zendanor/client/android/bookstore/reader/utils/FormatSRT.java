package com.zendanor.client.android.bookstore.reader.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads SubRip (.srt) subtitles: blocks separated by blank lines, each a cue number, a line
 * "HH:MM:SS,mmm --> HH:MM:SS,mmm" and one or more text lines. Blocks without a valid time line
 * are skipped.
 */
public class FormatSRT {

	private static final Pattern TIMES = Pattern.compile(
			"(\\d+):(\\d{1,2}):(\\d{1,2})[,.](\\d{1,3})\\s*-->\\s*(\\d+):(\\d{1,2}):(\\d{1,2})[,.](\\d{1,3})");

	public TimedTextObject parseFile(String fileName, InputStream is) throws IOException {
		TimedTextObject tto = new TimedTextObject();
		BufferedReader reader = new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8));
		try {
			Caption caption = null;
			StringBuilder text = new StringBuilder();
			String line;
			while ((line = reader.readLine()) != null) {
				line = line.replace("\uFEFF", "").trim();
				Matcher times = TIMES.matcher(line);
				if (times.find()) {
					add(tto, caption, text);
					caption = new Caption();
					caption.start = new Time(millis(times, 1));
					caption.end = new Time(millis(times, 5));
					text.setLength(0);
				} else if (line.isEmpty()) {
					add(tto, caption, text);
					caption = null;
					text.setLength(0);
				} else if (caption != null) {
					if (text.length() > 0) {
						text.append("<br />");
					}
					text.append(line);
				}
			}
			add(tto, caption, text);
		} finally {
			reader.close();
		}
		return tto;
	}

	private static void add(TimedTextObject tto, Caption caption, StringBuilder text) {
		if (caption == null) {
			return;
		}
		caption.content = text.toString();
		int key = caption.start.mseconds;
		// Two cues starting at the same moment both stay: the later one moves by a millisecond.
		while (tto.captions.containsKey(key)) {
			key++;
		}
		tto.captions.put(key, caption);
	}

	private static int millis(Matcher m, int group) {
		String ms = m.group(group + 3);
		while (ms.length() < 3) {
			ms = ms + "0";
		}
		return ((Integer.parseInt(m.group(group)) * 60 + Integer.parseInt(m.group(group + 1))) * 60
				+ Integer.parseInt(m.group(group + 2))) * 1000 + Integer.parseInt(ms);
	}
}
