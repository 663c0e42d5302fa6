package com.zenvelio.sdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ZipToolTest {

	private static byte[] zip(String name, byte[] data) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream out = new ZipOutputStream(bytes);
		out.putNextEntry(new ZipEntry(name));
		out.write(data);
		out.closeEntry();
		out.close();
		return bytes.toByteArray();
	}

	private static File write(File file, byte[] data) throws IOException {
		OutputStream out = new FileOutputStream(file);
		out.write(data);
		out.close();
		return file;
	}

	@Test
	public void theBundledResourcesAreUnpackedOnceAndReadFrom() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable/mob_close.png"));
		File pkg = write(new File(ctx.getCacheDir(), "app.apk"), zip("adsres.zip", zip("close.png", png)));
		ctx.getApplicationInfo().sourceDir = pkg.getPath();

		assertEquals(64, BitmapTool.getBitmapFromZip(ctx, "close.png").getWidth());
		assertTrue(new File(ctx.getFilesDir(), "adsres/close.png").isFile());
		assertFalse(new File(ctx.getFilesDir(), "adsres.zip").exists());
		assertTrue(FlagModel.getBoolean(ctx, "copydrawable", false));
	}

	@Test
	public void anEntryThatWouldLandOutsideTheFolderIsRefused() throws Throwable {
		File dir = RuntimeEnvironment.getApplication().getCacheDir();
		File zip = write(new File(dir, "bad.zip"), zip("../evil.txt", new byte[] { 1 }));
		File target = new File(dir, "adsres");
		try {
			ZipTool.unZipFolder(zip.getPath(), target.getPath());
			fail("entry outside the folder was unpacked");
		} catch (IOException expected) {
			assertFalse(new File(dir, "evil.txt").exists());
		}
	}
}
