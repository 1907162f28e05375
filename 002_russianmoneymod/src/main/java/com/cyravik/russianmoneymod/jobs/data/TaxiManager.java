/*
 * Stores taxi routes, each a named ordered list of points, plus each player's active trip and the
 * money earned in it, as saved data held on the overworld. Server code reaches one shared instance
 * through get. Each successful change calls setDirty so the game later writes the state through
 * save, and load rebuilds it from the same tag layout. startTrip opens a trip on the first
 * available route, addEarnedMoney adds to its earnings, and cancelTrip clears both.
 */
package com.cyravik.russianmoneymod.jobs.data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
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

public class TaxiManager extends SavedData {
    /**
     * Key under which the overworld data storage files this data; a different value would look up
     * a separate, empty entry instead of the existing routes.
     */
    private static final String DATA_NAME = "russianmoneymod_taxi";

    // Маршруты: название маршрута -> список точек
    private final Map<String, List<TaxiPoint>> routes = new HashMap<>();

    // Активные ездки: UUID игрока -> данные ездки
    private final Map<UUID, ActiveTaxiTrip> activeTrips = new HashMap<>();

    // Сколько игрок успел заработать в текущей ездке (по точкам)
    private final Map<UUID, Integer> earnedMoney = new HashMap<>();

    /**
     * Immutable route stop: a block position plus a display name, written as one compound tag per
     * point.
     */
    public static class TaxiPoint {
        public final BlockPos pos;
        public final String name;

        public TaxiPoint(BlockPos pos, String name) {
            this.pos = pos;
            this.name = name;
        }

        public CompoundTag save() {
            CompoundTag tag = new CompoundTag();
            // asLong packs x, y and z into a single long, and load unpacks it with BlockPos.of, so
            // the two sides must keep this pairing.
            tag.putLong("pos", pos.asLong());
            tag.putString("name", name);
            return tag;
        }

        public static TaxiPoint load(CompoundTag tag) {
            return new TaxiPoint(
                    BlockPos.of(tag.getLong("pos")),
                    tag.getString("name")
            );
        }
    }

    /**
     * Mutable progress of one player's trip; totalPoints is the route length taken when the trip
     * starts and is not refreshed if points are later added or removed.
     */
    public static class ActiveTaxiTrip {
        public final UUID playerId;
        public final String routeName;
        public int currentPointIndex;
        public int totalPoints;
        public int pointsCompleted;
        public long lastPointTime;

        public ActiveTaxiTrip(UUID playerId, String routeName, int totalPoints) {
            this.playerId = playerId;
            this.routeName = routeName;
            this.totalPoints = totalPoints;
            this.currentPointIndex = 0;
            this.pointsCompleted = 0;
            this.lastPointTime = System.currentTimeMillis();
        }
    }

    /**
     * On the client this builds a new empty manager on every call, so nothing set there is shared
     * or saved. On the server it always uses the overworld's storage, so every dimension sees the
     * same instance, created empty or read from the saved tag on first use.
     */
    public static TaxiManager get(Level level) {
        if (level.isClientSide) {
            return new TaxiManager();
        } else {
            ServerLevel overworld = level.getServer().overworld();
            return overworld.getDataStorage().computeIfAbsent(
                    new Factory<>(
                            TaxiManager::new,
                            (tag, provider) -> {
                                TaxiManager manager = new TaxiManager();
                                manager.load(tag);
                                return manager;
                            }
                    ),
                    DATA_NAME
            );
        }
    }

    // ===== МАРШРУТЫ =====

    public boolean createRoute(String name) {
        // A duplicate name is rejected and the existing point list stays untouched.
        if (routes.containsKey(name)) return false;
        routes.put(name, new ArrayList<>());
        setDirty();
        return true;
    }

    public boolean deleteRoute(String name) {
        // Map.remove returns null for an unknown name, so nothing is marked dirty then; trips
        // already using the route keep its name.
        if (routes.remove(name) != null) {
            setDirty();
            return true;
        }
        return false;
    }

    public boolean addPoint(String routeName, BlockPos pos, String pointName) {
        List<TaxiPoint> points = routes.get(routeName);
        if (points == null) return false;

        points.add(new TaxiPoint(pos, pointName));
        setDirty();
        return true;
    }

    public boolean removePoint(String routeName, int index) {
        List<TaxiPoint> points = routes.get(routeName);
        // Valid indices run from 0 to size - 1; with 3 points, index 3 is rejected. Removing
        // shifts the later points down by one.
        if (points == null || index < 0 || index >= points.size()) return false;

        points.remove(index);
        setDirty();
        return true;
    }

    public TaxiPoint getPoint(String routeName, int index) {
        List<TaxiPoint> points = routes.get(routeName);
        if (points == null || index < 0 || index >= points.size()) return null;
        return points.get(index);
    }

    public int getPointCount(String routeName) {
        List<TaxiPoint> points = routes.get(routeName);
        return points != null ? points.size() : 0;
    }

    public Set<String> getRouteNames() {
        // Returns the map's live key view, so removing names through it changes the routes without
        // calling setDirty.
        return routes.keySet();
    }

    public String getFirstRoute() {
        // Picks whichever key HashMap iteration yields first, so with several routes the result
        // follows hash order, not creation order.
        return routes.isEmpty() ? null : routes.keySet().iterator().next();
    }

