package de.alnevia.mobilecaredemo;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;

/**
 * OutputStream that writes each byte as two hex digits to a Writer, e.g. for the picture data
 * of an RTF \pict group. Closing the stream leaves the Writer open.
 */
public class HexOutputStream extends OutputStream {

	private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

	private final Writer fWriter;

	public HexOutputStream(Writer writer) {
		fWriter = writer;
	}

	@Override
	public void write(int b) throws IOException {
		fWriter.write(HEX_DIGITS[(b >> 4) & 0x0f]);
		fWriter.write(HEX_DIGITS[b & 0x0f]);
	}
}
