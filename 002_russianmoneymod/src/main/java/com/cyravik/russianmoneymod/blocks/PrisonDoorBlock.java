/*
 * Implements a jail door block that a jailed player can try to open with a lockpick, plus its item
 * tooltip. On interaction on the server, the player must be in the jail and holding a lockpick
 * that passes LockpickItem's check. The outcome is then scheduled on the server and settled later
 * by a 50% roll. On success the player is teleported to the jail's escape point, gets 3 wanted
 * stars, is released and recorded as an escaper. On failure the lockpick is used up.
 */
package com.cyravik.russianmoneymod.blocks;

import com.cyravik.russianmoneymod.item.LockpickItem;
import com.cyravik.russianmoneymod.item.ModItems;
import com.cyravik.russianmoneymod.jail.JailSystem;
import com.cyravik.russianmoneymod.jail.PrisonConfig;
import com.cyravik.russianmoneymod.wanted.WantedSystem;

import java.util.List;
import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.TickTask;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

public class PrisonDoorBlock extends Block {
    
    /**
     * One shared generator serves every door instance and every scheduled attempt.
     */
    private static final Random RANDOM = new Random();
    /**
     * A percentage out of 100, compared against nextInt(100).
     */
    private static final int LOCKPICK_SUCCESS_CHANCE = 50;
    /**
     * Fallback tooltip values for when no PrisonConfig can be reached from the tooltip's level.
     */
    private static final int DEFAULT_CLICKS = 20;
    private static final int DEFAULT_MAX_CHANCE = 60;
    
    public PrisonDoorBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
    
    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // When this level flag is set, SUCCESS is returned with no jail check and nothing
        // scheduled, so all jail logic below runs only when it is clear.
        if (level.f_46443_) {
            return InteractionResult.SUCCESS;
        }
        
        // Players that are not ServerPlayer fall through to PASS.
        if (player instanceof ServerPlayer sp) {
            if (!JailSystem.get(level).isInJail(sp.m_20148_())) {
                sp.m_213846_(Component.m_237113_("§c✖ Вы не в тюрьме!"));
                return InteractionResult.FAIL;
            }
            
            ItemStack heldItem = sp.m_21120_(hand);
            // A stack that is not the lockpick item, or one LockpickItem rejects, goes to the "no
            // working lockpick" branch instead.
            if (heldItem.m_41720_() == ModItems.LOCKPICK.get() && isValidLockpick(heldItem, sp)) {
                sp.m_213846_(Component.m_237113_("§6🔨 Попытка взлома двери..."));
                
                // The attempt is resolved 20 ticks later
                sp.m_20194_().m_6937_(new TickTask(sp.m_20194_().m_129921_() + 20, () -> {
                    // The conditions are checked again when the task runs, because things can
                    // change during the delay. The stack must still be non-empty and be the same
                    // object (reference equality) in the same hand. If the player swapped or
                    // emptied the hand, or was freed meanwhile, the task does nothing: no message,
                    // and the lockpick is kept.
                    if (sp.m_6084_() && JailSystem.get(level).isInJail(sp.m_20148_())
                            && !heldItem.m_41619_() && sp.m_21120_(hand) == heldItem) {
                        // nextInt(100) gives 0–99, and 50 of those values (0–49) are below 50, so
                        // success is 50%.
                        boolean success = RANDOM.nextInt(100) < LOCKPICK_SUCCESS_CHANCE;
                        
                        if (success) {
                            sp.m_213846_(Component.m_237113_("§a§l✓ ДВЕРЬ ВЗЛОМАНА!"));
                            // The lockpick is used up before the escape point is checked. With no
                            // escape point set, the player loses it and stays jailed.
                            heldItem.m_41774_(1);
                            
                            JailSystem jail = JailSystem.get(level);
                            BlockPos escapePoint = jail.getEscapePoint();
                            if (escapePoint != null) {
                                // Adding 0.5 on x and z centres the player on the block, and y+1
                                // puts them one block above it. For example, an escape point at
                                // (10, 64, -3) lands them at (10.5, 65, -2.5).
                                sp.m_6021_(escapePoint.m_123341_() + 0.5, escapePoint.m_123342_() + 1, escapePoint.m_123343_() + 0.5);
                                
                                WantedSystem wantedSystem = WantedSystem.get(level);
                                // The player is passed as both arguments, with 3 stars and an
                                // escape reason.
                                wantedSystem.addWanted(sp, sp, 3, "Побег из тюрьмы");
                                
                                // Release happens after the teleport and the wanted stars, with
                                // false as its flag, then PrisonWallBlock records the escape for
                                // this player.
                                jail.releasePrisoner(sp.m_20148_(), false);
                                PrisonWallBlock.addSuccessfulEscape(sp);
                                
                                // Thirty separate spawn calls of one particle each, spread by 0.5
                                // around the player's new position.
                                for (int i = 0; i < 30; i++) {
                                    ((ServerLevel)level).m_8767_(ParticleTypes.f_123815_,
                                        sp.m_20185_(), sp.m_20186_() + 1.0, sp.m_20189_(),
                                        1, 0.5, 0.5, 0.5, 0.1);
                                }
                                
                                sp.m_9236_().m_5594_(null, sp.m_20183_(), 
                                    SoundEvents.f_11932_, SoundSource.PLAYERS, 1.0F, 1.0F);
                                
                                // The escape notice goes to every player in the server's player
                                // list, not just those nearby.
                                for (ServerPlayer p : sp.m_20194_().m_6846_().m_11314_()) {
                                    p.m_213846_(Component.m_237113_(
                                        "§c§l⚠ ПОБЕГ ИЗ ТЮРЬМЫ! Игрок §e" + sp.m_7755_().getString() + " §cсовершил побег! §e★★★"));
                                }
                            } else {
                                sp.m_213846_(Component.m_237113_("§c✖ Точка побега не установлена! Сообщите администратору."));
                            }
                        } else {
                            sp.m_213846_(Component.m_237113_("§c✖ Неудачная попытка! Отмычка сломалась."));
                            heldItem.m_41774_(1);
                            sp.m_9236_().m_5594_(null, sp.m_20183_(), 
                                SoundEvents.f_12018_, SoundSource.PLAYERS, 1.0F, 1.0F);
                            
                            // Failure particles appear at the door's own position, centred and one
                            // block up, not at the player.
                            for (int i = 0; i < 10; i++) {
                                ((ServerLevel)level).m_8767_(ParticleTypes.f_123762_,
                                    pos.m_123341_() + 0.5, pos.m_123342_() + 1, pos.m_123343_() + 0.5,
                                    1, 0.2, 0.2, 0.2, 0.1);
                            }
                        }
                    }
                }));
                
                // SUCCESS is returned right away, before the roll, so the result of the
                // interaction never reflects whether the door was opened.
                return InteractionResult.SUCCESS;
            } else {
                sp.m_213846_(Component.m_237113_("§c✖ У вас нет рабочей отмычки!"));
                return InteractionResult.FAIL;
            }
        }
        
