/*
 * Registers every item of the mod with a deferred item register and lists them in the mod's
 * creative tab. Each field holds a supplier that resolves only after register has attached ITEMS
 * to the mod event bus and registration has run, so calling get() before then fails. Currency and
 * document items use the base Item class, and the others use dedicated item classes. Some of those
 * classes serve several items that differ only by an enum value. The tab-contents handler resolves
 * these suppliers, plus several block items from ModBlocks, in a fixed display order.
 */
package com.cyravik.russianmoneymod.items;

import com.cyravik.russianmoneymod.bandit.item.RopeItem;
import com.cyravik.russianmoneymod.bank.item.BankCardItem;
import com.cyravik.russianmoneymod.core.item.BlockRemoverItem;
import com.cyravik.russianmoneymod.core.item.NPCRemoverItem;
import com.cyravik.russianmoneymod.jail.item.CriminalLockpickItem;
import com.cyravik.russianmoneymod.jail.item.LockpickItem;
import com.cyravik.russianmoneymod.jobs.item.CargoBoxItem;
import com.cyravik.russianmoneymod.jobs.item.MinedResourceItem;
import com.cyravik.russianmoneymod.lottery.item.LotteryTicketItem;
import com.cyravik.russianmoneymod.police.item.HandcuffKeyItem;
import com.cyravik.russianmoneymod.police.item.HandcuffsItem;
import com.cyravik.russianmoneymod.police.item.PoliceCompassItem;
import com.cyravik.russianmoneymod.wallet.item.WalletItem;

import java.util.function.Supplier;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SpawnEggItem;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.registries.DeferredRegister;

@EventBusSubscriber(modid = "russianmoneymod", bus = EventBusSubscriber.Bus.MOD)
public class ModItems {
    /**
     * Each name passed to register below becomes the path of a russianmoneymod item id. Renaming
     * one therefore changes the id that saved worlds and resource files refer to.
     */
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(net.minecraft.core.registries.Registries.ITEM, "russianmoneymod");

    /**
     * Each banknote is a plain Item stacking to 64 with no behaviour of its own. The denomination
     * exists only in the registry name and field, so code elsewhere can tell notes apart only by
     * which item they are.
     */
    public static final Supplier<Item> RUBLE_50 = ITEMS.register("50_rubliei", () -> new Item(new Item.Properties().stacksTo(64)));
    public static final Supplier<Item> RUBLE_100 = ITEMS.register("100_rubliei", () -> new Item(new Item.Properties().stacksTo(64)));
    public static final Supplier<Item> RUBLE_200 = ITEMS.register("200_rubliei", () -> new Item(new Item.Properties().stacksTo(64)));
    public static final Supplier<Item> RUBLE_500 = ITEMS.register("500_rubliei", () -> new Item(new Item.Properties().stacksTo(64)));
    public static final Supplier<Item> RUBLE_1000 = ITEMS.register("1000_rubliei", () -> new Item(new Item.Properties().stacksTo(64)));
    public static final Supplier<Item> RUBLE_5000 = ITEMS.register("5000_rubliei", () -> new Item(new Item.Properties().stacksTo(64)));
    /**
     * Whatever its name says, this egg spawns a vanilla villager. The two ints are the egg's
     * background and spot colours. The background value is shared by all five eggs, and only the
     * spot value differs.
     */
    public static final Supplier<Item> LOADER_NPC_SPAWN_EGG = ITEMS.register("loader_npc_spawn_egg",
            () -> new SpawnEggItem(EntityType.VILLAGER,9145227, 16739072, new Item.Properties()));

    public static final Supplier<Item> MINER_NPC_SPAWN_EGG = ITEMS.register("miner_npc_spawn_egg",
            () -> new SpawnEggItem(EntityType.VILLAGER, 9145227, 16755200,
                    new Item.Properties()));

    /**
     * Same villager type and background as the other eggs; only the spot colour distinguishes it
     * in the inventory.
     */
    public static final Supplier<Item> FARMER_NPC_SPAWN_EGG = ITEMS.register("farmer_npc_spawn_egg",
            () -> new SpawnEggItem(EntityType.VILLAGER, 9145227, 43520,
                    new Item.Properties()));

