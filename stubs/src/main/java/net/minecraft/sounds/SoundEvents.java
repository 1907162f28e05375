// Stand-in for net.minecraft.sounds.SoundEvents (Minecraft 1.21.1 / NeoForge 21.1 host, not available here): see README.md.
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;

/** The vanilla sounds the mod plays. ARMOR_EQUIP_CHAIN is a Holder, as in the game. */
public final class SoundEvents {
    public static final SoundEvent ANVIL_PLACE = sound("block.anvil.place");
    public static final Holder<SoundEvent> ARMOR_EQUIP_CHAIN = Holder.direct(sound("item.armor.equip_chain"));
    public static final SoundEvent CHAIN_BREAK = sound("block.chain.break");
    public static final SoundEvent ENDERMAN_TELEPORT = sound("entity.enderman.teleport");
    public static final SoundEvent EXPERIENCE_ORB_PICKUP = sound("entity.experience_orb.pickup");
    public static final SoundEvent FIREWORK_ROCKET_LAUNCH = sound("entity.firework_rocket.launch");
    public static final SoundEvent IRON_DOOR_CLOSE = sound("block.iron_door.close");
    public static final SoundEvent ITEM_BREAK = sound("entity.item.break");
    public static final SoundEvent ITEM_PICKUP = sound("entity.item.pickup");
    public static final SoundEvent LEASH_KNOT_PLACE = sound("entity.leash_knot.place");
    public static final SoundEvent PLAYER_LEVELUP = sound("entity.player.levelup");
    public static final SoundEvent STONE_HIT = sound("block.stone.hit");
    public static final SoundEvent UI_CARTOGRAPHY_TABLE_TAKE_RESULT = sound("ui.cartography_table.take_result");
    public static final SoundEvent VILLAGER_NO = sound("entity.villager.no");
    public static final SoundEvent VILLAGER_YES = sound("entity.villager.yes");

    private SoundEvents() {
    }

    /**
     * Builds each event without registering it in BuiltInRegistries.SOUND_EVENT, unlike the game's
     * SoundEvents, which registers every sound it declares.
     */
    private static SoundEvent sound(String path) {
        return new SoundEvent(ResourceLocation.withDefaultNamespace(path));
    }
}
