/*
 * Copies the police settings from PoliceConfig.CONFIG into static int fields so other code can
 * read plain numbers. Each getter calls ensureLoaded, which runs loadConfigs until one load
 * succeeds. A load is skipped while reading a value throws IllegalStateException, and the fields
 * then keep their last values, which are 0 before any load. reloadAll rereads the server config
 * files from the config directory, runs the spec's reload handler and then copies the values
 * again.
 */
package com.cyravik.russianmoneymod.config;

import com.cyravik.russianmoneymod.RussianMoneyMod;

import java.util.HashMap;
import java.util.Map;

import net.minecraftforge.fml.config.ConfigTracker;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.loading.FMLPaths;

public class ConfigManager {

    private static final Map<String, Object> configValues = new HashMap<>();
    /**
     * Set true only after all eight values are copied in one pass; both catch blocks reset it to
     * false, so the next getter call tries to load again.
     */
    private static boolean isLoaded = false;
    /**
     * These cached copies hold Java's default 0 until the first successful load, so code that
     * reads the public fields directly can see 0 where the getters would first try a load.
     */
    public static int BONUS_PER_ARREST;
    public static int BASE_SALARY;
    public static int JAIL_TIME_1;
    public static int JAIL_TIME_2;
    public static int JAIL_TIME_3;
    public static int JAIL_TIME_4;
    public static int JAIL_TIME_5;
    public static int JAIL_TIME_6;

    // Загрузка конфигов с проверкой доступности
    public static void loadConfigs() {
        try {
            RussianMoneyMod.LOGGER.info("Загрузка конфигов...");

            // Проверяем доступность конфигов перед использованием
            if (!isConfigAvailable()) {
                RussianMoneyMod.LOGGER.warn("Конфиги еще не доступны, пропускаем загрузку");
                return;
            }

            // Fields are assigned one at a time, so an exception partway through leaves the
            // earlier fields with new values and the later ones with old values.
            BONUS_PER_ARREST = PoliceConfig.CONFIG.BONUS_PER_ARREST.get();
            BASE_SALARY = PoliceConfig.CONFIG.BASE_SALARY.get();
            JAIL_TIME_1 = PoliceConfig.CONFIG.JAIL_TIME_1_STAR.get();
            JAIL_TIME_2 = PoliceConfig.CONFIG.JAIL_TIME_2_STAR.get();
            JAIL_TIME_3 = PoliceConfig.CONFIG.JAIL_TIME_3_STAR.get();
            JAIL_TIME_4 = PoliceConfig.CONFIG.JAIL_TIME_4_STAR.get();
            JAIL_TIME_5 = PoliceConfig.CONFIG.JAIL_TIME_5_STAR.get();
            JAIL_TIME_6 = PoliceConfig.CONFIG.JAIL_TIME_6_STAR.get();

            isLoaded = true;
            RussianMoneyMod.LOGGER.info("Конфиги загружены: Премия={}, База={}",
                    BONUS_PER_ARREST, BASE_SALARY);

        } catch (IllegalStateException e) {
            RussianMoneyMod.LOGGER.warn("Конфиги еще не готовы к загрузке: {}", e.getMessage());
            isLoaded = false;
        } catch (Exception e) {
            RussianMoneyMod.LOGGER.error("Ошибка при загрузке конфигов: ", e);
            isLoaded = false;
        }
    }
    /**
     * Reads a single value as a probe. Only IllegalStateException counts as unavailable; any other
     * exception reaches the generic catch in loadConfigs.
     */
    private static boolean isConfigAvailable() {
        try {
            // Пробуем получить какой-нибудь конфиг для проверки
            PoliceConfig.CONFIG.BONUS_PER_ARREST.get();
            return true;
        } catch (IllegalStateException e) {
            return false;
        }
    }
    // Метод для ленивой загрузки
    public static void ensureLoaded() {
        // After one successful load this does nothing, so later config changes reach the fields
        // only through reloadAll.
        if (!isLoaded) {
            loadConfigs();
        }
    }

    // Метод для перезагрузки всех конфигов
    public static void reloadAll() {
        RussianMoneyMod.LOGGER.info("Перезагрузка всех конфигов...");
        // The files are reloaded first so that afterReload and the value copy see the new data.
        // loadConfigs is called directly rather than through ensureLoaded, so values are read
        // again even when isLoaded is already true.
        try {
            // Перезагружаем файлы конфигов
            ConfigTracker.INSTANCE.loadConfigs(
                    ModConfig.Type.SERVER,
                    FMLPaths.CONFIGDIR.get()
            );

            // Вызываем обработчик изменения конфигов
            PoliceConfig.SPEC.afterReload();

            // Загружаем значения
            loadConfigs();

            // Уведомляем системы об изменении настроек
            notifySystems();

            RussianMoneyMod.LOGGER.info("Все конфиги успешно перезагружены!");
        } catch (Exception e) {
            RussianMoneyMod.LOGGER.error("Ошибка при перезагрузке конфигов: ", e);
        }
    }

    private static void notifySystems() {
        RussianMoneyMod.LOGGER.info("Системы уведомлены об изменении конфигов");
    }

    // Геттеры для безопасного доступа
    public static int getBonusPerArrest() {
        ensureLoaded();
        return BONUS_PER_ARREST;
    }

    public static int getBaseSalary() {
        ensureLoaded();
        return BASE_SALARY;
    }

    /**
     * Stars 1 to 6 return the matching cached field. Any other count, such as 0, 7 or a negative
     * number, returns 20 without reading the config.
     */
    public static int getJailTimeForStars(int stars) {
        ensureLoaded();
        switch (stars) {
            case 1: return JAIL_TIME_1;
            case 2: return JAIL_TIME_2;
            case 3: return JAIL_TIME_3;
            case 4: return JAIL_TIME_4;
            case 5: return JAIL_TIME_5;
            case 6: return JAIL_TIME_6;
            default: return 20; // значение по умолчанию
        }
    }

    /**
     * Reports the flag only and never starts a load.
     */
    public static boolean isLoaded() {
        return isLoaded;
    }
}
