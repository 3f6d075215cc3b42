// Stand-in for the maker's base library (KVPair): one request header.
package com.mob.tools.network;

public class KVPair<T> {

	public final String name;
	public final T value;

	public KVPair(String name, T value) {
		this.name = name;
		this.value = value;
	}
}
