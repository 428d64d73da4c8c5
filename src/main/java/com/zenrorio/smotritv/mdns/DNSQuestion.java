/*
 * A DNS question, built from a type and a name for sending or parsed from a buffer, and written as
 * the name, a 16-bit type and a class.
 */
package com.zenrorio.smotritv.mdns;

/** A question of a DNS message: name, type and class (RFC 1035 4.1.2). */
class DNSQuestion extends DNSComponent {

	DNSQuestion(Type type, String name) {
		this.type = type;
		this.typeCode = type.code;
		this.name = name;
	}

	DNSQuestion(DNSBuffer buffer) {
		name = buffer.readName();
		// Masking keeps the 16-bit value unsigned, from 0 to 65535.
		typeCode = buffer.readShort() & 0xffff;
		type = Type.of(typeCode);
		dnsClass = buffer.readShort() & 0xffff;
	}

	@Override
	int length() {
		return nameLength(name) + 4;
	}

	@Override
	void serialize(DNSBuffer buffer) {
		buffer.writeName(name);
		buffer.writeShort(typeCode);
		buffer.writeShort(dnsClass);
	}

	@Override
	public String toString() {
		return name + " " + type;
	}
}
