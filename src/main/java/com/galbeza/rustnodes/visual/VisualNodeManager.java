/*
 * Spawns and removes the display entities and interaction hitbox that show a resource node in the
 * world. The active look uses the configured per-definition design when one exists, and otherwise
 * a pattern of scaled block cubes. The exhausted look uses only the block pattern. Each show
 * method first clears the node's old entities, then spawns through finishDisplay or spawnHitbox,
 * which tag every entity and store the node key in its persistent data. Later removal finds
 * entities by that key per node, or by the tags per chunk.
 */
package com.galbeza.rustnodes.visual;

import com.galbeza.rustnodes.config.RustNodesConfig;
import com.galbeza.rustnodes.config.Settings;
import com.galbeza.rustnodes.node.NodeDefinition;
import com.galbeza.rustnodes.node.NodeLocation;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Interaction;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.registries.ForgeRegistries;

public final class VisualNodeManager {

    /**
     * Scoreboard tag added to every display entity; the chunk sweep matches on it.
     */
    public static final String DISPLAY_TAG = "rust_nodes_display";

    public static final String HITBOX_TAG = "rust_nodes_hitbox";

    /**
     * Prefix of a second tag, completed with the node's resource name.
     */
    public static final String NODE_TAG_PREFIX = "rust_nodes.";

    /**
     * Persistent-data key holding the serialized node key; per-node removal matches on this value,
     * not on the tags.
     */
    public static final String NODE_KEY = "node_key";

    // Margen de búsqueda de entidades alrededor de la posición del nodo.
    private static final double SEARCH_RADIUS = 3.0;

    private VisualNodeManager() { }

    /**
     * Clearing first keeps repeated calls for the same location from stacking duplicate entities.
     */
    public static void showActive(ServerLevel level, NodeLocation location, NodeDefinition definition) {
        removeEntities(level, location); // los visuales previos se retiran antes de crear los nuevos

        Settings.Design design = RustNodesConfig.snapshot().designFor(definition);
        if (design != null) {
            for (Settings.Part part : design.parts) {
                spawnPart(level, location, definition, part);
            }
            // The hitbox height offset comes from the design; the fallback branch passes 0 so the
            // hitbox base sits at the block's bottom face.
            spawnHitbox(level, location,
                    design.hitbox.width, design.hitbox.height, design.hitbox.y_offset);
        } else {
            Settings.Visual visual = RustNodesConfig.get().visual;
            spawnPattern(level, location, definition.block(), visual);
            spawnHitbox(level, location, visual.hitboxWidth(), visual.hitboxHeight(), 0F);
        }
    }

    /**
     * Only the block pattern is spawned, with no hitbox. If the exhausted block is switched off,
     * the node is left with no visuals at all.
     */
    public static void showExhausted(ServerLevel level, NodeLocation location, NodeDefinition definition) {
        removeEntities(level, location);

        Settings.Visual visual = RustNodesConfig.get().visual;
        if (visual.showsExhaustedBlock()) {
            // An unparseable or unregistered exhausted_block falls back to the node's own block.
            spawnPattern(level, location, resolveBlock(visual.exhausted_block, definition.block()), visual);
        }
    }

    public static void remove(ServerLevel level, NodeLocation location) {
        removeEntities(level, location);
    }

    /**
     * Searches the node's block box grown by SEARCH_RADIUS on every side and discards only
     * entities whose stored key equals this location's, so visuals of a neighbouring node inside
     * the box are kept.
     */
    private static void removeEntities(ServerLevel level, NodeLocation location) {
        AABB box = new AABB(location.pos()).m_82400_(SEARCH_RADIUS);
        String key = location.key().serialize();
        for (Entity entity : level.m_6249_((Entity) null, box,
                entity -> key.equals(entity.getPersistentData().m_128461_(NODE_KEY)))) {
            entity.m_146870_();
        }
    }

