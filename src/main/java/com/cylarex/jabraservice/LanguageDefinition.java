package com.cylarex.jabraservice;

import java.io.Serializable;

/**
 * Holds a code representing the language and its readable name
 */
public class LanguageDefinition implements Serializable {
	private static final long serialVersionUID = -5677566129062848398L;

	/** The language code */
	public int code;
	
	/** A readable name of the language */
	public String name;

	
	public boolean isValid() {
		// Valid only with a positive code and a non-null, non-empty name; code 0 is invalid.
		return code > 0 && name != null && name.isEmpty() == false;
	}
}
