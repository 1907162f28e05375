/*
 * Keeps the delivery job's world state: one load zone, named delivery points with their rewards,
 * each player's active TransportOrder and per-player cooldowns, saved on the overworld. An order
 * starts at a known delivery point with startOrder, moves through stages via updateOrderStage and
 * ends with completeOrder, or with cancelOrder, which also starts a cooldown that hasCooldown
 * checks. Zone tests compare the squared distance from a position to a block's centre. On the
 * client get hands back one static copy instead of saved data.
 */
package com.cyravik.russianmoneymod.jobs.data;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;

import org.jetbrains.annotations.NotNull;

public class TransportManager extends SavedData {
    /**
     * Each distinct key is its own saved entry; changing this value would load an empty manager.
     */
    private static final String DATA_NAME = "russianmoneymod_transport";

    // Зона погрузки
    private BlockPos loadZonePos = null;

    // Точки доставки (название -> точка)
    private final Map<String, DeliveryPoint> deliveryPoints = new HashMap<>();

    // Активные заказы (игрок UUID -> данные заказа)
    private final Map<UUID, TransportOrder> activeOrders = new HashMap<>();

    // Кулдаун на новый заказ после отмены (игрок UUID -> время когда можно будет взять снова)
    private final Map<UUID, Long> cooldowns = new HashMap<>();
    /**
     * 15 * 60 * 1000 = 900000 ms, well inside int range before widening to long.
     */
    private static final long COOLDOWN_MS = 15 * 60 * 1000; // 15 минут

    /** The client's copy, filled by HudSyncPacket. */
    public static final TransportManager CLIENT_INSTANCE = new TransportManager();

    public static TransportManager get(Level level) {
        // The client gets the copy that HudSyncPacket fills.
        if (level.isClientSide) {
            // All client callers share this single object, which is not registered in any data
            // storage.
            return CLIENT_INSTANCE;
        } else {
            ServerLevel overworld = level.getServer().overworld();
            // Always the overworld storage, so all dimensions share one instance, created empty or
            // loaded from the tag on first use.
            return overworld.getDataStorage().computeIfAbsent(
                    new Factory<>(
                            TransportManager::new,
                            (tag, provider) -> {
                                TransportManager manager = new TransportManager();
                                manager.load(tag);
                                return manager;
                            }
                    ),
                    DATA_NAME
            );
        }
    }

    // ===== КУЛДАУНЫ =====

    public void setCooldown(UUID playerId) {
        // Stores an absolute deadline in epoch milliseconds, replacing any earlier one; e.g. at
        // time T the player is blocked until T + 900000.
        cooldowns.put(playerId, System.currentTimeMillis() + COOLDOWN_MS);
        setDirty();
    }

    public void removeCooldown(UUID playerId) {
        cooldowns.remove(playerId);
        setDirty();
    }

    public boolean hasCooldown(UUID playerId) {
        Long until = cooldowns.get(playerId);
        if (until == null) return false;
        // Expired entries are dropped lazily here, so the map only shrinks when this is asked.
        if (System.currentTimeMillis() >= until) {
            cooldowns.remove(playerId);
            setDirty();
            return false;
        }
        return true;
    }

    public long getCooldownRemaining(UUID playerId) {
        Long until = cooldowns.get(playerId);
        if (until == null) return 0;
        // Whole seconds, truncated: 1500 ms left gives 1. An expired deadline gives a negative
        // value, clamped to 0, and the entry is left in place.
        long remaining = (until - System.currentTimeMillis()) / 1000;
        return Math.max(0, remaining);
    }

    // ===== Зона погрузки =====
    public void setLoadZone(BlockPos pos) {
        this.loadZonePos = pos;
        this.setDirty();
    }

    public BlockPos getLoadZone() {
        return loadZonePos;
    }

    public boolean isInLoadZone(double x, double y, double z) {
        if (loadZonePos == null) return false;
        // 25 is 5 squared, so this means within 5 blocks of the block centre; e.g. zone at (10,
        // 64, 10) and player at (13.5, 64.5, 14.5) gives 9 + 0 + 16 = 25, which counts.
        return distanceSq(x, y, z, loadZonePos) <= 25.0;
    }

    // ===== Точки доставки =====
    public boolean addDeliveryPoint(String name, BlockPos pos, int reward) {
        // Names are unique; a second point with the same name is rejected rather than overwriting
        // the first.
        if (deliveryPoints.containsKey(name)) return false;
        deliveryPoints.put(name, new DeliveryPoint(name, pos, reward));
        this.setDirty();
        return true;
    }

    public boolean removeDeliveryPoint(String name) {
        if (deliveryPoints.remove(name) != null) {
            this.setDirty();
            return true;
        }
        return false;
    }

    public Collection<DeliveryPoint> getDeliveryPoints() {
        return deliveryPoints.values();
    }

    public DeliveryPoint getDeliveryPoint(String name) {
        return deliveryPoints.get(name);
    }

    public DeliveryPoint getRandomDeliveryPoint() {
        if (deliveryPoints.isEmpty()) return null;
        // Copies the values to a list so one can be picked by index, each point with equal chance.
        List<DeliveryPoint> list = new ArrayList<>(deliveryPoints.values());
        return list.get(new Random().nextInt(list.size()));
    }

    public boolean isInDeliveryZone(String pointName, double x, double y, double z) {
        DeliveryPoint dp = deliveryPoints.get(pointName);
        if (dp == null) return false;
        return distanceSq(x, y, z, dp.pos) <= 25.0;
    }

