/*
 * Checks through reflection that DgProperties.all maps each public property's key to that same
 * instance, and that settings holds exactly the properties with a display name.
 */
package com.sg.dralafen.impl.configuration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.sg.dralafen.TestCaches;
import com.sg.dralafen.configuration.property.AbstractDgProperty;

import java.lang.reflect.Field;

import org.junit.jupiter.api.Test;

class DgPropertiesTest {

    @Test
    void allFindsEachPropertyAndSettingsOnlyThoseWithADisplayName() throws IllegalAccessException {
        // A fresh user.home is set before DgProperties is first used.
        TestCaches.home("DgPropertiesTest");
        for (Field f : DgProperties.class.getFields()) {
            // Public fields that aren't properties are skipped.
            if (f.get(null) instanceof AbstractDgProperty) {
                AbstractDgProperty<?> property = (AbstractDgProperty<?>) f.get(null);
                assertSame(property, DgProperties.all.get(property.getKey()), f.getName());
                assertEquals(property.getDisplayName() != null, DgProperties.settings.contains(property), f.getName());
            }
        }
    }
}
