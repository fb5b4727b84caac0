/*
 * Stand-in for an internal class of the AMap SDK (com.amap.api.col.s3, not served here), the base
 * of com.amap.api.col.s3.ll: one link of a chain that handles byte blocks. a(data) is this link's
 * own step (by default it passes the data unchanged); b(data) runs the step and hands the result
 * to the next link, if any. ll overrides both to collect the blocks instead.
 */
package com.amap.api.col.s3;

public class ls {
	private ls next;

	public ls() {
	}

	public ls(ls next) {
		this.next = next;
	}

	protected byte[] a(byte[] data) {
		return data;
	}

	public void b(byte[] data) {
		byte[] out = a(data);
		if (next != null) {
			next.b(out);
		}
	}
}
