/*
 * Stand-in for a Cast device and for the Google Play services that reach it, in Robolectric runs:
 * neither can be had here. The Cast libraries stay the real packages. These shadows take Play
 * services' place (its availability, the API client, Cast.CastApi's link to the device) and a
 * MediaRouteProvider puts one device on the network. The device runs the receiver's side of the
 * Cast media channel: it answers LOAD, PLAY, PAUSE, SEEK, STOP, SET_VOLUME and GET_STATUS with
 * MEDIA_STATUS messages, and its position follows the clock while it plays.
 */
package stubs.cast;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import androidx.mediarouter.media.MediaRouteDescriptor;
import androidx.mediarouter.media.MediaRouteProvider;
import androidx.mediarouter.media.MediaRouteProviderDescriptor;
import androidx.mediarouter.media.MediaRouter;

import com.google.android.gms.cast.ApplicationMetadata;
import com.google.android.gms.cast.Cast;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.CastMediaControlIntent;
import com.google.android.gms.cast.LaunchOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.BaseImplementation;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * The shadows PlayServices, ApiClientBuilder and CastApiLink go in a test's
 * {@code @Config(shadows = ...)}; until {@link #install}, Play services are missing.
 */
public final class CastStandIn {
    public static final String DEVICE_NAME = "Living room TV";

    /** The device on the network, or null. */
    public static Device device;

    private CastStandIn() {
    }

    /** Play services are present and the device, which runs that receiver app, is on the network. */
    public static Device install(Context context, String applicationId) {
        device = new Device();
        MediaRouter.getInstance(context).addProvider(new DeviceRouteProvider(context, device, applicationId));
        return device;
    }

    public static void uninstall() {
        device = null;
    }

    private static final Handler main = new Handler(Looper.getMainLooper());

    /** The receiver: the app launched on the device and its media session. */
    public static final class Device {
        public String applicationId;
        public String playerState = "IDLE";
        public JSONObject customData;
        public double volume = 1;
        private final Map<String, Cast.MessageReceivedCallback> channels = new HashMap<>();
        private final CastDevice castDevice = newCastDevice();
        private int mediaSessionId;
        private double currentTime;
        private long since;
        private JSONObject media;

        /** Seconds into the loaded media. */
        public double position() {
            return "PLAYING".equals(playerState) ? currentTime + (SystemClock.elapsedRealtime() - since) / 1000.0 : currentTime;
        }

        private void setState(String state, double at) {
            playerState = state;
            currentTime = at;
            since = SystemClock.elapsedRealtime();
        }

        void onMessage(String namespace, String message) throws JSONException {
            JSONObject in = new JSONObject(message);
            switch (in.getString("type")) {
                case "LOAD":
                    mediaSessionId++;
                    media = in.getJSONObject("media");
                    customData = in.has("customData") ? in.getJSONObject("customData") : media.optJSONObject("customData");
                    setState(in.optBoolean("autoplay", true) ? "PLAYING" : "PAUSED", in.optDouble("currentTime", 0));
                    break;
                case "PLAY":
                    setState("PLAYING", position());
                    break;
                case "PAUSE":
                    setState("PAUSED", position());
                    break;
                case "SEEK":
                    String resume = in.optString("resumeState");
                    setState(resume.isEmpty() ? playerState : resume.equals("PLAYBACK_START") ? "PLAYING" : "PAUSED",
                            in.getDouble("currentTime"));
                    break;
                case "STOP":
                    setState("IDLE", 0);
                    media = null;
                    break;
                case "SET_VOLUME":
                    volume = in.getJSONObject("volume").optDouble("level", volume);
                    break;
                case "GET_STATUS":
                    break;
                default:
                    send(namespace, new JSONObject().put("type", "INVALID_REQUEST").put("requestId", in.getLong("requestId")));
                    return;
            }
            sendStatus(namespace, in.getLong("requestId"));
        }

        private void sendStatus(String namespace, long requestId) throws JSONException {
            JSONObject status = new JSONObject().put("mediaSessionId", mediaSessionId)
                    .put("playerState", playerState).put("currentTime", position()).put("playbackRate", 1)
                    .put("supportedMediaCommands", 15)
                    .put("volume", new JSONObject().put("level", volume).put("muted", false));
            if (media != null) {
                status.put("media", media);
            }
            if (customData != null) {
                status.put("customData", customData);
            }
            JSONArray statuses = media == null && mediaSessionId == 0 ? new JSONArray() : new JSONArray().put(status);
            send(namespace, new JSONObject().put("type", "MEDIA_STATUS").put("requestId", requestId).put("status", statuses));
        }

        /** Answers come later, as over the network. */
        private void send(String namespace, JSONObject message) {
            main.post(() -> {
                Cast.MessageReceivedCallback channel = channels.get(namespace);
                if (channel != null) {
                    channel.onMessageReceived(castDevice, namespace, message.toString());
                }
            });
        }

        private static CastDevice newCastDevice() {
            try {
                Constructor<CastDevice> c = CastDevice.class.getDeclaredConstructor(String.class, String.class,
                        String.class, String.class, String.class, int.class, List.class, int.class, int.class,
                        String.class, String.class, int.class, String.class, byte[].class, String.class);
                c.setAccessible(true);
                return c.newInstance("standin-1", null, DEVICE_NAME, "Stand-in", "1", 8009,
                        Collections.emptyList(), 5, 0, "standin-1", null, -1, null, null, null);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Publishes the device's route: a Cast device that runs the given receiver app. */
    static final class DeviceRouteProvider extends MediaRouteProvider {
        DeviceRouteProvider(Context context, Device device, String applicationId) {
            super(context);
            Bundle extras = new Bundle();
            device.castDevice.putInBundle(extras);
            IntentFilter filter = new IntentFilter();
            filter.addCategory(CastMediaControlIntent.categoryForCast(applicationId));
            setDescriptor(new MediaRouteProviderDescriptor.Builder().addRoute(
                    new MediaRouteDescriptor.Builder("standin-1", DEVICE_NAME).setExtras(extras).setEnabled(true)
                            .setPlaybackType(MediaRouter.RouteInfo.PLAYBACK_TYPE_REMOTE).addControlFilter(filter)
                            .build()).build());
        }
    }

    @Implements(GoogleApiAvailability.class)
    public static class PlayServices {
        @Implementation
        protected int isGooglePlayServicesAvailable(Context context) {
            // Availability here depends only on whether install has put a device on the network.
            // The real GoogleApiAvailability checks the installed Play services app and can also
            // return other codes, such as one saying an update is required.
            return device != null ? ConnectionResult.SUCCESS : ConnectionResult.SERVICE_MISSING;
        }
    }

    @Implements(GoogleApiClient.Builder.class)
    public static class ApiClientBuilder {
        @RealObject
        private GoogleApiClient.Builder real;
        private Context context;
        private final List<GoogleApiClient.ConnectionCallbacks> connected = new ArrayList<>();
        private final List<GoogleApiClient.OnConnectionFailedListener> failed = new ArrayList<>();

        @Implementation
        protected void __constructor__(Context context) {
            this.context = context;
        }

        @Implementation
        protected GoogleApiClient.Builder addApi(Api<?> api, Api.ApiOptions.HasOptions options) {
            // The API and its options are dropped here, whereas the real builder registers them.
            // So the built client treats every API as added.
            return real;
        }

        @Implementation
        protected GoogleApiClient.Builder addConnectionCallbacks(GoogleApiClient.ConnectionCallbacks callbacks) {
            connected.add(callbacks);
            return real;
        }

        @Implementation
        protected GoogleApiClient.Builder addOnConnectionFailedListener(GoogleApiClient.OnConnectionFailedListener listener) {
            failed.add(listener);
            return real;
        }

        @Implementation
        protected GoogleApiClient build() {
            // A Client is built even when no API was added, whereas the real builder refuses to
            // build without at least one API.
            return new Client(context, connected, failed);
        }
    }

    /** Connects to the device while it is on the network; runs the Cast library's calls itself. */
    static final class Client extends GoogleApiClient {
        private final Context context;
        private final List<ConnectionCallbacks> connectedCallbacks;
        private final List<OnConnectionFailedListener> failedListeners;
        private boolean connecting;
        private boolean connected;

        Client(Context context, List<ConnectionCallbacks> connected, List<OnConnectionFailedListener> failed) {
            this.context = context;
            this.connectedCallbacks = connected;
            this.failedListeners = failed;
        }

        @Override
        public void connect() {
            connecting = true;
            // Whether the connection succeeds depends on whether a device is present when the
            // posted task runs, not on Play services. Failure always reports NETWORK_ERROR.
            main.post(() -> {
                connecting = false;
                connected = device != null;
                if (connected) {
                    for (ConnectionCallbacks c : connectedCallbacks) c.onConnected(null);
                } else {
                    for (OnConnectionFailedListener l : failedListeners) l.onConnectionFailed(new ConnectionResult(ConnectionResult.NETWORK_ERROR));
                }
            });
        }

        @Override
        public <A extends Api.AnyClient, T extends BaseImplementation.ApiMethodImpl<? extends Result, A>> T execute(T call) {
            try {
                // The call runs at once on this thread with no service client, whereas the real
                // client hands it to Play services. Its result is therefore set before execute
                // returns.
                call.run(null);
            } catch (android.os.DeadObjectException e) {
                throw new IllegalStateException(e);
            }
            return call;
        }

        @Override
        public Context getContext() {
            return context;
        }

        @Override
        public Looper getLooper() {
            return Looper.getMainLooper();
        }

        @Override
        public void disconnect() {
            connected = false;
        }

        @Override
        public boolean isConnected() {
            return connected;
        }

        @Override
        public boolean isConnecting() {
            return connecting;
        }

        @Override
        public void reconnect() {
            disconnect();
            connect();
        }

        @Override
        public boolean hasConnectedApi(Api<?> api) {
            // This returns true for any API while connected, since addApi records none.
            return connected;
        }

        @Override
        public ConnectionResult getConnectionResult(Api<?> api) {
            return new ConnectionResult(connected ? ConnectionResult.SUCCESS : ConnectionResult.NETWORK_ERROR);
        }

        @Override
        public ConnectionResult blockingConnect() {
            // Blocking connects throw here, whereas the real client blocks until the connection
            // succeeds or fails.
            throw new UnsupportedOperationException();
        }

        @Override
        public ConnectionResult blockingConnect(long time, TimeUnit unit) {
            throw new UnsupportedOperationException();
        }

        @Override
        public PendingResult<Status> clearDefaultAccountAndReconnect() {
            throw new UnsupportedOperationException();
        }

        @Override
        public void stopAutoManage(androidx.fragment.app.FragmentActivity activity) {
        }

        @Override
        public void registerConnectionCallbacks(ConnectionCallbacks callbacks) {
            connectedCallbacks.add(callbacks);
        }

        @Override
        public boolean isConnectionCallbacksRegistered(ConnectionCallbacks callbacks) {
            return connectedCallbacks.contains(callbacks);
        }

        @Override
        public void unregisterConnectionCallbacks(ConnectionCallbacks callbacks) {
            connectedCallbacks.remove(callbacks);
        }

        @Override
        public void registerConnectionFailedListener(OnConnectionFailedListener listener) {
            failedListeners.add(listener);
        }

        @Override
        public boolean isConnectionFailedListenerRegistered(OnConnectionFailedListener listener) {
            return failedListeners.contains(listener);
        }

        @Override
        public void unregisterConnectionFailedListener(OnConnectionFailedListener listener) {
            failedListeners.remove(listener);
        }

        @Override
        public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
        }
    }

    /** Cast.CastApi's calls, carried to the device. */
    @Implements(className = "com.google.android.gms.cast.Cast$CastApi$zza")
    public static class CastApiLink {
        private static Device device() {
            if (device == null) {
                throw new IllegalStateException("No Cast device");
            }
            return device;
        }

        @Implementation
        protected void requestStatus(GoogleApiClient client) {
            // This only checks that a device exists. The real call asks the device for its status
            // and answers through the app's Cast listener, but nothing is sent here.
            device();
        }

        @Implementation
        protected PendingResult<Status> sendMessage(GoogleApiClient client, String namespace, String message) {
            try {
                device().onMessage(namespace, message);
                // Any namespace is handled as the media channel. Success is reported once the
                // device has processed the message, whether or not a receiver app was launched.
                return PendingResults.immediatePendingResult(Status.RESULT_SUCCESS);
            } catch (JSONException e) {
                return PendingResults.immediatePendingResult(new Status(2001));
            }
        }

        @Implementation
        protected PendingResult<Cast.ApplicationConnectionResult> launchApplication(GoogleApiClient client, String applicationId, LaunchOptions options) {
            Device d = device();
            d.applicationId = applicationId;
            ApplicationMetadata metadata;
            try {
                Constructor<ApplicationMetadata> c = ApplicationMetadata.class.getDeclaredConstructor(String.class,
                        String.class, List.class, List.class, String.class, android.net.Uri.class, String.class, String.class);
                c.setAccessible(true);
                metadata = c.newInstance(applicationId, "Receiver " + applicationId, null,
                        Collections.singletonList("urn:x-cast:com.google.cast.media"), null, null, null, null);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            return PendingResults.immediatePendingResult(new Cast.ApplicationConnectionResult() {
                public ApplicationMetadata getApplicationMetadata() {
                    return metadata;
                }

                public String getApplicationStatus() {
                    return "Ready";
                }

                public String getSessionId() {
                    return "session-" + applicationId;
                }

                // This always reports a fresh launch, whereas the real result reports false when
                // it joins an app that is already running. The launch options are ignored.
                public boolean getWasLaunched() {
                    return true;
                }

                public Status getStatus() {
                    return Status.RESULT_SUCCESS;
                }
            });
        }

        @Implementation
        protected PendingResult<Status> leaveApplication(GoogleApiClient client) {
            return PendingResults.immediatePendingResult(Status.RESULT_SUCCESS);
        }

        @Implementation
        protected PendingResult<Status> stopApplication(GoogleApiClient client) {
            Device d = device();
            d.applicationId = null;
            d.setState("IDLE", 0);
            return PendingResults.immediatePendingResult(Status.RESULT_SUCCESS);
        }

        @Implementation
        protected PendingResult<Status> stopApplication(GoogleApiClient client, String sessionId) {
            // The session ID is ignored, so this stops whatever app is running, unlike the real
            // call, which stops only the app with that session.
            return stopApplication(client);
        }

        @Implementation
        protected void setVolume(GoogleApiClient client, double volume) {
            device().volume = volume;
        }

        @Implementation
        protected double getVolume(GoogleApiClient client) {
            return device().volume;
        }

        @Implementation
        protected String getApplicationStatus(GoogleApiClient client) {
            // A fixed status text stands in for what the receiver app itself would report.
            return device().applicationId != null ? "Ready" : null;
        }

        @Implementation
        protected void setMessageReceivedCallbacks(GoogleApiClient client, String namespace, Cast.MessageReceivedCallback callback) {
            device().channels.put(namespace, callback);
        }

        @Implementation
        protected void removeMessageReceivedCallbacks(GoogleApiClient client, String namespace) {
            device().channels.remove(namespace);
        }
    }
}
