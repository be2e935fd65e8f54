package com.zalvovan;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.zalvovan.autorecorder.R;
import com.zalvovan.gui.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private final AppHost host = new AppHost();

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void mainActivityShowsRecorderState() {
        MainActivity activity = host.startMain().get();
        TextView state = activity.findViewById(R.id.record_control_state);
        assertEquals(activity.getString(R.string.recorder_state_ready), state.getText().toString());
    }
}
