/*
 * Holds what DNS questions and answers share: a name, a record type with its numeric code, and a
 * class that defaults to IN. Also works out the number of bytes a name takes in the message, which
 * DNSQuestion.length() builds on.
 */
package com.zenrorio.smotritv.mdns;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** What the questions and answers of a DNS message share: a name, a record type and a class. */
abstract class DNSComponent {

	enum Type {
		A(1), NS(2), CNAME(5), PTR(12), HINFO(13), TXT(16), AAAA(28), SRV(33), NSEC(47), ANY(255), UNKNOWN(0);

		final int code;

		Type(int code) {
			this.code = code;
		}

		static Type of(int code) {
			for (Type t : values()) {
				if (t.code == code) {
					return t;
				}
			}
			return UNKNOWN;
		}
	}

	static final int CLASS_IN = 1;

	String name;
	Type type;
	/**
	 * Kept apart from type so that a code with no constant, read as UNKNOWN, is still written back
	 * unchanged.
	 */
	int typeCode;
	int dnsClass = CLASS_IN;

	abstract int length();

	abstract void serialize(DNSBuffer buffer);

	static List<String> labels(String name) {
		List<String> result = new ArrayList<String>();
		for (String label : name.split("\\.")) {
			if (!label.isEmpty()) {
				result.add(label);
			}
		}
		return result;
	}

	/**
	 * Counts one length byte per label plus one closing byte; "a.local" gives 1 + (1+1) + (5+1) =
	 * 9.
	 */
	static int nameLength(String name) {
		int length = 1;
		for (String label : labels(name)) {
			length += label.getBytes(StandardCharsets.UTF_8).length + 1;
		}
		return length;
	}
}
