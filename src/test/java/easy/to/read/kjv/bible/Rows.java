package easy.to.read.kjv.bible;

import android.app.Activity;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import org.robolectric.fakes.RoboMenuItem;

/** Picks an item of a list row's context menu, as a long press and a tap would. */
final class Rows {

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
