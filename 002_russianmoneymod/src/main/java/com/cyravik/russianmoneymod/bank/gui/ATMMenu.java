/*
 * Server and client menu for an ATM: one card slot plus the player's inventory, with the card's
 * bank balance carried in two data slots. When the card slot changes on the server, updateBalance
 * looks up the card owner's BankAccount through BankSystem. It writes the whole-ruble balance into
 * the data slots and also sends a BalanceSyncPacket. deposit and withdraw run only on the server,
 * and after their owner, account and frozen checks they hand the money movement to EconomyUtils,
 * refreshing the balance on success. On close, the server returns the card to the player's
 * inventory.
 */
package com.cyravik.russianmoneymod.bank.gui;

import com.cyravik.russianmoneymod.bank.data.BankAccount;
import com.cyravik.russianmoneymod.bank.data.BankSystem;
import com.cyravik.russianmoneymod.bank.item.BankCardItem;
import com.cyravik.russianmoneymod.bank.network.BalanceSyncPacket;
import com.cyravik.russianmoneymod.core.util.EconomyUtils;
import com.cyravik.russianmoneymod.core.util.ModMenuTypes;
import com.cyravik.russianmoneymod.items.ModItems;

import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Menu with one bank-card slot followed by the player's inventory. Slot 0 is the card, 1 to 27 are
 * the main inventory and 28 to 36 the hotbar. Data slots 0 (low 16 bits) and 1 (high 16 bits)
 * hold the balance shown on the client, as a data slot is synced as a short.
 */
public class ATMMenu extends AbstractContainerMenu {
    /**
     * Holds the inserted card only while this menu is open; nothing here saves it, which is why
     * removed() hands the card back.
     */
    private final Container cardContainer = new SimpleContainer(1);
    private final Player player;
    /**
     * Ruble amount chosen with the screen's amount buttons; it starts at 50, the same as the first
     * button.
     */
    private int selectedAmount = 50;
    private final ContainerData data;