    public static final Supplier<Item> TAXI_NPC_SPAWN_EGG = ITEMS.register("taxi_npc_spawn_egg",
            () -> new SpawnEggItem(EntityType.VILLAGER, 9145227, 16776960,
                    new Item.Properties()));

    /**
     * Also spawns a plain villager, not a distinct entity type.
     */
    public static final Supplier<Item> POLICE_CHIEF_SPAWN_EGG = ITEMS.register("police_chief_spawn_egg",
            () -> new SpawnEggItem(EntityType.VILLAGER, 9145227, 22015,
                    new Item.Properties()));

    // === loot предметы / системы ===
    public static final Supplier<Item> WALLET            = ITEMS.register("wallet",            () -> new WalletItem(new Item.Properties().stacksTo(1)));
    /**
     * Wallet, cargo box and bank card are limited to one per stack, so each instance keeps its own
     * slot.
     */
    public static final Supplier<Item> CARGO_BOX         = ITEMS.register("cargo_box",         () -> new CargoBoxItem(new Item.Properties().stacksTo(1)));
    public static final Supplier<Item> BANK_CARD         = ITEMS.register("bank_card",         () -> new BankCardItem(new Item.Properties().stacksTo(1)));
    /**
     * All four tickets use one item class and differ only in the TicketRarity passed to the
     * constructor. Unlike the wallet, card and cargo box, they stack to 64.
     */
    public static final Supplier<Item> LOTTERY_TICKET_COMMON    = ITEMS.register("lottery_ticket_common",    () -> new LotteryTicketItem(new Item.Properties().stacksTo(64), LotteryTicketItem.TicketRarity.COMMON));
    public static final Supplier<Item> LOTTERY_TICKET_RARE      = ITEMS.register("lottery_ticket_rare",      () -> new LotteryTicketItem(new Item.Properties().stacksTo(64), LotteryTicketItem.TicketRarity.RARE));
    public static final Supplier<Item> LOTTERY_TICKET_EPIC      = ITEMS.register("lottery_ticket_epic",      () -> new LotteryTicketItem(new Item.Properties().stacksTo(64), LotteryTicketItem.TicketRarity.EPIC));
    public static final Supplier<Item> LOTTERY_TICKET_LEGENDARY = ITEMS.register("lottery_ticket_legendary", () -> new LotteryTicketItem(new Item.Properties().stacksTo(64), LotteryTicketItem.TicketRarity.LEGENDARY));

    // === джоба / полиция ===
    public static final Supplier<Item> HANDCUFFS         = ITEMS.register("handcuffs",         () -> new HandcuffsItem(new Item.Properties().stacksTo(1)));
    /**
     * The key stacks to 16 while the handcuffs above stay at one per stack.
     */
    public static final Supplier<Item> HANDCUFF_KEY      = ITEMS.register("handcuff_key",      () -> new HandcuffKeyItem(new Item.Properties().stacksTo(16)));
    public static final Supplier<Item> LOCKPICK          = ITEMS.register("lockpick",          () -> new LockpickItem(new Item.Properties().stacksTo(1)));
    public static final Supplier<Item> CRIMINAL_LOCKPICK = ITEMS.register("criminal_lockpick", () -> new CriminalLockpickItem(new Item.Properties().stacksTo(1)));
    /**
     * The NPC remover stacks to 64, unlike the single-stack lockpicks above it.
     */
    public static final Supplier<Item> NPC_REMOVER       = ITEMS.register("npc_remover",       () -> new NPCRemoverItem(new Item.Properties().stacksTo(64)));
    public static final Supplier<Item> ROPE              = ITEMS.register("rope",              () -> new RopeItem(new Item.Properties().stacksTo(16)));
    /**
     * The three mined resources share MinedResourceItem and are told apart only by the
     * ResourceType given here, each stacking to 64.
     */
    public static final Supplier<Item> MINED_IRON        = ITEMS.register("mined_iron",        () -> new MinedResourceItem(new Item.Properties().stacksTo(64), MinedResourceItem.ResourceType.IRON));
    public static final Supplier<Item> MINED_GOLD        = ITEMS.register("mined_gold",        () -> new MinedResourceItem(new Item.Properties().stacksTo(64), MinedResourceItem.ResourceType.GOLD));
    public static final Supplier<Item> MINED_DIAMOND     = ITEMS.register("mined_diamond",     () -> new MinedResourceItem(new Item.Properties().stacksTo(64), MinedResourceItem.ResourceType.DIAMOND));
    /**
     * Stacks to 64 like the NPC remover.
     */
    public static final Supplier<Item> BLOCK_REMOVER    = ITEMS.register("block_remover",   () -> new BlockRemoverItem(new Item.Properties().stacksTo(64)));

