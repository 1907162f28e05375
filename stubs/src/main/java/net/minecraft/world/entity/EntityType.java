// Stand-in for net.minecraft.world.entity.EntityType (Minecraft 1.21.1 / NeoForge 21.1 host, not available here): see README.md.
package net.minecraft.world.entity;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/**
 * A kind of entity: a factory that makes new instances, a category and a hitbox size. The vanilla
 * constants below register themselves in BuiltInRegistries.ENTITY_TYPE with minecraft: ids.
 */
public class EntityType<T extends Entity> {
    /** Makes a new entity of the given type in the given level. */
    @FunctionalInterface
    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }

    /** Players are made by the server when someone joins, never through create(). */
    public static final EntityType<Player> PLAYER = register("player",
            Builder.<Player>createNothing(MobCategory.MISC).sized(0.6F, 1.8F));
    public static final EntityType<Villager> VILLAGER = register("villager",
            Builder.of(Villager::new, MobCategory.MISC).sized(0.6F, 1.95F));
    public static final EntityType<ItemEntity> ITEM = register("item",
            Builder.<ItemEntity>of(ItemEntity::new, MobCategory.MISC).sized(0.25F, 0.25F));

    private final EntityFactory<T> factory;
    private final MobCategory category;
    private final float width;
    private final float height;
    private final String builtName;

    public EntityType(EntityFactory<T> factory, MobCategory category, float width, float height, String builtName) {
        this.factory = factory;
        this.category = category;
        this.width = width;
        this.height = height;
        this.builtName = builtName;
    }

    private static <T extends Entity> EntityType<T> register(String name, Builder<T> builder) {
        EntityType<T> type = builder.build(name);
        BuiltInRegistries.ENTITY_TYPE.register(ResourceLocation.withDefaultNamespace(name), type);
        return type;
    }

    /** A new entity of this type in the level (not yet added to it), or null for types without a factory. */
    public T create(Level level) {
        return factory == null ? null : factory.create(this, level);
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    /** "entity.<namespace>.<path>" from the registry id (or the name given to build() before registration). */
    public String getDescriptionId() {
        ResourceLocation id = BuiltInRegistries.ENTITY_TYPE.getKey(this);
        if (id != null) {
            return "entity." + id.getNamespace() + "." + id.getPath();
        }
        return "entity.minecraft." + builtName;
    }

    public Component getDescription() {
        return Component.translatable(getDescriptionId());
    }

    @Override
    public String toString() {
        return getDescriptionId();
    }

    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private final MobCategory category;
        private float width = 0.6F;
        private float height = 1.8F;

        private Builder(EntityFactory<T> factory, MobCategory category) {
            this.factory = factory;
            this.category = category;
        }

        public static <T extends Entity> Builder<T> of(EntityFactory<T> factory, MobCategory category) {
            return new Builder<>(factory, category);
        }

        public static <T extends Entity> Builder<T> createNothing(MobCategory category) {
            return new Builder<>(null, category);
        }

        public Builder<T> sized(float width, float height) {
            this.width = width;
            this.height = height;
            return this;
        }

        /** Client tracking distance: nothing to do, the host sends no entity packets. */
        public Builder<T> setTrackingRange(int range) {
            return this;
        }

        /** Ticks between position updates sent to clients: nothing to do here either. */
        public Builder<T> setUpdateInterval(int interval) {
            return this;
        }

        public EntityType<T> build(String name) {
            return new EntityType<>(factory, category, width, height, name);
        }
    }
}
