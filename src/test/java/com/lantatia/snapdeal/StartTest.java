/*
 * Launches the app through startApp, waits for 20 rows in MainActivity's discover list, then
 * checks that the list is shown, holds exactly 20 items, numbers its first row 1 and names the
 * expected sellers in its first and last rows.
 */
package com.lantatia.snapdeal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.lantatia.snapdeal.api.Product;

import org.junit.Test;

public class StartTest extends AppTestCase {

    @Test
    public void launcherOpensMainActivityShowingTheNewestProductsNewestFirst() {
        MainActivity main = startApp();
        ListView list = waitForRows(main, R.id.lv_fragment_discover, 20);

        assertTrue(list.isShown());
        assertEquals(20, list.getAdapter().getCount());
        // products.json lists the catalogue newest first; its 21st to 24th products are older
        assertEquals("Ray Lane", text(row(list, 0), R.id.tv_seller));
        assertEquals("1", text(row(list, 0), R.id.tv_row_num));
        assertEquals("Tempo", text(row(list, 19), R.id.tv_seller));
        // Each adjacent pair is compared, so two equal recording times fail as surely as a wrong
        // order.
        for (int i = 1; i < 20; i++) {
            assertTrue(((Product) list.getAdapter().getItem(i - 1)).getRecordedAt()
                    > ((Product) list.getAdapter().getItem(i)).getRecordedAt());
        }
    }
}
