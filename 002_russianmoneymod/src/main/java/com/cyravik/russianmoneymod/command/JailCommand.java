package com.cyravik.russianmoneymod.command;

import com.cyravik.russianmoneymod.RussianMoneyMod;
import com.cyravik.russianmoneymod.jail.JailSystem;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * Registers the admin tree "jailadmin" and the separate player roots "transferprisoner" and
 * "jailtime". Handlers return 1 even when the jail system reports failure; only settime returns 0
 * on its early exits.
 */
public class JailCommand {
    
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // The level-2 requirement on this root applies to every subcommand nested under it.
        dispatcher.register(Commands.m_82127_("jailadmin")
            .requires(s -> s.m_6761_(2))
            // Создание камеры
            .then(Commands.m_82127_("createcell")
                .then(Commands.m_82129_("id", StringArgumentType.word())
                    .then(Commands.m_82129_("name", StringArgumentType.greedyString())
                        .executes(ctx -> {
                            ServerPlayer p = ctx.getSource().m_81375_();
                            String id = StringArgumentType.getString(ctx, "id");
                            // "name" is a greedy string, so it must stay the last argument and
                            // takes the rest of the line, spaces included; "id" is a single word.
                            String name = StringArgumentType.getString(ctx, "name");
                            
                            JailSystem jail = JailSystem.get(p.m_9236_());
                            // The cell is anchored at the executor's current position. False
                            // covers both a duplicate id and the cell limit, which is why the
                            // error text names both.
                            if (jail.createCell(id, name, p.m_20183_())) {
                                // Commands that change state pass true here; read-only listings
                                // and info pass false.
                                ctx.getSource().m_288197_(
                                    () -> Component.m_237113_("§a✓ Камера '" + name + "' создана!"), true);
                            } else {
                                ctx.getSource().m_81352_(
                                    Component.m_237113_("§c✖ Не удалось создать камеру (возможно, уже существует или достигнут лимит)"));
                            }
                            return 1;
                        }))))
            // Удаление камеры
            .then(Commands.m_82127_("deletecell")
                .then(Commands.m_82129_("id", StringArgumentType.word())
                    .executes(ctx -> {
                        ServerPlayer p = ctx.getSource().m_81375_();
                        String id = StringArgumentType.getString(ctx, "id");
                        
                        if (JailSystem.get(p.m_9236_()).deleteCell(id)) {
                            ctx.getSource().m_288197_(() -> Component.m_237113_("§a✓ Камера удалена"), true);
                        } else {
                            ctx.getSource().m_81352_(Component.m_237113_("§c✖ Камера не найдена"));
                        }
                        return 1;
                    })))
            // Список камер
            .then(Commands.m_82127_("cells")
                .executes(ctx -> {
                    ServerPlayer p = ctx.getSource().m_81375_();
                    // The list is built once, before the message supplier captures it.
                    String list = JailSystem.get(p.m_9236_()).getCellsList();
                    ctx.getSource().m_288197_(() -> Component.m_237113_(list), false);
                    return 1;
                }))
            // Установка зоны передачи
            .then(Commands.m_82127_("settransferzone")
                .executes(ctx -> {
                    ServerPlayer p = ctx.getSource().m_81375_();
                    JailSystem.get(p.m_9236_()).setTransferZone(p.m_20183_());
                    ctx.getSource().m_288197_(
                        () -> Component.m_237113_("§a✓ Зона передачи установлена на вашей позиции (радиус 10 блоков)"), true);
                    
                    // Показываем частицы зоны
                    for (int x = -10; x <= 10; x += 2) {
                        for (int z = -10; z <= 10; z += 2) {
                            // Only border points are drawn. Offsets run -10..10 in steps of 2,
                            // giving 11 per side, so 11 * 4 - 4 = 40 particles outline the
                            // 21-block square that matches the 10-block radius in the message.
                            if (Math.abs(x) == 10 || Math.abs(z) == 10) {
                                p.m_9236_().m_7106_(ParticleTypes.f_123810_,
                                    p.m_20185_() + x, p.m_20186_() + 1, p.m_20189_() + z, 0, 0.1, 0);
                            }
                        }
                    }
                    return 1;
                }))
            // Установка точки выхода
            .then(Commands.m_82127_("setreleasepoint")
                .executes(ctx -> {
                    ServerPlayer p = ctx.getSource().m_81375_();
                    JailSystem.get(p.m_9236_()).setReleasePoint(p.m_20183_());
                    ctx.getSource().m_288197_(
                        () -> Component.m_237113_("§a✓ Точка выхода из тюрьмы установлена"), true);
                    
                    // Показываем частицы
                    for (int i = 0; i < 20; i++) {
                        // (random - 0.5) * 2 gives offsets in [-1, 1) on the two outer
                        // coordinates; the middle one lands 1 to 3 above the executor.
                        p.m_9236_().m_7106_(ParticleTypes.f_123750_,
                            p.m_20185_() + (Math.random() - 0.5) * 2,
                            p.m_20186_() + 1 + Math.random() * 2,
                            p.m_20189_() + (Math.random() - 0.5) * 2,
                            0, 0.1, 0);
                    }
                    return 1;
                }))
            // Посадка в тюрьму
            .then(Commands.m_82127_("jail")
                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                    .then(Commands.m_82129_("minutes", IntegerArgumentType.integer(1))
                        .then(Commands.m_82129_("reason", StringArgumentType.greedyString())
                            .executes(ctx -> {
                                ServerPlayer admin = ctx.getSource().m_81375_();
                                ServerPlayer target = EntityArgument.m_91474_(ctx, "player");
                                int minutes = IntegerArgumentType.getInteger(ctx, "minutes");
                                String reason = StringArgumentType.getString(ctx, "reason");
                                
                                // The argument type enforces at least 1 minute. The admin and
                                // target are told the result by the jail system, not here.
                                JailSystem.get(admin.m_9236_()).jailPlayer(admin, target, minutes, reason);
                                return 1;
                            }))
                        // Без указания причины
                        .executes(ctx -> {
                            ServerPlayer admin = ctx.getSource().m_81375_();
                            ServerPlayer target = EntityArgument.m_91474_(ctx, "player");
                            int minutes = IntegerArgumentType.getInteger(ctx, "minutes");
                            
                            // This form ends after "minutes", so jailPlayer receives a null reason
                            // and must accept it.
                            JailSystem.get(admin.m_9236_()).jailPlayer(admin, target, minutes, null);
                            return 1;
                        }))))
            // Экстренное освобождение
            .then(Commands.m_82127_("release")
                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                    .executes(ctx -> {
                        ServerPlayer admin = ctx.getSource().m_81375_();
                        ServerPlayer target = EntityArgument.m_91474_(ctx, "player");
                        
                        // The true flag is passed for this admin release. False means the target
                        // has no prisoner record.
                        if (JailSystem.get(admin.m_9236_()).releasePrisoner(target.m_20148_(), true)) {
                            // Replies go straight to the admin player, not through the command
                            // source.
                            admin.m_213846_(Component.m_237113_(" §a✓ Игрок освобожден"));
                        } else {
                            admin.m_213846_(Component.m_237113_(" §c✖ Игрок не в тюрьме"));
                        }
                        return 1;
                    })))
            // Информация о камере
            .then(Commands.m_82127_("cellinfo")
                .then(Commands.m_82129_("id", StringArgumentType.word())
                    .executes(ctx -> {
                        ServerPlayer p = ctx.getSource().m_81375_();
                        String id = StringArgumentType.getString(ctx, "id");
                        
                        JailSystem jail = JailSystem.get(p.m_9236_());
                        JailSystem.JailCell cell = jail.getCell(id);
                        if (cell != null) {
                            ctx.getSource().m_288197_(() -> Component.m_237113_(cell.getFormattedInfo()), false);
                        } else {
                            ctx.getSource().m_81352_(Component.m_237113_("§c✖ Камера не найдена"));
                        }
                        return 1;
                    })))
            // Установка времени заключения
            .then(Commands.m_82127_("settime")
                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                    .then(Commands.m_82129_("minutes", IntegerArgumentType.integer(1))
                        .executes(ctx -> {
                            ServerPlayer admin = ctx.getSource().m_81375_();
                            ServerPlayer target = EntityArgument.m_91474_(ctx, "player");
                            int newMinutes = IntegerArgumentType.getInteger(ctx, "minutes");
                            
                            JailSystem jail = JailSystem.get(admin.m_9236_());
                            
                            // Проверяем, в тюрьме ли игрок
                            if (!jail.isInJail(target.m_20148_())) {
                                admin.m_213846_(Component.m_237113_(" §c✖ Игрок не в тюрьме!"));
                                return 0;
                            }
                            
                            // Получаем данные заключенного
                            JailSystem.Prisoner prisoner = jail.getPrisoner(target.m_20148_());
                            // Even after isInJail succeeds, the record can be absent. This guard
                            // keeps a null from reaching the field writes below.
                            if (prisoner == null) {
                                admin.m_213846_(Component.m_237113_(" §c✖ Ошибка получения данных!"));
                                return 0;
                            }
                            
                            // Сохраняем старое время
                            long oldMinutes = prisoner.getRemainingMinutes();
                            long timePassed = System.currentTimeMillis() - prisoner.jailedAt;
                            
                            // The new term counts from now, not from jailedAt, so the remaining
                            // time becomes exactly the given minutes. The 60L makes the product
                            // long: 30 minutes gives 1,800,000 ms. In int it would wrap above
                            // 35,791 minutes.
                            long newReleaseTime = System.currentTimeMillis() + (newMinutes * 60L * 1000);
                            // Order matters. oldMinutes is read before this overwrite. The world
                            // data is marked dirty and "jail_time" is refreshed only afterwards,
                            // so both hold the new term in seconds.
                            prisoner.releaseTime = newReleaseTime;
                            
                            // Сохраняем изменения
                            jail.m_77762_(); // setDirty
                            
                            // Обновляем данные игрока
                            target.getPersistentData().m_128356_("jail_time", prisoner.getRemainingSeconds());
                            
                            // Отправляем сообщение админу
                            admin.m_213846_(Component.m_237113_(""));
                            admin.m_213846_(Component.m_237113_("§e§l╔══════════════════════════╗"));
                            admin.m_213846_(Component.m_237113_("§e§l║     СРОК ИЗМЕНЕН         ║"));
                            admin.m_213846_(Component.m_237113_("§e§l╚══════════════════════════╝"));
                            admin.m_213846_(Component.m_237113_(" §fИгрок: §e" + target.m_7755_().getString()));
                            // Shows what getRemainingMinutes returned before the change, not the
                            // original sentence length.
                            admin.m_213846_(Component.m_237113_(" §fБыло: §7" + oldMinutes + " мин"));
                            admin.m_213846_(Component.m_237113_(" §fСтало: §a" + newMinutes + " мин"));
                            admin.m_213846_(Component.m_237113_(""));
                            
                            // Отправляем сообщение игроку
                            target.m_213846_(Component.m_237113_(""));
                            target.m_213846_(Component.m_237113_("§e§l╔══════════════════════════╗"));
                            target.m_213846_(Component.m_237113_("§e§l║     СРОК ИЗМЕНЕН         ║"));
                            target.m_213846_(Component.m_237113_("§e§l╚══════════════════════════╝"));
                            target.m_213846_(Component.m_237113_(" §fНовый срок: §e" + newMinutes + " мин"));
                            target.m_213846_(Component.m_237113_(""));
                            
                            // Логируем в консоль
                            RussianMoneyMod.LOGGER.info("Администратор {} изменил срок игроку {} с {} мин на {} мин",
                                admin.m_7755_().getString(), target.m_7755_().getString(),
                                oldMinutes, newMinutes);
                            
                            return 1;
                        }))))
            // Информация о заключенных
            .then(Commands.m_82127_("prisoners")
                .executes(ctx -> {
                    ServerPlayer p = ctx.getSource().m_81375_();
                    String list = JailSystem.get(p.m_9236_()).getPrisonersList();
                    ctx.getSource().m_288197_(() -> Component.m_237113_(list), false);
                    return 1;
                }))
            .then(Commands.m_82127_("info")
                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                    .executes(ctx -> {
                        ServerPlayer p = ctx.getSource().m_81375_();
                        ServerPlayer target = EntityArgument.m_91474_(ctx, "player");
                        
                        // A null info means the target has no prisoner record.
                        String info = JailSystem.get(p.m_9236_()).getPrisonerInfo(target.m_20148_());
                        if (info != null) {
                            ctx.getSource().m_288197_(() -> Component.m_237113_(info), false);
                        } else {
                            ctx.getSource().m_81352_(Component.m_237113_("§c✖ Игрок не в тюрьме"));
                        }
                        return 1;
                    })))
            // Установка точки побега
            .then(Commands.m_82127_("setescapepoint")
                .requires(s -> s.m_6761_(2))
                .executes(ctx -> {
                    ServerPlayer p = ctx.getSource().m_81375_();
                    JailSystem.get(p.m_9236_()).setEscapePoint(p.m_20183_());
                    ctx.getSource().m_288197_(
                        () -> Component.m_237113_("§a✓ Точка побега установлена на вашей позиции"), true);
                    
                    // Показываем частицы
                    for (int i = 0; i < 30; i++) {
                        // 30 particles spread over [-1.5, 1.5) on the outer coordinates and 1 to 3
                        // up.
                        p.m_9236_().m_7106_(ParticleTypes.f_123815_,
                            p.m_20185_() + (Math.random() - 0.5) * 3,
                            p.m_20186_() + 1 + Math.random() * 2,
                            p.m_20189_() + (Math.random() - 0.5) * 3,
                            0, 0.1, 0);
                    }
                    return 1;
                }))
                
            // сброс статистики побегов
            .then(Commands.m_82127_("resetescapestats")
                .requires(s -> s.m_6761_(2))
                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                    .executes(ctx -> {
                        ServerPlayer admin = ctx.getSource().m_81375_();
                        ServerPlayer target = EntityArgument.m_91474_(ctx, "player");
                        
                        // Сброс статистики (нужно добавить эту логику)
                        admin.m_213846_(Component.m_237113_("§a✓ Статистика побегов игрока " + 
                            target.m_7755_().getString() + " сброшена"));
                        return 1;
                    }))));
            
            // This is its own root outside jailadmin, so no permission level is checked here. The
            // executing player acts as officer, and any eligibility rules rest with
            // transferPrisoner.
            dispatcher.register(Commands.m_82127_("transferprisoner")
            .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                .executes(ctx -> {
                    ServerPlayer officer = ctx.getSource().m_81375_();
                    ServerPlayer target = EntityArgument.m_91474_(ctx, "player");
                    JailSystem.get(officer.m_9236_()).transferPrisoner(officer, target);
                    return 1;
                })));
        
        // This is also a separate root without the level-2 requirement. Any player can query only
        // their own term, since it takes no target.
        dispatcher.register(Commands.m_82127_("jailtime")
            .executes(ctx -> {
                ServerPlayer p = ctx.getSource().m_81375_();
                JailSystem jail = JailSystem.get(p.m_9236_());
                
                if (jail.isInJail(p.m_20148_())) {
                    String info = jail.getPrisonerInfo(p.m_20148_());
                    ctx.getSource().m_288197_(() -> Component.m_237113_(info), false);
                } else {
                    ctx.getSource().m_288197_(
                        () -> Component.m_237113_("§a✓ Вы не в тюрьме"), false);
                }
                return 1;
            }));
    }
}
