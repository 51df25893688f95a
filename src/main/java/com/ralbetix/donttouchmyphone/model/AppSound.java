/*
 * Holds one alarm sound choice: its display title, the raw resource ID to play, whether it is the
 * applied sound and whether its preview is playing. AppSoundAdapter reads these flags to draw each
 * row and flips the playing flag as previews start and stop.
 */
package com.ralbetix.donttouchmyphone.model;

public class AppSound {
    private String title;
    private int resID;
    private boolean active;
    private boolean playing;

    public int getResID() {
        return resID;
    }

    public void setResID(int resID) {
        this.resID = resID;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public AppSound(String title, int resID, boolean active) {
        this.title = title;
        this.resID = resID;
        this.active = active;
    }

    public AppSound() {
    }


    public boolean isPlaying() {
        return playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }
}
