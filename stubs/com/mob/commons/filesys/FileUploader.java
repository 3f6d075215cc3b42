// Stand-in for the maker's base library (FileUploader): sends a file to the upload server and reads
// back the URL of the stored file and of a copy scaled to each requested width.
package com.mob.commons.filesys;

import com.mob.tools.utils.Hashon;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.HashMap;

public class FileUploader {

	public static class UploadedImage {
		public String url;
		/** Width ("200") to the URL of the copy scaled to it. */
		public HashMap<String, Object> zoomList;
	}

	private static String uploadServer;

	public static void setUploadServer(String server) {
		uploadServer = server;
	}

	public static UploadedImage uploadImage(Object product, String path, boolean flag, int[] zoomWidths)
			throws Throwable {
		return upload("image", path, zoomWidths);
	}

	public static UploadedImage uploadAvatar(Object product, String path, boolean flag, int[] zoomWidths)
			throws Throwable {
		return upload("avatar", path, zoomWidths);
	}

	/**
	 * POSTs the file's bytes; the system property "bbssdk.upload.url" points it at another server.
	 * Null when the server refuses the file.
	 */
	private static UploadedImage upload(String kind, String path, int[] zoomWidths) throws Throwable {
		File file = new File(path);
		StringBuilder widths = new StringBuilder();
		for (int width : zoomWidths) {
			widths.append(widths.length() > 0 ? "," : "").append(width);
		}
		String url = System.getProperty("bbssdk.upload.url", uploadServer) + "/upload?kind=" + kind
				+ "&widths=" + widths + "&name=" + URLEncoder.encode(file.getName(), "utf-8");
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.getOutputStream().write(Files.readAllBytes(file.toPath()));
		conn.getOutputStream().close();
		try {
			if (conn.getResponseCode() != 200) {
				return null;
			}
			HashMap<String, Object> res = new Hashon().fromJson(
					new String(conn.getInputStream().readAllBytes(), "utf-8"));
			UploadedImage image = new UploadedImage();
			image.url = (String) res.get("url");
			image.zoomList = (HashMap<String, Object>) res.get("zoomList");
			return image;
		} finally {
			conn.disconnect();
		}
	}
}
