/*
 * Gson model with the same nesting and key mapping as MenuObject: Value, Brands,
 * Categories/Combos, Products, Modifiers, Items. Fields with @SerializedName read the named JSON
 * key; others must match the key exactly or stay null (0 for ints). Its payment options hold only
 * PaymentID and AddressRequired, and its modifier items have no free or partial-price flags.
 */
package com.draranor.mamabunz.Model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SampleMenuObject {

    public String Message;
    public String Response;
    public ValueObject Value;

    /**
     * The class is static nested, so Gson can create it without an outer instance.
     */
    public static class ValueObject {

        @SerializedName("Brands")
        public List<BrandsObject> Brands;

    }

    public static class BrandsObject {

        /**
         * Key ID fills BrandID and key Name fills BrandName.
         */
        @SerializedName("ID")
        public String BrandID;
        @SerializedName("Name")
        public String BrandName;
        public String enName;
        public String MenuURL;
        /**
         * These values are strings and need parsing; a missing key leaves null.
         */
        public String DeliveryCharges;
        public String Discount;
        public String PromotionsURL;
        @SerializedName("Tax")
        public String TaxPercentage;
        public String AboutURL;
        public String ImageLink;
        public String Logo;
        /**
         * Categories and Combos share one category class.
         */
        @SerializedName("Categories")
        public List<ProductCategoriesObject> ProductCategories;
        public List<ProductCategoriesObject> Combos;
        /**
         * The key is lowercase payments.
         */
        @SerializedName("payments")
        public List<PaymentOptionsOject> paymentOptions;


    }

    /**
     * Only ID and address flag are read; any other key under payments is ignored.
     */
    public static class PaymentOptionsOject {
        public int PaymentID;
        public String AddressRequired;
    }

    public static class ProductCategoriesObject {

        public String CategoryID;
        public String MerchantID;
        public String Name;
        public String enName;
        public String ProgramID;
        public String Description;
        public String Image;
        /**
         * These are ints, and a missing key gives 0.
         */
        public int ViewOrder;
        public int isActive;
        public int inMenu;
        @SerializedName("Products")
        public List<ProductsObject> Products;


    }

    public static class ProductsObject {
        public String BrandID;
        public String ProductID;
        public String hid;
        public String MerchantID;
        public String ProductCategoryID;
        public String isActive;
        public String Name;
        public String enName;
        public String Description;
        public String ProgramID;
        public String Image;
        /**
         * Prices and nutrition values arrive as text.
         */
        public String Price;
        public String Cost;
        public String Sku;
        public String Barcode;
        public String Tax;
        public String Calories;
        public String Fats;
        public String Carbohydrate;
        public String Protein;
        public String ProductSizeID;
        public String ProductModifierID;
        public String ProductTagID;

        /**
         * Filled from key Modifiers.
         */
        @SerializedName("Modifiers")
        public List<ProductModifiersObject> ProductModifiers;


    }

    public static class ProductModifiersObject {
        public String ModifierID;
        public String Name;
        public String enName;
        public String MinimumAllowed;
        public String MaximumAllowed;
        public String FreeItems;

        /**
         * Filled from key Items.
         */
        @SerializedName("Items")
        public List<ModifiersItemsObject> modifiersItemsList;
    }

    public static class ModifiersItemsObject {
        public String ItemID;
        public String Name;
        public String enName;
        public String Description;
        public String Price;
        public String Image;
        public String Sku;
        public String Barcode;
        public String Tax;
        public String Calories;
        public String Fats;
        public String Carbohydrate;
        public String Protein;

    }


}
