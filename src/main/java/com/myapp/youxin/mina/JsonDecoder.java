/*
 * Splits the byte stream into UTF-8 strings, each framed by a 10-byte header of decimal digits
 * giving the body length. CumulativeProtocolDecoder keeps unconsumed bytes and calls doDecode
 * again when more arrive.
 */
package com.myapp.youxin.mina;

import java.nio.charset.Charset;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.CumulativeProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolDecoderException;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;

public class JsonDecoder extends CumulativeProtocolDecoder {
	private static final int SIZE = 10;
	private final Charset charset;

	public JsonDecoder(Charset charset) {
		this.charset = charset;
	}

	@Override
	protected boolean doDecode(IoSession session, IoBuffer in,
			ProtocolDecoderOutput out) throws Exception {
		// wait until the whole length header has arrived
		if (in.remaining() >= SIZE) {
			in.mark();
			byte[] size = new byte[SIZE];
			in.get(size, 0, SIZE);
			int length = byteToInt(size);
			// Rejects a negative length or one above the largest read buffer before allocating the
			// body array.
			if (length < 0 || length > session.getConfig().getMaxReadBufferSize()) {
				throw new ProtocolDecoderException("invalid message length: " + length);
			}
			// Body incomplete: rewind to the header mark and return false to wait for more bytes.
			if (in.remaining() < length) {
				in.reset();
			} else {
				byte[] b = new byte[length];
				in.get(b, 0, length);
				String jsonStr = new String(b, "utf-8");
				out.write(jsonStr);
				// Returning true makes the base class call again for a further frame in the same
				// buffer.
				if (in.remaining() > 0) {
					return true;
				}
			}
		}
		return false;
	}

	public static int byteToInt(byte[] buf) {
		// Header "0000000042" parses to 42; any non-digit byte makes parseInt throw.
		String str = new String(buf);
		int len = Integer.parseInt(str);
		return len;
	}
}
