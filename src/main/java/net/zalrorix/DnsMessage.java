package net.zalrorix;

import java.io.IOException;

import org.xbill.DNS.Message;

/**
 * A DNS message in wire form, parsed and written by dnsjava's Message.
 */
public class DnsMessage {

	private final Message message;

	/** Parses a wire-form message; throws IOException (dnsjava's WireParseException) when it is malformed. */
	public DnsMessage(byte[] wire) throws IOException {
		message = new Message(wire);
	}

	/**
	 * The wire form with the given bits of the header's 16-bit flags word set as well
	 * (0x0100 asks for recursion, 0 leaves the message as it is).
	 */
	public byte[] toBytes(int flags) {
		byte[] wire = message.toWire();
		// Bytes 2 and 3 hold the header flags, high byte first. OR only adds bits, so flags
		// dnsjava wrote stay set. With flags 0x0100, only the low bit of byte 2 is set.
		wire[2] |= (byte) (flags >> 8);
		wire[3] |= (byte) flags;
		return wire;
	}
}
