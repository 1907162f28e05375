/*
 * Keeps named plots, each with a position, a price and an optional owner, as saved data, and
 * handles creating, deleting, buying and selling them. Every method that changes the map calls
 * m_77762_ afterwards. m_7176_ writes the map to a tag and load reads it back. Buying takes cash
 * through EconomyUtils before ownership is set, and selling pays half the price into the bank.
 */
package com.cyravik.russianmoneymod.plots;

import com.cyravik.russianmoneymod.RussianMoneyMod;
import com.cyravik.russianmoneymod.economy.EconomyUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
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
    /**
     * Keyed by plot name, so names are unique. load uses p.name as the key, so the key and the
     * stored name must match.
     */
    private final Map<String, Plot> plots = new HashMap<>();

    /**
     * When f_46443_ is true, returns a new empty instance that is stored nowhere, so any change
     * made to it is lost. Otherwise it is fetched or built from the storage of the level returned
     * by m_7654_().m_129783_(), under DATA_NAME.
     */
    public static PlotSystem get(Level level) {
        if (level.f_46443_) {
            return new PlotSystem();
        }
        ServerLevel overworld = level.m_7654_().m_129783_();
        return overworld.m_8895_().m_164861_(PlotSystem::new, PlotSystem::new, DATA_NAME);
    }

    public PlotSystem() {}

    public PlotSystem(CompoundTag tag) {
        load(tag);
    }

    /**
     * Mutable record of one plot. A null ownerId means the plot is for sale, and ownerName is set
     * only together with ownerId.
     */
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

        public boolean isForSale() {
            return ownerId == null;
        }
    }

    /**
     * A duplicate name returns false and changes nothing. creator is used only for the log line.
     */
    public boolean createPlot(String name, BlockPos pos, int price, ServerPlayer creator) {
        if (plots.containsKey(name)) return false;
        plots.put(name, new Plot(name, pos, price));
        m_77762_();
        RussianMoneyMod.LOGGER.info("Участок {} создан {} по цене {}", name, creator.m_7755_().getString(), price);
        return true;
    }

    public boolean deletePlot(String name) {
        if (!plots.containsKey(name)) return false;
        plots.remove(name);
        m_77762_();
        return true;
    }

    /**
     * Checks run in order: missing plot, already owned, then payment. If takeCash fails, the
     * method returns with no message of its own and the plot is unchanged.
     */
    public boolean buyPlot(ServerPlayer buyer, String name) {
        Plot plot = plots.get(name);
        if (plot == null) {
            buyer.m_213846_(Component.m_237113_("§cУчасток не найден!"));
            return false;
        }
        if (!plot.isForSale()) {
            buyer.m_213846_(Component.m_237113_("§cЭтот участок уже куплен!"));
            return false;
        }
        if (!EconomyUtils.takeCash(buyer, plot.price)) return false;

        plot.ownerId = buyer.m_20148_();
        plot.ownerName = buyer.m_7755_().getString();
        m_77762_();
        buyer.m_213846_(Component.m_237113_("§aУчасток '" + name + "' куплен!"));
        return true;
    }

    public boolean sellPlot(ServerPlayer seller, String name) {
        Plot plot = plots.get(name);
        if (plot == null) {
            seller.m_213846_(Component.m_237113_("§cУчасток не найден!"));
            return false;
        }
        // Also rejects unowned plots, because equals(null) is false.
        if (!seller.m_20148_().equals(plot.ownerId)) {
            seller.m_213846_(Component.m_237113_("§cВы не владелец этого участка!"));
            return false;
        }
        // Integer division rounds down, so a price of 101 refunds 50. The plot goes back on sale
        // at its full original price.
        int refund = plot.price / 2;
        EconomyUtils.depositToBank(seller, refund);
        plot.ownerId = null;
        plot.ownerName = null;
        m_77762_();
        seller.m_213846_(Component.m_237113_("§aУчасток продан! На счёт зачислено " + refund + "₽"));
        return true;
    }

    /**
     * Uses the first plot in HashMap iteration order that passes m_123314_ with 10.0, so when
     * plots overlap the choice is not fixed. If the player owns that plot, the result is null and
     * later plots are not checked.
     */
    @Nullable
    public String getPlotText(ServerPlayer player) {
        for (Plot p : plots.values()) {
            if (player.m_20183_().m_123314_(p.pos, 10.0)) {
                if (p.ownerId != null && p.ownerId.equals(player.m_20148_())) return null;
                if (p.isForSale()) {
                    return "§6§lУчасток: " + p.name + "\n§eЦена: " + p.price + "₽\n§a/plotbuy " + p.name;
                } else {
                    return "§a§lУчасток: " + p.name + "\n§fВладелец: " + p.ownerName;
                }
            }
        }
        return null;
    }

    public void load(CompoundTag tag) {
        // Cleared first, so a reload replaces the plots instead of merging them. Type 10 selects
        // compound entries.
        plots.clear();
        ListTag list = tag.m_128437_("plots", 10);
        for (Tag t : list) {
            CompoundTag ct = (CompoundTag) t;
            Plot p = new Plot(
                ct.m_128461_("name"),
                BlockPos.m_122022_(ct.m_128454_("pos")),
                ct.m_128451_("price")
            );
            // ownerName is read only when ownerId exists, matching how m_7176_ writes the two as a
            // pair.
            if (ct.m_128441_("ownerId")) {
                p.ownerId = UUID.fromString(ct.m_128461_("ownerId"));
                p.ownerName = ct.m_128461_("ownerName");
            }
            plots.put(p.name, p);
        }
    }

    /**
     * Stores pos as the long from m_121878_ and adds the owner fields only for owned plots.
     */
    @NotNull
    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag list = new ListTag();
        for (Plot p : plots.values()) {
            CompoundTag ct = new CompoundTag();
            ct.m_128359_("name", p.name);
            ct.m_128356_("pos", p.pos.m_121878_());
            ct.m_128405_("price", p.price);
            if (p.ownerId != null) {
                ct.m_128359_("ownerId", p.ownerId.toString());
                ct.m_128359_("ownerName", p.ownerName);
            }
            list.add(ct);
        }
        tag.m_128365_("plots", list);
        return tag;
    }
}
