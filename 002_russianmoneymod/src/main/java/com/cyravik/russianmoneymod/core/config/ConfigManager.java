/*
 * Copies police settings from ServerConfig.COMMON into static ints so callers read plain fields
 * instead of config handles. Each getter calls ensureLoaded, which loads only while no load has
 * yet succeeded. A read that throws IllegalStateException means the config isn't loaded yet; the
 * load is skipped with a warning and isLoaded stays false, so the next getter tries again.
 * reloadAll rereads the values whatever the flag says.
 */
package com.cyravik.russianmoneymod.core.config;

import com.cyravik.russianmoneymod.RussianMoneyMod;

public class ConfigManager {
    private static boolean isLoaded = false;

    // Кэш значений конфигов
    public static int BONUS_PER_ARREST;
    /**
     * These cached fields stay at 0 until a load succeeds.
     */
    public static int BASE_SALARY;
    public static int JAIL_TIME_1;
    public static int JAIL_TIME_2;
    public static int JAIL_TIME_3;
    public static int JAIL_TIME_4;
    public static int JAIL_TIME_5;
    public static int JAIL_TIME_6;

    // Загрузка всех конфигов
    public static void loadConfigs() {
        try {
            // Probes one value first, so a config that isn't ready logs a warning and changes no
            // fields.
            if (!isConfigAvailable()) {
                RussianMoneyMod.LOGGER.warn("Конфиги еще не доступны, пропускаем загрузку");
                return;
            }

            BONUS_PER_ARREST = ServerConfig.COMMON.police.bonusPerArrest.get();
            BASE_SALARY = ServerConfig.COMMON.police.baseSalary.get();
            JAIL_TIME_1 = ServerConfig.COMMON.police.jailTime1Star.get();
            JAIL_TIME_2 = ServerConfig.COMMON.police.jailTime2Star.get();
            JAIL_TIME_3 = ServerConfig.COMMON.police.jailTime3Star.get();
            JAIL_TIME_4 = ServerConfig.COMMON.police.jailTime4Star.get();
            JAIL_TIME_5 = ServerConfig.COMMON.police.jailTime5Star.get();
            JAIL_TIME_6 = ServerConfig.COMMON.police.jailTime6Star.get();

            // Set only after all eight reads succeed; if a read throws midway, earlier fields keep
            // their new values but the flag stays false.
            isLoaded = true;
            RussianMoneyMod.LOGGER.info("Конфиги загружены: Премия={}, База={}", BONUS_PER_ARREST, BASE_SALARY);
        } catch (IllegalStateException e) {
            RussianMoneyMod.LOGGER.warn("Конфиги еще не готовы к загрузке: {}", e.getMessage());
            // Left false so the next ensureLoaded call retries the load.
            isLoaded = false;
        } catch (Exception e) {
            RussianMoneyMod.LOGGER.error("Ошибка при загрузке конфигов: ", e);
            isLoaded = false;
        }
    }

    // Проверка доступности конфигов
    private static boolean isConfigAvailable() {
        try {
            // Пробуем получить любое значение, чтобы проверить доступность
            ServerConfig.COMMON.police.bonusPerArrest.get();
            return true;
        } catch (IllegalStateException e) {
            return false;
        }
    }

    // Публичный метод для безопасной загрузки конфигов
    public static void ensureLoaded() {
        // Once a load succeeds, later config changes are only picked up through reloadAll.
        if (!isLoaded) {
            loadConfigs();
        }
    }

    // Перезагрузка всех конфигов
    public static void reloadAll() {
        RussianMoneyMod.LOGGER.info("Перезагрузка всех конфигов...");
        // Ignores isLoaded, so it reloads even after a successful load.
        loadConfigs();
        RussianMoneyMod.LOGGER.info("Конфиги перезагружены.");
    }

    // Геттеры для удобства
    public static int getBonusPerArrest() {
        ensureLoaded();
        // Still returns 0 if every load attempt has failed.
        return BONUS_PER_ARREST;
    }

    public static int getBaseSalary() {
        ensureLoaded();
        return BASE_SALARY;
    }

    public static int getJailTimeForStars(int stars) {
        ensureLoaded();
        switch (stars) {
            case 1: return JAIL_TIME_1;
            case 2: return JAIL_TIME_2;
            case 3: return JAIL_TIME_3;
            case 4: return JAIL_TIME_4;
            case 5: return JAIL_TIME_5;
            case 6: return JAIL_TIME_6;
            // Any star count outside 1 to 6 (0, negative, 7) returns a fixed 20 that does not come
            // from the config.
            default: return 20;
        }
    }

    public static boolean isLoaded() {
        return isLoaded;
    }
}