        return InteractionResult.PASS;
    }
    
    /**
     * Delegates entirely to LockpickItem.isValidLockpick with the same stack and player.
     */
    private boolean isValidLockpick(ItemStack stack, ServerPlayer player) {
        return LockpickItem.isValidLockpick(stack, player);
    }
    
    @Override
    public void m_5871_(ItemStack stack, @Nullable BlockGetter level, 
                                 List<Component> tooltip, TooltipFlag flag) {
        // The defaults stay in place when the getter is null, is not a Level, or the level's
        // server accessor returns null.
        int clicksNeeded = DEFAULT_CLICKS;
        int maxChance = DEFAULT_MAX_CHANCE;
        
        if (level != null) {
            Level world = null;
            if (level instanceof Level l) {
                world = l;
            }
            if (world != null && world.m_7654_() != null) {
                // The config is fetched from the level returned by that server accessor, not from
                // the tooltip's own level.
                PrisonConfig config = PrisonConfig.get(world.m_7654_().m_129783_());
                clicksNeeded = config.getClicksNeeded();
                maxChance = config.getMaxChance();
            }
        }
        
        // The box lines are fixed text, and only the max-chance line includes a config value.
        tooltip.add(Component.m_237113_(""));
        tooltip.add(Component.m_237113_("§c§l🚪 ТЮРЕМНАЯ ДВЕРЬ 🚪"));
        tooltip.add(Component.m_237113_(""));
        tooltip.add(Component.m_237113_("\u00a7f\u250c\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2510"));
        tooltip.add(Component.m_237113_("\u00a7f\u2502 \u00a77\u0412\u0437\u043b\u043e\u043c \u0434\u0432\u0435\u0440\u0438 \u043e\u0442\u043c\u044b\u0447\u043a\u043e\u0439:             \u00a7f\u2502"));
        tooltip.add(Component.m_237113_("\u00a7f\u2502   \u00a7e\u25aa \u00a7f\u0428\u0430\u043d\u0441 \u0443\u0441\u043f\u0435\u0445\u0430: \u00a7a50%           \u00a7f\u2502"));
        tooltip.add(Component.m_237113_("\u00a7f\u2502   \u00a7e\u25aa \u00a7f\u041f\u0440\u0438 \u043f\u0440\u043e\u0432\u0430\u043b\u0435: \u00a7c\u043e\u0442\u043c\u044b\u0447\u043a\u0430 \u043b\u043e\u043c\u0430\u0435\u0442\u0441\u044f\u00a7f\u2502"));
        tooltip.add(Component.m_237113_("\u00a7f\u251c\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2524"));
        tooltip.add(Component.m_237113_("\u00a7f\u2502 \u00a7a\u2713 \u041f\u0440\u0438 \u0443\u0441\u043f\u0435\u0445\u0435:                     \u00a7f\u2502"));
        tooltip.add(Component.m_237113_("\u00a7f\u2502   \u00a77- \u0422\u0435\u043b\u0435\u043f\u043e\u0440\u0442 \u043d\u0430 \u0442\u043e\u0447\u043a\u0443 \u043f\u043e\u0431\u0435\u0433\u0430      \u00a7f\u2502"));
        tooltip.add(Component.m_237113_("\u00a7f\u2502   \u00a77- +3 \u0437\u0432\u0435\u0437\u0434\u044b \u0440\u043e\u0437\u044b\u0441\u043a\u0430             \u00a7f\u2502"));
        tooltip.add(Component.m_237113_("\u00a7f\u2502   \u00a77- \u041e\u0441\u0432\u043e\u0431\u043e\u0436\u0434\u0435\u043d\u0438\u0435 \u0438\u0437 \u0442\u044e\u0440\u044c\u043c\u044b        \u00a7f\u2502"));
        tooltip.add(Component.m_237113_("§f│   §7- +1% к шансу отмычки (макс " + maxChance + "%)§f│"));
        tooltip.add(Component.m_237113_("\u00a7f\u2514\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2518"));
        
        // Whatever the parent class adds comes after the custom box lines.
        super.m_5871_(stack, level, tooltip, flag);
    }
}
