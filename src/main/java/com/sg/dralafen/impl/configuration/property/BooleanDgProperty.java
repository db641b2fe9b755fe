package com.sg.dralafen.impl.configuration.property;

import com.sg.dralafen.configuration.property.AbstractDgProperty;

import javax.xml.bind.PropertyException;

/**
 * A boolean configuration property. When the default value is true, only
 * "false", "no", "n", "ko" or "0" give false; otherwise only "true", "yes",
 * "y", "ok" or "1" give true.
 */
public class BooleanDgProperty extends AbstractDgProperty<Boolean> {

	public BooleanDgProperty(String key, Boolean defaultValue,
			String displayName, String help) {
		super(key, defaultValue, displayName, help);
	}

	@Override
	public Boolean parse(String s) throws PropertyException {
		if (s == null) {
			return null;
		}
		
		// unrecognized values fall back to the default value
		String norm = s.trim().toLowerCase();

		// Only the words opposite to the default are checked, case-insensitively and ignoring
		// surrounding spaces. Any other text, including an empty string, gives the default: " YES
		// " gives true.
		if (getDefaultValue()) {
			return !norm.equals("false") && !norm.equals("no")
					&& !norm.equals("n") && !norm.equals("ko")
					&& !norm.equals("0");
		} else {
			return norm.equals("true") || norm.equals("yes")
					|| norm.equals("y") || norm.equals("ok")
					|| norm.equals("1");
		}
	}
}