    public List<TaxiPoint> getRoutePoints(String routeName) {
        // Returns the stored list itself, or null for an unknown route; edits through it bypass
        // setDirty.
        return routes.get(routeName);
    }

    // ===== АКТИВНЫЕ ЕЗДКИ =====

    public boolean startTrip(UUID playerId) {
        // A player holds at most one trip; a second call while one is active returns false and
        // leaves it unchanged.
        if (activeTrips.containsKey(playerId)) return false;

        String routeName = getFirstRoute();
        if (routeName == null) return false;

        // The count is copied into the trip here, e.g. a route of 5 points gives totalPoints 5 for
        // the whole trip.
        int totalPoints = getPointCount(routeName);
        if (totalPoints < 2) return false; // нужно минимум 2 точки

        activeTrips.put(playerId, new ActiveTaxiTrip(playerId, routeName, totalPoints));
        earnedMoney.put(playerId, 0);
        setDirty();
        return true;
    }

    public ActiveTaxiTrip getActiveTrip(UUID playerId) {
        return activeTrips.get(playerId);
    }

    public boolean hasActiveTrip(UUID playerId) {
        return activeTrips.containsKey(playerId);
    }

    public void cancelTrip(UUID playerId) {
        activeTrips.remove(playerId);
        earnedMoney.remove(playerId);
        setDirty();
    }

    public int getCompletedPoints(UUID playerId) {
        ActiveTaxiTrip trip = activeTrips.get(playerId);
        return trip != null ? trip.pointsCompleted : 0;
    }

    public int getEarnedMoney(UUID playerId) {
        return earnedMoney.getOrDefault(playerId, 0);
    }

    public void addEarnedMoney(UUID playerId, int amount) {
        // Adds to the running total, treating a missing entry as 0; e.g. adding 30 then 20 gives
        // 50.
        earnedMoney.put(playerId, earnedMoney.getOrDefault(playerId, 0) + amount);
        setDirty();
    }

    // ===== СОХРАНЕНИЕ =====

    public void load(CompoundTag tag) {
        routes.clear();
        activeTrips.clear();
        earnedMoney.clear();

        // Загружаем маршруты
        if (tag.contains("routes")) {
            CompoundTag routesTag = tag.getCompound("routes");
            for (String key : routesTag.getAllKeys()) {
                List<TaxiPoint> points = new ArrayList<>();
                // 10 is the compound tag type id; a value of any other type reads as an empty
                // list.
                ListTag pointsList = routesTag.getList(key, 10);
                for (Tag t : pointsList) {
                    points.add(TaxiPoint.load((CompoundTag) t));
                }
                routes.put(key, points);
            }
        }

        // Загружаем активные ездки
        if (tag.contains("activeTrips")) {
            CompoundTag tripsTag = tag.getCompound("activeTrips");
            for (String key : tripsTag.getAllKeys()) {
                // A key that is not a UUID string makes fromString throw, and only that trip is
                // skipped while the rest still load.
                try {
                    CompoundTag ct = tripsTag.getCompound(key);
                    UUID playerId = UUID.fromString(key);
                    String routeName = ct.getString("route");
                    int totalPoints = ct.getInt("totalPoints");

                    ActiveTaxiTrip trip = new ActiveTaxiTrip(playerId, routeName, totalPoints);
                    trip.currentPointIndex = ct.getInt("pointIndex");
                    trip.pointsCompleted = ct.getInt("pointsCompleted");
                    // Absent keys read as 0, so a trip saved without these fields restarts at
                    // index 0 with no completed points.
                    trip.lastPointTime = ct.getLong("lastPointTime");

                    activeTrips.put(playerId, trip);
                    earnedMoney.put(playerId, ct.getInt("earnedMoney"));
                } catch (Exception ignored) {}
            }
        }
    }

    @NotNull
    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider provider) {
        // Сохраняем маршруты
        CompoundTag routesTag = new CompoundTag();
        // Layout: routes is a compound keyed by route name, each value a list of point compounds
        // in route order.
        for (Map.Entry<String, List<TaxiPoint>> entry : routes.entrySet()) {
            ListTag pointsList = new ListTag();
            for (TaxiPoint point : entry.getValue()) {
                pointsList.add(point.save());
            }
            routesTag.put(entry.getKey(), pointsList);
        }
        tag.put("routes", routesTag);

        // Сохраняем активные ездки
        CompoundTag tripsTag = new CompoundTag();
        for (Map.Entry<UUID, ActiveTaxiTrip> entry : activeTrips.entrySet()) {
            CompoundTag ct = new CompoundTag();
            ct.putString("route", entry.getValue().routeName);
            ct.putInt("totalPoints", entry.getValue().totalPoints);
            ct.putInt("pointIndex", entry.getValue().currentPointIndex);
            ct.putInt("pointsCompleted", entry.getValue().pointsCompleted);
            ct.putLong("lastPointTime", entry.getValue().lastPointTime);
            // Earnings are stored inside each trip entry, keyed by the player's UUID string, and
            // load reads them back from the same place.
            ct.putInt("earnedMoney", earnedMoney.getOrDefault(entry.getKey(), 0));
            tripsTag.put(entry.getKey().toString(), ct);
        }
        tag.put("activeTrips", tripsTag);

        return tag;
    }
}