    // ===== Активные заказы =====
    public boolean hasActiveOrder(UUID playerId) {
        return activeOrders.containsKey(playerId);
    }

    public TransportOrder getActiveOrder(UUID playerId) {
        return activeOrders.get(playerId);
    }

    public boolean startOrder(UUID playerId, String deliveryPointName) {
        // Only an existing order and an unknown delivery point are checked here; cooldowns are
        // not, so callers that enforce them must ask hasCooldown first.
        if (activeOrders.containsKey(playerId)) return false;

        DeliveryPoint dp = deliveryPoints.get(deliveryPointName);
        if (dp == null) return false;

        activeOrders.put(playerId, new TransportOrder(playerId, deliveryPointName));
        this.setDirty();
        return true;
    }

    public void updateOrderStage(UUID playerId, TransportOrder.Stage newStage) {
        TransportOrder order = activeOrders.get(playerId);
        if (order != null) {
            order.stage = newStage;
            // Every stage change restarts the stage timer and clears wasMoving; a player without
            // an order is ignored.
            order.stageStartTime = System.currentTimeMillis();
            order.wasMoving = false;
            this.setDirty();
        }
    }

    public void completeOrder(UUID playerId) {
        // Finishing an order sets no cooldown, unlike cancelOrder.
        activeOrders.remove(playerId);
        this.setDirty();
    }

    // При отмене ставим кулдаун
    public void cancelOrder(UUID playerId) {
        activeOrders.remove(playerId);
        setCooldown(playerId);
        this.setDirty();
    }

    // ===== Сохранение =====
    public void load(CompoundTag tag) {
        // A missing loadZone key means no zone was set, matching save, which skips the key when
        // the zone is null.
        loadZonePos = tag.contains("loadZone") ? BlockPos.of(tag.getLong("loadZone")) : null;

        deliveryPoints.clear();
        // Delivery points are stored as a list of compounds and re-keyed by their name field here;
        // 10 is the compound tag type id.
        ListTag pointsList = tag.getList("deliveryPoints", 10);
        for (Tag t : pointsList) {
            CompoundTag ct = (CompoundTag) t;
            deliveryPoints.put(ct.getString("name"),
                    new DeliveryPoint(
                            ct.getString("name"),
                            BlockPos.of(ct.getLong("pos")),
                            ct.getInt("reward")
                    ));
        }

        activeOrders.clear();
        ListTag ordersList = tag.getList("activeOrders", 10);
        for (Tag t : ordersList) {
            CompoundTag ct = (CompoundTag) t;
            TransportOrder order = new TransportOrder(
                    ct.getUUID("player"),
                    ct.getString("point")
            );
            // Stage is saved by enum name, so renaming a Stage constant makes valueOf throw for
            // saves holding the old name.
            order.stage = TransportOrder.Stage.valueOf(ct.getString("stage"));
            order.stageStartTime = ct.getLong("startTime");
            // Only stage, start time and loadStarted are restored; wasMoving and wasOnVehicle
            // start false from the constructor.
            order.loadStarted = ct.getBoolean("loadStarted");
            activeOrders.put(order.playerId, order);
        }

        // Загружаем кулдауны
        cooldowns.clear();
        if (tag.contains("cooldowns")) {
            CompoundTag cdTag = tag.getCompound("cooldowns");
            for (String key : cdTag.getAllKeys()) {
                try {
                    // Keys are UUID strings and one that fails to parse is skipped; expired
                    // deadlines are loaded too and cleared later by hasCooldown.
                    cooldowns.put(UUID.fromString(key), cdTag.getLong(key));
                } catch (Exception ignored) {}
            }
        }
    }

    @NotNull
    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider provider) {
        if (loadZonePos != null) {
            tag.putLong("loadZone", loadZonePos.asLong());
        }

        ListTag pointsList = new ListTag();
        for (DeliveryPoint dp : deliveryPoints.values()) {
            CompoundTag ct = new CompoundTag();
            ct.putString("name", dp.name);
            ct.putLong("pos", dp.pos.asLong());
            ct.putInt("reward", dp.reward);
            pointsList.add(ct);
        }
        tag.put("deliveryPoints", pointsList);

        ListTag ordersList = new ListTag();
        for (TransportOrder order : activeOrders.values()) {
            CompoundTag ct = new CompoundTag();
            ct.putUUID("player", order.playerId);
            ct.putString("point", order.deliveryPointName);
            ct.putString("stage", order.stage.name());
            ct.putLong("startTime", order.stageStartTime);
            ct.putBoolean("loadStarted", order.loadStarted);
            ordersList.add(ct);
        }
        tag.put("activeOrders", ordersList);

        // Сохраняем кулдауны
        CompoundTag cdTag = new CompoundTag();
        for (Map.Entry<UUID, Long> entry : cooldowns.entrySet()) {
            cdTag.putLong(entry.getKey().toString(), entry.getValue());
        }
        tag.put("cooldowns", cdTag);

        return tag;
    }

    private static double distanceSq(double x, double y, double z, BlockPos pos) {
        // Adding 0.5 measures from the block's centre rather than its corner.
        double dx = x - (pos.getX() + 0.5);
        double dy = y - (pos.getY() + 0.5);
        double dz = z - (pos.getZ() + 0.5);
        return dx*dx + dy*dy + dz*dz;
    }
}
