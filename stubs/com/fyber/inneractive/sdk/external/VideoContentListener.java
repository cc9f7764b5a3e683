/* Stand-in for the Fyber Inneractive SDK 7.x: VideoContentListener, the callbacks of a video content controller. */
package com.fyber.inneractive.sdk.external;

public interface VideoContentListener {

    void onProgress(int totalDurationInMsec, int positionInMsec);

    void onCompleted();

    void onPlayerError();
}
