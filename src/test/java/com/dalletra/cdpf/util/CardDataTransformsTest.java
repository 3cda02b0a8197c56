/*
 * Checks CommonUtil.processInfoToObj on an "index;value+" string and its rejection of a bad date.
 * It also checks IterateAndReplaceObjectItems on a map, the printed output of
 * MakeCardDataHandleUtil, and ChartGraphics writing an image file.
 */
package com.dalletra.cdpf.util;

import com.alibaba.fastjson.JSONObject;
import com.zaldavan.orm.TestSupport;

import org.bouncycastle.util.encoders.Hex;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** The card data transforms on sample data. */
public class CardDataTransformsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void cardDataIsTurnedIntoItsFieldsAndBack() throws Exception {
        byte[] photo = new byte[100];
        photo[0] = (byte) 0xFF;
        StringBuilder info = new StringBuilder();
        // Builds 95 entries, such as "9;33021100000001AA+" and "12;" followed by the name's hex;
        // every slot other than 9, 12 and 94 (the photo) holds a date.
        for (int i = 0; i < 95; i++) {
            String value = i == 9 ? "33021100000001AA" : i == 12 ? Hex.toHexString("Li Si".getBytes())
                    : i == 94 ? Hex.toHexString(photo) : "20200101";
            info.append(i).append(';').append(value).append('+');
        }
        JSONObject card = JSONObject.parseObject(CommonUtil.processInfoToObj(info.toString()));
        assertEquals("Li Si", card.getString("xm"));
        // uid keeps entry 9 without its trailing AA, 14 characters.
        assertEquals("33021100000001", card.getString("uid"));
        // zp is the photo hex turned back into bytes, then Base64-encoded with DEFAULT flags.
        assertEquals(android.util.Base64.encodeToString(photo, android.util.Base64.DEFAULT), card.getString("zp"));
        try {
            // Only entry 5 changes, and the parse must throw IllegalArgumentException.
            CommonUtil.processInfoToObj(info.toString().replace("+5;20200101+", "+5;not-a-date+"));
            fail("a card whose issue date is no date was read");
        } catch (IllegalArgumentException expected) {
        }

        Map<String, Object> person = new HashMap<>();
        person.put("xm", "\u5f20\u4e09");
        IterateAndReplaceObjectItems.iterAndReplaceItems(person);
        // The map gains klb "00", which it lacked.
        assertEquals("00", person.get("klb"));
        assertEquals("\u5f20\u4e09", IterateAndReplaceObjectItems.removeZerosThenToString((String) person.get("xm")));

        String printed = TestSupport.printedBy(MakeCardDataHandleUtil.class.getName());
        assertFalse(printed, printed.startsWith("null"));

        File face = tmp.newFile("card.jpg");
        ChartGraphics.createTemplatePhoto(false, face.getPath(), "no-photo.jpg", "no-code.png", "Li Si",
                "330211199001010018", "2020-01-01", "Office", "No. 1", "1");
        // The only check is that the written file decodes as an image with some width.
        assertTrue(ImageIO.read(face).getWidth() > 0);
    }
}
