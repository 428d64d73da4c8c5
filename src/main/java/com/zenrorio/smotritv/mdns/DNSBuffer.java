/*
 * Reads and writes DNS message fields in network byte order over the array slice from start to
 * end, using one moving position. Reads past the end throw IllegalArgumentException.
 */
package com.zenrorio.smotritv.mdns;

import java.nio.charset.StandardCharsets;

/**
 * The bytes of one DNS message, read or written in order. Names are read with their compression pointers
 * (RFC 1035 4.1.4), which count from the message start; they are written whole.
 */
class DNSBuffer {

	final byte [] bytes;
	private final int start;
	private final int end;
	private int pos;

	DNSBuffer(int length) {
		this(new byte[length], 0, length);
	}

	DNSBuffer(byte [] data, int offset, int length) {
		bytes = data;
		start = offset;
		end = offset + length;
		pos = offset;
	}

	private void need(int count) {
		if (pos + count > end) {
			throw new IllegalArgumentException("DNS message too short");
		}
	}

	int readByte() {
		need(1);
		return bytes[pos++] & 0xff;
	}

	short readShort() {
		need(2);
		// Big-endian: bytes 0x01 0x02 give 258.
		short value = (short) (((bytes[pos] & 0xff) << 8) | (bytes[pos + 1] & 0xff));
		pos += 2;
		return value;
	}

	int readInt() {
		return ((readShort() & 0xffff) << 16) | (readShort() & 0xffff);
	}

	byte [] readBytes(int count) {
		need(count);
		byte [] result = new byte[count];
		System.arraycopy(bytes, pos, result, 0, count);
		pos += count;
		return result;
	}

	int position() {
		return pos;
	}

	void seek(int position) {
		pos = position;
	}

	/** Reads a name at the current position, following pointers; the labels joined by dots. */
	String readName() {
		StringBuilder sb = new StringBuilder();
		int resume = -1;
		int jumps = 0;
		while (true) {
			int len = readByte();
			if (len == 0) {
				break;
			}
			// A length byte with both top bits set is a pointer: its low six bits and the next
			// byte form an offset from start. After the first pointer, the position is restored to
			// just past it, so reading resumes after the two pointer bytes. More than 64 jumps, or
			// a target at or past end, throws, which stops pointer loops.
			if ((len & 0xc0) == 0xc0) {
				int target = start + (((len & 0x3f) << 8) | readByte());
				if (++jumps > 64 || target >= end) {
					throw new IllegalArgumentException("bad DNS name pointer");
				}
				if (resume < 0) {
					resume = pos;
				}
				pos = target;
				continue;
			}
			if (sb.length() > 0) {
				sb.append('.');
			}
			sb.append(new String(readBytes(len), StandardCharsets.UTF_8));
		}
		if (resume >= 0) {
			pos = resume;
		}
		return sb.toString();
	}

	void writeByte(int value) {
		// Values are cut to their low byte; writeShort writes the high byte first.
		bytes[pos++] = (byte) value;
	}

	void writeShort(int value) {
		writeByte(value >> 8);
		writeByte(value);
	}

	void writeInt(int value) {
		writeShort(value >>> 16);
		writeShort(value);
	}

	void writeBytes(byte [] data) {
		System.arraycopy(data, 0, bytes, pos, data.length);
		pos += data.length;
	}

	void writeName(String name) {
		// Each label is prefixed by its UTF-8 byte count.
		for (String label : DNSComponent.labels(name)) {
			byte [] b = label.getBytes(StandardCharsets.UTF_8);
			writeByte(b.length);
			writeBytes(b);
		}
		writeByte(0);
	}
}
