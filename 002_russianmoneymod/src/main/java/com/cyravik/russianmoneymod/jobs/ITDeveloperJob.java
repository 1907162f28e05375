package com.cyravik.russianmoneymod.jobs;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class ITDeveloperJob {
    public static void register() {
        // Регистрация через MinecraftForge EVENT_BUS обычным способом
        MinecraftForge.EVENT_BUS.register(ITDeveloperJob.class);
    }

    public static void startTask(ServerPlayer player) {
        // Each call builds a new single-item stack.
        ItemStack codeBook = new ItemStack(Items.f_42615_);
        player.m_36356_(codeBook);
    }

    @SubscribeEvent
    public static void onBookEdit(PlayerInteractEvent.RightClickItem event) {
    }
}
