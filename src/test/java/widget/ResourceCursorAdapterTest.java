/*
 * Checks under Robolectric that a ResourceCursorAdapter subclass fills a ListView with one
 * inflated simple_list_item_1 row per cursor row, each row showing that row's name.
 */
package widget;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.ListView;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourceCursorAdapterTest {

    /** The README's example: one simple_list_item_1 row per cursor row, showing its name. */
    static class NameAdapter extends ResourceCursorAdapter {
        NameAdapter(Context context, Cursor cursor) {
            super(context, android.R.layout.simple_list_item_1, cursor, false);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            ((TextView) view).setText(cursor.getString(cursor.getColumnIndexOrThrow("name")));
        }
    }

    @Test
    public void listShowsOneInflatedRowPerCursorRow() {
        MatrixCursor cursor = new MatrixCursor(new String[] {"_id", "name"});
        String[] names = {"EMF", "EVP", "Spirit box"};
        for (int i = 0; i < names.length; i++) {
            // Row i gets id i + 1, giving (1, EMF), (2, EVP) and (3, Spirit box).
            cursor.addRow(new Object[] {i + 1, names[i]});
        }
        Context context = RuntimeEnvironment.getApplication();
        ListView list = new ListView(context);
        list.setAdapter(new NameAdapter(context, cursor));
        // ListView adds child views only during layout, so it is measured and laid out at 480 by
        // 800 before the children are counted; that height fits all three rows.
        list.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(800, MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);

        assertEquals(3, list.getChildCount());
        for (int i = 0; i < names.length; i++) {
            TextView row = (TextView) list.getChildAt(i);
            // simple_list_item_1 is a single TextView with id text1, so the inflated row is itself
            // the TextView that bindView filled.
            assertEquals(android.R.id.text1, row.getId());
            assertEquals(names[i], row.getText().toString());
        }
    }

}
