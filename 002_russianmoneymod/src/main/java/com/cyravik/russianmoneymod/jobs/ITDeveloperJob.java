/*
 * Registers static handlers on the NeoForge event bus and starts a task by giving the player a new
 * written book.
 */
package com.cyravik.russianmoneymod.jobs;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

public class ITDeveloperJob {
    public static void register() {
        // Регистрация через NeoForge EVENT_BUS обычным способом
        NeoForge.EVENT_BUS.register(ITDeveloperJob.class);
    }

    public static void startTask(ServerPlayer player) {
        // A stack of one written book, with no contents set here.
        ItemStack codeBook = new ItemStack(Items.WRITTEN_BOOK);
        player.addItem(codeBook);
    }

    @SubscribeEvent
    public static void onBookEdit(PlayerInteractEvent.RightClickItem event) {
    }
}
