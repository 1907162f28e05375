/*
 * ATM menu in which a bank card in the single card slot selects the account to deposit into or
 * withdraw from. When the card slot changes on the server, updateBalance reads the card owner's
 * account and sends the balance to the client both through the menu data slots and a
 * BalanceSyncPacket. deposit and withdraw check in turn that the card has an owner, that the owner
 * is the acting player, that the account exists and that it is not frozen. They then pass the
 * transfer to EconomyUtils and refresh the balance. Closing the menu on the server hands the card
 * back to the player's inventory.
 */
package com.cyravik.russianmoneymod.wallet;

import com.cyravik.russianmoneymod.bank.BankAccount;
import com.cyravik.russianmoneymod.bank.BankSystem;
import com.cyravik.russianmoneymod.economy.EconomyUtils;
import com.cyravik.russianmoneymod.item.BankCardItem;
import com.cyravik.russianmoneymod.item.ModItems;
import com.cyravik.russianmoneymod.network.BalanceSyncPacket;
import com.cyravik.russianmoneymod.network.PacketHandler;
import com.cyravik.russianmoneymod.wallet.registry.ModMenuTypes;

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
import net.minecraftforge.network.PacketDistributor;

/**
 * Slot 0 is the card slot, 1–27 are the main inventory and 28–36 are the hotbar. The card's
 * balance is kept in data slots 0 (low 16 bits) and 1 (high 16 bits) and is also sent with
 * BalanceSyncPacket.
 */
public class ATMMenu extends AbstractContainerMenu {

    /**
     * The card slot lives only in this menu, which is why the card has to be returned when the
     * menu closes.
     */
    private final Container cardContainer = new SimpleContainer(1);
    private final Player player;

    /**
     * Held only in this menu object; it starts at 50, and nothing here checks or syncs it.
     */
    private int selectedAmount = 50;
    private final ContainerData data;

    public ATMMenu(int id, Inventory inv) {
        super(ModMenuTypes.ATM_MENU.get(), id);
        this.player = inv.f_35978_;
        this.data = new SimpleContainerData(2);
        // Registering the data slots makes them part of the menu's client sync.
        this.m_38884_(data);

        // Добавление слота для банковской карты
        this.m_38897_(new Slot(cardContainer, 0, 139, 41) {
            @Override
            public boolean m_5857_(ItemStack stack) {
                return stack.m_150930_(ModItems.BANK_CARD.get());
            }

            @Override
            public int m_6641_() {
                // The card slot holds at most one item.
                return 1;
            }

            @Override
            public void m_6654_() {
                // Fires whenever the card slot changes; only the server instance reloads the
                // account.
                super.m_6654_();
                if (player instanceof ServerPlayer sp) {
                    updateBalance(sp);
                }
            }
        });

        // --- Player inventory c X-offset = 2 ---
        int xOffset = 2;

        // Основной инвентарь (строки 1–3)
        for (int row = 0; row < 3; row++)
            for (int col = 0; col < 9; col++)
                this.m_38897_(new Slot(
                        inv,
                        col + row * 9 + 9,
                        8 + col * 18 + xOffset,
                        84 + row * 18 - 2
                ));

        // Хотбар
        for (int col = 0; col < 9; col++)
            this.m_38897_(new Slot(
                    inv,
                    col,
                    8 + col * 18 + xOffset,
                    140
            ));

        // Отправляем баланс сразу при открытии меню
        if (player instanceof ServerPlayer sp) {
            // A fresh menu always has an empty card slot, so this first call always sends 0 to the
            // client.
            updateBalance(sp);
        }
    }

    /**
     * Every path writes the balance data slots and sends a packet. A missing card, a card with no owner and a
     * missing account all show 0, so a stale balance never stays visible.
     */
    private void updateBalance(ServerPlayer sp) {
        ItemStack card = cardContainer.m_8020_(0);
        if (!card.m_41619_() && card.m_41720_() instanceof BankCardItem) {
            UUID owner = BankCardItem.getOwner(card);

            if (owner == null) {
                setBalanceData(0);
                sp.m_213846_(Component.m_237113_("§cКарта повреждена!"));

                PacketHandler.INSTANCE.send(
                        PacketDistributor.PLAYER.with(() -> sp),
                        new BalanceSyncPacket(0)
                );
                return;
            }

            BankAccount account = BankSystem.get(sp.m_9236_()).getAccount(owner);

            if (account != null) {
                // The cast narrows the account balance to int before it is stored and sent.
                int balanceRub = (int) account.getBalance();

                setBalanceData(balanceRub);
                PacketHandler.INSTANCE.send(
                        PacketDistributor.PLAYER.with(() -> sp),
                        new BalanceSyncPacket(balanceRub)
                );

            } else {
                setBalanceData(0);
                sp.m_213846_(Component.m_237113_("§cСчёт владельца карты не найден!"));

                PacketHandler.INSTANCE.send(
                        PacketDistributor.PLAYER.with(() -> sp),
                        new BalanceSyncPacket(0)
                );
            }

        } else {
            setBalanceData(0);

            PacketHandler.INSTANCE.send(
                    PacketDistributor.PLAYER.with(() -> sp),
                    new BalanceSyncPacket(0)
            );
        }
    }

    private void setBalanceData(int balance) {
        // Example: 70000 (0x11170) is stored as slot 0 = 0x1170 (4464) and slot 1 = 1. getBalance
        // rebuilds (1 << 16) | 4464 = 70000, and -1 also survives the round trip as 0xFFFF in both
        // slots.
        data.m_8050_(0, balance & 0xFFFF);
        data.m_8050_(1, balance >>> 16);
    }

