/*
 * Registers the spawnloader command, which builds a Villager at the command source's position,
 * names and tags it, strips its AI down to floating and looking around, and gives it five
 * equipment items before handing it to the level. The command lambda does the creation and
 * appearance work and passes behaviour and attributes to configureNPC, which has to run before
 * level.m_7967_ receives the villager. Success is sent to the source and logged through
 * RussianMoneyMod.LOGGER.
 */
package com.cyravik.russianmoneymod.command;

import com.cyravik.russianmoneymod.RussianMoneyMod;
import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.npc.VillagerData;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.entity.npc.VillagerType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/**
 * Команда для спавна бригадира
 */
public class JobsCommand {

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // The m_6761_(2) requirement is the same one the plotcreate and plotdel commands use, so
        // sources that fail it never reach executes.
        dispatcher.register(Commands.m_82127_("spawnloader")
            .requires(source -> source.m_6761_(2))
            .executes(ctx -> {
                ServerLevel level = ctx.getSource().m_81372_();
                Vec3 pos = ctx.getSource().m_81371_();
                
                // Создаем NPC
                Villager loader = (Villager) EntityType.f_20492_.m_20615_(level);
                // m_20615_ can return null instead of a villager; returning 0 reports that the
                // command did nothing, and no half-built entity reaches the level.
                if (loader == null) {
                    ctx.getSource().m_81352_(Component.m_237113_("Не удалось создать NPC"));
                    return 0;
                }
                
                // Настраиваем NPC
                loader.m_6034_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
                loader.m_6593_(Component.m_237113_("§6§lБригадир"));
                loader.m_20340_(true);
                // The profession level given to the new VillagerData is 1.
                loader.m_34375_(new VillagerData(VillagerType.f_35821_, VillagerProfession.f_35585_, 1));
                loader.m_20049_("russianmoney_loader");
                // Two separate tag strings are attached, so a match on either exact spelling finds
                // this villager.
                loader.m_20049_("russianmoney_npc");
                loader.m_21530_(); // Предотвращает деспавн
                
                // Настраиваем поведение - NPC остается на месте
                configureNPC(loader);
                
                // Защитная одежда
                loader.m_8061_(net.minecraft.world.entity.EquipmentSlot.HEAD, new net.minecraft.world.item.ItemStack(net.minecraft.world.item.Items.f_42468_));
                loader.m_8061_(net.minecraft.world.entity.EquipmentSlot.CHEST, new net.minecraft.world.item.ItemStack(net.minecraft.world.item.Items.f_42469_));
                loader.m_8061_(net.minecraft.world.entity.EquipmentSlot.LEGS, new net.minecraft.world.item.ItemStack(net.minecraft.world.item.Items.f_42470_));
                loader.m_8061_(net.minecraft.world.entity.EquipmentSlot.FEET, new net.minecraft.world.item.ItemStack(net.minecraft.world.item.Items.f_42471_));
                loader.m_8061_(net.minecraft.world.entity.EquipmentSlot.MAINHAND, new net.minecraft.world.item.ItemStack(net.minecraft.world.item.Items.f_42398_));
                
                // Adding the villager to the level comes last, so every setting above is already
                // in place when it enters the world.
                level.m_7967_(loader);
                
                ctx.getSource().m_288197_(() -> Component.m_237113_("§aБригадир успешно заспавнен!"), true);
                RussianMoneyMod.LOGGER.info("Бригадир заспавнен на координатах: " + pos);
                return 1;
            })
        );
    }
    
    /**
     * Changes the passed villager in place: it empties both goal collections, adds back three
     * goals and overwrites three attribute base values.
     */
    private static void configureNPC(Villager loader) {
        loader.m_20331_(true);
        
        // Убираем все цели ИИ
        loader.f_21345_.m_148105_().clear();
        // Both collections are cleared first so that goals the villager already has do not keep
        // running beside the three added below.
        loader.f_21346_.m_148105_().clear();
        
        // Добавляем базовые цели - NPC остается на месте
        loader.f_21345_.m_25352_(0, new FloatGoal(loader));
        // Lower numbers take precedence in a goal selector, so FloatGoal at 0 outranks watching
        // any Player within 8.0 blocks, which outranks random looking at 2.
        loader.f_21345_.m_25352_(1, new LookAtPlayerGoal(loader, Player.class, 8.0f));
        loader.f_21345_.m_25352_(2, new RandomLookAroundGoal(loader));
        
        // Настраиваем атрибуты
        loader.m_21051_(Attributes.f_22279_).m_22100_(0.0);
        loader.m_21051_(Attributes.f_22276_).m_22100_(1000.0);
        // This float is the same 1000.0 written to the attribute base on the line above.
        loader.m_21153_(1000.0f);
        loader.m_21051_(Attributes.f_22278_).m_22100_(1.0);
        loader.m_20225_(true);
        loader.f_21346_.m_148105_().clear(); // Убираем агрессию
        // A boolean under the key Invulnerable goes into the entity's persistent data compound,
        // and nothing in this file reads it back.
        loader.getPersistentData().m_128379_("Invulnerable", true);
    }

}
