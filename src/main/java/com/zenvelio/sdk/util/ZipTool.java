/*
 * Extracts resources bundled in the app's own package file. The inner entry adsres.zip is copied
 * into the files directory, unpacked into files/adsres, and the copy is deleted. Completion is
 * recorded in a static flag and a persisted "copydrawable" flag so later calls skip the work.
 * Typefaces and bitmaps are then read from that folder. An entry whose resolved path would leave
 * the target folder aborts extraction with an IOException.
 */
package com.zenvelio.sdk.util;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipTool {
	/**
	 * In-memory flag; on its first false check it is refreshed from the persisted flag.
	 */
	private static boolean isLoaded = false;

	public static Typeface unzipRes(Context context, String name) {
		unzipRes(context);
		Typeface tf = Typeface.DEFAULT;
		try {
			// Any failure, including a missing file, leaves Typeface.DEFAULT as the result.
			tf = Typeface.createFromFile(new File(context.getFilesDir()
					.getPath()
					+ "/"
					+ "adsres"
					+ "/"
					+ name));
		} catch (Throwable e) {
			Util.log(e.toString());
		}
		return tf;
	}

	protected static void unzipRes(Context context) {
		if (isLoaded) {
			return;
		}

		// The persisted flag survives process restarts, so extraction normally runs once per
		// install.
		isLoaded = FlagModel.getBoolean(context, "copydrawable", false);
		if (isLoaded) {
			return;
		}
		try {
			String srcPath = context.getApplicationInfo().sourceDir;
			String desPath = context.getFilesDir().getPath();

			// srcPath is the installed package file; the filter copies only adsres.zip, written as
			// desPath/adsres.zip because desName is null.
			unZipPicZip(srcPath, desPath, "adsres.zip");
			unZipFolder(desPath + File.separator + "adsres.zip", context
					.getFilesDir().getPath()
					+ File.separator + "adsres");
			// Both flags are set only after both steps succeed; a throw skips them, so the next
			// call retries.
			isLoaded = true;
			FlagModel.putBoolean(context, "copydrawable", true);
			Util.deleteFile(context.getFilesDir().getPath() + File.separator
					+ "adsres.zip");
		} catch (Throwable e) {
			e.printStackTrace();
			Util.log(e.toString());
		}
	}

	public static void unZipFolder(String zipFileString, String outPathString)
			throws Throwable {
		Util.log("unzip " + zipFileString + "      " + outPathString);
		unZipFolder(zipFileString, outPathString, null, null);
	}

	public static void unZipPicZip(String zipFileString, String outPathString,
			String zipName) throws Throwable {
		Util.log("unzip " + zipFileString + "      " + outPathString);
		unZipFolder(zipFileString, outPathString, null, zipName);
	}

	/**
	 * Streams entries in order. A non-empty desName replaces each entry's name in the output path.
	 * A non-null filterZip skips other entries and returns after writing the first match.
	 */
	public static void unZipFolder(String srcZip, String desFolder,
			String desName, String filterZip) throws Throwable {

		ZipInputStream inZip = new ZipInputStream(new FileInputStream(srcZip));
		ZipEntry zipEntry;
		String entryName = "";

		while ((zipEntry = inZip.getNextEntry()) != null) {
			entryName = zipEntry.getName();
			if (filterZip != null && !entryName.equals(filterZip)) {
				continue;
			}
			// Checked before anything is created: an entry named "../x" resolves outside desFolder
			// and stops extraction.
			if (!isInsideFolder(desFolder,
					TextUtils.isEmpty(desName) ? entryName : desName)) {
				inZip.close();
				throw new IOException("Zip entry outside of target folder: "
						+ entryName);
			}
			if (zipEntry.isDirectory()) {
				// strip the trailing slash to get the folder name
				entryName = entryName.substring(0, entryName.length() - 1);
				File folder = new File(desFolder + File.separator
						+ (TextUtils.isEmpty(desName) ? entryName : desName));
				folder.mkdirs();
			} else {
				File file = new File(desFolder + File.separator
						+ (TextUtils.isEmpty(desName) ? entryName : desName));
				// Files can arrive before or without their directory entries, so parent folders
				// are made here.
				if (!file.getParentFile().exists()) {
					file.getParentFile().mkdirs();
				}
				file.createNewFile();
				// get the output stream of the file
				FileOutputStream out = new FileOutputStream(file);
				int len;
				byte[] buffer = new byte[1024];
				// read (len) bytes into buffer
				while ((len = inZip.read(buffer)) != -1) {
					// write (len) bytes from buffer at the position 0
					out.write(buffer, 0, len);
					out.flush();
				}
				out.close();
			}
			// With a null filterZip this never matches, so every entry is processed.
			if (entryName.equals(filterZip)) {
				inZip.close();
				return;
			}
		}
		inZip.close();
	}

	private static boolean isInsideFolder(String desFolder, String name)
			throws IOException {
		String basePath = new File(desFolder).getCanonicalPath();
		String targetPath = new File(desFolder + File.separator + name)
				.getCanonicalPath();
		// The appended separator stops a base of /files/adsres from accepting /files/adsres2/x.
		return targetPath.equals(basePath)
				|| targetPath.startsWith(basePath.endsWith(File.separator)
						? basePath : basePath + File.separator);
	}
}
