/*
 * Builds and parses DNS messages for multicast service discovery. The String constructor builds a
 * PTR query for one service type; the byte constructors parse received bytes through DNSBuffer
 * into question and answer lists. length() adds the 12-byte header to each record's length, and
 * serialize() sizes its buffer from that before writing the header and then the records in order.
 * toString() prints the questions, then the answers grouped under their names in sorted order;
 * DiscoveryThread searches that text.
 */
package com.zenrorio.smotritv.mdns;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

public class DNSMessage {

	/**
	 * Counter shared by every built query. As a short it wraps from 32767 to -32768.
	 */
	private static short nextMessageId = 0;
	private short messageId;

	private LinkedList<DNSQuestion> questions = new LinkedList<DNSQuestion>();
	private LinkedList<DNSAnswer> answers = new LinkedList<DNSAnswer>();

	public static final int FLAGS_QR_QUERY = 0x0000;
	public static final int FLAGS_QR_RESPONSE = 0x8000;
	public static final int FLAGS_QR_MASK = 0x8000;
	public static final int FLAGS_AA = 0x0400;

	private short flags;

	public DNSMessage (byte [] data) {
		parse(data, 0, data.length);
	}

	public DNSMessage (byte [] data, int offset, int length) {
		parse(data, offset, length);
	}

	/* DNS message consists of five parts:
	 * Header (12 bytes)
	 * Questions: [DNSQuestion] (variable: { dnsnames(variable), 4 fixed } )
	 * Answers: [DNSAnswer] (variable: { dnsname(variable), 10 fixed, rdata(variable) } )
	 * Authority RRs: [DNSAnswer] (if nscount > 0) followed by:
	 * Additional RRs: [DNSAnswer] (if arcount > 0) followed by:
	 */
	public int length() {
		// The header is fixed at 12 bytes: ID, flags and four section counts, two bytes each.
		int length = 12;

		for (DNSQuestion q : questions) {
			length += q.length();
		}

		for (DNSAnswer a : answers) {
			length += a.length();
		}

		return length;
	}

	public byte [] serialize() {
		DNSBuffer buffer = new DNSBuffer(length());

		buffer.writeShort(messageId);
		buffer.writeShort(0); 	// Flags. We're just sending a query, so we want them all to be 0

		// These counts must match the records written below, or a reader would misparse the body.
		buffer.writeShort(questions.size());
		buffer.writeShort(answers.size());

		buffer.writeShort(0); 	// nscount
		buffer.writeShort(0); 	// arcount

		for (DNSQuestion q : questions) {
			q.serialize(buffer);
		}

		for (DNSAnswer a : answers) {
			a.serialize(buffer);
		}

		return buffer.bytes;
	}

	private void parse(byte [] data, int offset, int length) {
		DNSBuffer buffer = new DNSBuffer(data, offset, length);

		messageId = buffer.readShort();
		flags = buffer.readShort();

		// A count whose top bit is set reads as a negative short, so its loop below runs zero
		// times.
		int qdcount = buffer.readShort();
		int ancount = buffer.readShort();
		// Only these counts are consumed. Authority and additional records after the answers are
		// never parsed.
		buffer.readShort(); 	// nscount
		buffer.readShort(); 	// arcount

		questions.clear();

		for (int i = 0; i < qdcount; i++) {
			questions.add( new DNSQuestion(buffer) );
		}

		answers.clear();
		for (int i = 0; i < ancount; i++) {
			answers.add ( new DNSAnswer(buffer) );
		}
	}

	public DNSMessage(String serviceType) {
		// Parsed messages keep the ID read from the wire; only built queries draw from the
		// counter.
		messageId = nextMessageId++;
		questions.add(new DNSQuestion(DNSComponent.Type.PTR, serviceType));
	}

	public String toString() {
		StringBuilder sb = new StringBuilder();

		for(DNSQuestion q : questions) {
			sb.append(q.toString() + "\n");
		}

		// The TreeMap orders names alphabetically, so output order does not depend on the order
		// answers arrived in.
		SortedMap <String, List<DNSAnswer>> answersByName = new TreeMap <String, List<DNSAnswer>>();

		for (DNSAnswer a : answers) {
			List<DNSAnswer> list;

			if (answersByName.containsKey(a.name)) {
				list = answersByName.get(a.name);
			} else {
				list = new LinkedList<DNSAnswer>();
				answersByName.put(a.name, list);
			}

			list.add(a);
		}

		for (Map.Entry<String, List<DNSAnswer>> entry : answersByName.entrySet()){
			sb.append(entry.getKey() + "\n");
			for (DNSAnswer a : entry.getValue()){
				sb.append("  " + a.type.toString() + " " + a.getRdataString() + "\n");
			}
		}

		return sb.toString();
	}

	public short getFlags() {
		return flags;
	}

	/**
	 * Masks to 16 bits because flags is a signed short, so 0x8000 arrives as -32768. The result is
	 * true only for exactly QR, or QR plus AA. For example, 0x8400 gives true, but 0x8401, with
	 * any other bit set, gives false.
	 */
	public boolean isResponse() {
		return (flags & 0xffff) == DNSMessage.FLAGS_QR_RESPONSE ||
				(flags & 0xffff) == (DNSMessage.FLAGS_QR_RESPONSE | DNSMessage.FLAGS_AA);
	}
}
