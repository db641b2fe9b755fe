/*
 * Describes one typed configuration entry: its key, default, display name and help text, with a
 * subclass-supplied parse that turns stored text into a value. getValue parses text, and
 * getStringValue renders a value back to text, using the default's text for null. getValidString
 * combines both to normalise raw text and falls back to the default's text when parsing fails. Two
 * properties are equal when their keys are equal, whatever their type.
 */
package com.sg.dralafen.configuration.property;

import java.util.Objects;

import javax.xml.bind.PropertyException;

/**
 * Wraps a property (key => value) with a type and a default value
 */
public abstract class AbstractDgProperty<T> {

    private String key;
    private T defaultValue;
    private String displayName;
    private String help;

    public AbstractDgProperty(String key, T defaultValue, String displayName, String help) {
        this.key = key;
        this.defaultValue = defaultValue;
        this.displayName = displayName;
        this.help = help;
    }

    protected abstract T parse(String s) throws PropertyException;

    public String getDefaultStringValue() {
        return Objects.toString( defaultValue , null );
    }

    public String getStringValue(T from) {
        return from == null ? getDefaultStringValue() : from.toString();
    }


    public final String getKey() { return key; }
    public final T getDefaultValue() {return defaultValue;}
    public final T getValue(String s) throws PropertyException { return parse(s);    }
    /**
     * Example: if parse rejects "abc", the result is the default's string, or null when the
     * default is null.
     */
    public final String getValidString(String s) {
        try {
            return getStringValue(parse(s));
        } catch (PropertyException e) {
            return getDefaultStringValue();
        }
    }
    public String getDisplayName() {
        return displayName;
    }
    public String getHelp() { return help; }

    public String toString() {
        return key + " (" + getClass().getSimpleName() + ")";
    }


    @Override
    public boolean equals(Object obj) {
        return obj instanceof  AbstractDgProperty  &&  ((AbstractDgProperty) obj).getKey().equals(getKey());
    }
}
