/*
 * Shared by the list tests. loaded() is called before menu() so that the row it binds already
 * exists.
 */
package easy.to.read.kjv.bible;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import org.robolectric.fakes.RoboMenuItem;

/** The verse lists' rows: waiting for them, and picking an item of a row's context menu. */
final class Rows {

    /** The list, once it holds this many rows below its header. */
    static ListView loaded(Activity activity, int rows) {
        ListView list = activity.findViewById(R.id.autteredTomorro);
        // Subtracts the header row and polls, since lists fill asynchronously; a timeout fails the
        // calling test.
        assertTrue(Await.until(() -> list.getCount() - 1 == rows));
        return list;
    }

    /**
     * Binds the row at the position (header = 0) and wraps it in the same AdapterContextMenuInfo a
     * long press would carry. RoboMenuItem returns no menu info by default, so an anonymous
     * subclass returns this info. The result is the activity's own handled flag.
     */
    static boolean menu(Activity activity, int position, int itemId) {
        ListView list = activity.findViewById(R.id.autteredTomorro);
        View row = list.getAdapter().getView(position, null, list);
        AdapterView.AdapterContextMenuInfo info =
                new AdapterView.AdapterContextMenuInfo(row, position, list.getAdapter().getItemId(position));
        return activity.onContextItemSelected(new RoboMenuItem(itemId) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return info;
            }
        });
    }
}
