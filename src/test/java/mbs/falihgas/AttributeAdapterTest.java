/*
 * Checks that attributeAdapter binds each attributeList's title and value into its row's two text
 * views. It lays out a RecyclerView under Robolectric and reads the rows back.
 */
package mbs.falihgas;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import mbs.falihgas.Adapters.attributeAdapter;
import mbs.falihgas.models.attributeList;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AttributeAdapterTest {

    @Test
    public void rowsShowTitlesAndValues() {
        RecyclerView list = new RecyclerView(RuntimeEnvironment.getApplication());
        list.setLayoutManager(new LinearLayoutManager(RuntimeEnvironment.getApplication()));
        list.setAdapter(new attributeAdapter(Arrays.asList(new attributeList("السعر", "120"), new attributeList("التوصيل", "20"))));
        // A RecyclerView creates its row views only during layout, so measure and layout must run
        // before getChildCount; 480 by 800 is tall enough for both rows.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        assertEquals(2, list.getChildCount());
        for (int i = 0; i < 2; i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.attrTextView);
            TextView value = list.getChildAt(i).findViewById(R.id.attrValueTextView);
            // Rows follow list order, so row 0 must carry the first pair and row 1 the second.
            assertEquals(i == 0 ? "السعر" : "التوصيل", title.getText().toString());
            assertEquals(i == 0 ? "120" : "20", value.getText().toString());
        }
    }
}
