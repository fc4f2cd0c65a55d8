/*
 * Checks that every numeric id in AppResources.RawIds names the raw resource of the same name. It
 * then checks that the default resource URI ends in the id of pairing_mv01_km360.
 */
package com.belvelia.snapbridge.cmruact.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.belvelia.snapbridge.resources.AppResources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/** The raw resources keep the numeric ids that the code holds. */
@RunWith(RobolectricTestRunner.class)
public class ResourceUrisTest {

    @Test
    public void numericIdsNameTheirRawResources() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Walks every public field of RawIds and checks each field's name against the entry name
        // its int value resolves to.
        for (Field field : AppResources.RawIds.class.getFields()) {
            assertEquals(field.getName(), context.getResources().getResourceEntryName(field.getInt(null)));
        }
        String uri = ResourceUris.getDefaultResourceUri(context);
        // Takes the text after the last '/' as the id. parseInt throws if that segment is not a
        // number.
        int id = Integer.parseInt(uri.substring(uri.lastIndexOf('/') + 1));
        assertEquals("pairing_mv01_km360", context.getResources().getResourceEntryName(id));
        assertEquals("raw", context.getResources().getResourceTypeName(id));
    }
}
