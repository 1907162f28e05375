/*
 * Declares every item of the mod through one deferred register, each as a RegistryObject whose
 * supplier builds the item only when Forge runs item registration. That only happens after
 * register has hooked ITEMS onto the mod event bus. Currency notes and documents are plain Item
 * instances. The wallet, cargo box, bank card, lottery tickets, handcuffs, key, lockpick, compass
 * and noodle item use their own classes. addCreative, found on the mod bus through the class
 * annotation, fills the mod's creative tab with one stack of most of these items plus five
 * ModBlocks entries.
 */
package com.cyravik.russianmoneymod.item;

import com.cyravik.russianmoneymod.RussianMoneyMod;
import com.cyravik.russianmoneymod.blocks.ModBlocks;
import com.cyravik.russianmoneymod.wallet.WalletItem;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * With the MOD bus setting, Forge subscribes the static addCreative method to the mod event bus
 * rather than the game bus, and BuildCreativeModeTabContentsEvent is posted there while creative
 * tabs are filled.
 */
@Mod.EventBusSubscriber(modid = "russianmoneymod", bus = Mod.EventBusSubscriber.Bus.MOD)
public class ModItems {
    /**
     * Each ITEMS.register call below only records a registry path and a supplier under the
     * "russianmoneymod" namespace. The fields hold no item until registration runs, so calling
     * get() on them earlier throws.
     */
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "russianmoneymod");

    /**
     * The path joins the namespace into the id "russianmoneymod:50_rubliei", which item models and
     * textures must match. All six denominations are plain Item instances differing only in path,
     * and each passes 64 to m_41487_.
     */
    public static final RegistryObject<Item> RUBLE_50 = ITEMS.register("50_rubliei", 
            () -> new Item(new Item.Properties().m_41487_(64)));
    
    public static final RegistryObject<Item> RUBLE_100 = ITEMS.register("100_rubliei", 
            () -> new Item(new Item.Properties().m_41487_(64)));
    
    public static final RegistryObject<Item> RUBLE_200 = ITEMS.register("200_rubliei", 
            () -> new Item(new Item.Properties().m_41487_(64)));
    
    public static final RegistryObject<Item> RUBLE_500 = ITEMS.register("500_rubliei", 
            () -> new Item(new Item.Properties().m_41487_(64)));
    
    public static final RegistryObject<Item> RUBLE_1000 = ITEMS.register("1000_rubliei", 
            () -> new Item(new Item.Properties().m_41487_(64)));
    
    public static final RegistryObject<Item> RUBLE_5000 = ITEMS.register("5000_rubliei", 
            () -> new Item(new Item.Properties().m_41487_(64)));

    /**
     * Wallet, cargo box and bank card each have their own item class and pass 1 to m_41487_
     * instead of 64.
     */
    public static final RegistryObject<Item> WALLET = ITEMS.register("wallet",
            () -> new WalletItem(new Item.Properties().m_41487_(1)));
    
    public static final RegistryObject<Item> CARGO_BOX = ITEMS.register("cargo_box",
            () -> new CargoBoxItem(new Item.Properties().m_41487_(1)));
    
    public static final RegistryObject<Item> BANK_CARD = ITEMS.register("bank_card",
            () -> new BankCardItem(new Item.Properties().m_41487_(1)));
    
    // Билеты лотереи разных редкостей
    public static final RegistryObject<Item> LOTTERY_TICKET_COMMON = ITEMS.register("lottery_ticket_common",
            () -> new com.cyravik.russianmoneymod.item.LotteryTicketItem(
                new Item.Properties().m_41487_(64),
                com.cyravik.russianmoneymod.item.LotteryTicketItem.TicketRarity.COMMON));
    
    /**
     * The four ticket tiers share LotteryTicketItem and differ only by the TicketRarity constant
     * given to its constructor. A new tier needs a constant, a register call here and a line in
     * addCreative.
     */
    public static final RegistryObject<Item> LOTTERY_TICKET_RARE = ITEMS.register("lottery_ticket_rare",
            () -> new com.cyravik.russianmoneymod.item.LotteryTicketItem(
                new Item.Properties().m_41487_(64),
                com.cyravik.russianmoneymod.item.LotteryTicketItem.TicketRarity.RARE));
    
    public static final RegistryObject<Item> LOTTERY_TICKET_EPIC = ITEMS.register("lottery_ticket_epic",
            () -> new com.cyravik.russianmoneymod.item.LotteryTicketItem(
                new Item.Properties().m_41487_(64),
                com.cyravik.russianmoneymod.item.LotteryTicketItem.TicketRarity.EPIC));
    
    public static final RegistryObject<Item> LOTTERY_TICKET_LEGENDARY = ITEMS.register("lottery_ticket_legendary",
            () -> new com.cyravik.russianmoneymod.item.LotteryTicketItem(
                new Item.Properties().m_41487_(64),
                com.cyravik.russianmoneymod.item.LotteryTicketItem.TicketRarity.LEGENDARY));
    
    // Система наручников
    public static final RegistryObject<Item> HANDCUFFS = ITEMS.register("handcuffs",
            () -> new com.cyravik.russianmoneymod.item.HandcuffsItem(new Item.Properties().m_41487_(1)));
    
    /**
     * The key passes 16 to m_41487_, while the handcuffs and lockpick around it pass 1.
     */
    public static final RegistryObject<Item> HANDCUFF_KEY = ITEMS.register("handcuff_key",
            () -> new com.cyravik.russianmoneymod.item.HandcuffKeyItem(new Item.Properties().m_41487_(16)));
    
    public static final RegistryObject<Item> LOCKPICK = ITEMS.register("lockpick",
            () -> new com.cyravik.russianmoneymod.item.LockpickItem(new Item.Properties().m_41487_(1)));
    
    // Документы
    public static final RegistryObject<Item> LICENZI = ITEMS.register("licenzi",
            () -> new Item(new Item.Properties().m_41487_(1)));
    
    /**
     * Like LICENZI, the passport, PRAVA, ZEMLA and the two YDO entries are plain Item instances
     * passing 1 to m_41487_, distinguished only by registry path.
     */
    public static final RegistryObject<Item> PASPORT = ITEMS.register("pasport",
            () -> new Item(new Item.Properties().m_41487_(1)));
    
    public static final RegistryObject<Item> PRAVA = ITEMS.register("prava",
            () -> new Item(new Item.Properties().m_41487_(1)));
    
    public static final RegistryObject<Item> ZEMLA = ITEMS.register("zemla",
            () -> new Item(new Item.Properties().m_41487_(1)));
    
    // Удостоверения
    public static final RegistryObject<Item> YDO_FSB = ITEMS.register("ydo_fsb",
            () -> new Item(new Item.Properties().m_41487_(1)));
    
    public static final RegistryObject<Item> YDO_MVD = ITEMS.register("ydo_mvd",
            () -> new Item(new Item.Properties().m_41487_(1)));
    
    // Полицейский компас
    public static final RegistryObject<Item> POLICE_COMPASS = ITEMS.register("police_compass",
            () -> new com.cyravik.russianmoneymod.item.PoliceCompassItem(new Item.Properties().m_41487_(1)));
    
    // Дошик
    public static final RegistryObject<Item> DOSHIRAKC = ITEMS.register("doshirakc",
            () -> new DoshirakItem());

    /**
     * Call this once with the mod event bus while the mod is constructed. Without it no supplier
     * above ever runs, and every get(), including those in addCreative, throws.
     */
    public static void register(IEventBus eventBus) {
        ITEMS.register(eventBus);
    }

    @SubscribeEvent
    public static void addCreative(BuildCreativeModeTabContentsEvent event) {
        // The event fires once per creative tab. Comparing the tab key's m_135782_ result with
        // russianmoneymod:russian_money_tab makes every other tab pass through with nothing added.
        if (event.getTabKey().m_135782_().equals(new ResourceLocation("russianmoneymod", "russian_money_tab"))) {
            // Each m_246342_ call adds a stack of count 1. Entries go in this sequence: notes from
            // 50 up to 5000, then the blocks, then the remaining items.
            event.m_246342_(new ItemStack(RUBLE_50.get(), 1));
            event.m_246342_(new ItemStack(RUBLE_100.get(), 1));
            event.m_246342_(new ItemStack(RUBLE_200.get(), 1));
            event.m_246342_(new ItemStack(RUBLE_500.get(), 1));
            event.m_246342_(new ItemStack(RUBLE_1000.get(), 1));
            event.m_246342_(new ItemStack(RUBLE_5000.get(), 1));
            // Each block entry has its own try block. If get() or the ItemStack constructor throws
            // for one ModBlocks entry, the error is logged and the remaining blocks and items are
            // still added.
            try {
                event.m_246342_(new ItemStack(ModBlocks.LOADER_START.get(), 1));
            } catch (Exception e) {
                RussianMoneyMod.LOGGER.error("Не удалось добавить LOADER_START", e);
            }
            try {
                event.m_246342_(new ItemStack(ModBlocks.LOADER_END.get(), 1));
            } catch (Exception e) {
                RussianMoneyMod.LOGGER.error("Не удалось добавить LOADER_END", e);
            }
            try {
                event.m_246342_(new ItemStack(ModBlocks.ATM.get(), 1));
            } catch (Exception e) {
                RussianMoneyMod.LOGGER.error("Не удалось добавить ATM", e);
            }
            try {
                event.m_246342_(new ItemStack(ModBlocks.PRISON_WALL.get(), 1));
            } catch (Exception e) {
                RussianMoneyMod.LOGGER.error("Не удалось добавить PRISON_WALL", e);
            }
            try {
                event.m_246342_(new ItemStack(ModBlocks.PRISON_DOOR.get(), 1));
            } catch (Exception e) {
                RussianMoneyMod.LOGGER.error("Не удалось добавить PRISON_DOOR", e);
            }
            // These item entries have no such guard, so an exception from any of them ends the
            // method and every entry after it is missing from the tab.
            event.m_246342_(new ItemStack(WALLET.get(), 1));
            event.m_246342_(new ItemStack(CARGO_BOX.get(), 1));
            event.m_246342_(new ItemStack(BANK_CARD.get(), 1));
            // DOSHIRAKC is registered last but listed here before the documents, since tab order
            // follows these calls, not registration order.
            event.m_246342_(new ItemStack(DOSHIRAKC.get(), 1));
            event.m_246342_(new ItemStack(LICENZI.get(), 1));
            event.m_246342_(new ItemStack(PASPORT.get(), 1));
            event.m_246342_(new ItemStack(PRAVA.get(), 1));
            event.m_246342_(new ItemStack(ZEMLA.get(), 1));
            event.m_246342_(new ItemStack(YDO_FSB.get(), 1));
            event.m_246342_(new ItemStack(YDO_MVD.get(), 1));
            event.m_246342_(new ItemStack(LOTTERY_TICKET_COMMON.get(), 1));
            event.m_246342_(new ItemStack(LOTTERY_TICKET_RARE.get(), 1));
            event.m_246342_(new ItemStack(LOTTERY_TICKET_EPIC.get(), 1));
            event.m_246342_(new ItemStack(LOTTERY_TICKET_LEGENDARY.get(), 1));
            event.m_246342_(new ItemStack(HANDCUFFS.get(), 1));
            event.m_246342_(new ItemStack(HANDCUFF_KEY.get(), 1));
            event.m_246342_(new ItemStack(LOCKPICK.get(), 1));
            // The compass stack is added without a target tag, so its tooltip shows the
            // not-configured line; configured compasses come from
            // PoliceCompassItem.createForTarget.
            event.m_246342_(new ItemStack(POLICE_COMPASS.get(), 1));
        }
    }
}
