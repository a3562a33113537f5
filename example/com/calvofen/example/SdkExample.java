/*
 * Drives the SDK's public calls inside one Robolectric test and prints each result. run() first
 * registers a fake AVC encoder with the shadow codec list. It then runs five stages in a fixed
 * order: media, token, environment, telemetry and voice engine. Host state is faked through
 * Robolectric shadows on the shared Application before the SDK code that reads it runs. In the
 * media stage, the listener sets the remoteStream field and the attach call reads it; settle()
 * turns the SDK's promises into blocking waits.
 */
package com.calvofen.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.media.MediaFormat;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.calvofen.android.media.MediaEngine.StreamListener;
import com.calvofen.android.media.MediaStream;
import com.calvofen.android.media.SdpCandidate;
import com.calvofen.android.media.errors.MediaEngineException;
import com.calvofen.android.media.utils.VideoCapturerBundle;
import com.calvofen.android.media.utils.VideoCapturerProvider;
import com.calvofen.promise.Promise;
import com.calvofen.sdk.authent.KeySecretThroughOAuthTokenResponseProvider;
import com.calvofen.sdk.authent.token.TokenCallback;
import com.calvofen.sdk.media.ConferencePowerLock;
import com.calvofen.sdk.media.MediaSDK;
import com.calvofen.sdk.media.audio.SoundManager;
import com.calvofen.sdk.media.peer.PendingPeerCallback;
import com.calvofen.sdk.media.peer.SdpDescription;
import com.calvofen.sdk.services.AudioService;
import com.calvofen.sdk.services.ConferenceService;
import com.calvofen.sdk.services.SensorsService;
import com.calvofen.sdk.services.localstats.LocalStatsParticipantInfo;
import com.calvofen.sdk.services.localstats.events.LocalStatsUserChangeEvent;
import com.calvofen.sdk.services.telemetry.codec.Codec;
import com.calvofen.sdk.services.telemetry.network.CarrierInfo;
import com.calvofen.sdk.services.telemetry.network.NetworkInformationProvider;
import com.calvofen.sdk.services.telemetry.network.wifi.Wifi;
import com.calvofen.sdk.utils.AudioUtils;
import com.calvofen.sdk.utils.CalvofenEnvironmentHolder;
import com.calvofen.stats.LocalStats;
import com.calvofen.stats.RTCInboundRTPStreamStats;
import com.zalsalin.voice.devicemanagement.OpenSlesSupport;
import com.zalsalin.voice.devicemanagement.mode.AudioMode;

import host.oauth.OAuthServerStandIn;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.AudioDeviceInfoBuilder;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;
import org.webrtc.CapturerObserver;
import org.webrtc.SurfaceTextureHelper;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoSink;

