/*
 * Keeps a name-keyed set of land plots as world saved data; each plot has a center position, a
 * price and an optional owner. get resolves one shared instance and rebuilds it from NBT on first
 * load, and save writes it back. Every mutation calls setDirty so the change is persisted. Buying
 * takes cash and records the buyer as owner, selling clears the owner and deposits half the price,
 * and getPlotText builds a message for a player near a plot.
 */
package com.cyravik.russianmoneymod.plots.data;

import com.cyravik.russianmoneymod.RussianMoneyMod;
import com.cyravik.russianmoneymod.core.util.EconomyUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PlotSystem extends SavedData {
    private static final String DATA_NAME = "russianmoneymod_plots";

    private final Map<String, Plot> plots = new HashMap<>();

    public static PlotSystem get(Level level) {
        // On the client a fresh empty instance is returned and never stored, so any change made to
        // it is discarded.
        if (level.isClientSide) return new PlotSystem();
        // Storage always comes from the overworld, so every dimension shares the same set of
        // plots.
        ServerLevel serverLevel = level.getServer().overworld();
        // Использование SavedData.Factory
        return serverLevel.getDataStorage().computeIfAbsent(
            new SavedData.Factory<>(PlotSystem::new, (tag, provider) -> {
                PlotSystem ps = new PlotSystem();
                // Type id 10 restricts the list to compound entries, which the cast below relies
                // on. A missing key yields an empty list and therefore no plots.
                ListTag list = tag.getList("plots", 10);
                for (Tag t : list) {
                    CompoundTag ct = (CompoundTag) t;
                    Plot p = new Plot(ct.getString("name"), BlockPos.of(ct.getLong("pos")), ct.getInt("price"));
                    // An owner is restored only when ownerId was written, which matches save
                    // leaving out both owner keys for unowned plots.
                    if (ct.contains("ownerId")) {
                        p.ownerId = UUID.fromString(ct.getString("ownerId"));
                        p.ownerName = ct.getString("ownerName");
                    }
                    ps.plots.put(p.name, p);
                }
                return ps;
            }),
            DATA_NAME
        );
    }

    public static class Plot {
        public String name;
        public BlockPos pos;
        public int price;
        public UUID ownerId;
        public String ownerName;

        public Plot(String name, BlockPos pos, int price) {
            this.name = name;
            this.pos = pos;
            this.price = price;
        }

        /**
         * A plot is for sale exactly when ownerId is null. buyPlot and sellPlot set or clear
         * ownerName together with ownerId.
         */
        public boolean isForSale() { return ownerId == null; }
    }

    public boolean createPlot(String name, BlockPos pos, int price, ServerPlayer creator) {
        // A duplicate name leaves the existing plot untouched and reports false. Names are
        // compared case-sensitively.
        if (plots.containsKey(name)) return false;
        plots.put(name, new Plot(name, pos, price));
        setDirty();
        RussianMoneyMod.LOGGER.info("Участок {} создан {} по цене {}", name, creator.getName().getString(), price);
        return true;
    }

    public boolean deletePlot(String name) {
        if (!plots.containsKey(name)) return false;
        plots.remove(name);
        setDirty();
        return true;
    }

    public boolean buyPlot(ServerPlayer buyer, String name) {
        Plot plot = plots.get(name);
        if (plot == null) { buyer.sendSystemMessage(Component.literal("§cУчасток не найден!")); return false; }
        if (!plot.isForSale()) { buyer.sendSystemMessage(Component.literal("§cЭтот участок уже куплен!")); return false; }

        // If EconomyUtils.takeCash returns false, the plot stays unowned and nothing is marked
        // dirty.
        if (!EconomyUtils.takeCash(buyer, plot.price)) return false;

        plot.ownerId = buyer.getUUID();
        plot.ownerName = buyer.getName().getString();
        setDirty();
        buyer.sendSystemMessage(Component.literal("§aУчасток '" + name + "' куплен!"));
        return true;
    }

    public boolean sellPlot(ServerPlayer seller, String name) {
        Plot plot = plots.get(name);
        if (plot == null) { seller.sendSystemMessage(Component.literal("§cУчасток не найден!")); return false; }
        // Calling equals on the seller's UUID keeps a null ownerId from throwing, and an unowned
        // plot fails this check too.
        if (!seller.getUUID().equals(plot.ownerId)) { seller.sendSystemMessage(Component.literal("§cВы не владелец этого участка!")); return false; }

        // Integer division rounds down, so a price of 101 refunds 50.
        int refund = plot.price / 2;
        EconomyUtils.depositToBank(seller, refund);

        plot.ownerId = null;
        plot.ownerName = null;
        setDirty();
        seller.sendSystemMessage(Component.literal("§aУчасток продан! На счёт зачислено " + refund + "₽"));
        return true;
    }

    @Nullable
    public String getPlotText(ServerPlayer player) {
        for (Plot p : plots.values()) {
            // closerThan requires a distance strictly under 10 blocks. The first match in HashMap
            // iteration order decides the text even when several plots are near.
            if (player.blockPosition().closerThan(p.pos, 10)) {
                // An owner standing near their own plot gets null, the same result as being near
                // no plot.
                if (p.ownerId != null && p.ownerId.equals(player.getUUID())) return null;
                if (p.isForSale()) return "§6§lУчасток: " + p.name + "\n§eЦена: " + p.price + "₽\n§a/plotbuy " + p.name;
                return "§a§lУчасток: " + p.name + "\n§fВладелец: " + p.ownerName;
            }
        }
        return null;
    }

    @Override
    public @NotNull CompoundTag save(CompoundTag tag, HolderLookup.Provider provider) {
        ListTag list = new ListTag();
        for (Plot p : plots.values()) {
            CompoundTag ct = new CompoundTag();
            ct.putString("name", p.name);
            ct.putLong("pos", p.pos.asLong());
            ct.putInt("price", p.price);
            if (p.ownerId != null) {
                ct.putString("ownerId", p.ownerId.toString());
                ct.putString("ownerName", p.ownerName);
            }
            list.add(ct);
        }
        tag.put("plots", list);
        return tag;
    }
}
