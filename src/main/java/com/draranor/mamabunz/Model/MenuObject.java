/*
 * Gson model of a menu response: Value holds Brands; each brand holds Categories and Combos of
 * products; each product holds Modifiers and their Items; each payment option holds gateway
 * settings. Fields with @SerializedName read a differently named JSON key. Other fields must match
 * their JSON key exactly, or they stay null (0 for ints). Most numeric values arrive as strings
 * and must be parsed by callers.
 */
package com.draranor.mamabunz.Model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MenuObject {

    public String Message;
    public String Response;
    public ValueObject Value;

    /**
     * The class is static nested, so Gson can build it without an enclosing MenuObject instance.
     */
    public static class ValueObject {

        @SerializedName("Brands")
        public List<BrandsMenu> Brands;

    }

    public static class BrandsMenu {

        /**
         * JSON key ID fills BrandID and key Name fills BrandName. Without the annotations, Gson
         * would look for keys spelled like the field names.
         */
        @SerializedName("ID")
        public String BrandID;
        @SerializedName("Name")
        public String BrandName;
        public String enName;
        public String MenuURL;
        /**
         * Charges, discount and tax are strings. A missing key leaves null, so check before
         * parsing.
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
         * Categories and Combos use the same category shape, so one class models both lists.
         */
        @SerializedName("Categories")
        public List<ProductCategoriesObject> ProductCategories;
        public List<ProductCategoriesObject> Combos;
        /**
         * The JSON key is lowercase payments; a key with a different case would not match.
         */
        @SerializedName("payments")
        public List<PaymentOptionsOject> paymentOptions;


    }

    public static class PaymentOptionsOject {
        public int PaymentID;
        public String Code;
        public String Name;
        public String AddressRequired;
        /**
         * Gateway settings for this payment option come from key PaymentGateway.
         */
        @SerializedName("PaymentGateway")
        public PaymentGatewayObject paymentGatewaySetting;
    }

    public static class PaymentGatewayObject {
        public String Business;
        public String Signature;
        public String Secret;
        public String ApplePay;
        public String Token;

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
         * These three are ints, unlike the string flags on products; a missing key gives 0.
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
         * Price, Cost, Tax and the nutrition values are text, for example "12.50", and need
         * parsing before arithmetic.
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
        /**
         * The allowed selection bounds and the free-item count arrive as strings.
         */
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
        public String isFreeItem;
        public String isPartialPrice;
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