    public ATMMenu(int id, Inventory inv) {
        super(ModMenuTypes.ATM_MENU.get(), id);
        this.player = inv.player;
        this.data = new SimpleContainerData(2);
        // Registering the two slots lets vanilla container sync carry the split balance to the
        // client.
        this.addDataSlots(data);

        // Слот карты (координаты отсчитываются от верхнего левого угла окна)
        this.addSlot(new Slot(cardContainer, 0, 139, 41) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                // Only bank card items may go in, whether placed by hand or moved by
                // quickMoveStack.
                return stack.is(ModItems.BANK_CARD.get());
            }

            @Override
            public int getMaxStackSize() {
                // Limits the card slot to one card even if the stack being placed holds more.
                return 1;
            }

            @Override
            public void setChanged() {
                super.setChanged();
                // Runs on every change to the slot, so putting a card in or taking it out
                // refreshes the balance at once; on the client the player is not a ServerPlayer
                // and nothing is looked up.
                if (player instanceof ServerPlayer sp) {
                    updateBalance(sp);
                }
            }
        });

        // Инвентарь игрока (слоты 9-35) — сдвиг по X +2
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                // Menu slots 1 to 27 map to inventory indices 9 to 35. For example, row 1, col 0
                // is inventory index 18, drawn at x 10, y 100.
                addSlot(new Slot(inv, col + row * 9 + 9, 8 + col * 18 + 2, 84 + row * 18 - 2));
            }
        }
        // Хотбар (слоты 0-8) — сдвиг по X +2
        for (int col = 0; col < 9; col++) {
            // Menu slots 28 to 36 are inventory indices 0 to 8, all drawn at y 140.
            addSlot(new Slot(inv, col, 8 + col * 18 + 2, 58 + 82));
        }

        // Sets the data slots and sends a packet as soon as the menu opens, so the client starts
        // from a known balance; the card container is still empty here, so that balance is 0.
        if (this.player instanceof ServerPlayer sp) {
            updateBalance(sp);
        }
    }

    /**
     * Every branch writes the balance data slots and sends a BalanceSyncPacket. This means the client never
     * keeps the balance of a card that was taken out.
     */
    private void updateBalance(ServerPlayer sp) {
        ItemStack card = cardContainer.getItem(0);
        if (!card.isEmpty() && card.getItem() instanceof BankCardItem) {
            UUID owner = BankCardItem.getOwner(card);
            // A card whose owner cannot be read counts as damaged and gives a balance of 0 plus a
            // chat warning.
            if (owner == null) {
                setBalanceData(0);
                sp.sendSystemMessage(Component.literal("§cКарта повреждена!"));
                PacketDistributor.sendToPlayer(sp, new BalanceSyncPacket(0));
                return;
            }
            // Reads the account from the BankSystem of the player's level; a missing account gives
            // 0 and a message, not an error.
            BankAccount account = BankSystem.get(sp.level()).getAccount(owner);
            if (account != null) {
                // The cast drops any fraction, because the data slots and packet carry an int.
                int balanceRub = (int) account.getBalance();
                setBalanceData(balanceRub);
                PacketDistributor.sendToPlayer(sp, new BalanceSyncPacket(balanceRub));
            } else {
                setBalanceData(0);
                sp.sendSystemMessage(Component.literal("§cСчёт владельца карты не найден!"));
                PacketDistributor.sendToPlayer(sp, new BalanceSyncPacket(0));
            }
        } else {
            setBalanceData(0);
            PacketDistributor.sendToPlayer(sp, new BalanceSyncPacket(0));
        }
    }

    /**
     * Returns null both for an empty slot and for a card with no readable owner, and deposit and
     * withdraw treat both as an invalid card.
     */
    private UUID getCardOwner() {
        ItemStack card = cardContainer.getItem(0);
        if (!card.isEmpty() && card.getItem() instanceof BankCardItem) {
            return BankCardItem.getOwner(card);
        }
        return null;
    }

    /**
     * Joins the halves back together; the & 0xFFFF undoes the sign a short gives to a low half of
     * 32768 or more. For example, 70000 is stored as low 4464 and high 1, and (1 << 16) | 4464
     * gives 70000 again.
     */
    public int getBalance() { return (data.get(1) << 16) | (data.get(0) & 0xFFFF); }
    public int getSelectedAmount() { return selectedAmount; }
    public void setSelectedAmount(int amt) { this.selectedAmount = amt; }
    public ItemStack getCard() { return cardContainer.getItem(0); }

    /**
     * Changes only the local copy of the balance data slots, not the bank.
     */
    public void setClientBalance(int balance) {
        setBalanceData(balance);
    }

    private void setBalanceData(int balance) {
        // Splits the int into two 16-bit halves; >>> keeps the high half free of sign fill. A
        // negative balance also round-trips: -1 becomes 0xFFFF in both halves and getBalance turns
        // it back into -1.
        data.set(0, balance & 0xFFFF);
        data.set(1, balance >>> 16);
    }

    /**
     * On the client this returns false and does nothing. On the server the checks run in order:
     * readable owner, owner is this player, account exists, account not frozen. Each failed check
     * sends one chat message and returns false.
     */
    public boolean deposit(int rubles) {
        if (this.player instanceof ServerPlayer sp) {
            UUID owner = getCardOwner();
            if (owner == null) {
                sp.sendSystemMessage(Component.literal("§cКарта недействительна!"));
                return false;
            }
            // Проверка, что карта принадлежит текущему игроку
            if (!owner.equals(sp.getUUID())) {
                sp.sendSystemMessage(Component.literal("§cВы не можете вносить деньги на чужую карту!"));
                return false;
            }
            BankSystem bank = BankSystem.get(sp.level());
            BankAccount account = bank.getAccount(owner);
            if (account == null) {
                sp.sendSystemMessage(Component.literal("§cСчёт не найден"));
                return false;
            }
            // A frozen account blocks the operation, and the freeze info, when present, follows
            // the header line in chat.
            if (account.isFrozen()) {
                sp.sendSystemMessage(Component.literal("§c✖ Ваш счёт заблокирован!"));
                String info = account.getFrozenInfo();
                if (info != null) {
                    // Разбиваем многострочный текст на отдельные сообщения
                    String[] lines = info.split("\n");
                    for (String line : lines) {
                        sp.sendSystemMessage(Component.literal(line));
                    }
                }
                return false;
            }

            // The money itself moves inside EconomyUtils.withdrawCash, and the balance is
            // refreshed only when that call returns true.
            if (EconomyUtils.withdrawCash(sp, rubles)) {
                updateBalance(sp);
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Same checks, order and messages as deposit, but the transfer goes through
     * EconomyUtils.withdrawFromBank.
     */
    public boolean withdraw(int rubles) {
        if (this.player instanceof ServerPlayer sp) {
            UUID owner = getCardOwner();
            if (owner == null) {
                sp.sendSystemMessage(Component.literal("§cКарта недействительна!"));
                return false;
            }
            // Проверка, что карта принадлежит текущему игроку
            if (!owner.equals(sp.getUUID())) {
                sp.sendSystemMessage(Component.literal("§cВы не можете снимать деньги с чужой карты!"));
                return false;
            }
            BankSystem bank = BankSystem.get(sp.level());
            BankAccount account = bank.getAccount(owner);
            if (account == null) {
                sp.sendSystemMessage(Component.literal("§cСчёт не найден"));
                return false;
            }
            if (account.isFrozen()) {
                sp.sendSystemMessage(Component.literal("§c✖ Ваш счёт заблокирован!"));
                String info = account.getFrozenInfo();
                if (info != null) {
                    String[] lines = info.split("\n");
                    for (String line : lines) {
                        sp.sendSystemMessage(Component.literal(line));
                    }
                }
                return false;
            }
            if (EconomyUtils.withdrawFromBank(sp, rubles)) {
                // Refreshes the data slots and the client after a successful transfer, so the
                // screen shows the new balance.
                updateBalance(sp);
                return true;
            }
            return false;
        }
        return false;
    }

    @Override
    public ItemStack quickMoveStack(Player p, int idx) {
        Slot slot = slots.get(idx);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem();
        ItemStack copy = stack.copy();
        if (idx == 0) {
            if (!moveItemStackTo(stack, 1, slots.size(), true)) return ItemStack.EMPTY;
        } else {
            if (!stack.is(ModItems.BANK_CARD.get())) return ItemStack.EMPTY;
            if (!moveItemStackTo(stack, 0, 1, false)) return ItemStack.EMPTY;
        }
        // Slot.set also marks the slot changed, so emptying the card slot here runs its balance
        // refresh too.
        if (stack.isEmpty()) slot.set(ItemStack.EMPTY);
        else slot.setChanged();
        return copy;
    }

    @Override
    public boolean stillValid(Player p) { return true; }

    @Override
    public void removed(Player p) {
        super.removed(p);
        // The card goes back only on the server; the client's container is left as it is.
        if (!p.level().isClientSide) {
            // Takes the card straight out of the container, bypassing the slot and so its balance
            // refresh. placeItemBackInInventory drops the card into the world if the inventory has
            // no room.
            ItemStack card = cardContainer.removeItemNoUpdate(0);
            if (!card.isEmpty()) {
                p.getInventory().placeItemBackInInventory(card);
            }
        }
    }
}
