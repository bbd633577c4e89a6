/*
 * Passes JSON text shaped like the app's server replies to several parsers and checks the model
 * objects that come back. The cases cover optional keys left out, a required key missing, an
 * option list that is null, address lists kept apart for each user, and the order of registration
 * errors. One parser writes its result into the static UserActivity.usermsg list, so the test
 * reads it from there.
 */
package com.o2o.hkday.Jsonparse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.o2o.hkday.UserActivity;
import com.o2o.hkday.model.OrderDetail;
import com.o2o.hkday.model.Street_Items_List;
import com.o2o.hkday.model.UserMsg;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/** The first commit's parsers on replies shaped as the app reads them. */
@RunWith(RobolectricTestRunner.class)
public class RepliesParseTest {

    /**
     * Keys shared by every product, with %s standing for product_id. The brand, procode_price and
     * addon keys are added only to the first item.
     */
    private static final String ITEM = "\"product_id\":\"%s\",\"name\":\"Tea\",\"thumb\":\"t.png\",\"description\":\"d\","
            + "\"href\":\"h\",\"vendor_name\":\"Shop\",\"price\":\"$10\",\"old_price\":\"$12\",\"like\":\"0\",\"type\":\"product\"";

    @Test
    public void streetProductListKeepsOptionalKeysOptional() throws Exception {
        // The second item has none of the optional keys, so it should read as brand null,
        // procode_price false and addon 0.
        List<Street_Items_List> items = JsonParseItemList.getListItems("[{" + String.format(ITEM, "1")
                + ",\"brand\":\"B\",\"procode_price\":true,\"addon\":1},{" + String.format(ITEM, "2") + "}]");

        assertEquals(2, items.size());
        assertEquals("B", items.get(0).getBrand());
        assertTrue(items.get(0).isProcode_price());
        assertEquals(1, items.get(0).getAddon());
        assertEquals("2", items.get(1).getProduct_id());
        assertNull(items.get(1).getBrand());
        assertFalse(items.get(1).isProcode_price());
        assertEquals(0, items.get(1).getAddon());
    }

    @Test
    public void streetProductListRefusesAnItemWithoutItsPrice() throws Exception {
        try {
            // The price pair is cut out of the text. The whole call must then throw JSONException
            // rather than return a partial list.
            JsonParseItemList.getListItems("[{" + String.format(ITEM, "1").replace("\"price\":\"$10\",", "") + "}]");
            fail("a product without a price was read");
        } catch (JSONException expected) {
            // the reply is refused as a whole
        }
    }

    @Test
    public void orderDetailReadsItsChosenOptionsOrNone() throws Exception {
        String order = "{\"image\":\"i\",\"current_status\":\"Paid\",\"name\":\"Tea\",\"quantity\":\"2\",\"price\":\"$10\","
                + "\"total\":\"$20\",\"product_status_id\":\"1\",\"shipping_address\":\"a\",\"shipping_method\":\"Pick up\","
                + "\"shipping_fee\":\"0\",\"date_added\":\"2026-01-01\",\"date_modified\":\"2026-01-02\",\"vendor_phone\":\"1\","
                + "\"vendor_email\":\"v@x\",\"vendor_name\":\"Shop\",\"delivery_date\":\"\",\"delivery_time\":\"\",\"status\":\"1\","
                + "\"order_id\":\"9\",\"courier_id\":\"\",\"IsShip\":\"0\",\"type\":\"code\",\"code\":\"ABC\",\"option\":%s}";
        // One select-type option is given. Its option type is still expected to read as null, even
        // though the object has a "type" key.
        OrderDetail withOptions = JsonParseOrderDetail.getItem(String.format(order,
                "[{\"product_option_id\":\"5\",\"name\":\"Size\",\"value\":\"L\",\"order_option_id\":\"7\",\"type\":\"select\"}]"));
        assertEquals("Tea", withOptions.getName());
        assertEquals("ABC", withOptions.getCodenumber());
        assertEquals(1, withOptions.getOptions().size());
        assertEquals("L", withOptions.getOptions().get(0).getValue());
        assertNull(withOptions.getOptions().get(0).getOption_type());

        // Putting the literal null in place of the option list gives an empty list. The reply has
        // no payment method key, so that field reads as null.
        OrderDetail withoutOptions = JsonParseOrderDetail.getItem(String.format(order, "null"));
        assertTrue(withoutOptions.getOptions().isEmpty());
        assertNull(withoutOptions.getPayment_method());
    }

    @Test
    public void eachUserProfileKeepsOnlyItsOwnAddresses() throws Exception {
        // %<s reuses the previous argument, so the profile with address id 1 gets "Lane 1" and the
        // profile with id 2 gets "Lane 2".
        String user = "{\"townhealth_agreement\":\"0\",\"firstname\":\"A\",\"lastname\":\"B\",\"email\":\"e\",\"telephone\":\"1\","
                + "\"fax\":\"\",\"like\":null,\"status\":\"1\",\"gender\":\"1\",\"followed\":null,\"reserved\":null,"
                + "\"patient_id\":\"\",\"profile_pic\":\"\",\"address\":[{\"address_id\":\"%s\",\"address\":\"Lane %<s\"}]}";
        String users = "[" + String.format(user, "1") + "," + String.format(user, "2") + "]";

        List<UserMsg> profiles = JsonParseUserMsg.getListUserfromString(users);
        // Each profile must hold exactly its one address. If the parser kept adding to one shared
        // list, the second profile would hold two.
        assertEquals(1, profiles.get(0).getAddress().size());
        assertEquals("Lane 2", profiles.get(1).getAddress().get(0).getAddress());
        assertEquals(1, profiles.get(1).getAddress().size());

        // The returned value is not used. This parser fills UserActivity.usermsg, and that list is
        // checked below.
        JsonParseUserMsgUpdate.getListUserfromString(users);
        assertEquals(1, UserActivity.usermsg.get(0).getAddress().size());
    }

    @Test
    public void registrationErrorsComeInTheFieldOrderAndOthersAreLeftOut() throws Exception {
        // The reply lists password, confirm, other and email. The result must come back as email,
        // confirm, password, and the unknown "other" key is left out.
        assertEquals(Arrays.asList("bad mail", "no match", "too short"), JsonParseRegisterError.getResponse(
                "{\"password\":\"too short\",\"confirm\":\"no match\",\"other\":\"x\",\"email\":\"bad mail\"}"));
    }
}
