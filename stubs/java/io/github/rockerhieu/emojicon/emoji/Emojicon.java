/*
 * Stand-in for io.github.rockerhieu.emojicon.emoji.Emojicon (the emojicon library is served by no
 * registry): one emoji, as text.
 */
package io.github.rockerhieu.emojicon.emoji;

public class Emojicon {
    private final String emoji;

    public Emojicon(String emoji) {
        this.emoji = emoji;
    }

    public String getEmoji() {
        return emoji;
    }
}
