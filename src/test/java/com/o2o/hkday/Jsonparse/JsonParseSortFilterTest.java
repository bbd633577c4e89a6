/*
 * Passes JSON strings straight to JsonParseSortFilter.getListFromString and checks the
 * SortAndFilter it returns: its sorting list, its filtering list and each filter's classification
 * list. One test gives complete input. The other gives a null list and an empty-string list.
 */
package com.o2o.hkday.Jsonparse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.o2o.hkday.model.Filtering;
import com.o2o.hkday.model.SortAndFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The sort and filter choices that a street's product list offers come from this parser. */
@RunWith(RobolectricTestRunner.class)
public class JsonParseSortFilterTest {

    @Test
    public void readsSortingsAndEachFiltersOwnClassifications() throws Exception {
        // The first filter has two classifications and the second has "classification" set to
        // null. Each filter must get its own list, and null must become an empty list.
        SortAndFilter sf = JsonParseSortFilter.getListFromString("{"
                + "\"Sorting\":[{\"sorting_type\":\"Price\",\"sorting_type_id\":\"1\",\"sorting_field\":\"price\"}],"
                + "\"Filtering\":[{\"filtering_type\":\"Brand\",\"filtering_type_id\":\"2\",\"filtering_field\":\"brand\","
                + "\"classification\":[{\"classification_name\":\"A\",\"classification_type_id\":\"7\"},"
                + "{\"classification_name\":\"B\",\"classification_type_id\":\"8\"}]},"
                + "{\"filtering_type\":\"Size\",\"filtering_type_id\":\"3\",\"filtering_field\":\"size\",\"classification\":null}]}");

        assertEquals(1, sf.getSorting().size());
        assertEquals("price", sf.getSorting().get(0).getSorting_field());
        assertEquals(2, sf.getFiltering().size());
        Filtering brand = sf.getFiltering().get(0);
        assertEquals("brand", brand.getFiltering_field());
        assertEquals(2, brand.getClassification().size());
        assertEquals("8", brand.getClassification().get(1).getClassification_type_id());
        // The Size filter's null classification reads as an empty list, not as null and not as the
        // Brand filter's list.
        assertTrue(sf.getFiltering().get(1).getClassification().isEmpty());
    }

    @Test
    public void nullOrEmptyListsGiveNoChoices() throws Exception {
        // "Sorting" set to null and "Filtering" set to an empty string both read as no choices
        // rather than as a parse error.
        SortAndFilter sf = JsonParseSortFilter.getListFromString("{\"Sorting\":null,\"Filtering\":\"\"}");
        assertTrue(sf.getSorting().isEmpty());
        assertTrue(sf.getFiltering().isEmpty());
    }
}
