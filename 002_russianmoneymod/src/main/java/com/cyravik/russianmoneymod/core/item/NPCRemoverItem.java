package com.cyravik.russianmoneymod.core.item;

import com.cyravik.russianmoneymod.police.entity.PoliceNPC;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

/**
 * Удалитель NPC: ПКМ по NPC мода (бригадиры, начальник полиции) убирает его из мира. These NPCs
 * are invulnerable, so this is the only way to get rid of one.
 *
 * The work is done in the interact event rather than in interactLivingEntity: the game asks the
 * entity first, and a villager (PoliceNPC included) always takes the click itself, so the item's
 * own hook would never be reached. The event comes before both.
 */
@EventBusSubscriber(modid = "russianmoneymod")
public class NPCRemoverItem extends Item {

    public NPCRemoverItem(Properties properties) {
        super(properties);
    }

    /**
     * HIGHEST and cancelled, so the job handlers (shift start, police duty) and the villager's own
     * interaction do not also run on the NPC being removed.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onEntityInteract(PlayerInteractEvent.EntityInteract event) {
        Player player = event.getEntity();
        // Fires once per hand; only the hand that holds the remover acts.
        if (!(player.getItemInHand(event.getHand()).getItem() instanceof NPCRemoverItem)) return;

        Entity target = event.getTarget();
        if (!isModNpc(target)) {
            // Anything else keeps its normal interaction (trading, riding...).
            if (!event.getLevel().isClientSide()) {
                player.displayClientMessage(Component.literal("§c✖ Это не NPC мода"), true);
            }
            return;
        }

        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);

        // Removal happens on the server only; the client just swings the hand. The removed check
        // stops a second message when both hands' events reach an NPC already gone.
        if (event.getLevel().isClientSide() || target.isRemoved()) return;

        String name = target.getName().getString();
        target.discard();
        player.sendSystemMessage(Component.literal("§a✓ NPC §e" + name + " §aудалён"));
    }

    /**
     * The mod's NPCs: the police chief entity, and villagers carrying the shared job tag or the
     * police tag (a plain villager with the police tag is what the chunk-load fix replaces).
     */
    private static boolean isModNpc(Entity entity) {
        if (entity instanceof PoliceNPC) return true;
        return entity instanceof Villager
                && (entity.getTags().contains("russianmoney_npc")
                || entity.getTags().contains("russianmoney_police_chief"));
    }
}