/**
 * Runs the SDK's public calls as a caller does, under Robolectric as the Android host, and prints
 * what comes back. Run it with: mvn -B test -Dtest=SdkExample
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.calvofen.sdk.services.localstats")
public class SdkExample {

    /**
     * The Robolectric application; every stage passes it as the Context and reaches system
     * services, and their shadows, through it.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by the listener's onStreamAdded and read by attachMediaStream in media(); it stays null
     * until that callback has run.
     */
    private MediaStream remoteStream;

    private static void print(String line) {
        System.out.println("[example] " + line);
    }

    /**
     * The codec is registered before the stages, so it is in place before any of them reads the
     * codec list.
     */
    @Test
    public void run() throws Exception {
        // The host's part: one video codec on the platform, before anything reads the codec list.
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("example.avc.encoder").setIsEncoder(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(MediaFormat.createVideoFormat("video/avc", 640, 480)).setColorFormats(new int[0]).build())
                .build());
        media();
        token();
        environment();
        telemetry();
        voiceEngine();
    }

    /** The host's part: a camera that only says what it is asked to do. */
    private static class FakeCamera implements VideoCapturer {
        /**
         * Keeps nothing, not even the observer, so no frame ever reaches the engine from this
         * camera.
         */
        public void initialize(SurfaceTextureHelper helper, Context context, CapturerObserver observer) {
            print("camera initialised");
        }

        /**
         * Prints the format asked for; width 640, height 480 and frameRate 30 print 640x480@30.
         */
        public void startCapture(int width, int height, int frameRate) {
            print("camera capturing " + width + "x" + height + "@" + frameRate);
        }

        public void stopCapture() {
            print("camera stopped");
        }

        public void dispose() {
        }
    }

    private void media() throws Exception {
        // Ignores the preference and answers a new FakeCamera at 640x480 and 30 frames per second
        // on every call.
        VideoCapturerProvider provider = new VideoCapturerProvider() {
            public VideoCapturerBundle createVideoCapturer(String preference) {
                return new VideoCapturerBundle(new FakeCamera(), 640, 480, 30);
            }

            public void onVideoCapturerDisposed(VideoCapturer videoCapturer) {
            }
        };
        StreamListener listener = new StreamListener() {
            public void onIceCandidateDiscovered(String peerId, SdpCandidate[] candidates) {
                for (SdpCandidate candidate : candidates)
                    print("local candidate for " + peerId + ": " + candidate.sdpMid + " " + candidate.sdp);
            }

            public void onPeerConnectionError(String peerId, Throwable throwable) {
                print("peer error: " + throwable);
            }

            public void onStreamAdded(String peerId, MediaStream mediaStream) {
                // Kept for the attach step below; a later stream from any peer replaces it.
                remoteStream = mediaStream;
                print("stream added from " + peerId + ": " + mediaStream.label());
            }

            public void onStreamUpdated(String peerId, MediaStream mediaStream) {
            }

            public void onStreamRemoved(String peerId) {
            }

            public void onScreenStreamAdded(String peerId, MediaStream mediaStream) {
            }

            public void onScreenStreamRemoved(String peerId) {
            }

            public void onShutdown() {
                print("media shut down");
            }

            public void onDvcError(String code, String message) {
                print("engine error " + code + ": " + message);
            }
        };

        // Everything after this, audioRoute included, works on this one engine until stop() at the
        // end of media().
        MediaSDK sdk = new MediaSDK(app, "session", provider, listener, false, false, false, null);
        print("audio started: " + sdk.startAudio() + ", video started: " + sdk.startVideo());

        // A minimal offer with one audio m-line whose mid is audio and whose msid names
        // remote-stream; lines end in CRLF, as SDP uses.
        String offer = "v=0\r\nm=audio 9 RTP/AVP 0\r\na=mid:audio\r\na=msid:remote-stream track\r\n";
        // The one host candidate has sdpMid audio and m-line index 0, matching the offer's only
        // m-line.
        List<SdpCandidate> candidates = Arrays.asList(
                new SdpCandidate("audio", 0, "candidate:1 1 udp 2122260223 127.0.0.1 50000 typ host"));
        // The answer, or the engine's error, comes back through this callback rather than as a
        // return value.
        sdk.createAnswerForPeer("peer-1", 1, new SdpDescription("offer", offer), candidates, true, new PendingPeerCallback() {
            public void onSuccess(SdpDescription description) {
                print("answer (" + description.type + "):\n" + description.sdp);
            }

            public void onError(MediaEngineException error) {
                print("no answer: " + error.getMessage());
            }
        });

        VideoSink sink = new VideoSink() {
        };
        // Uses whatever onStreamAdded stored; if that callback has not fired by now, remoteStream
        // is null here.
        print("remote stream attached: " + sdk.attachMediaStream(sink, remoteStream));

        sdk.mute();
        print("muted: " + sdk.isMuted());
        // The map is passed in empty and printed after the call, so whatever the SDK puts into it
        // shows up.
        HashMap<String, Float> levels = new HashMap<>();
        sdk.fetchTalkingLevels(levels);
        print("talking levels: " + levels + ", local level: " + sdk.fetchTalkingLevel());
        // Only whether stats exist for peer-1 is printed, through the null check, not their
        // content.
        print("stats of peer-1: " + (null != sdk.getMediaStats("peer-1")) + ", alarms: " + sdk.getAlarmsStatus());
        // settle waits up to five seconds for the dump, so this prints the dump, its error, or
        // null.
        print("client dump: " + settle(sdk.createDvcClientDump()));

        audioRoute(sdk);

        print("stopped: " + settle(sdk.stop()));
    }

    /** In that conference, the route picked from a wired headset and a Bluetooth device. */
    private void audioRoute(MediaSDK sdk) {
        // The devices are attached before SoundManager is made and before devices() below runs, so
        // both can see them.
        attach(AudioDeviceInfo.TYPE_WIRED_HEADSET, AudioDeviceInfo.TYPE_BLUETOOTH_SCO);
        ConferenceService conference = new ConferenceService();
        conference.setMedia(sdk);
        SoundManager soundManager = new SoundManager(app);
        AudioService audioService = new AudioService(soundManager);
        SensorsService sensors = new SensorsService(new ConferencePowerLock(app));
        AudioUtils.tryConnectFirst(conference, sensors, audioService, soundManager, soundManager.devices(), null);
        // Shows which of the two attached devices tryConnectFirst picked.
        print("audio route: " + soundManager.currentRoute());
    }

    /** The host's part: output devices, each with its type as its platform id. */
    private void attach(int... types) {
        AudioDeviceInfo[] devices = new AudioDeviceInfo[types.length];
        for (int i = 0; i < types.length; i++) {
            devices[i] = AudioDeviceInfoBuilder.newBuilder().setType(types[i]).build();
            // Sets the id inside the port's handle to the type, so getId() returns the type.
            // MediaDevice.platformConnectionState matches devices by getId(), and the distinct ids
            // keep the headset and the Bluetooth device apart.
            ReflectionHelpers.setField(ReflectionHelpers.getField(devices[i].getPort(), "mHandle"), "mId", types[i]);
        }
        AudioManager audioManager = app.getSystemService(AudioManager.class);
        // The same devices become both the output list, which getDevices(GET_DEVICES_OUTPUTS)
        // reads, and the communication device list.
        shadowOf(audioManager).setOutputDevices(Arrays.asList(devices));
        shadowOf(audioManager).setAvailableCommunicationDevices(Arrays.asList(devices));
    }

    private void token() throws Exception {
        // A local OAuth server that knows the key and secret passed to the provider below.
        OAuthServerStandIn server = new OAuthServerStandIn("key", "secret");
        KeySecretThroughOAuthTokenResponseProvider provider = new KeySecretThroughOAuthTokenResponseProvider(
                "key", "secret", "example/1.0", server.baseUrl(), error -> print("authentication error: " + error));
        // Counted down by either callback, so the wait below ends on a token or on an error.
        CountDownLatch latch = new CountDownLatch(1);
        // With refresh false, getToken answers a held token at once; otherwise it asks its
        // RefreshTokenCallback for a new one.
        provider.getToken(false, new TokenCallback() {
            public void ok(String token) {
                print("token: " + token);
                latch.countDown();
            }

            public void error(Throwable throwable) {
                print("no token: " + throwable);
                latch.countDown();
            }
        });
        // Retrofit answers on the main looper.
        for (int i = 0; i < 500 && latch.getCount() > 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            latch.await(10, TimeUnit.MILLISECONDS);
        }
        server.stop();
    }

    private void environment() {
        // The URLs are printed once before setRegion("eu") and once after, so the region's effect
        // shows.
        CalvofenEnvironmentHolder holder = new CalvofenEnvironmentHolder(app);
        print("server " + holder.getServerUrl() + ", socket " + holder.getSocketUrl());
        holder.setRegion("eu");
        print("in region eu: server " + holder.getServerUrl() + ", socket " + holder.getSocketUrl());
    }

    private void telemetry() {
        for (Codec codec : Codec.list())
            print("codec " + codec.name + " encoder " + codec.encoder + " " + codec.mime);

        // The Wi-Fi and SIM values are set on the shadows before NetworkInformationProvider is
        // made, and then read back through it.
        shadowOf(app.getSystemService(WifiManager.class)).setConnectionInfo(new WifiInfo.Builder()
                .setSsid("example".getBytes()).setBssid("02:00:00:00:00:01").setRssi(-55).build());
        shadowOf(app.getSystemService(TelephonyManager.class)).setSimOperatorName("Example Mobile");
        NetworkInformationProvider network = new NetworkInformationProvider(app);
        Wifi wifi = network.wifiInfo();
        print("wifi " + wifi.ssid + " " + wifi.bssid + " rssi " + wifi.rssi);
        for (CarrierInfo carrier : network.carriers())
            print("carrier " + carrier.displayName);

        // Registered only for this loop, so onParticipantChange prints the events raised by these
        // samples.
        EventBus.getDefault().register(this);
        LocalStatsParticipantInfo participant = new LocalStatsParticipantInfo("user-1");
        // Ten samples 500 ms apart: packetsReceived climbs to 20 by the third sample, stays at 20
        // through the ninth (from 1.0 s to 4.0 s), then reaches 30 at 4.5 s.
        for (long packets : new long[] {0, 10, 20, 20, 20, 20, 20, 20, 20, 30}) {
            RTCInboundRTPStreamStats stat = new RTCInboundRTPStreamStats();
            stat.mediaType = "audio";
            stat.packetsReceived = packets;
            participant.addFromLocalStats(new LocalStats(Arrays.asList(stat)));
            // Moves the Robolectric system clock on, so each sample is 500 ms after the last; the
            // class's @Config instruments the localstats package under Robolectric.
            ShadowSystemClock.advanceBy(Duration.ofMillis(500));
        }
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus's default thread mode calls this on the posting thread.
     */
    @Subscribe
    public void onParticipantChange(LocalStatsUserChangeEvent event) {
        print("participant " + event.userId + ": " + event.previous + " -> " + event.current);
    }

    private void voiceEngine() throws Exception {
        // As the native voice engine does: made with its handle, then started.
        OpenSlesSupport support = new OpenSlesSupport(app, 1L);
        support.start();
        for (com.zalsalin.voice.devicemanagement.devices.AudioDeviceInfo device : support.getAudioDevices())
            print("voice device " + device);
        // Asks for Bluetooth SCO by its platform type constant and prints what setAudioRoute
        // returns.
        print("route to " + AudioDeviceInfo.TYPE_BLUETOOTH_SCO + ": " + support.setAudioRoute(AudioDeviceInfo.TYPE_BLUETOOTH_SCO));
        // getMode is read after setMode, so the print shows whether the mode took.
        print("mode IN_COMMUNICATION: " + support.setMode(AudioMode.IN_COMMUNICATION.getId()) + ", now " + support.getMode());
        print("dump:\n" + support.dump("  ", "  "));
        support.destroy();
    }

    /** Waits for a promise: its value, or its error. */
    private static Object settle(Promise<?> promise) throws InterruptedException {
        // The error callback is chained onto the promise that then returns; it still sees this
        // promise's rejection, because then passes the error on. Both callbacks run at once if the
        // promise has already settled.
        CountDownLatch latch = new CountDownLatch(1);
        // A one-slot array lets the lambdas store the outcome, because they can capture only
        // effectively final locals.
        Object[] out = new Object[1];
        promise.then(value -> {
            out[0] = value;
            latch.countDown();
        }).error(error -> {
            out[0] = error;
            latch.countDown();
        });
        // The await's timeout result is ignored; an unsettled promise after five seconds returns
        // null, the same as a promise resolved with null.
        latch.await(5, TimeUnit.SECONDS);
        return out[0];
    }
}
