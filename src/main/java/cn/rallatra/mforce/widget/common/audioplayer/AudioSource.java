/*
 * Holds an optional display name and the file path that AvatarLoader passes to the player. The
 * one-argument constructor leaves the name null.
 */
package cn.rallatra.mforce.widget.common.audioplayer;

public final class AudioSource {

    private String name;

    private String path;

    public AudioSource(String path) {
        this.path = path;
    }

    public AudioSource(String name, String uri) {
        this.name = name;
        this.path = uri;
    }

    public final String getPath() {
        return path;
    }

    public final String getName() {
        return name;
    }

}
