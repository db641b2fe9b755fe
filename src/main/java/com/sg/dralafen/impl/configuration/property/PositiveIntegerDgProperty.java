package com.sg.dralafen.impl.configuration.property;

import javax.xml.bind.PropertyException;

/**
 * A configuration property to check if the parameter is a positive integer.
 */
public class PositiveIntegerDgProperty extends IntegerDgProperty {

	private boolean strictly;

	/**
	 * create an {@link PositiveIntegerDgProperty}
	 * 
	 * @param key
	 *            property key
	 * @param defaultValue
	 *            default value
	 * @param displayName
	 *            display name
	 * @param help
	 *            help
	 * @param strictly
	 *            if positive must be strictly (no 0, otherwise 0 is allowed)
	 */
	public PositiveIntegerDgProperty(String key, Integer defaultValue,
			String displayName, String help, boolean strictly) {
		super(key, defaultValue, displayName, help);
		this.strictly = strictly;
	}

	@Override
	public Integer parse(String s) throws PropertyException {
		// Blank input comes back as null and non-numeric input throws in the parent, before the
		// sign check.
		Integer val = super.parse(s);
		if (val == null) {
			return null;
		}

		// With strictly set, 0 is refused as well as negatives; otherwise 0 passes.
		if (strictly) {
			if (val <= 0) {
				throw new PropertyException(
						"Value must be strictly positive! (was " + val + ")");
			}
		} else {
			if (val < 0) {
				throw new PropertyException("Value must be positive! (was "
						+ val + ")");
			}
		}

		return val;
	}
}
