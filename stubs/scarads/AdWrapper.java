// Stand-in for the ad SDK (not rebuilt here): a loaded ad that can be shown.
package scarads;

import android.app.Activity;

public interface AdWrapper {
    void show(Activity activity);
}
