/*
 * Holds the wanted state of a video ad as integer codes and pushes it onto VideoAdContent. Changes
 * come from several sources: configureBehavior reads the content's behavior settings,
 * updateThreshold reacts to on-screen visibility, and the request methods handle play, mute and
 * end requests. Most of these then call applyState. applyState does nothing until launchState is 1
 * and a player exists. After that it shows the container once, plays or pauses, sets the sound,
 * shows the end screen or closes, and toggles the play button.
 */
package tv.melsadex.sdk.adContent.video;

public class PlayerState {
    private VideoAdContent adContent;

    // 0 = NOT_LAUNCHED, 1 = SHOULD_LAUNCH
    private int launchState;
    // 0 = SHOULD_PLAY, 1 = SHOULD_STOP
    private int playState;
    // 0 = SHOULD_SOUND_DISABLE, 1 = SHOULD_SOUND_UNMUTE, 2 = SHOULD_SOUND_MUTE
    private int soundState;
    // 0 = SHOULD_HIDE_ENDSCREEN, 1 = SHOULD_END
    private int endState;
    // 0 = SHOULD_SHOW_START_CLICK, 1 = SHOULD_HIDE_START_CLICK
    private int controlsState;

    private boolean containerShown;
    private boolean clicked;
    /**
     * The last visibility value from updateThreshold; configureBehavior reads it when videoStart
     * is "threshold".
     */
    private boolean thresholdReached;

    /**
     * Passed to the next mute or unmute in applyState and then cleared, so the flag applies once.
     */
    private boolean soundMuteRequested;


    public PlayerState(VideoAdContent adContent) {
        this.adContent = adContent;
        this.launchState = 0;
        // Starts stopped with the play button hidden.
        this.playState = 1;
        this.soundState = 0;
        this.endState = 0;
        this.controlsState = 1;
        this.containerShown = false;
        this.clicked = false;
        this.thresholdReached = false;
    }

    public void applyState() {
        // Nothing is applied before launch or while no player is available.
        if (launchState == 0
                || adContent == null
                || adContent.getVideoPlayer() == null) {
            return;
        }

        //CONTAINER
        if (!containerShown) {
            log("> requestShowContainer");
            adContent.showContainer();
            // showContainer runs once until reset clears this flag.
            containerShown = true;
        }

        // PLAY
        switch (playState) {
            case 0:
                if (!adContent.getVideoPlayer().isPlaying()) {
                    adContent.requestResumeDefault();
                }
                // Sound is applied only in the play case; states 0 and 2 both mute.
                switch (soundState) {
                    case 0:
                        // falls through to mute
                    case 2:
                        adContent.requestMute(soundMuteRequested);
                        break;
                    case 1:
                        adContent.requestUnmute(soundMuteRequested);
                        break;
                }
                soundMuteRequested = false;
                break;
            case 1:
                if (adContent.getVideoPlayer().isPlaying()) {
                    adContent.requestPause();
                }
                break;
        }

        // END
        switch (endState) {
            case 1:
                // "endscreen" shows the end screen; any other value closes the ad.
                if (adContent.getContentData().getContentBehavior().getEnd().equals("endscreen")) {
                    adContent.showEndScreen();
                } else {
                    adContent.requestClose();
                }
                break;
            case 0:
                // do nothing
                break;
        }

        // CONTROLS
        switch (controlsState) {
            case 0:
                adContent.setPlayButtonVisible(true);
                break;
            case 1:
                adContent.setPlayButtonVisible(false);
                break;
        }

        String state = "";
        state += launchState == 1 ? "SHOULD_LAUNCH" : "NOT_LAUNCHED";
        state += " ";
        state += playState == 0 ? "SHOULD_PLAY" : "SHOULD_STOP";
        state += " ";
        state += soundState == 0 ? "SHOULD_SOUND_DISABLE" : (soundState == 2 ? "SHOULD_SOUND_MUTE" : "SHOULD_SOUND_UNMUTE");
        state += " ";
        state += endState == 1 ? "SHOULD_END" : "SHOULD_HIDE_ENDSCREEN";
        log(state);
    }