    /**
     * Discards every managed display or hitbox in the chunk column from the minimum to the maximum
     * build height, whatever node it belongs to. Example: chunkX = -1 gives x from -16 to 0.
     */
    public static void removeManagedEntitiesInChunk(ServerLevel level, int chunkX, int chunkZ) {
        double x0 = chunkX * 16D;
        double z0 = chunkZ * 16D;
        AABB box = new AABB(x0, level.m_141937_(), z0, x0 + 16D,
                level.m_151558_(), z0 + 16D);
        for (Entity entity : level.m_6249_((Entity) null, box,
                entity -> entity.m_19880_().contains(DISPLAY_TAG)
                        || entity.m_19880_().contains(HITBOX_TAG))) {
            entity.m_146870_();
        }
    }

    // Patrón de offsets, cada uno un cubo escalado del bloque; el ancla es la esquina -s/2.
    private static void spawnPattern(ServerLevel level, NodeLocation location, Block block, Settings.Visual visual) {
        // Example: scale 0.5 gives anchor -0.25, so offset (0,0,0) yields translation
        // (-0.25,-0.25,-0.25) and the cube is centred on the entity, which sits at the block
        // centre.
        float scale = visual.model_scale;
        float anchor = -scale * 0.5F;

        for (Settings.Offset offset : visual.effectivePattern()) {
            Display.BlockDisplay display = EntityType.f_268573_.m_20615_(level);
            // A failed entity creation skips only this offset; the rest of the pattern still
            // spawns.
            if (display == null) {
                continue;
            }
            CompoundTag data = new CompoundTag();
            data.m_128365_("block_state", NbtUtils.m_129202_(block.m_49966_()));
            data.m_128365_("transformation", transformation(
                    offset.x + anchor, offset.y + anchor, offset.z + anchor,
                    scale, scale, scale, new float[] { 0F, 0F, 0F, 1F }));

            finishDisplay(level, location, display, data, visual.view_range);
        }
    }

    // Forma por partes: cada parte es una entidad display ya orientada. El ancla de rotación en Minecraft
    // es la esquina mínimo, pero el config describe el centro de la pieza — se compensa con la propia rotación.
    private static void spawnPart(
            ServerLevel level, NodeLocation location, NodeDefinition definition, Settings.Part part) {
        // The rotation is a quaternion used both to place the block cube and as the display's left
        // rotation.
        float[] rotation = Rotations.fromEulerDegrees(part.rotation[0], part.rotation[1], part.rotation[2]);
        float viewRange = RustNodesConfig.get().visual.view_range;
        CompoundTag data = new CompoundTag();
        Display display;
        float tx;
        float ty;
        float tz;
        if (part.isItem()) {
            display = EntityType.f_268643_.m_20615_(level);
            // An unparseable id, an unregistered item or a failed entity creation drops this part
            // silently.
            ResourceLocation itemId = ResourceLocation.m_135820_(part.item.trim());
            if (display == null || itemId == null || !ForgeRegistries.ITEMS.containsKey(itemId)) {
                return;
            }
            CompoundTag stack = new CompoundTag();
            stack.m_128359_("id", itemId.toString());
            stack.m_128344_("Count", (byte) 1);
            CompoundTag tag = new CompoundTag();
            // A positive per-part value wins. Zero or a negative value falls back to the
            // definition's model id.
            tag.m_128405_("CustomModelData",
                    part.custom_model_data > 0 ? part.custom_model_data : definition.modelId());
            stack.m_128365_("tag", tag);
            data.m_128365_("item", stack);
            data.m_128359_("item_display", "fixed");
            tx = part.offset[0];
            ty = part.offset[1];
            tz = part.offset[2];
        } else {
            display = EntityType.f_268573_.m_20615_(level);
            // A null fallback means an unknown block id skips the part instead of substituting
            // another block.
            Block block = resolveBlock(part.block, null);
            if (display == null || block == null) {
                return;
            }
            data.m_128365_("block_state", NbtUtils.m_129202_(block.m_49966_()));
            // The rotated half-size is subtracted so the scaled cube's centre lands on the
            // configured offset. Example: scale (1,2,1) with no rotation gives half (0.5,1,0.5),
            // so offset (0,1,0) becomes translation (-0.5,0,-0.5).
            float[] rotatedHalf = Rotations.rotate(rotation,
                    new float[] { part.scale[0] * 0.5F, part.scale[1] * 0.5F, part.scale[2] * 0.5F });
            tx = part.offset[0] - rotatedHalf[0];
            ty = part.offset[1] - rotatedHalf[1];
            tz = part.offset[2] - rotatedHalf[2];
        }
        data.m_128365_("transformation", transformation(
                tx, ty, tz, part.scale[0], part.scale[1], part.scale[2], rotation));

        // The same brightness is written for both sky and block light. Without it the display uses
        // world lighting.
        if (part.brightness != null) {
            CompoundTag light = new CompoundTag();
            light.m_128405_("sky", part.brightness);
            light.m_128405_("block", part.brightness);
            data.m_128365_("brightness", light);
        }

        finishDisplay(level, location, display, data, viewRange);
    }

