/*
 * Checks that the domain enums take their labels from Messages and that every message key and
 * every meal label resolves in EdgeNLS.
 */
package com.zendanix.edge.platform.core.domain;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.zendanix.edge.platform.core.domain.internal.Messages;
import com.zendanix.edge.platform.core.domain.pnr.MealType;
import com.zendanix.edge.platform.core.nls.EdgeNLS;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.junit.jupiter.api.Test;

class DomainLabelsTest {

    @Test
    void labelsComeFromMessages() {
        // TimeItem shows the toString-is-label rule: ANY prints a word, H07 a clock time.
        assertEquals("Anytime", TimeItem.ANY.toString());
        assertEquals("07:00", TimeItem.H07.toString());
        assertEquals(3, MonthItem.MAR.getMonth());
        assertEquals("Mar", MonthItem.MAR.getShortName());
        assertEquals("Asian vegetarian meal, AVML, DL", MealType.AVML_DL.getLabel());
        assertEquals("Vegan meal, VGML", MealType.VGML.getLabel());
    }

    @Test
    void everyMessageAndBuiltMealKeyResolves() throws Exception {
        // Reads each public static field of Messages and fails with the field name if its value is
        // a missing key.
        for (Field field : Messages.class.getFields()) {
            if (Modifier.isStatic(field.getModifiers())) {
                assertFalse(EdgeNLS.isPropertyKeyMissing((String) field.get(null)), field.getName());
            }
        }
        // Meal labels combine several parts rather than coming from one field, so each constant is
        // checked on its own.
        for (MealType meal : MealType.values()) {
            assertFalse(EdgeNLS.isPropertyKeyMissing(meal.getLabel()), meal.name());
        }
    }
}
