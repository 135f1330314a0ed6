package com.fenrovex.coding;

/**
 * An object that writes itself to an Encoder and reads itself back from a Decoder.
 */
public interface Codable {
	public void encodeWithCoder(Encoder encoder);
	public void decodeWithDecoder(Decoder decoder);
}
