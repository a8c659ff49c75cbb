/*
 * Stand-in for the ad service, which can't be had here: show() puts a plain panel reading "Ad"
 * over the screen and hide() takes it away. No ad network is asked.
 */
package ads;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

public enum AdManager {
    INSTANCE;

    private Dialog ad;

    /** book is the book the reader is in, which an ad service would target. */
    public void show(Context context, Integer book) {
        hide();
        TextView panel = new TextView(context);
        panel.setText("Ad");
        panel.setPadding(48, 48, 48, 48);
        ad = new Dialog(context);
        ad.setContentView(panel);
        ad.show();
    }

    public void hide() {
        if (ad != null) ad.dismiss();
        ad = null;
    }
}
