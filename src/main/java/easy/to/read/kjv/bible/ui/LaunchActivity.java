/*
 * Marks the app as running, saves any action passed in "ExtraData" to preferences for a later
 * screen, and asks for a push token while none is stored. It then starts IntroActivity or
 * MainActivity, depending on the stored "numRun" count, and finishes itself.
 */
package easy.to.read.kjv.bible.ui;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.READ_PHONE_STATE;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import java.util.Arrays;

import easy.to.read.kjv.bible.BaseActivity;
import easy.to.read.kjv.bible.MainActivity;
import easy.to.read.kjv.bible.activities.IntroActivity;
import easy.to.read.kjv.bible.push.PushMessagingService;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * The launcher. It queues a notification's action as "ExtraData", registers for push messages
 * once, and opens the intro on the first run, the home screen after that.
 */
public class LaunchActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appInfo.setAppRunning(this, true);
        String extra = getIntent().getStringExtra("ExtraData");
        // The value is written only when the extra is present, so an action queued earlier
        // survives a plain launch.
        if (extra != null) prefs.edit().putString("ExtraData", extra).apply();
        if (prefs.getString("registration_id", "").isEmpty()) {
            PushMessagingService.getInstance().registerToken(this);
        }

        Intent next;
        // A count of 0 means the first run: the intro gets the permission and overlay state as
        // they are now, plus the maker checks.
        if (prefs.getInt("numRun", 0) == 0) {
            String maker = Build.MANUFACTURER.toLowerCase();
            next = new Intent(this, IntroActivity.class);
            next.putExtra("Perm_Location", EasyPermissions.hasPermissions(this, ACCESS_COARSE_LOCATION));
            next.putExtra("Perm_State", EasyPermissions.hasPermissions(this, READ_PHONE_STATE));
            // canDrawOverlays exists only from API 23, and below that the extra is false.
            next.putExtra("Perm_Overlay", Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Settings.canDrawOverlays(this));
            // The maker name is lowercased first, so "HUAWEI" matches "huawei".
            next.putExtra("Is_Chinese", Arrays.asList("huawei", "honor", "oppo", "vivo", "realme").contains(maker));
            next.putExtra("Is_Xiaomi", maker.equals("xiaomi"));
        } else {
            next = new Intent(this, MainActivity.class);
            next.putExtra("sweptAlemeth", "Splash");
        }
        startActivity(next);
        // Finishing here means Back on the next screen does not return to this one.
        finish();
    }
}
