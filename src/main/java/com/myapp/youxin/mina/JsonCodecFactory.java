package com.myapp.youxin.mina;

import java.nio.charset.Charset;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFactory;
import org.apache.mina.filter.codec.ProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolEncoder;
import org.apache.mina.filter.codec.ProtocolEncoderAdapter;
import org.apache.mina.filter.codec.ProtocolEncoderOutput;

/**
 * Codec of the push channel: JsonDecoder reads frames, and the encoder writes the same frame, a
 * 10-digit zero-padded byte length followed by the text's bytes.
 */
public class JsonCodecFactory implements ProtocolCodecFactory {
	private final Charset charset;
	private final JsonDecoder decoder;
	/**
	 * One encoder and one decoder are returned to every session.
	 */
	private final ProtocolEncoder encoder = new ProtocolEncoderAdapter() {
		@Override
		public void encode(IoSession session, Object message,
				ProtocolEncoderOutput out) throws Exception {
			byte[] b = message.toString().getBytes(charset);
			// Ten header bytes plus the body. The length counts encoded bytes, not characters:
			// "{}" becomes "0000000002{}".
			IoBuffer buf = IoBuffer.allocate(10 + b.length);
			buf.put(String.format("%010d", b.length).getBytes("US-ASCII"));
			buf.put(b);
			// Sets the limit to the written length and rewinds to 0, so the whole frame is sent.
			buf.flip();
			out.write(buf);
		}
	};

	public JsonCodecFactory(Charset charset) {
		this.charset = charset;
		this.decoder = new JsonDecoder(charset);
	}

	@Override
	public ProtocolEncoder getEncoder(IoSession session) throws Exception {
		return encoder;
	}

	@Override
	public ProtocolDecoder getDecoder(IoSession session) throws Exception {
		return decoder;
	}
}
