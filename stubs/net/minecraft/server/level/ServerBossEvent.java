// Stand-in of the host's ServerBossEvent (not the game's code): a boss bar; its title goes to the console
// when it changes while someone sees it.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Consumer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.BossEvent;

public class ServerBossEvent extends BossEvent {
    /** Where a seen title change is reported (the launcher's console). */
    public static Consumer<String> titleListener = title -> { };
    private final List<ServerPlayer> players = new ArrayList<>();
    private String shown;

    /**
     * Color and overlay are dropped; the host keeps them.
     */
    public ServerBossEvent(Component name, BossBarColor color, BossBarOverlay overlay) { super(name); }

    public void m_6543_(ServerPlayer player) {
        if (!players.contains(player)) players.add(player);
        report();
    }

    public void m_6539_(ServerPlayer player) { players.remove(player); }

    public Collection<ServerPlayer> m_8324_() { return List.copyOf(players); }

    public void m_7706_() { players.clear(); }

    public void m_142711_(float progress) { this.progress = progress; }

    public void m_6456_(Component name) {
        this.name = name;
        report();
    }

    public void m_8321_(boolean visible) {
        this.visible = visible;
        report();
    }

    private void report() {
        String title = name.getString();
        if (visible && !players.isEmpty() && !title.equals(shown)) {
            shown = title;
            titleListener.accept(title);
        }
    }
}