    /**
     * Returns null for an empty slot, a non-card item or a card without an owner; callers treat
     * all three as an invalid card.
     */
    private UUID getCardOwner() {
        ItemStack card = cardContainer.m_8020_(0);
        if (!card.m_41619_() && card.m_41720_() instanceof BankCardItem) {
            return BankCardItem.getOwner(card);
        }
        return null;
    }

    /**
     * setClientBalance writes the same slots that getBalance reads.
     */
    public int getBalance() { return (data.m_6413_(1) << 16) | (data.m_6413_(0) & 0xFFFF); }
    public int getSelectedAmount() { return selectedAmount; }
    public void setSelectedAmount(int amt) { selectedAmount = amt; }
    public ItemStack getCard() { return cardContainer.m_8020_(0); }

    /**
     * Uses the same 16-bit split, so a value set this way reads back identically through
     * getBalance.
     */
    public void setClientBalance(int balance) {
        setBalanceData(balance);
    }

    /**
     * Returns false without doing anything when the player is not a ServerPlayer, so only the
     * server moves money.
     */
    public boolean deposit(int rubles) {
        if (player instanceof ServerPlayer sp) {

            UUID owner = getCardOwner();
            if (owner == null) {
                sp.m_213846_(Component.m_237113_("§cКарта недействительна!"));
                return false;
            }

            // Only the card's owner may use it; a card held by someone else is refused before the
            // bank is queried.
            if (!owner.equals(sp.m_20148_())) {
                sp.m_213846_(Component.m_237113_("§cВы не можете вносить деньги на чужую карту!"));
                return false;
            }

            BankSystem bank = BankSystem.get(sp.m_9236_());
            BankAccount account = bank.getAccount(owner);

            if (account == null) {
                sp.m_213846_(Component.m_237113_("§cСчёт не найден"));
                return false;
            }
            
            if (account.isFrozen()) {
                sp.m_213846_(Component.m_237113_("§c✖ Ваш счёт заблокирован!"));
                // The frozen-account details are sent line by line, split on newlines.
                String info = account.getFrozenInfo();
                if (info != null) {
                    for (String line : info.split("\n")) {
                        sp.m_213846_(Component.m_237113_(line));
                    }
                }
                return false;
            }

            // EconomyUtils.withdrawCash performs the deposit; the balance is resent only when it
            // reports success.
            if (EconomyUtils.withdrawCash(sp, rubles)) {
                updateBalance(sp);
                return true;
            }

        }
        return false;
    }

    /**
     * Follows the same checks as deposit, but moves the money with EconomyUtils.withdrawFromBank.
     */
    public boolean withdraw(int rubles) {
        if (player instanceof ServerPlayer sp) {

            UUID owner = getCardOwner();
            if (owner == null) {
                sp.m_213846_(Component.m_237113_("§cКарта недействительна!"));
                return false;
            }

            if (!owner.equals(sp.m_20148_())) {
                sp.m_213846_(Component.m_237113_("§cВы не можете снимать деньги с чужой карты!"));
                return false;
            }

            BankSystem bank = BankSystem.get(sp.m_9236_());
            BankAccount account = bank.getAccount(owner);

            if (account == null) {
                sp.m_213846_(Component.m_237113_("§cСчёт не найден"));
                return false;
            }

            if (account.isFrozen()) {
                sp.m_213846_(Component.m_237113_("§c✖ Ваш счёт заблокирован!"));
                String info = account.getFrozenInfo();
                if (info != null) {
                    for (String line : info.split("\n")) {
                        sp.m_213846_(Component.m_237113_(line));
                    }
                }
                return false;
            }

            if (EconomyUtils.withdrawFromBank(sp, rubles)) {
                updateBalance(sp);
                return true;
            }

        }
        return false;
    }

    @Override
    public ItemStack m_7648_(Player p, int idx) {
        // Shift-click: the card in slot 0 goes to the player's slots, and a bank card in the
        // player's slots goes to slot 0.
        Slot slot = this.f_38839_.get(idx);
        if (!slot.m_6657_()) return ItemStack.f_41583_;

        ItemStack stack = slot.m_7993_();
        ItemStack copy = stack.m_41777_();

        if (idx == 0) {
            // Fills from the end (hotbar first), across every slot after the card slot.
            if (!this.m_38903_(stack, 1, this.f_38839_.size(), true))
                return ItemStack.f_41583_;
        } else {
            // Items that are not cards don't move at all, not even between the main inventory and
            // the hotbar.
            if (!stack.m_150930_(ModItems.BANK_CARD.get()))
                return ItemStack.f_41583_;

            if (!this.m_38903_(stack, 0, 1, false))
                return ItemStack.f_41583_;
        }

        // An emptied source slot is cleared explicitly; otherwise it is only flagged as changed.
        if (stack.m_41619_())
            slot.m_5852_(ItemStack.f_41583_);
        else
            slot.m_6654_();

        // The copy taken before the move lets the caller see what was moved; an empty stack means
        // nothing moved.
        return copy;
    }

    @Override
    public boolean m_6875_(Player p) {
        return true;
    }

    @Override
    public void m_6877_(Player p) {
        super.m_6877_(p);
        // Only the server takes the card out and gives it to the player, so the client doesn't
        // make a duplicate.
        if (!p.m_9236_().f_46443_) {
            ItemStack card = cardContainer.m_8016_(0);
            if (!card.m_41619_()) {
                p.m_150109_().m_150079_(card);
            }
        }
    }
}
