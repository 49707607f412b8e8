/*
 * Immutable name/value pair used for form and query parameters. The name must be non-null, while
 * the value may be null, which encodeParams sends as an empty string.
 */
package com.netease.forum.http;

import java.io.Serializable;

public class BasicNameValue implements NameValue, Serializable {

	private final String name;
	private final String value;
	
	public BasicNameValue(final String name, final String value) {
		super();
        if (name == null) {
            throw new IllegalArgumentException("Name may not be null");
        }
        this.name = name;
        this.value = value;
	}
	
	@Override
	public String getName() {
		return this.name;
	}

	@Override
	public String getValue() {
		return this.value;
	}
	
}