    // === документы ===
    public static final Supplier<Item> LICENZI = ITEMS.register("licenzi",
            () -> new Item(new Item.Properties().stacksTo(1)));
    /**
     * Like LICENZI, each document is a plain Item limited to one per stack, with no behaviour
     * defined here.
     */
    public static final Supplier<Item> PASPORT = ITEMS.register("pasport",
            () -> new Item(new Item.Properties().stacksTo(1)));
    public static final Supplier<Item> PRAVA = ITEMS.register("prava",
            () -> new Item(new Item.Properties().stacksTo(1)));
    public static final Supplier<Item> ZEMLA = ITEMS.register("zemla",
            () -> new Item(new Item.Properties().stacksTo(1)));
    public static final Supplier<Item> YDO_FSB = ITEMS.register("ydo_fsb",
            () -> new Item(new Item.Properties().stacksTo(1)));
    public static final Supplier<Item> YDO_MVD = ITEMS.register("ydo_mvd",
            () -> new Item(new Item.Properties().stacksTo(1)));
    /**
     * Uses its own item class with a single-item stack, though it is declared among the plain
     * documents.
     */
    public static final Supplier<Item> POLICE_COMPASS    = ITEMS.register("police_compass", () -> new PoliceCompassItem(new Item.Properties().stacksTo(1)));

    // === ЕДА ===
    public static final Supplier<Item> DOSHIRAKC = ITEMS.register("doshirakc",
            () -> new DoshirakItem());

    /**
     * Must be called once with the mod event bus while the mod is constructed. Until then none of
     * the suppliers above can be resolved.
     */
    public static void register(IEventBus bus) {
        ITEMS.register(bus);
    }

