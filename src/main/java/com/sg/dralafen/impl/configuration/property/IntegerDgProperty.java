/*
 * Reads an integer configuration value: null or blank input gives null, and any other input is
 * trimmed and parsed as a decimal int.
 */
package com.sg.dralafen.impl.configuration.property;

import com.sg.dralafen.configuration.property.AbstractDgProperty;

import javax.xml.bind.PropertyException;

/**
 * An integer configuration property
 */
public class IntegerDgProperty extends AbstractDgProperty<Integer> {

	public IntegerDgProperty(String key, Integer defaultValue,
			String displayName, String help) {
		super(key, defaultValue, displayName, help);
	}

	@Override
	public Integer parse(String s) throws PropertyException {
		if (s == null || s.trim().isEmpty()) {
			return null;
		}

		try {
			return Integer.valueOf(s.trim());
		} catch (NumberFormatException e) {
			// Text that is not a number, or is outside int range (such as "12a" or "3000000000"),
			// is rethrown as a PropertyException.
			throw new PropertyException(e);
		}
	}

}
