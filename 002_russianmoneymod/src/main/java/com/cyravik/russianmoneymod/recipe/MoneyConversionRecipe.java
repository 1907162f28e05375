/*
 * A shapeless crafting recipe with exactly one ingredient and a result stack whose size comes from
 * the JSON "count" field. The recipe reports the Type and Serializer singletons nested here. The
 * serializer builds the recipe from datapack JSON and copies it over the network, where the write
 * method and the buffer-reading method must handle fields in the same order: group, category,
 * ingredient count, each ingredient, then the result stack.
 */
package com.cyravik.russianmoneymod.recipe;

import com.google.gson.JsonObject;

import net.minecraft.core.NonNullList;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.GsonHelper;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingBookCategory;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.ShapelessRecipe;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Рецепт обмена денег: один ингредиент -> результат с количеством из JSON ("count").
 */
public class MoneyConversionRecipe extends ShapelessRecipe {
    
    public MoneyConversionRecipe(ResourceLocation id, String group, CraftingBookCategory category, 
                                  ItemStack result, NonNullList<Ingredient> ingredients) {
        super(id, group, category, result, ingredients);
    }

    @Override
    public RecipeSerializer<?> m_7707_() {
        return Serializer.INSTANCE;
    }

    @Override
    public RecipeType<?> m_6671_() {
        return Type.INSTANCE;
    }

    /**
     * Private constructor keeps INSTANCE as the only Type object, which m_6671_ returns for every
     * recipe of this class.
     */
    public static class Type implements RecipeType<MoneyConversionRecipe> {
        private Type() { }
        public static final Type INSTANCE = new Type();
        public static final String ID = "money_conversion";
    }

    public static class Serializer implements RecipeSerializer<MoneyConversionRecipe> {
        public static final Serializer INSTANCE = new Serializer();
        /**
         * Resolves to russianmoneymod:money_conversion, reusing Type.ID so the serializer and type
         * share one path.
         */
        public static final ResourceLocation ID = new ResourceLocation("russianmoneymod", Type.ID);

        @Override
        public MoneyConversionRecipe m_6729_(ResourceLocation recipeId, JsonObject json) {
            String group = GsonHelper.m_13851_(json, "group", "");
            // The category name may be null when the key is absent; MISC is the fallback passed
            // alongside it.
            CraftingBookCategory category = CraftingBookCategory.f_244644_.m_262792_(
                GsonHelper.m_13851_(json, "category", null),
                CraftingBookCategory.MISC);

            // Парсим один ингредиент
            NonNullList<Ingredient> ingredients = NonNullList.m_122779_();
            // Reads a single "ingredient" object rather than an array, so a JSON recipe always
            // yields a list of one.
            JsonObject ingredientJson = GsonHelper.m_13930_(json, "ingredient");
            Ingredient ingredient = Ingredient.m_43917_(ingredientJson);
            ingredients.add(ingredient);

            // Парсим результат (количество из "count", по умолчанию 1)
            JsonObject resultJson = GsonHelper.m_13930_(json, "result");
            // Example: {"ingredient":{"item":"x:a"},"result":{"item":"x:b","count":10}} gives one
            // x:a slot producing a stack of 10 x:b; without "count" the stack is 1.
            ItemStack result = new ItemStack(
                ForgeRegistries.ITEMS.getValue(new ResourceLocation(GsonHelper.m_13906_(resultJson, "item"))),
                GsonHelper.m_13824_(resultJson, "count", 1)
            );

            return new MoneyConversionRecipe(recipeId, group, category, result, ingredients);
        }

        @Override
        public MoneyConversionRecipe m_8005_(ResourceLocation recipeId, FriendlyByteBuf buffer) {
            String group = buffer.m_130277_();
            CraftingBookCategory category = buffer.m_130066_(CraftingBookCategory.class);
            // Unlike the JSON path, the count comes from the buffer, so any number written by
            // m_6178_ is read back.
            int ingredientCount = buffer.m_130242_();

            NonNullList<Ingredient> ingredients = NonNullList.m_122779_();
            for (int i = 0; i < ingredientCount; i++) {
                ingredients.add(Ingredient.m_43940_(buffer));
            }

            // The result is read last because m_6178_ writes it after all ingredients.
            ItemStack result = buffer.m_130267_();
            return new MoneyConversionRecipe(recipeId, group, category, result, ingredients);
        }

        @Override
        public void m_6178_(FriendlyByteBuf buffer, MoneyConversionRecipe recipe) {
            buffer.m_130070_(recipe.m_6076_());
            buffer.m_130068_(recipe.m_245232_());
            // Writing the size first lets the reader know how many ingredients follow.
            buffer.m_130130_(recipe.m_7527_().size());
            for (Ingredient ingredient : recipe.m_7527_()) {
                ingredient.m_43923_(buffer);
            }
            buffer.m_130055_(recipe.m_8043_(RegistryAccess.f_243945_));
        }
    }
}
