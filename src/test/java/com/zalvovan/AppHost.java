package com.zalvovan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.zalvovan.gui.MainActivity;
import com.zalvovan.player.PlayerService;
import com.zalvovan.recorder.service.RecorderService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAudioRecord;

import java.util.HashMap;
import java.util.Map;

/**
 * Does Android's part for the app under Robolectric: creates the services the app starts or
 * binds, hands them their binders and start intents, and runs the main looper. The microphone
 * gives silence in real time unless a test sets another audio source.
 */
public class AppHost {

    public final Application app = RuntimeEnvironment.getApplication();
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private int startId;
    private ActivityController<MainActivity> main;

    public AppHost() {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return sizeInBytes;
            }
        });
    }

    /**
     * The service, created as Android creates it on its first start or bind; its binder is what
     * bindService hands out.
     */
    public <T extends Service> T service(Class<T> serviceClass) {
        ServiceController<? extends Service> controller = services.get(serviceClass.getName());
        if (controller == null) {
            controller = Robolectric.buildService(serviceClass).create();
            services.put(serviceClass.getName(), controller);
            shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, serviceClass),
                    controller.get().onBind(new Intent(app, serviceClass)));
        }
        return serviceClass.cast(controller.get());
    }

    /**
     * Hands each start intent the app sent to its service and runs the main looper, until
     * nothing is left to do.
     */
    public void run() {
        Intent intent;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            intent = shadowOf(app).getNextStartedService();
            if (intent != null) {
                try {
                    Class<? extends Service> serviceClass = Class.forName(intent.getComponent().getClassName())
                            .asSubclass(Service.class);
                    service(serviceClass).onStartCommand(intent, 0, ++startId);
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
            }
        } while (intent != null);
    }

    /**
     * Starts MainActivity as the launcher does, with the recorder and player services up.
     */
    public ActivityController<MainActivity> startMain() {
        service(RecorderService.class);
        service(PlayerService.class);
        main = Robolectric.buildActivity(MainActivity.class).setup();
        run();
        return main;
    }

    /**
     * Hands the broadcast to each manifest receiver that takes it, as Android does; run() then
     * delivers what they started.
     */
    public void broadcast(Intent intent) {
        for (ResolveInfo info : app.getPackageManager().queryBroadcastReceivers(intent, 0)) {
            try {
                BroadcastReceiver receiver = (BroadcastReceiver) Class.forName(info.activityInfo.name)
                        .getDeclaredConstructor().newInstance();
                receiver.onReceive(app, intent);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Destroys the activity and the services, which ends the recording thread.
     */
    public void stop() {
        if (main != null) {
            main.pause().stop().destroy();
        }
        for (ServiceController<? extends Service> controller : services.values()) {
            controller.destroy();
        }
        services.clear();
        ShadowAudioRecord.clearSource();
    }
}
