/*
 * Plain product record tying a product id to its image, the id of the store that owns it, and a
 * tag list held as one string, with equality by product id.
 */
package in.shopview.surajkundmelaview.models;

public class Products {
    private String product_id;
    private String product_image;
    private String product_store_id;
    private String product_tags_list;

    public Products() {
    }

    /**
     * Assigns all four fields in the order given; the no-argument constructor leaves them null.
     */
    public Products(String product_id, String product_image, String product_store_id, String product_tags_list) {
        this.product_id = product_id;
        this.product_image = product_image;
        this.product_store_id = product_store_id;
        this.product_tags_list = product_tags_list;
    }

    public String getProduct_id() {
        return product_id;
    }

    public void setProduct_id(String product_id) {
        this.product_id = product_id;
    }

    public String getProduct_image() {
        return product_image;
    }

    public void setProduct_image(String product_image) {
        this.product_image = product_image;
    }

    public String getProduct_store_id() {
        return product_store_id;
    }

    public void setProduct_store_id(String product_store_id) {
        this.product_store_id = product_store_id;
    }

    public String getProduct_tags_list() {
        return product_tags_list;
    }

    public void setProduct_tags_list(String product_tags_list) {
        this.product_tags_list = product_tags_list;
    }

    /**
     * Compares only product_id, ignoring case, and reads the other object's private field
     * directly. The argument must be a non-null Products with a set id, or the cast or call
     * throws; a null id on this side just gives false.
     */
    @Override
    public boolean equals(Object obj) {
        return ((Products) obj).product_id.equalsIgnoreCase(this.product_id);
    }
}
