/*
 * Contract for configuration stores that read their files, write a chosen file with header
 * comments, and get or set typed properties.
 */
package com.sg.dralafen.configuration;

import com.sg.dralafen.CachedFile;
import com.sg.dralafen.configuration.property.AbstractDgProperty;

import java.io.IOException;

public interface LoadableAndPersistableBag {

    void persist(CachedFile source, String comments) throws IOException;

    void load() throws IOException;

    <T> T get(AbstractDgProperty<T> property);

    <T> void set(AbstractDgProperty<T> property, T value);
}
