// Stand-in for the native stream behind MediaStream's native method (the native media engine's,
// which can't run on this host): it answers the label that the engine stand-in gave the stream.
package host.media;

import com.calvofen.android.media.MediaStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(MediaStream.class)
public class ShadowMediaStream {

    @Implementation
    protected String GetLabel(long streamNativePointer) {
        return ShadowMediaEngine.sStreamLabels.get(streamNativePointer);
    }
}
