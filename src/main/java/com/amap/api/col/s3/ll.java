/*
 * Gathers bytes passed to b(byte[]) in an in-memory buffer and hands them all back from a(byte[]).
 */
package com.amap.api.col.s3;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public final class ll extends ls{

	ByteArrayOutputStream a = new ByteArrayOutputStream();
	
	public ll() {
		super();
	}

	public ll(ls next) {
		super(next);
	}

	/**
	 * 返回已缓冲的数据并重置缓冲区
	 */
	@Override
	protected final byte[] a(byte[] data) {
		byte[] byteData = a.toByteArray();
		try {
			a.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// A new stream means the next a() call returns only bytes written after this one.
		a = new ByteArrayOutputStream();
		return byteData;
	}

	@Override
	public final void b(byte[] bytes) {
		try {
			a.write(bytes);
		}catch (Throwable e) {
			e.printStackTrace();
		}
	}

}
