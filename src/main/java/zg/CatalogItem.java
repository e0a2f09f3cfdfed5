/*
 * Immutable menu data plus three mutable lists of cart lines that the screens swap in.
 * setCartItems holds the lines now in the cart, which getQuantity adds up. setPendingCartItems
 * marks the lines a request is changing, and finishPending ends that request by moving its
 * processed lines into processing and emptying pending.
 */
package zg;

import java.util.Collections;
import java.util.List;
import model.CartItem;
import model.CatalogItem.Modifier;

/**
 * A product as the catalog and the search show it: the menu's data, and the cart lines that hold
 * it, which change as the customer adds and removes it.
 */
public class CatalogItem {
    private final int id;
    private final int categoryId;
    private final String name;
    private final String imageUrl;
    private final double price;
    private final Double oldPrice;
    private final Double discountPrice;
    private final boolean hasPriceMultiplier;
    private final boolean hasModifiers;
    private final List<Modifier> modifiers;
    private final String measureUnit;
    private final float rating;
    private final int popularity;
    /**
     * All three lists start empty rather than null, so the getters and getQuantity work before any
     * cart arrives.
     */
    private List<CartItem> cartItems = Collections.emptyList();
    private List<CartItem> pendingCartItems = Collections.emptyList();
    private List<CartItem> processingCartItems = Collections.emptyList();

    /**
     * modifiers must not be null, since the constructor calls isEmpty on it.
     */
    public CatalogItem(int id, int categoryId, String name, String imageUrl, double price, Double oldPrice,
                       Double discountPrice, boolean hasPriceMultiplier, boolean hasModifiers,
                       List<Modifier> modifiers, String measureUnit, float rating, int popularity) {
        this.id = id;
        this.categoryId = categoryId;
        this.name = name;
        this.imageUrl = imageUrl;
        this.price = price;
        this.oldPrice = oldPrice;
        this.discountPrice = discountPrice;
        this.hasPriceMultiplier = hasPriceMultiplier;
        // A product counts as having modifiers when the flag says so or when it comes with any
        // modifier.
        this.hasModifiers = hasModifiers || !modifiers.isEmpty();
        this.modifiers = modifiers;
        this.measureUnit = measureUnit;
        this.rating = rating;
        this.popularity = popularity;
    }

    public int getId() { return id; }

    public int getCategoryId() { return categoryId; }

    public String getName() { return name; }

    public String getTitle() { return name; }

    public String getImageUrl() { return imageUrl; }

    public double getPrice() { return price; }

    /** The price of one unit, the same as the price. */
    public double getUnitPrice() { return price; }

    public Double getOldPrice() { return oldPrice; }

    /** The price after the product's own discount; the price when it has none. */
    public double getDiscountPrice() { return discountPrice != null ? discountPrice : price; }

    public boolean getHasPriceMultiplier() { return hasPriceMultiplier; }

    public boolean getHasModifiers() { return hasModifiers; }

    public List<Modifier> getModifiers() { return modifiers; }

    public String getMeasureUnit() { return measureUnit; }

    public float getRating() { return rating; }

    public int getPopularity() { return popularity; }

    /** How many of it the cart holds, over its lines for this product. */
    public double getQuantity() {
        // Adds the counts of the lines whose product id is this one and skips the rest. Example:
        // lines with counts 2 and 1 for this product give 3.0, and an empty list gives 0.
        double quantity = 0;
        for (CartItem item : cartItems) {
            if (item.getProductId() == id) quantity += item.getCount();
        }
        return quantity;
    }

    public List<CartItem> getCartItems() { return cartItems; }

    public void setCartItems(List<CartItem> cartItems) { this.cartItems = cartItems; }

    public List<CartItem> getPendingCartItems() { return pendingCartItems; }

    /** The cart lines a request under way is changing. */
    public void setPendingCartItems(List<CartItem> pendingCartItems) { this.pendingCartItems = pendingCartItems; }

    public List<CartItem> getProcessingCartItems() { return processingCartItems; }

    public void setProcessingCartItems(List<CartItem> processingCartItems) { this.processingCartItems = processingCartItems; }

    /** The request under way ended: its lines are no longer pending. */
    public void finishPending(List<CartItem> processed) {
        processingCartItems = processed;
        // The pending list is swapped for a new empty list rather than cleared, so a list handed
        // to setPendingCartItems is not altered.
        pendingCartItems = Collections.emptyList();
    }
}
