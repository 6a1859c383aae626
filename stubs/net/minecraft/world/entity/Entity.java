// Stand-in of the host's Entity (not the game's code): a position in a level, tags, persistent data and
// the data tag it was loaded from; no physics and no ticking.
package net.minecraft.world.entity;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class Entity {
    private final EntityType<?> type;
    private Level level;
    private UUID uuid = UUID.randomUUID();
    private final Set<String> tags = new HashSet<>();
    private CompoundTag persistentData = new CompoundTag();
    protected CompoundTag data = new CompoundTag();
    private double x;
    private double y;
    private double z;
    private boolean removed;
    private boolean noGravity;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
    }

    public EntityType<?> getType() { return type; }

    public Level m_9236_() { return level; }

    public void setLevel(Level level) { this.level = level; }

    public Set<String> m_19880_() { return tags; }

    public boolean m_20049_(String tag) { return tags.add(tag); }

    public CompoundTag getPersistentData() { return persistentData; }

    /** Discard. */
    public void m_146870_() {
        removed = true;
        if (level != null) level.removeEntity(this);
    }

    public boolean m_213877_() { return removed; }

    /** Loads its data from a tag. */
    public void m_20258_(CompoundTag tag) { data = tag.copy(); }

    public CompoundTag data() { return data; }

    public void m_20242_(boolean noGravity) { this.noGravity = noGravity; }

    /**
     * Ignored in this stub, like m_20331_; the game's Entity keeps both flags.
     */
    public void m_20225_(boolean silent) { }

    public void m_20331_(boolean invulnerable) { }

    /** Whether it ticks (Forge); nothing ticks here. */
    public void canUpdate(boolean value) { }

    public void m_6034_(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public UUID m_20148_() { return uuid; }

    public BlockPos m_20183_() { return BlockPos.m_274446_(m_20182_()); }

    public Vec3 m_20182_() { return new Vec3(x, y, z); }

    /** Look vector. */
    public Vec3 m_20154_() { return new Vec3(0, 0, 1); }

    public double m_20238_(Vec3 point) { return m_20182_().m_82557_(point); }

    public boolean m_5833_() { return false; }

    /**
     * Zero-sized by default here, whereas the game takes an entity's box size from its type's
     * dimensions.
     */
    protected float width() { return 0f; }

    protected float height() { return 0f; }

    public AABB m_20191_() {
        double half = width() / 2.0;
        return new AABB(x - half, y, z - half, x + half, y + height(), z + half);
    }

    /** What the entity is saved as, with its chunk. */
    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("id", type.id());
        tag.m_128359_("UUID", uuid.toString());
        tag.m_128347_("x", x);
        tag.m_128347_("y", y);
        tag.m_128347_("z", z);
        net.minecraft.nbt.ListTag list = new net.minecraft.nbt.ListTag();
        tags.forEach(name -> list.add(net.minecraft.nbt.StringTag.m_129297_(name)));
        tag.m_128365_("Tags", list);
        tag.m_128365_("ForgeData", persistentData.copy());
        tag.m_128365_("Data", data.copy());
        return tag;
    }

    public static Entity load(CompoundTag tag, Level level) {
        EntityType<?> type = EntityType.byId(tag.m_128461_("id"));
        Entity entity = type == null ? null : type.m_20615_(level);
        if (entity == null) return null;
        entity.uuid = UUID.fromString(tag.m_128461_("UUID"));
        entity.m_6034_(tag.m_128459_("x"), tag.m_128459_("y"), tag.m_128459_("z"));
        net.minecraft.nbt.ListTag list = tag.m_128437_("Tags", 8);
        for (int i = 0; i < list.size(); i++) entity.tags.add(list.m_128778_(i));
        entity.persistentData = tag.m_128469_("ForgeData");
        entity.m_20258_(tag.m_128469_("Data"));
        return entity;
    }
}
