// Stand-in for the maker's base library (StringPart): a text request body.
package com.mob.tools.network;

public class StringPart {

	private final StringBuilder text = new StringBuilder();

	public StringPart append(String text) {
		this.text.append(text);
		return this;
	}

	@Override
	public String toString() {
		return text.toString();
	}
}