    public void updateThreshold(boolean isOnScreen) {
        if (adContent == null || adContent.getContentData() == null) {
            return;
        }

        // Stored before the behavior check so isThresholdReached stays current even without
        // behavior settings.
        thresholdReached = isOnScreen;

        if (adContent.getContentData().getContentBehavior() == null) {
            return;
        }

        //LAUNCH
        if (adContent.getContentData().getContentBehavior().getLaunch().equals("threshold")) {
            if (isOnScreen) {
                // Passing true runs configureBehavior on the first visible launch;
                // thresholdReached is already set above, so a "threshold" videoStart resolves to
                // play.
                changeLaunchBehavior(1, true);
            }
        }

        // PLAY
        if (adContent.getContentData().getContentBehavior().getVideoStart().equals("threshold") && isOnScreen) {
            playState = 0;
        }

        // With "threshold", the video plays while visible unless it waits for a click. Example:
        // videoStart "click", not clicked, visible gives playState 1. Other pause values leave
        // playState as it is.
        switch (adContent.getContentData().getContentBehavior().getVideoPause()) {
            case "no":
                break;
            case "threshold":
                if (isOnScreen && (!adContent.getContentData().getContentBehavior().getVideoStart().equals("click") || clicked)) {
                    playState = 0;
                } else {
                    playState = 1;
                }
                break;
        }

        //SOUND
        if (soundState != 0 && adContent.getContentData().getContentBehavior().getSoundMute().equals("threshold") && isOnScreen) {
            log("Set sountState to SHOULD_SOUND_UNMUTE");
            soundState = 1;
        } else if (soundState != 0 && adContent.getContentData().getContentBehavior().getSoundMute().equals("threshold") && !isOnScreen) {
            log("Set sountState to SHOULD_SOUND_MUTE");
            soundState = 2;
        }

        this.applyState();
    }

    public void configureBehavior() {
        if (adContent == null) {
            return;
        }

        String logMessage = "> configureBehavior";

        // SOUND
        switch (adContent.contentData.getContentBehavior().getSoundStart().mType) {
            case "countdown":
            case "mute":
                logMessage += " SHOULD_SOUND_DISABLE";
                soundState = 0;
                break;
            case "unmute":
                logMessage += " SHOULD_SOUND_UNMUTE";
                soundState = 1;
                break;
        }

        // LAUNCH
        if (adContent.contentData.getContentBehavior().getLaunch().equals("auto")) {
            logMessage += " SHOULD_LAUNCH";
            // Passes false so changeLaunchBehavior does not call back into configureBehavior.
            changeLaunchBehavior(1, false);
        }

        // VIDEO PLAY BEHAVIOR
        if (adContent.contentData.getContentBehavior().getVideoStart().equals("auto")) {
            logMessage += " SHOULD_PLAY SHOULD_HIDE_START_CLICK";
            playState = 0;
            controlsState = 1;
        } else if (adContent.contentData.getContentBehavior().getVideoStart().equals("click")) {
            logMessage += " SHOULD_STOP SHOULD_SHOW_START_CLICK";
            playState = 1;
            controlsState = 0;
        } else if (adContent.contentData.getContentBehavior().getVideoStart().equals("threshold") && thresholdReached) {
            logMessage += " SHOULD_PLAY SHOULD_HIDE_START_CLICK";
            playState = 0;
            controlsState = 1;
        } else {
            logMessage += " SHOULD_STOP";
            playState = 1;
        }

        log(logMessage);
    }

    public void requestPlay() {
        log("requestPlay");
        controlsState = 1;
        playState = 0;
        this.applyState();
    }

    public void requestMute(boolean remoteControlled) {
        if (adContent == null) {
            return;
        }

        log("requestMute");
        soundState = 0;
        soundMuteRequested = remoteControlled;
        // When closing is allowed, the request goes straight to adContent; otherwise applyState
        // handles it, and it mutes only if playState is 0.
        if (adContent.isCloseAllowed()) {
            adContent.requestMute(remoteControlled);
        } else {
            this.applyState();
        }
    }

    public void requestUnMute(boolean remoteControlled) {
        if (adContent == null) {
            return;
        }

        log("requestUnMute");
        soundState = 1;
        soundMuteRequested = remoteControlled;
        if (adContent.isCloseAllowed()) {
            adContent.requestUnmute(remoteControlled);
        } else {
            applyState();
        }
    }

    public void requestEnd() {
        log("requestEnd");
        endState = 1;
        this.applyState();
    }

    public void requestHideEndscreen() {
        log("requestHideEndscreen");
        // Does not call applyState; endState 0 does nothing there, so this only stops a later
        // apply from ending the ad again.
        endState = 0;
    }

    /**
     * Returns to the constructor's values and also clears soundMuteRequested.
     */
    public void reset() {
        this.launchState = 0;
        this.playState = 1;
        this.soundState = 0;
        this.endState = 0;
        this.controlsState = 1;
        this.containerShown = false;
        this.clicked = false;
        this.thresholdReached = false;
        this.soundMuteRequested = false;
    }

    public boolean isClicked() {
        return clicked;
    }

    public void setClicked(boolean clicked) {
        this.clicked = clicked;
    }

    /**
     * Only the change from 0 to 1 has an effect; any other call just logs.
     */
    public void changeLaunchBehavior(int launchState, boolean shouldConfigure) {
        if (launchState == 1 && this.launchState == 0) {
            log("> changeLaunchBehavior to SHOULD_LAUNCH");
            this.launchState = 1;
            if (shouldConfigure) {
                configureBehavior();
            }
        } else {
            log("> changeLaunchBehavior on an already launched state");
        }
    }

    // logging is disabled
    private void log(String logMessage) {
    }

    public boolean isThresholdReached() {
        return thresholdReached;
    }
}