    /**
     * Runs on the mod bus, as set by the class annotation, and fires for every creative tab. The
     * id check limits additions to the tab declared in ModCreativeModeTabs, so its namespace and
     * path must match the name registered there.
     */
    @SubscribeEvent
    public static void addCreative(BuildCreativeModeTabContentsEvent event) {
        if (event.getTabKey().location().equals(
                net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("russianmoneymod", "russian_money_tab"))) {
            // Entries show up in the tab in the order they are accepted, so moving a call moves
            // the item. Every item registered in this class is accepted somewhere below, each as a
            // one-item stack.
            event.accept(new ItemStack(RUBLE_50.get(), 1));
            event.accept(new ItemStack(RUBLE_100.get(), 1));
            event.accept(new ItemStack(RUBLE_200.get(), 1));
            event.accept(new ItemStack(RUBLE_500.get(), 1));
            event.accept(new ItemStack(RUBLE_1000.get(), 1));
            event.accept(new ItemStack(RUBLE_5000.get(), 1));
            // Each block entry is wrapped so that any exception raised while resolving or adding
            // it is discarded. That block is then left out of the tab while the remaining entries
            // are still added.
            try { event.accept(new ItemStack(com.cyravik.russianmoneymod.blocks.ModBlocks.LOADER_START.get(), 1)); } catch (Exception ignored) {}
            try { event.accept(new ItemStack(com.cyravik.russianmoneymod.blocks.ModBlocks.LOADER_END.get(), 1)); } catch (Exception ignored) {}
            try { event.accept(new ItemStack(com.cyravik.russianmoneymod.blocks.ModBlocks.ATM.get(), 1)); } catch (Exception ignored) {}
            try { event.accept(new ItemStack(com.cyravik.russianmoneymod.blocks.ModBlocks.PRISON_WALL.get(), 1)); } catch (Exception ignored) {}
            try { event.accept(new ItemStack(com.cyravik.russianmoneymod.blocks.ModBlocks.PRISON_DOOR.get(), 1)); } catch (Exception ignored) {}
            // Loot предметы
            event.accept(new ItemStack(WALLET.get(), 1));
            // The cargo box sits between the wallet and the bank card, matching their declaration
            // order above.
            event.accept(new ItemStack(CARGO_BOX.get(), 1));
            event.accept(new ItemStack(BANK_CARD.get(), 1));
            // Еда
            event.accept(new ItemStack(DOSHIRAKC.get(), 1));
            // The six document items follow the food item directly and come before the lottery
            // tickets.
            event.accept(new ItemStack(LICENZI.get(), 1));
            event.accept(new ItemStack(PASPORT.get(), 1));
            event.accept(new ItemStack(PRAVA.get(), 1));
            event.accept(new ItemStack(ZEMLA.get(), 1));
            event.accept(new ItemStack(YDO_FSB.get(), 1));
            event.accept(new ItemStack(YDO_MVD.get(), 1));
            // Tickets are listed from COMMON to LEGENDARY, the same order in which they are
            // registered.
            event.accept(new ItemStack(LOTTERY_TICKET_COMMON.get(), 1));
            event.accept(new ItemStack(LOTTERY_TICKET_RARE.get(), 1));
            event.accept(new ItemStack(LOTTERY_TICKET_EPIC.get(), 1));
            event.accept(new ItemStack(LOTTERY_TICKET_LEGENDARY.get(), 1));
            // Джоба / полиция
            event.accept(new ItemStack(HANDCUFFS.get(), 1));
            // The key follows the handcuffs so the pair sit side by side in the tab.
            event.accept(new ItemStack(HANDCUFF_KEY.get(), 1));
            event.accept(new ItemStack(LOCKPICK.get(), 1));
            event.accept(new ItemStack(CRIMINAL_LOCKPICK.get(), 1));
            event.accept(new ItemStack(NPC_REMOVER.get(), 1));
            event.accept(new ItemStack(ROPE.get(), 1));
            // The compass is grouped with the police items here, although it is declared among the
            // documents.
            event.accept(new ItemStack(POLICE_COMPASS.get(), 1));
            // The mining spot blocks use the same guarded form as the earlier block entries, so
            // one failing block does not stop the rest. They are placed between the police items
            // and the block remover.
            try { event.accept(new ItemStack(com.cyravik.russianmoneymod.blocks.ModBlocks.MINING_SPOT_IRON.get(), 1)); } catch (Exception ignored) {}
            try { event.accept(new ItemStack(com.cyravik.russianmoneymod.blocks.ModBlocks.MINING_SPOT_GOLD.get(), 1)); } catch (Exception ignored) {}
            try { event.accept(new ItemStack(com.cyravik.russianmoneymod.blocks.ModBlocks.MINING_SPOT_DIAMOND.get(), 1)); } catch (Exception ignored) {}
            event.accept(new ItemStack(BLOCK_REMOVER.get(), 1));
            // Ресурсы
            event.accept(new ItemStack(MINED_IRON.get(), 1));
            // The mined resources follow the block remover in the same iron, gold, diamond order
            // as the mining spots.
            event.accept(new ItemStack(MINED_GOLD.get(), 1));
            event.accept(new ItemStack(MINED_DIAMOND.get(), 1));
            // Spawn-яйца
            event.accept(new ItemStack(LOADER_NPC_SPAWN_EGG.get(), 1));
            event.accept(new ItemStack(MINER_NPC_SPAWN_EGG.get(), 1));
            event.accept(new ItemStack(FARMER_NPC_SPAWN_EGG.get(), 1));
            event.accept(new ItemStack(TAXI_NPC_SPAWN_EGG.get(), 1));
            event.accept(new ItemStack(POLICE_CHIEF_SPAWN_EGG.get(), 1));
        }
    }
}
