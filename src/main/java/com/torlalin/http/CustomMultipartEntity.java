/*
 * Counts the multipart body's bytes as they are written and reports the running total to a
 * listener. Each writeTo wraps the target stream in a new counting filter, so every write of the
 * entity counts again from zero.
 */
package com.torlalin.http;

import com.torlalin.http.callback.IOnPregressChanged;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.entity.mime.MultipartEntity;

/**
 * 上传时回调已写出字节数的 MultipartEntity
 */
public class CustomMultipartEntity extends MultipartEntity {

	private final IOnPregressChanged mListener;

	public CustomMultipartEntity(IOnPregressChanged listener) {
		super();
		mListener = listener;
	}

	@Override
	public void writeTo(OutputStream outstream) throws IOException {
		super.writeTo(new CountingOutputStream(outstream, mListener));
	}

	/**
	 * Reports the running total of bytes written, on the thread that sends the request.
	 */
	private static class CountingOutputStream extends FilterOutputStream {

		private final IOnPregressChanged listener;
		private long transferred;

		CountingOutputStream(OutputStream out, IOnPregressChanged listener) {
			super(out);
			this.listener = listener;
		}

		@Override
		public void write(byte[] b, int off, int len) throws IOException {
			// Writing the whole array straight to out bypasses FilterOutputStream's default, which
			// would pass it byte by byte through write(int).
			out.write(b, off, len);
			transferred += len;
			// The long total is narrowed to int, exact only below 2^31 bytes.
			listener.onProgressChanged((int) transferred);
		}

		@Override
		public void write(int b) throws IOException {
			out.write(b);
			transferred++;
			listener.onProgressChanged((int) transferred);
		}
	}
}
