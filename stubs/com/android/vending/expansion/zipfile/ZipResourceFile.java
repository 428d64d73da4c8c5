// Stand-in for com.android.vending.expansion.zipfile.ZipResourceFile (the Play expansion-file zip library, not
// served): reads the entries of a zip file by their paths; a stored (uncompressed) entry can also be had as an
// AssetFileDescriptor over its bytes in the file.
package com.android.vending.expansion.zipfile;

import android.content.res.AssetFileDescriptor;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipResourceFile {
	private final File file;
	private final ZipFile zip;

	public ZipResourceFile(String zipFileName) throws IOException {
		file = new File(zipFileName);
		zip = new ZipFile(file);
	}

	/** The bytes of the entry at this path, or null if the zip has none. */
	public InputStream getInputStream(String assetPath) throws IOException {
		ZipEntry entry = zip.getEntry(assetPath);
		return entry == null ? null : zip.getInputStream(entry);
	}

	/** A descriptor over a stored entry's bytes in the zip file; null if there is no such entry or it is compressed. */
	public AssetFileDescriptor getAssetFileDescriptor(String assetPath) {
		ZipEntry entry = zip.getEntry(assetPath);
		if (entry == null || entry.getMethod() != ZipEntry.STORED) {
			return null;
		}
		try {
			long offset = dataOffset(assetPath);
			if (offset < 0) {
				return null;
			}
			ParcelFileDescriptor descriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
			return new AssetFileDescriptor(descriptor, offset, entry.getCompressedSize());
		} catch (IOException e) {
			return null;
		}
	}

	/** Where the data of the named entry starts: found through the central directory and the entry's local header. */
	private long dataOffset(String name) throws IOException {
		try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
			long end = -1;
			for (long pos = in.length() - 22; pos >= Math.max(0, in.length() - 22 - 65535); pos--) {
				in.seek(pos);
				if (Integer.reverseBytes(in.readInt()) == 0x06054b50) {
					end = pos;
					break;
				}
			}
			if (end < 0) {
				return -1;
			}
			in.seek(end + 10);
			int count = Short.toUnsignedInt(Short.reverseBytes(in.readShort()));
			in.seek(end + 16);
			long pos = Integer.toUnsignedLong(Integer.reverseBytes(in.readInt()));
			for (int i = 0; i < count; i++) {
				in.seek(pos + 28);
				int nameLength = Short.toUnsignedInt(Short.reverseBytes(in.readShort()));
				int extraLength = Short.toUnsignedInt(Short.reverseBytes(in.readShort()));
				int commentLength = Short.toUnsignedInt(Short.reverseBytes(in.readShort()));
				in.seek(pos + 42);
				long header = Integer.toUnsignedLong(Integer.reverseBytes(in.readInt()));
				byte[] entryName = new byte[nameLength];
				in.readFully(entryName);
				if (name.equals(new String(entryName, "UTF-8"))) {
					in.seek(header + 26);
					int localName = Short.toUnsignedInt(Short.reverseBytes(in.readShort()));
					int localExtra = Short.toUnsignedInt(Short.reverseBytes(in.readShort()));
					return header + 30 + localName + localExtra;
				}
				pos += 46 + nameLength + extraLength + commentLength;
			}
			return -1;
		}
	}
}
