// Stand-in of the host's BossEvent (not the game's code).
package net.minecraft.world;

import net.minecraft.network.chat.Component;

public abstract class BossEvent {
    protected Component name;
    protected float progress = 1f;
    protected boolean visible = true;

    protected BossEvent(Component name) { this.name = name; }

    public enum BossBarColor { BLUE, GREEN, PURPLE, RED }

    public enum BossBarOverlay { PROGRESS }
}
