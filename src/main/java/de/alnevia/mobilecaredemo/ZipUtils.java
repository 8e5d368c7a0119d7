package de.alnevia.mobilecaredemo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Zips a directory for a backup and extracts a backup into FilesystemUtils.DCA_HOME_DIR.
 * Entry names are relative to the zipped directory, so unzipping puts the files back in place.
 */
public class ZipUtils {

	private static final int BUFFER_SIZE = 8192;

	/**
	 * Zips the contents of a directory, with entry names relative to that directory.
	 * @param zipPath
	 * 		the zip file to write; its folder is created if missing
	 * @param dir
	 * 		the directory whose contents are zipped
	 * @return true if the zip was written, false otherwise
	 */
	public boolean zipDir(String zipPath, String dir) {
		File zipFile = new File(zipPath);
		File parent = zipFile.getParentFile();
		if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
			Debug.e("Cannot create " + parent, getClass());
			return false;
		}

		try {
			ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile));
			try {
				addDir(out, new File(dir), "");
			} finally {
				out.close();
			}
			return true;
		} catch (IOException e) {
			Debug.e("Zipping " + dir + " failed: " + e.getMessage(), getClass());
			// no half written backup is left behind
			zipFile.delete();
			return false;
		}
	}

	private void addDir(ZipOutputStream out, File dir, String prefix) throws IOException {
		File[] files = dir.listFiles();
		if (files == null) {
			throw new IOException("Cannot list " + dir);
		}

		for (File file : files) {
			String name = prefix + file.getName();
			if (file.isDirectory()) {
				// directory entries keep empty folders
				out.putNextEntry(new ZipEntry(name + "/"));
				out.closeEntry();
				addDir(out, file, name + "/");
			} else {
				out.putNextEntry(new ZipEntry(name));
				InputStream in = new FileInputStream(file);
				try {
					copy(in, out);
				} finally {
					in.close();
				}
				out.closeEntry();
			}
		}
	}

	/**
	 * Extracts a zip into FilesystemUtils.DCA_HOME_DIR, replacing files of the same name.
	 * @param zipPath
	 * 		the zip file to extract
	 * @return true if all entries were extracted, false otherwise
	 */
	public boolean unZipFile(String zipPath) {
		File homeDir = new File(FilesystemUtils.DCA_HOME_DIR);

		try {
			ZipInputStream in = new ZipInputStream(new FileInputStream(zipPath));
			try {
				ZipEntry entry;
				while ((entry = in.getNextEntry()) != null) {
					File file = new File(homeDir, entry.getName());
					if (entry.isDirectory()) {
						if (!file.isDirectory() && !file.mkdirs()) {
							throw new IOException("Cannot create " + file);
						}
					} else {
						File parent = file.getParentFile();
						if (!parent.isDirectory() && !parent.mkdirs()) {
							throw new IOException("Cannot create " + parent);
						}
						OutputStream out = new FileOutputStream(file);
						try {
							copy(in, out);
						} finally {
							out.close();
						}
					}
					in.closeEntry();
				}
			} finally {
				in.close();
			}
			return true;
		} catch (IOException e) {
			Debug.e("Unzipping " + zipPath + " failed: " + e.getMessage(), getClass());
			return false;
		}
	}

	private void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[BUFFER_SIZE];
		int count;
		while ((count = in.read(buffer)) != -1) {
			out.write(buffer, 0, count);
		}
	}
}
