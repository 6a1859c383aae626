/*
 * Sends block breaks, player attacks on Interaction entities and explosions to the node service,
 * but only on the server side while a runtime exists. A break or attack is canceled when the
 * service returns true. An explosion has exhausted node cells taken out of its affected-block
 * list.
 */
package com.galbeza.rustnodes.event;

import com.galbeza.rustnodes.node.NodeRuntime;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Interaction;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.level.ExplosionEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/** Player/world interactions involving node cells and their hitbox entities. */
public final class PlayerEvents {
    private PlayerEvents() {
    }

    @SubscribeEvent
    public static void onBlockBreak(BlockEvent.BreakEvent event) {
        NodeRuntime runtime = NodeRuntime.get();
        if (runtime == null || !(event.getLevel() instanceof ServerLevel level)) {
            return;
        }

        // A player that is not a ServerPlayer is passed as null, so onBlockBreak must accept a
        // null player.
        ServerPlayer player = event.getPlayer() instanceof ServerPlayer candidate ? candidate : null;
        if (runtime.service().onBlockBreak(level, event.getPos(), player)) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onAttackEntity(AttackEntityEvent event) {
        NodeRuntime runtime = NodeRuntime.get();
        if (runtime == null || !(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        // Only Interaction entities are treated as node hitboxes; attacks on any other target go
        // ahead untouched.
        if (event.getTarget() instanceof Interaction hitEntity
                && runtime.service().onHitboxAttacked(player, hitEntity)) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onExplosion(ExplosionEvent.Detonate event) {
        NodeRuntime runtime = NodeRuntime.get();
        if (runtime == null || !(event.getLevel() instanceof ServerLevel level)) {
            return;
        }

        // removeIf changes the explosion's own list, so the exhausted cells are spared while every
        // other affected block is still destroyed.
        event.getAffectedBlocks().removeIf(position -> runtime.service().isExhaustedCell(level, position));
    }
}
