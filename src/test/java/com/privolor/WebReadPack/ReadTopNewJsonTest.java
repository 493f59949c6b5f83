/*
 * Parses an inline two-entry catalogue and checks how generateList turns JSON objects into
 * AppAttribs: derived package names, defaults for missing fields and the state it leaves in the
 * singleton.
 */
package com.privolor.WebReadPack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.privolor.data.AppAttrib;

import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.parser.JSONParser;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReadTopNewJsonTest {

    @Test
    public void catalogueBecomesAppAttribsWithDerivedPackageNames() throws Exception {
        // The first entry gives every field, numbers as strings; the second has only a dotted
        // shortname, a title and a numeric price, so it exercises the defaults.
        String catalogue = "["
                + "{\"shortname\":\"neon\",\"title\":\"Neon\",\"preview\":\"neon.jpg\",\"categ\":\"Colors\","
                + "\"rating\":\"4.2\",\"popularity\":\"7\",\"screens\":[\"a.jpg\",\"b.jpg\"],"
                + "\"price\":\"3\",\"resource\":\"res/neon.zip\"},"
                + "{\"shortname\":\"com.other.theme.wood\",\"title\":\"Wood\",\"price\":5}"
                + "]";
        JSONArray array = (JSONArray) new JSONParser().parse(catalogue);

        List<AppAttrib> list = ReadTopNewJson.GetInstance().generateList(array, ReadTopNewJson.Source.TOP);

        assertEquals(2, list.size());
        AppAttrib neon = list.get(0);
        // A bare shortname gets the com.privolor.keyboard.theme. prefix, while the dotted
        // "com.other.theme.wood" is kept as is.
        assertEquals("com.privolor.keyboard.theme.neon", neon.packageName);
        assertEquals("Neon", neon.title);
        assertEquals(4.2f, neon.rating, 0.001f);
        assertEquals(7f, neon.popularity, 0.001f);
        assertEquals(2, neon.screens.size());
        assertEquals(3, neon.price);
        assertEquals("res/neon.zip", neon.resource);
        assertEquals(ReadTopNewJson.Source.TOP, neon.source);

        AppAttrib wood = list.get(1);
        assertEquals("com.other.theme.wood", wood.packageName);
        // Missing rating and popularity become 4.5 and 1.0.
        assertEquals(4.5f, wood.rating, 0.001f);
        assertEquals(1.0f, wood.popularity, 0.001f);
        // Both the numeric price 5 and the string "3" come out as ints.
        assertEquals(5, wood.price);

        // The list becomes topTheme, each entry is indexed in appMap by package name, and
        // getNextApp goes from neon to wood.
        assertSame(list, ReadTopNewJson.GetInstance().topTheme);
        assertSame(wood, ReadTopNewJson.GetInstance().appMap.get("com.other.theme.wood"));
        assertSame(wood, ReadTopNewJson.GetInstance().getNextApp(neon));
    }
}
