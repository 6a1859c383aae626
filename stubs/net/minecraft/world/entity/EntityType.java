// Stand-in of the host's EntityType (not the game's code): the entity kinds this stand-in makes.
package net.minecraft.world.entity;

import java.util.Map;
import java.util.function.BiFunction;
import net.minecraft.world.level.Level;

public final class EntityType<T extends Entity> {
    /** BLOCK_DISPLAY */
    public static final EntityType<Display.BlockDisplay> f_268573_ = new EntityType<>("minecraft:block_display", Display.BlockDisplay::new);
    /** ITEM_DISPLAY */
    public static final EntityType<Display.ItemDisplay> f_268643_ = new EntityType<>("minecraft:item_display", Display.ItemDisplay::new);
    /** INTERACTION */
    public static final EntityType<Interaction> f_271243_ = new EntityType<>("minecraft:interaction", Interaction::new);
    public static final EntityType<net.minecraft.world.entity.item.ItemEntity> ITEM =
            new EntityType<>("minecraft:item", net.minecraft.world.entity.item.ItemEntity::new);
    /**
     * Only these four ids load; byId gives null for others, so Entity.load drops them, unlike the
     * game's full registry.
     */
    private static final Map<String, EntityType<?>> BY_ID = Map.of(f_268573_.id, f_268573_, f_268643_.id, f_268643_,
            f_271243_.id, f_271243_, ITEM.id, ITEM);

    private final String id;
    private final BiFunction<EntityType<T>, Level, T> factory;

    public EntityType(String id, BiFunction<EntityType<T>, Level, T> factory) {
        this.id = id;
        this.factory = factory;
    }

    public String id() { return id; }

    /** Create (may be null). */
    public T m_20615_(Level level) { return factory.apply(this, level); }

    static EntityType<?> byId(String id) { return BY_ID.get(id); }
}
