/*
 * Parses one resource record from a DNSBuffer, keeping the raw data for serialize and a readable
 * form of it for toString.
 */
package com.zenrorio.smotritv.mdns;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;

/** A resource record of a DNS message (RFC 1035 4.1.3), its data shown by type. */
class DNSAnswer extends DNSComponent {

	int ttl;
	byte [] rdata;
	private String rdataString;

	DNSAnswer(DNSBuffer buffer) {
		name = buffer.readName();
		typeCode = buffer.readShort() & 0xffff;
		type = Type.of(typeCode);
		dnsClass = buffer.readShort() & 0xffff;
		ttl = buffer.readInt();
		int rdlength = buffer.readShort() & 0xffff;
		// The raw data is read first, then the buffer moves back to decode it, since names inside
		// it can be pointers into the whole message; afterwards the position is set past the
		// record.
		int rdStart = buffer.position();
		rdata = buffer.readBytes(rdlength);
		int after = buffer.position();
		buffer.seek(rdStart);
		rdataString = readRdata(buffer, rdlength);
		buffer.seek(after);
	}

	private String readRdata(DNSBuffer buffer, int rdlength) {
		switch (type) {
			case A:
			case AAAA:
				try {
					return InetAddress.getByAddress(rdata).getHostAddress();
				} catch (UnknownHostException e) {
					return hex();
				}
			case PTR:
			case CNAME:
			case NS:
				return buffer.readName();
			case SRV:
				int priority = buffer.readShort() & 0xffff;
				int weight = buffer.readShort() & 0xffff;
				int port = buffer.readShort() & 0xffff;
				return priority + " " + weight + " " + port + " " + buffer.readName();
			case TXT:
				StringBuilder sb = new StringBuilder();
				int i = 0;
				while (i < rdata.length) {
					// Each string is a length byte followed by its bytes, and n is clipped to what
					// is left. Data made of a length byte 3 followed by the three bytes of a=b
					// gives "a=b ".
					int len = rdata[i] & 0xff;
					int n = Math.min(len, rdata.length - i - 1);
					// each string ends with a space, so a value can be cut at the next one
					sb.append(new String(rdata, i + 1, n, StandardCharsets.UTF_8)).append(' ');
					i += len + 1;
				}
				return sb.toString();
			default:
				return hex();
		}
	}

	private String hex() {
		StringBuilder sb = new StringBuilder();
		for (byte b : rdata) {
			sb.append(String.format("%02x", b));
		}
		return sb.toString();
	}

	String getRdataString() {
		return rdataString;
	}

	@Override
	int length() {
		// The 10 counts type, class, TTL and data length: 2 + 2 + 4 + 2 bytes.
		return nameLength(name) + 10 + rdata.length;
	}

	@Override
	void serialize(DNSBuffer buffer) {
		buffer.writeName(name);
		buffer.writeShort(typeCode);
		buffer.writeShort(dnsClass);
		buffer.writeInt(ttl);
		buffer.writeShort(rdata.length);
		buffer.writeBytes(rdata);
	}

	@Override
	public String toString() {
		return name + " " + type + " " + rdataString;
	}
}
