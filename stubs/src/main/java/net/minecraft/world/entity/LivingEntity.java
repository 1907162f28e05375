// Stand-in for net.minecraft.world.entity.LivingEntity (Minecraft 1.21.1 / NeoForge 21.1 host, not available here): see README.md.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.damagesource.DamageContainer;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingEvent;

/**
 * An entity with health, attributes, status effects and equipment. Damage goes through hurt():
 * invulnerable entities take none; the rest post LivingDamageEvent.Pre/Post, lose health, and at 0
 * health die (LivingDeathEvent; then afterDeath(): players respawn, others are removed).
 */
public abstract class LivingEntity extends Entity {
    private final Map<Attribute, AttributeInstance> attributes;
    private final Map<MobEffect, MobEffectInstance> activeEffects = new LinkedHashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private float health;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        this.attributes = DefaultAttributes.getSupplier(type).createInstances();
        this.health = getMaxHealth();
    }

    public static AttributeSupplier.Builder createLivingAttributes() {
        return AttributeSupplier.builder()
                .add(Attributes.MAX_HEALTH)
                .add(Attributes.KNOCKBACK_RESISTANCE)
                .add(Attributes.MOVEMENT_SPEED);
    }

    // ---- attributes and health ----

    /** The entity's instance of the attribute, or null when its type does not have it. */
    public AttributeInstance getAttribute(Holder<Attribute> attribute) {
        return attributes.get(attribute.value());
    }

    public double getAttributeValue(Holder<Attribute> attribute) {
        AttributeInstance instance = getAttribute(attribute);
        if (instance == null) {
            throw new IllegalArgumentException("Can't find attribute " + attribute.value() + " on " + this);
        }
        return instance.getValue();
    }

    public float getMaxHealth() {
        return (float) getAttributeValue(Attributes.MAX_HEALTH);
    }

    public float getHealth() {
        return health;
    }

    /** Clamped to 0 .. max health. */
    public void setHealth(float health) {
        this.health = Math.max(0.0F, Math.min(getMaxHealth(), health));
    }

    public boolean isDeadOrDying() {
        return health <= 0.0F;
    }

    @Override
    public boolean isAlive() {
        return !isRemoved() && health > 0.0F;
    }

    // ---- damage and death ----

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Real LivingEntity.hurt also skips hits during invulnerability frames and reduces damage
        // by armor, enchantments and absorption; this stub posts the damage events and subtracts
        // the event's damage straight from health.
        if (level() == null || level().isClientSide()) {
            return false;
        }
        if (isInvulnerableTo(source) || isDeadOrDying() || amount <= 0.0F) {
            return false;
        }
        DamageContainer container = new DamageContainer(source, amount);
        LivingDamageEvent.Pre pre = NeoForge.EVENT_BUS.post(new LivingDamageEvent.Pre(this, container));
        float damage = Math.max(0.0F, pre.getNewDamage());
        if (damage > 0.0F) {
            setHealth(health - damage);
        }
        NeoForge.EVENT_BUS.post(new LivingDamageEvent.Post(this, container));
        if (isDeadOrDying()) {
            die(source);
        }
        return true;
    }

    /** Posts LivingDeathEvent; unless a listener cancels it, runs afterDeath(). */
    public void die(DamageSource source) {
        if (isRemoved()) {
            return;
        }
        LivingDeathEvent event = NeoForge.EVENT_BUS.post(new LivingDeathEvent(this, source));
        if (event.isCanceled()) {
            return;
        }
        afterDeath(source);
    }

    /** What happens once death went through: a plain living entity is removed. ServerPlayer respawns instead. */
    protected void afterDeath(DamageSource source) {
        // Vanilla keeps a dead entity for a 20-tick death animation and drops its loot and
        // experience before removing it; this stub removes it at once and drops nothing.
        remove(RemovalReason.KILLED);
    }

    // ---- effects ----

    /** Adds the effect, or upgrades the one already there when the new one is stronger or lasts longer. */
    public boolean addEffect(MobEffectInstance effect) {
        // Vanilla checks whether the entity can be affected, posts effect events and merges into
        // the existing instance; this stub only keeps or replaces the map entry.
        MobEffect key = effect.getEffect().value();
        MobEffectInstance old = activeEffects.get(key);
        if (old == null
                || effect.getAmplifier() > old.getAmplifier()
                || (effect.getAmplifier() == old.getAmplifier() && lastsLonger(effect, old))) {
            activeEffects.put(key, effect);
            return true;
        }
        return false;
    }

    private static boolean lastsLonger(MobEffectInstance a, MobEffectInstance b) {
        if (b.isInfiniteDuration()) {
            return false;
        }
        return a.isInfiniteDuration() || a.getDuration() > b.getDuration();
    }

    public boolean removeEffect(Holder<MobEffect> effect) {
        return activeEffects.remove(effect.value()) != null;
    }

    public boolean removeAllEffects() {
        boolean any = !activeEffects.isEmpty();
        activeEffects.clear();
        return any;
    }

    public boolean hasEffect(Holder<MobEffect> effect) {
        return activeEffects.containsKey(effect.value());
    }

    public MobEffectInstance getEffect(Holder<MobEffect> effect) {
        return activeEffects.get(effect.value());
    }

    /** Counts every effect down by one tick and drops the ones that ran out. */
    protected void tickEffects() {
        // Vanilla also applies each effect's per-tick action, such as poison damage, and runs
        // removal hooks; this stub only counts durations down.
        List<MobEffect> expired = new ArrayList<>();
        for (Map.Entry<MobEffect, MobEffectInstance> e : activeEffects.entrySet()) {
            if (!e.getValue().tickDown()) {
                expired.add(e.getKey());
            }
        }
        for (MobEffect effect : expired) {
            activeEffects.remove(effect);
        }
    }

    // ---- equipment ----

    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return equipment.getOrDefault(slot, ItemStack.EMPTY);
    }

    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        equipment.put(slot, stack == null ? ItemStack.EMPTY : stack);
    }

    public ItemStack getItemInHand(InteractionHand hand) {
        return getItemBySlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        setItemSlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack);
    }

    public ItemStack getMainHandItem() {
        return getItemBySlot(EquipmentSlot.MAINHAND);
    }

    public ItemStack getOffhandItem() {
        return getItemBySlot(EquipmentSlot.OFFHAND);
    }

    // ---- movement ----

    /** Starts a jump: upward motion, and LivingJumpEvent for listeners. */
    public void jumpFromGround() {
        // Vanilla computes the jump from the jump strength attribute, the block's jump factor and
        // Jump Boost, and adds a sprint boost; this stub always uses 0.42.
        setDeltaMovement(getDeltaMovement().x, 0.42, getDeltaMovement().z);
        NeoForge.EVENT_BUS.post(new LivingEvent.LivingJumpEvent(this));
    }

    @Override
    public void tick() {
        super.tick();
        tickEffects();
    }

    // ---- saving ----

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        // These keys and this layout are not vanilla's save format, which stores attributes and
        // effects as lists.
        CompoundTag bases = new CompoundTag();
        for (Map.Entry<Attribute, AttributeInstance> e : attributes.entrySet()) {
            bases.putDouble(e.getKey().getDescriptionId(), e.getValue().getBaseValue());
        }
        tag.put("Attributes", bases);
        tag.putFloat("Health", health);
        CompoundTag effects = new CompoundTag();
        for (MobEffectInstance effect : activeEffects.values()) {
            net.minecraft.resources.ResourceLocation id =
                    net.minecraft.core.registries.BuiltInRegistries.MOB_EFFECT.getKey(effect.getEffect().value());
            if (id == null) {
                continue;
            }
            CompoundTag e = new CompoundTag();
            e.putInt("Duration", effect.getDuration());
            e.putInt("Amplifier", effect.getAmplifier());
            e.putBoolean("Ambient", effect.isAmbient());
            e.putBoolean("Visible", effect.isVisible());
            e.putBoolean("ShowIcon", effect.showIcon());
            effects.put(id.toString(), e);
        }
        tag.put("ActiveEffects", effects);
        CompoundTag items = new CompoundTag();
        for (Map.Entry<EquipmentSlot, ItemStack> e : equipment.entrySet()) {
            if (!e.getValue().isEmpty()) {
                items.put(e.getKey().getName(), e.getValue().save(registryAccess()));
            }
        }
        tag.put("Equipment", items);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        activeEffects.clear();
        CompoundTag effects = tag.getCompound("ActiveEffects");
        for (String id : effects.getAllKeys()) {
            MobEffect effect = net.minecraft.core.registries.BuiltInRegistries.MOB_EFFECT
                    .get(net.minecraft.resources.ResourceLocation.parse(id));
            if (effect == null) {
                continue;
            }
            CompoundTag e = effects.getCompound(id);
            activeEffects.put(effect, new MobEffectInstance(Holder.direct(effect), e.getInt("Duration"),
                    e.getInt("Amplifier"), e.getBoolean("Ambient"), e.getBoolean("Visible"), e.getBoolean("ShowIcon")));
        }
        equipment.clear();
        CompoundTag items = tag.getCompound("Equipment");
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            if (items.contains(slot.getName())) {
                equipment.put(slot, ItemStack.parse(registryAccess(), items.getCompound(slot.getName())).orElse(ItemStack.EMPTY));
            }
        }
        CompoundTag bases = tag.getCompound("Attributes");
        for (Map.Entry<Attribute, AttributeInstance> e : attributes.entrySet()) {
            if (bases.contains(e.getKey().getDescriptionId())) {
                e.getValue().setBaseValue(bases.getDouble(e.getKey().getDescriptionId()));
            }
        }
        if (tag.contains("Health")) {
            setHealth(tag.getFloat("Health"));
        }
    }
}
