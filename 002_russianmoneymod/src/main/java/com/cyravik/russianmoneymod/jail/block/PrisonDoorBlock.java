/*
 * Lets a jailed player try to escape by using a lockpick on this block, and gives the block a
 * fixed tooltip. On the server it checks the player against the level's JailSystem, checks the
 * held stack through LockpickItem, then rolls a random chance. A successful roll spends one
 * lockpick. If an escape point is set, it then adds three wanted stars through WantedSystem,
 * releases the prisoner, teleports them, records the escape with PrisonWallBlock and tells every
 * online player. A failed roll spends the lockpick and plays break effects at the door.
 */
package com.cyravik.russianmoneymod.jail.block;

import com.cyravik.russianmoneymod.items.ModItems;
import com.cyravik.russianmoneymod.jail.data.JailSystem;
import com.cyravik.russianmoneymod.jail.item.LockpickItem;
import com.cyravik.russianmoneymod.wanted.data.WantedSystem;

import java.util.List;
import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/**
 * Тюремная дверь
 * Заключённые могут попытаться открыть её отмычкой
 */
public class PrisonDoorBlock extends Block {
    
    /**
     * One generator shared by every door instance and every attempt.
     */
    private static final Random RANDOM = new Random();
    /**
     * A percentage checked against nextInt(100), so it only makes sense from 0 to 100: 0 never
     * succeeds and 100 always does.
     */
    private static final int LOCKPICK_SUCCESS_CHANCE = 50; // 50% шанс успеха
    
    public PrisonDoorBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
    
    /**
     * Runs on both sides, but only the server picks the outcome; each path after the ServerPlayer
     * check sends the player a chat message.
     */
    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, 
            BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // On the client the use counts as handled, but none of the escape logic runs there.
        if (level.isClientSide) {
            return ItemInteractionResult.SUCCESS;
        }
        
        // A player that is not a ServerPlayer is not rejected; the block's default interaction
        // handles them instead.
        if (!(player instanceof ServerPlayer sp)) {
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }
        
        // Jail state is fetched on each use through JailSystem.get(level) and is not stored on the
        // block.
        JailSystem jail = JailSystem.get(level);
        
        // Проверяем, в тюрьме ли игрок
        if (!jail.isInJail(sp.getUUID())) {
            sp.sendSystemMessage(Component.literal("§c✖ Вы не в тюрьме!"));
            // Returning here means a player who is not jailed never loses a held lockpick.
            return ItemInteractionResult.FAIL;
        }
        
