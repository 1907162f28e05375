/*
 * Defines a breakable mining spot block for one of three ore kinds. When a player breaks it on the
 * server, it hands over a matching mined-ore item, credits the player with a price set in the
 * config, and shows a color-coded earnings message. The block is then removed without drops. The
 * mining tracker is given its position, the current game time and the ore kind to schedule a
 * respawn.
 */
package com.cyravik.russianmoneymod.jobs.block;

import com.cyravik.russianmoneymod.core.config.ServerConfig;
import com.cyravik.russianmoneymod.items.ModItems;
import com.cyravik.russianmoneymod.jobs.data.MiningTracker;
import com.cyravik.russianmoneymod.jobs.event.MinerJob;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.MapColor;

import org.jetbrains.annotations.Nullable;

public class MiningSpotBlock extends Block {

    public enum OreType { IRON, GOLD, DIAMOND }

    /**
     * Fixed at construction; it picks the block properties, the item given, the price and the
     * display name.
     */
    private final OreType oreType;

    public MiningSpotBlock(OreType oreType) {
        super(propertiesFor(oreType));
        this.oreType = oreType;
    }

    /**
     * All three kinds share stone sound, strength 0.5 and no occlusion; only the map color
     * differs.
     */
    private static BlockBehaviour.Properties propertiesFor(OreType type) {
        BlockBehaviour.Properties props = BlockBehaviour.Properties.of();
        // Map color follows the ore type
        return switch (type) {
            case IRON -> props.mapColor(MapColor.RAW_IRON).sound(SoundType.STONE).strength(0.5f).noOcclusion();
            case GOLD -> props.mapColor(MapColor.GOLD).sound(SoundType.STONE).strength(0.5f).noOcclusion();
            case DIAMOND -> props.mapColor(MapColor.DIAMOND).sound(SoundType.STONE).strength(0.5f).noOcclusion();
        };
    }

    public OreType getOreType() { return oreType; }

    /**
     * Read from the server config on each call, so the payout follows the current config value.
     */
    public int getOrePrice() {
        return switch (oreType) {
            case IRON -> ServerConfig.COMMON.miner.ironPrice.get();
            case GOLD -> ServerConfig.COMMON.miner.goldPrice.get();
            case DIAMOND -> ServerConfig.COMMON.miner.diamondPrice.get();
        };
    }

    @Override
    public void playerDestroy(Level level, Player player, BlockPos pos, BlockState state,
                              @Nullable BlockEntity blockEntity, ItemStack tool) {
        // The client side returns before any reward or removal, so reward, block removal and
        // respawn scheduling run only on the server side.
        if (level.isClientSide) return;

        if (player instanceof ServerPlayer sp) {
            // Give ore item
            ItemStack oreStack = switch (oreType) {
                case IRON -> new ItemStack(ModItems.MINED_IRON.get());
                case GOLD -> new ItemStack(ModItems.MINED_GOLD.get());
                case DIAMOND -> new ItemStack(ModItems.MINED_DIAMOND.get());
            };

            String oreName = getOreTypeName();
            // When the inventory cannot take the stack, it is dropped into the world from the
            // player instead of being lost.
            if (!sp.getInventory().add(oreStack)) {
                sp.drop(oreStack, false);
            }

            // Pay money
            int price = getOrePrice();
            MinerJob.addEarnings(sp, price);

            // Read after addEarnings, so any update that call makes to this key appears in the
            // message.
            int totalEarned = sp.getPersistentData().getInt("rm_miner_earned");
            sp.displayClientMessage(Component.literal("§r+" + price + "₽ (" + oreName + ") §7| Всего: §a" + totalEarned + "₽"), true);

            // Sound
            level.playSound(null, pos, SoundEvents.EXPERIENCE_ORB_PICKUP, SoundSource.PLAYERS, 0.5f, 1.2f);
        }

        // Remove block without dropping anything
        level.removeBlock(pos, false);

        // Schedule respawn
        MiningTracker.get(level).scheduleRespawn(pos, level.getGameTime(), oreType);
    }

    private String getOreTypeName() {
        return switch (oreType) {
            case IRON -> "§7Железо";
            case GOLD -> "§eЗолото";
            case DIAMOND -> "§bАлмаз";
        };
    }

}
