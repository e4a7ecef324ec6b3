/*
 * Stand-in for the video content server (the host behind a video book's playlist downloadPath
 * URLs), which can't be had here. It serves the files of one folder over HTTP on this machine's
 * loopback and honours "Range: bytes=N-" (206 with the rest of the file, Content-Range set), as
 * the video downloader resumes a partial file that way. A missing file answers 404.
 *
 * Alone: VideoRangeHandler <folder> [port]  (port 0 or none = a free port); it prints its base URL.
 * In code: VideoRangeHandler.start(folder) gives a running server; baseUrl() + "/<file>" is a
 * playlist's downloadPath.
 */
package com.zendanor.standin.store;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VideoRangeHandler extends LoopbackServer {

	private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-");

	private final File folder;

	public VideoRangeHandler(File folder) {
		this.folder = folder;
	}

	public static VideoRangeHandler start(File folder) throws IOException {
		return start(folder, 0);
	}

	public static VideoRangeHandler start(File folder, int port) throws IOException {
		VideoRangeHandler handler = new VideoRangeHandler(folder);
		handler.listen(port);
		return handler;
	}

	public static void main(String[] args) throws IOException {
		VideoRangeHandler videos = start(new File(args.length > 0 ? args[0] : "."),
				args.length > 1 ? Integer.parseInt(args[1]) : 0);
		System.out.println(videos.baseUrl());
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String name = exchange.getRequestURI().getPath();
		File file = new File(folder, name.substring(name.lastIndexOf('/') + 1));
		if (name.endsWith("/") || !file.isFile()) {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		byte[] content = Files.readAllBytes(file.toPath());
		int from = 0;
		int to = content.length - 1;
		int status = 200;
		String range = exchange.getRequestHeaders().getFirst("Range");
		Matcher m = range == null ? null : RANGE.matcher(range.trim());
		if (m != null && m.matches()) {
			from = Integer.parseInt(m.group(1));
			if (from > to) {
				exchange.getResponseHeaders().set("Content-Range", "bytes */" + content.length);
				exchange.sendResponseHeaders(416, -1);
				exchange.close();
				return;
			}
			status = 206;
			exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + content.length);
		}
		exchange.getResponseHeaders().set("Content-Type", "video/mp4");
		exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
		int length = to - from + 1;
		exchange.sendResponseHeaders(status, length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(content, from, length);
		}
	}
}