    /**
     * Shared tail for both display kinds: it sets the common NBT, tags the entity, stores the node
     * key, centres it on the block and adds it to the level.
     */
    private static void finishDisplay(
            ServerLevel level, NodeLocation location, Display display, CompoundTag data, float viewRange) {
        // Example: a configured 128 blocks is written as 2.0.
        data.m_128350_("view_range", viewRange / 64F); // el view_range vanilla va en unidades de 64 bloques
        data.m_128405_("interpolation_duration", 0);
        // The tags and key are applied after the NBT load.
        display.m_20258_(data);
        display.m_20049_(DISPLAY_TAG);
        display.m_20049_(NODE_TAG_PREFIX + location.resource());
        display.getPersistentData().m_128359_(NODE_KEY, location.key().serialize());
        display.m_20242_(true);
        display.m_20225_(true);
        display.m_20331_(true);
        display.canUpdate(false);
        display.m_6034_(location.pos().m_123341_() + 0.5D, location.pos().m_123342_() + 0.5D,
                location.pos().m_123343_() + 0.5D);
        level.m_7967_(display);
    }

    /**
     * Interaction entity sized by width and height, centred on the block horizontally, with its
     * base at the block's Y plus yOffset.
     */
    private static void spawnHitbox(
            ServerLevel level, NodeLocation location, float width, float height, float yOffset) {
        Interaction interaction = EntityType.f_271243_.m_20615_(level);
        if (interaction == null) {
            return;
        }
        CompoundTag data = new CompoundTag();
        data.m_128350_("width", width);
        data.m_128350_("height", height);
        data.m_128379_("response", false);

        interaction.m_20258_(data);
        interaction.m_20049_(HITBOX_TAG);
        interaction.m_20049_(NODE_TAG_PREFIX + location.resource());
        interaction.getPersistentData().m_128359_(NODE_KEY, location.key().serialize());
        interaction.m_20242_(true);
        interaction.m_20225_(true);
        interaction.m_20331_(true);
        interaction.canUpdate(false);
        interaction.m_6034_(location.pos().m_123341_() + 0.5D, location.pos().m_123342_() + yOffset,
                location.pos().m_123343_() + 0.5D);
        level.m_7967_(interaction);
    }

    /**
     * Returns the fallback, which may be null, for a null id, an unparseable id or an id not in
     * the block registry.
     */
    private static Block resolveBlock(String id, Block fallback) {
        ResourceLocation location = id == null ? null : ResourceLocation.m_135820_(id.trim());
        if (location != null && ForgeRegistries.BLOCKS.containsKey(location)) {
            return ForgeRegistries.BLOCKS.getValue(location);
        }
        return fallback;
    }

    /**
     * Builds the display transformation compound. The given rotation goes on the left and the
     * right rotation is always the identity quaternion.
     */
    private static CompoundTag transformation(
            float tx, float ty, float tz, float sx, float sy, float sz, float[] rotation) {
        CompoundTag transformation = new CompoundTag();
        transformation.m_128365_("translation", floats(tx, ty, tz));
        transformation.m_128365_("scale", floats(sx, sy, sz));
        transformation.m_128365_("left_rotation", floats(rotation[0], rotation[1], rotation[2], rotation[3]));
        transformation.m_128365_("right_rotation", floats(0F, 0F, 0F, 1F));
        return transformation;
    }

    /**
     * Wraps each value as a FloatTag, keeping their order.
     */
    private static ListTag floats(float... values) {
        ListTag list = new ListTag();
        for (float value : values) {
            list.add(FloatTag.m_128566_(value));
        }
        return list;
    }

}
