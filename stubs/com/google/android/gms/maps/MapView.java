// Stand-in for Play Services Maps' MapView: an empty FrameLayout holding one GoogleMap stand-in.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A view showing a map.
 */
public class MapView extends FrameLayout {
    private final GoogleMap map = new GoogleMap();

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Nothing to restore. */
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public GoogleMap getMap() {
        return map;
    }
}