        // Проверяем, есть ли отмычка
        ItemStack heldItem = sp.getItemInHand(hand);
        // The item type is checked first, so LockpickItem.isValidLockpick only sees lockpick
        // stacks; any other item, or an empty hand, falls through to the "no working lockpick"
        // message.
        if (heldItem.getItem() == ModItems.LOCKPICK.get() && isValidLockpick(heldItem, sp)) {
            
            sp.sendSystemMessage(Component.literal("§6🔨 Попытка взлома двери..."));
            
            // Проверка шанса
            boolean success = RANDOM.nextInt(100) < LOCKPICK_SUCCESS_CHANCE;
            
            // nextInt(100) gives 0 to 99, and the values 0 to 49 pass the "< 50" test, so 50 of
            // the 100 outcomes succeed.
            if (success) {
                // Побег успешен!
                sp.sendSystemMessage(Component.literal("§a§l✓ ДВЕРЬ ВЗЛОМАНА!"));
                
                // Удаляем отмычку
                heldItem.shrink(1);
                
                // Телепортируем в точку побега
                BlockPos escapePoint = jail.getEscapePoint();
                // Every step that frees the player is inside this branch. With no escape point
                // set, only the message below is sent, after the lockpick has already been shrunk
                // above.
                if (escapePoint != null) {
                    // Добавляем розыск за побег 3 звезды
                    WantedSystem.get(level).addWanted(sp, sp, 3, "Побег из тюрьмы");
                    
                    // Освобождаем заключённого
                    jail.releasePrisoner(sp.getUUID(), false);
                    
                    // After the release, which moves him to the release point. The +0.5 offsets
                    // centre the player on the block, and +1 places them standing on top of it.
                    sp.teleportTo(escapePoint.getX() + 0.5, escapePoint.getY() + 1, escapePoint.getZ() + 0.5);
                    
                    // Добавляем в список успешных побегов
                    PrisonWallBlock.addSuccessfulEscape(sp);
                    
                    // Эффект
                    for (int i = 0; i < 30; i++) {
                        ((ServerLevel) level).sendParticles(
                            ParticleTypes.FIREWORK,
                            sp.getX(), sp.getY() + 1, sp.getZ(),
                            1, 0.5, 0.5, 0.5, 0.1
                        );
                    }
                    
                    // A null player means the sound is sent to every nearby listener, the escapee
                    // included.
                    sp.level().playSound(null, sp.blockPosition(), 
                        SoundEvents.FIREWORK_ROCKET_LAUNCH, SoundSource.PLAYERS, 1.0f, 1.0f);
                    
                    // Оповещение всем
                    for (ServerPlayer p : sp.getServer().getPlayerList().getPlayers()) {
                        // Each online player gets their own copy of the message, the escapee
                        // included.
                        p.sendSystemMessage(Component.literal(
                            "§c§l⚠ ПОБЕГ ИЗ ТЮРЬМЫ! Игрок §e" + sp.getName().getString() + " §cсовершил побег! §e★★★"));
                    }
                } else {
                    sp.sendSystemMessage(Component.literal("§c✖ Точка побега не установлена! Сообщите администратору."));
                }
            } else {
                // Побег не удался
                sp.sendSystemMessage(Component.literal("§c✖ Неудачная попытка! Отмычка сломалась."));
                
                // Удаляем отмычку
                heldItem.shrink(1);
                
                // Звук поломки
                sp.level().playSound(null, sp.blockPosition(), 
                    SoundEvents.ITEM_BREAK, SoundSource.PLAYERS, 1.0f, 1.0f);
                
                // Эффект неудачи
                for (int i = 0; i < 10; i++) {
                    ((ServerLevel) level).sendParticles(
                        ParticleTypes.SMOKE,
                        pos.getX() + 0.5, pos.getY() + 1, pos.getZ() + 0.5,
                        1, 0.2, 0.2, 0.2, 0.1
                    );
                }
            }
            
            // Success and failure both return SUCCESS, because a lockpick was used either way.
            return ItemInteractionResult.SUCCESS;
        }
        
        // A prisoner reaches this with any item other than a lockpick that passes validation.
        sp.sendSystemMessage(Component.literal("§c✖ У вас нет рабочей отмычки!"));
        return ItemInteractionResult.FAIL;
    }
    
    /**
     * Passes the check on to LockpickItem, so the rule is kept there; the player is passed along
     * with the stack, so whether a lockpick is valid can depend on who holds it.
     */
    private boolean isValidLockpick(ItemStack stack, ServerPlayer player) {
        return LockpickItem.isValidLockpick(stack, player);
    }
    
    /**
     * The framed lines are added before the base class adds its own, so they appear above anything
     * Block contributes.
     */
    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, 
                                 List<Component> tooltip, TooltipFlag flag) {
        // Empty literals serve as blank spacer lines.
        tooltip.add(Component.literal(""));
        tooltip.add(Component.literal("§c§l🚪 ТЮРЕМНАЯ ДВЕРЬ 🚪"));
        tooltip.add(Component.literal(""));
        tooltip.add(Component.literal("\u00a7f\u250c\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2510"));
        // Each row is padded with spaces so its closing bar lines up with the rows around it;
        // changing the text means padding it again.
        tooltip.add(Component.literal("§f│ §7Взлом двери отмычкой:             §f│"));
        tooltip.add(Component.literal("§f│   §e▪ §fШанс успеха: §a50%           §f│"));
        tooltip.add(Component.literal("§f│   §e▪ §fПри провале: §cотмычка ломается§f│"));
        tooltip.add(Component.literal("\u00a7f\u251c\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2524"));
        tooltip.add(Component.literal("§f│ §a✓ При успехе:                     §f│"));
        tooltip.add(Component.literal("§f│   §7- Телепорт на точку побега      §f│"));
        tooltip.add(Component.literal("§f│   §7- +3 звезды розыска             §f│"));
        tooltip.add(Component.literal("§f│   §7- Освобождение из тюрьмы        §f│"));
        tooltip.add(Component.literal("\u00a7f\u2514\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2518"));
        super.appendHoverText(stack, context, tooltip, flag);
    }
}
