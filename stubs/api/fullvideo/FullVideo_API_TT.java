// Stand-in for the ad SDK's full-screen video API (api.fullvideo, not served): only its listener.
package api.fullvideo;

public class FullVideo_API_TT {

    public interface TTFullVideoListener {
        void onSkippedVideo();

        void onVideoComplete();

        void onFullScreenVideoCachedReady();

        void onError(int code, String msg);

        void onObShow();

        void onObVideoBarClick();

        void onObClose();
    }
}
